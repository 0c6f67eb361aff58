/*
 * Screen that turns the phone's Bluetooth radio on or off, scans for nearby devices, connects to a
 * chosen one through BluetoothService and opens ProductInformationActivity for each new code the
 * device sends. onCreate binds the views and registers mReceiver; onResume either reconnects to
 * the device remembered in the userInfo preferences or starts a scan. mReceiver fills deviceList
 * from discovery broadcasts, mDeviceClickListener connects to a tapped row and remembers it, and
 * mHandler handles the service's messages, answering data frames and forwarding codes. The single
 * adapter, the lists behind it and codeFlag are shared by all of these.
 */
package rocks.wubo.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import rocks.wubo.R;
import rocks.wubo.common.DecodeUtil;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.service.BluetoothService;

@SuppressWarnings("deprecation")
public class BlueToothActivity extends SwipeBackActivity implements
	  View.OnClickListener {
	@Bind(R.id.ivBluetoothStatus)ImageView ivBluetoothStatus;
	@Bind(R.id.tvBluetoothStatus)TextView tvBluetoothStatus;
	@Bind(R.id.tvMyBluetoothName)TextView tvMyBluetoothName;
	@Bind(R.id.ivBluetoothSwitch)ImageView ivBluetoothSwitch;
	@Bind(R.id.other_device_title)TextView tvOtherTitle;
	@Bind(R.id.other_bluetooth_listview)ListView lvOtherDevice;
	private SwipeBackLayout mSwipeBackLayout;
  private static final String TAG = "蓝牙Activity";
  private BluetoothDevice device;
  //本地蓝牙设备
  BluetoothAdapter bluetoothAdapter = null;

  public static final int DATA_SOURCE_BLUETOOTH = 1;
  private BluetoothService mBlueToothService = null;

  // 消息类型
  /**
   * handler的消息发送类型：MESSAGE_STATE_CHANGE：连接状态改变，MESSAGE_READ：读取消息，MESSAGE_WRITE：发送消息
   **/
  public static final int MESSAGE_STATE_CHANGE = 1;
  public static final int MESSAGE_READ = 2;
  public static final int MESSAGE_WRITE = 3;
  public static final int MESSAGE_DEVICE_NAME = 4;
  public static final int MESSAGE_TOAST = 5;
  public static final String TOAST = "toast";

  /**
   * List used to save the other device bluetooth data
   */
  List<Map<String, Object>> deviceList = new ArrayList<>();
  /**
   * Holds only the one remembered device that onResume rebuilds from preferences; it is cleared on
   * each resume before being refilled, so it never holds more than one entry.
   */
  List<Map<String, Object>> saveDeviceList = new ArrayList<>();
  //发送接受广播，传送数据
  final static String SENDBLUETOOTHDATA = "com.notivs.antifakeverification_mobile.sendBluetoothData";
  //发送接受广播，传送连接状态
  final static String SENDBLUETOOTHSTATE = "com.notivs.antifakeverification_mobile.sendBluetoothState";
  /**
   * Map,Adapter are defined for the ListView Format
   */
  Map<String, Object> map = new HashMap<>();
  /**
   * One map reused on every resume: onResume overwrites its three keys instead of creating a new
   * map, and the start-frame handler falls back to it when the connected address was not listed by
   * a scan.
   */
  Map<String, Object> saveMap = new HashMap<>();
  /**
   * Keyed by device address so a device reported more than once by ACTION_FOUND is listed only
   * once. It is cleared together with deviceList, so a device seen earlier is listed again.
   */
  Map<String, Map<String, Object>> devicesByAddress = new HashMap<>();
  /**
   * Rebuilt in onResume and on every ACTION_FOUND, so it wraps whichever of saveDeviceList or
   * deviceList was set last; the item click and handler code read and notify this current adapter.
   */
  SimpleAdapter adapter;
  /**
   * Last code forwarded to ProductInformationActivity, reset to -1 on each resume, so a repeated
   * code is forwarded only once per visit.
   */
  int codeFlag = -1;
  /**
   * sharedPreferences to save the information of the bluetooth
   */
  SharedPreferences preferences = null;

  /**
   * Whether a code has been received from the device
   */
  boolean codeReceived;

  /**
   * Set when the search icon switched the radio on; the scan starts once the radio reports it is on.
   */
  boolean searchWhenOn;

  /**
   * setContentView must run before ButterKnife.bind, which looks the views up in the layout just
   * set. Without a Bluetooth adapter the screen only shows a toast and registers no click
   * listeners or receiver.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blue_tooth);
    mSwipeBackLayout = getSwipeBackLayout();
    WuboUtil.getSwipeBackLayout(this,mSwipeBackLayout);
	  ButterKnife.bind(this);
    initToolbar();
	  //隐私设置文件
    preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    /**
     * 得到本地蓝牙设备
     */
    if (bluetoothAdapter == null) {
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    if (bluetoothAdapter == null) {
      // 提示蓝牙不可用
      Toast.makeText(this, R.string.blueTooth_notavailable,
          Toast.LENGTH_SHORT).show();
    } else {
      //点击搜索蓝牙图标，
      ivBluetoothStatus.setOnClickListener(this);
      //点击开关图标
      ivBluetoothSwitch.setOnClickListener(this);
      //自己手机蓝牙名字显示
      tvMyBluetoothName.setText(bluetoothAdapter.getName());
      //根据蓝牙开关状态显示图标
      if (bluetoothAdapter.isEnabled()) {
        ivBluetoothSwitch.setImageResource(R.mipmap.bluetooth_on);
      } else {
        ivBluetoothSwitch.setImageResource(R.mipmap.bluetooth_off);
      }

      /**
       * 注册广播
       */
      IntentFilter filter = new IntentFilter();
      // Of these five actions, mReceiver acts on ACTION_FOUND, ACTION_DISCOVERY_FINISHED and
      // ACTION_STATE_CHANGED; bond-state and scan-mode broadcasts reach it but match no branch.
      filter.addAction(BluetoothDevice.ACTION_FOUND);
      filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
      filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
      filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      // Registered only when an adapter exists, so onDestroy unregisters it only then.
      registerReceiver(mReceiver, filter);
    }
  }

  /**
   * 查询蓝牙
   */
  private void doDiscovery() {
    // Cancelling a running scan first makes a tap during a scan restart discovery from the
    // beginning.
    if (bluetoothAdapter.isDiscovering()) {
      bluetoothAdapter.cancelDiscovery();
    }
    bluetoothAdapter.startDiscovery();
  }

  @Override
  public synchronized void onResume() {
    super.onResume();
    Log.e(TAG, "+ ON RESUME +");
    //每次到达该页面都让其变为默认值，再次进行判断
    codeFlag = -1;
    deviceList.clear();
    devicesByAddress.clear();
    saveDeviceList.clear();
    String bluetoothAddress = preferences.getString("bluetooth_address", null);
    String bluetoothName = preferences.getString("bluetooth_name", null);
    if (bluetoothAddress != null && bluetoothName != null) {
      saveMap.put("other_name", bluetoothName);
      saveMap.put("other_address", bluetoothAddress);
      // codeReceived is set only after a code has been forwarded, so "connected" here means data
      // arrived during this activity's life.
      saveMap.put("other_state", codeReceived == true ? "已连接" : "未连接");
      saveDeviceList.add(saveMap);
      ivBluetoothStatus.setImageResource(R.mipmap.bluetooth_link);
      tvBluetoothStatus.setText(R.string.blue_tooth_valid);
      tvOtherTitle.setVisibility(View.VISIBLE);
      lvOtherDevice.setVisibility(View.VISIBLE);
      // This adapter wraps saveDeviceList; the first ACTION_FOUND replaces it with one over
      // deviceList, so a scan replaces the saved row with the found devices.
      adapter = new SimpleAdapter(this, saveDeviceList, R.layout.item_other_bluetooth,
          new String[]{"other_name", "other_address", "other_state"},
          new int[]{R.id.other_bluetooth_name, R.id.other_bluetooth_address, R.id.other_bluetooth_state});
      lvOtherDevice.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      /**
       * 当前的蓝牙服务不为空时
       */
      if (mBlueToothService != null) {
        // Only if the state is STATE_NONE, do we know that we haven't started already
        if (mBlueToothService.getState() == BluetoothService.STATE_NONE) {
          // Start the Bluetooth service
          mBlueToothService.start();
        }
      } else {
        // On the first resume after creation a new service connects straight to the saved address;
        // on later resumes the existing service is only restarted when it reports STATE_NONE.
        mBlueToothService = new BluetoothService(this, mHandler);
        device = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
        mBlueToothService.connectTo(device);
      }
    } else if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
      /**
       * 如果数据共享中没有数据，且蓝牙已打开，则搜索
       */
      doDiscovery();
      ivBluetoothStatus.setImageResource(R.mipmap.bluetooth_search);
      tvBluetoothStatus.setText(R.string.blue_tooth_search);
    }
  }

  // 当销毁该Activity时，注销广播
  @Override
  protected void onDestroy() {
    // Cancelling discovery, unregistering the receiver and stopping the service undo what onCreate
    // and onResume started. The receiver is unregistered under the same null check as its
    // registration, since unregistering a receiver that was never registered throws
    // IllegalArgumentException.
    super.onDestroy();
    // Make sure we're not doing discovery anymore
    if (bluetoothAdapter != null) {
      bluetoothAdapter.cancelDiscovery();
    }
    // Unregister broadcast listener
    if (bluetoothAdapter != null)
      this.unregisterReceiver(mReceiver);
    if (mBlueToothService != null)
      mBlueToothService.stop();
  }

  // 接收广播，搜索到设备时填充ListView
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      Log.e(TAG, "+ ON BroadcastReceiver +");
      String action = intent.getAction();
      // 当搜索到设备时
      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        // 从Intent中得到BluetoothDevice
        BluetoothDevice device = intent
            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // 显示其他设备列表
        tvOtherTitle.setVisibility(View.VISIBLE);
        lvOtherDevice.setVisibility(View.VISIBLE);

        // Only BOND_NONE devices (shown as 未配对) and BOND_BONDED devices (shown as 未连接) are listed;
        // a device in BOND_BONDING matches no case and is skipped. A device reported twice, for
        // example before and after pairing, keeps its first entry because its address is already
        // in devicesByAddress.
        switch (device.getBondState()) {
          case BluetoothDevice.BOND_NONE:
            // devicesByAddress中没有该address时，则添加
            if (!devicesByAddress.containsKey(device.getAddress())) {
              // A fresh map per device is needed because deviceList and devicesByAddress keep
              // references to it; reusing one map would make every row show the last device.
              map = new HashMap<>();
              map.put("other_name", device.getName());
              map.put("other_address", device.getAddress());
              map.put("other_state", "未配对");
              // Map中添加键address及其值
              devicesByAddress.put(device.getAddress(), map);
              // 将map添加至deviceList
              deviceList.add(map);
            }
            break;
          case BluetoothDevice.BOND_BONDED:
            // devicesByAddress中没有该address时，则添加
            if (!devicesByAddress.containsKey(device.getAddress())) {
              map = new HashMap<>();
              map.put("other_name", device.getName());
              map.put("other_address", device.getAddress());
              map.put("other_state", "未连接");
              // Map中添加键address及其值
              devicesByAddress.put(device.getAddress(), map);
              // 将map添加至deviceList
              deviceList.add(map);
            }
            break;
        }

        // The adapter and click listener are recreated for each found device, pointing the list at
        // deviceList. mDeviceClickListener is attached only here, so rows become clickable once
        // the first device is found.
        adapter = new SimpleAdapter(BlueToothActivity.this,
            deviceList, R.layout.item_other_bluetooth,
            new String[]{"other_name", "other_address",
                "other_state"},
            new int[]{R.id.other_bluetooth_name,
                R.id.other_bluetooth_address,
                R.id.other_bluetooth_state});
        lvOtherDevice.setAdapter(adapter);
        lvOtherDevice.setOnItemClickListener(mDeviceClickListener);
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
          .equals(action)) {
        // When discovery ends the status icon and text are reset. The list is hidden with a toast
        // only when deviceList is empty, for example 0 entries after a scan that onResume started
        // with cleared lists.
        ivBluetoothStatus.setImageResource(R.mipmap.bluetooth_normal);
        tvBluetoothStatus.setText(R.string.blue_tooth_click);
        if (deviceList.size() == 0) {
          tvOtherTitle.setVisibility(View.GONE);
          lvOtherDevice.setVisibility(View.GONE);
          Toast.makeText(getApplicationContext(),
              "未搜索到其他设备", Toast.LENGTH_SHORT).show();
        }
      } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && searchWhenOn
          && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
        // Clearing the flag first means only the STATE_ON that follows the search icon's enable()
        // starts a scan; later radio switches, such as from ivBluetoothSwitch, do not.
        searchWhenOn = false;
        doDiscovery();
      }
    }
  };

  /**
   * Called by the ListViewItem to receive the MAC address
   */
  private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
    // Cancels discovery, shows the connecting state on the tapped row, connects through the single
    // service, and saves the name and MAC to preferences so the next onResume reconnects to this
    // device.
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
      // 在进行连接时取消搜索
      // Cancel discovery because it will slow down the connection
      bluetoothAdapter.cancelDiscovery();
      ivBluetoothStatus.setImageResource(R.mipmap.bluetooth_link);
      tvBluetoothStatus.setText(R.string.blue_tooth_valid);

      // getItem returns the same map object held in the list, so the put below changes the row in
      // place and notifyDataSetChanged redraws it.
      Map<String, Object> p = (Map<String, Object>) adapter
          .getItem(position);
      // A device without a name gives a null other_name, which is saved as an empty string;
      // onResume then still finds a non-null name and treats the device as remembered.
      String bluetoothName = p.get("other_name") == null ? "" : p.get("other_name").toString();
      String bluetoothAddress = p.get("other_address").toString();
      // Keeps the last 17 characters, the length of a colon-separated MAC such as
      // 00:11:22:33:44:55; an address of exactly 17 characters comes back unchanged.
      String bluetoothMac = bluetoothAddress
          .substring(bluetoothAddress.length() - 17);
      p.put("other_state", "连接中...");
      adapter.notifyDataSetChanged();
      // Start Bluetooth connection service
      // One service: connectTo drops the connection of an earlier tap or of onResume.
      if (mBlueToothService == null)
        mBlueToothService = new BluetoothService(BlueToothActivity.this, mHandler);
      // 根据物理地址得到相应的蓝牙设备
      device = bluetoothAdapter.getRemoteDevice(bluetoothMac);
      mBlueToothService.connectTo(device);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("bluetooth_name", bluetoothName);
      editor.putString("bluetooth_address", bluetoothMac);
      editor.apply();
    }
  };

  @SuppressLint("HandlerLeak")
  public final Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 100:
          //http请求失败，显示提示信息
	        Toast.makeText(getApplicationContext(),
			        R.string.http_request_failed,
			        Toast.LENGTH_LONG).show();
	        break;
        case MESSAGE_STATE_CHANGE:
          Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
          break;
        case MESSAGE_READ: // 接收
          // The frame is turned into a hex string and then decoded using msg.arg2; a null or empty
          // string means the message is dropped without any reply.
          String result = DecodeUtil.decodeToHexString(msg);
          if (result != null && !result.equals("")) {
            Map<String, Object> map = DecodeUtil.decodeHex(result, msg.arg2);
            // 如果接收到的数据类型为3，则显示连接成功
            if ((Integer) map.get("com.notivs.antifakeverification_mobile.util.DecodeUtil.datatype") == DecodeUtil.DATATYPE_STARTFRAME) {
              String connectedDeviceName = device.getName();

              Toast.makeText(getApplicationContext(),
                  "已连接至 " + connectedDeviceName,
                  Toast.LENGTH_SHORT).show();

              // Any exception while marking the row is ignored, so the status icon and text below
              // are still set.
              try {
                // The connected device's entry: the one the scan listed for its address, else the
                // saved one that onResume shows.
                Map<String, Object> connected = devicesByAddress.containsKey(device.getAddress()) ? devicesByAddress.get(device.getAddress()) : saveMap;
                // The address check matters for the saveMap fallback, which may hold a remembered
                // address other than that of the device now connected.
                if (device.getAddress().equals(connected.get("other_address"))) {
                  connected.put("other_state", "已连接");
                  adapter.notifyDataSetChanged();
                }
              } catch (Exception e) {
              }

              ivBluetoothStatus.setImageResource(R.mipmap.bluetooth_link);
              tvBluetoothStatus.setText(R.string.blue_tooth_valid);
            } else {
              // 如果接收到的是防伪码，则要发送一次回执数据
              byte[] src = {(byte) 0xff, 0x06, 0x01, 0x02, 0x08, 0x11};
              // Written before the data is examined, so frames without data, which the check below
              // skips, are still answered.
              mBlueToothService.write(src);

	            Object dataStr = map.get("com.notivs.antifakeverification_mobile.util.DecodeUtil.data");
              // parseInt throws NumberFormatException if the decoded data is not a decimal number.
              // Frames without data (heartbeat, battery) keep codeFlag and are skipped below.
              int code = dataStr == null ? codeFlag : Integer.parseInt(dataStr.toString());
              // The check below forwards a code only when data is present and differs from
              // codeFlag. Example: with codeFlag -1, data 1234 opens the product screen and sets
              // codeFlag to 1234; another 1234 is ignored, while 5678 opens the screen again.
              System.out.println("Bluetooth广播发送数据");
              // 检验查询码是否为空
              if (!(map.get("com.notivs.antifakeverification_mobile.util.DecodeUtil.data") == null) && code != codeFlag) {
                // 跳转至产品信息界面
                Intent intent = new Intent(BlueToothActivity.this,
                    ProductInformationActivity.class);
                // The product screen receives the flag isBluetooth and the code as an int under
                // bluetooth_data.
                intent.putExtra("isBluetooth", true);
                intent.putExtra("bluetooth_data", code);
                startActivity(intent);
                // 防伪码相同也不能提交
                codeFlag = code;
                codeReceived = true;
                // Clearing the scan lists lets the next scan list every device again.
                deviceList.clear();
                devicesByAddress.clear();
              }
            }
          }
          break;
        case MESSAGE_TOAST:
          // Shows the text sent under TOAST, stops any scan and resets the screen to idle with all
          // three lists cleared. The preferences are kept, so the next onResume reconnects to the
          // saved device.
          Log.e(TAG, "+ ON Toast +");
          Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
              Toast.LENGTH_SHORT).show();
          bluetoothAdapter.cancelDiscovery();
          ivBluetoothStatus.setImageResource(R.mipmap.bluetooth_normal);
          tvBluetoothStatus.setText(R.string.blue_tooth_click);
          tvOtherTitle.setVisibility(View.GONE);
          saveDeviceList.clear();
          deviceList.clear();
          devicesByAddress.clear();
          adapter.notifyDataSetChanged();
          break;
      }
    }
  };

  /**
   * Called from onCreate after ButterKnife.bind; the back arrow calls onBackPressed and then
   * scrollToFinishActivity from the swipe-back library.
   */
  private void initToolbar() {
    // 得到ToolBar控件
    Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
    TextView mToolBarTextView = (TextView)findViewById(R.id.text_view_toolbar_title);
    setSupportActionBar(mToolbar);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mToolbar.setNavigationIcon(R.mipmap.btn_back);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
        scrollToFinishActivity();
      }
    });
    mToolBarTextView.setText(R.string.title_activity_blue_tooth);
  }

  /**
   * 实现view的点击
   */
  @Override
  public void onClick(View v) {
    // Only the two icons get this listener, and only when an adapter exists, so bluetoothAdapter
    // is non-null in both cases.
    switch (v.getId()) {
      case R.id.ivBluetoothStatus:
        // 判断是否打开蓝牙连接，在进行下一步操作
        if (!bluetoothAdapter.isEnabled()) {
          // enable() only starts switching the radio on, so the scan starts in mReceiver once the
          // adapter reports STATE_ON.
          bluetoothAdapter.enable();
          ivBluetoothStatus.setImageResource(R.mipmap.bluetooth_search);
          ivBluetoothSwitch.setImageResource(R.mipmap.bluetooth_on);
          tvBluetoothStatus.setText(R.string.blue_tooth_search);
          searchWhenOn = true;
        } else {
          ivBluetoothStatus.setImageResource(R.mipmap.bluetooth_search);
          tvBluetoothStatus.setText(R.string.blue_tooth_search);
          doDiscovery();
        }
        break;
      case R.id.ivBluetoothSwitch:
        // The switch turns the radio on without scanning; turning it off also resets the status
        // icon and text to idle.
        if (!bluetoothAdapter.isEnabled()) {
          bluetoothAdapter.enable();
          ivBluetoothSwitch.setImageResource(R.mipmap.bluetooth_on);
        } else {
          ivBluetoothStatus.setImageResource(R.mipmap.bluetooth_normal);
          tvBluetoothStatus.setText(R.string.blue_tooth_click);
          bluetoothAdapter.disable();
          ivBluetoothSwitch.setImageResource(R.mipmap.bluetooth_off);
        }
        break;
    }
  }

}
