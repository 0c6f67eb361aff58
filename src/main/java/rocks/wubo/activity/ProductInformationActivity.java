/*
 * Shows one product's details, found either from a scan (QR code, barcode or Bluetooth value) or
 * from a product ID in the launching intent. onCreate chooses the path: without an ID it sets
 * qrtype and qrcode, requests the product by code and, for a stored user, posts a scan record;
 * with an ID it requests the product by ID. A resultCode 1 response fills the merchant list
 * through storeInfo, builds sorted attribute rows, loads the image and, for a stored user, checks
 * and toggles the follow state. The callbacks and click listeners share fields such as productId,
 * qrtype, qrcode, isScan and the row lists.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.WuboUtil;

/**
 * Gets swipe-to-go-back behaviour from SwipeBackActivity. Its state is written in onCreate and in
 * the network callbacks, and read later by the click listeners.
 */
public class ProductInformationActivity extends SwipeBackActivity {
    private SwipeBackLayout mSwipeBackLayout;

    /**
     * These are intent extra keys. When KEY_PRODUCT_ID is absent the launch is treated as a scan,
     * and KEY_IS_BLUETOOTH (default false) then chooses the Bluetooth value over the QR or barcode
     * extras.
     */
    public static final String KEY_PRODUCT_ID = "productId";
    public static final String KEY_IS_BLUETOOTH = "isBluetooth";

    /**
     * Butter Knife fills these fields during ButterKnife.bind in onCreate, so they are null until
     * that call.
     */
    @Bind(R.id.merchant_info)
    ListView merListView;
    @Bind(R.id.product_info)
    ListView proListView;

    @Bind(R.id.product_image)
    ImageView image;

    /**
     * Shown only when the server answers resultCode 0, and hidden on resultCode 1.
     */
    @Bind(R.id.product_hot_line)
    TextView textView;
    //关注博文查询按钮
    @Bind(R.id.product_image_follow)
    ImageView blogFollowImg;
    /**
     * Shared by storeInfo and the product-building code. Each assignment replaces the previous
     * adapter, but each ListView keeps the adapter it was given.
     */
    private SimpleAdapter adapter;
    /**
     * Rows for the merchant list, each with an "icon" drawable ID and a "name"; storeInfo appends
     * three rows per call.
     */
    List<Map<String,Object>> merList=new ArrayList<Map<String,Object>>();
    /**
     * Rows for the product list, holding "name", "content", an optional "image" and an "attrSort"
     * key that orders them. Only bluetoothData clears this list.
     */
    List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
    /**
     * Scratch reference reused for every row being built. Each row gets a new HashMap before it is
     * filled, so rows already in a list are not overwritten.
     */
    Map<String,Object> map=null;

    /**
     * Scan type sent to the server: "0" for Bluetooth, "2", "102" or "101" for code scans, and
     * null on the product-ID path.
     */
    String qrtype=null;
    String qrcode=null;
    boolean isBlueTooth=false;
    /**
     * True when launched without a product ID; it decides which extras the timeline row passes on.
     */
    boolean isScan;
    String productId=null;

    SharedPreferences sharedPreferences=null;
    /**
     * The stored user ID, null when no login has been saved. It gates scan recording and the
     * follow-state query.
     */
    String userid=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_information);
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);
        // Must run after setContentView so the bound IDs exist in the inflated layout, and before
        // any bound view is used.
        ButterKnife.bind(this);
        initToolbar();

        // The "userInfo" preferences supply userid here, and "username" and "access_token" later,
        // so they must be loaded before productData or addScanRecord run.
        sharedPreferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userid=sharedPreferences.getString("userid", null);


        productId=getIntent().getStringExtra(KEY_PRODUCT_ID);
        isBlueTooth=getIntent().getBooleanExtra(KEY_IS_BLUETOOTH,false);
        // No product ID means a scan launch. The request only starts here, and its callback fills
        // the views later.
        if(productId==null){
            isScan=true;
            if (isBlueTooth){//蓝牙扫描

                qrtype="0";
                bluetoothData();

            }else {//二维码或条形码扫描
                // A code-scan launch must carry both "qrtype" and "qrcode" extras.
                qrtype=getIntent().getExtras().getString("qrtype");
                qrcode=getIntent().getExtras().getString("qrcode");

                // Maps the scanner's type to the value sent to the server: "2" is kept, "QR_CODE"
                // becomes "102", and any other value, e.g. "EAN_13", becomes "101".
                if(qrtype.equals("2")&&!qrtype.isEmpty()){
                    qrtype="2";
                }else if(qrtype.equals("QR_CODE")&&!qrtype.isEmpty()){
                    qrtype="102";
                }else{
                    qrtype="101";
                }
                // The product request starts before the scan record is posted. Both calls are
                // asynchronous, so their responses may arrive in either order.
                productData();

                // The scan record is posted only for a non-empty stored user ID, and verifyToken
                // runs before the token is read from preferences.
                if(null!=userid&&!"".equals(userid)){
                    WuboUtil.verifyToken(this);
                    String token=sharedPreferences.getString("access_token", null);
                    addScanRecord(userid, qrtype, qrcode,token);
                }
            }
        }else{
            isScan=false;
            productDataByID();//通过productId获取商品信息
        }

    }

    //蓝牙扫描
    private void bluetoothData(){
        // Clears earlier product rows before the new request fills the list again.
        list.clear();

        // A Bluetooth scan delivers an int extra, which is sent as its decimal string: e.g. 42
        // becomes "42", and an absent extra becomes "-1".
        qrcode= String.valueOf(getIntent().getIntExtra("bluetooth_data", -1));

        productData();

        // On this path only a null user ID skips the record; an empty string still posts one.
        if(null!=userid){
            WuboUtil.verifyToken(this);
            String token=sharedPreferences.getString("access_token", null);
            addScanRecord(userid, qrtype, qrcode,token);
        }
    }

    //请求商品信息-----通过二维码或条形码或蓝牙扫描
    private void productData(){
        // The stored "username" is sent as the phone argument, and is null when none has been
        // saved.
        String phone=sharedPreferences.getString("username", null);
        WuboApi.productInfo(qrcode, phone, qrtype, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String JSONInfo=new String(responseBody,"utf-8");
                    System.out.println("商品信息："+JSONInfo);
                    // An empty body leaves the screen unchanged.
                    if(!JSONInfo.isEmpty()){
                        final String productDescribe,productName,productImage;
                        JSONTokener jsonParser = new JSONTokener(JSONInfo);
                        JSONObject response = (JSONObject) jsonParser.nextValue();
                        // resultCode 1 fills the screen and 0 shows the invalid state; any other
                        // value changes nothing.
                        int rtCode=response.getInt("resultCode");

                        if(rtCode==1){
                            // On success the lists and the follow icon are shown and the text
                            // message is hidden, before any row is built.
                            blogFollowImg.setVisibility(View.VISIBLE);
                            merListView.setVisibility(View.VISIBLE);
                            proListView.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.GONE);

                            //商家信息
                            storeInfo();

                            //产品信息
                            JSONObject product=response.getJSONObject("product");
                            // productId is overwritten with the server's ID, so the follow calls
                            // and merchant rows use it even on a scan launch.
                            productId= product.getString("id");

                            productName=product.getString("name");
                            productImage=product.getString("image");
                            productDescribe=product.getString("describe");

                            // With a user, the icon and its click handler come from
                            // getFollowProductStatus. Without one, the icon shows not-followed and
                            // a tap opens LoginActivity.
                            if(userid!=null){//用户登陆后-查询是否被关注
                                getFollowProductStatus();
                            }else{
                                blogFollowImg.setImageResource(R.mipmap.blog_no_follow);
                                blogFollowImg.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent=new Intent(ProductInformationActivity.this,LoginActivity.class);
                                        startActivity(intent);

                                    }
                                });
                            }


                            //添加产品属性
                            map=new HashMap<String,Object>();
                            // The name row gets attrSort 0, so it sorts ahead of every attribute
                            // whose attrSort is above 0.
                            map.put("name", "产品名称");
                            map.put("content", productName);
                            map.put("attrSort", 0);
                            list.add(map);

                            DisplayImageOptions options= WuboUtil.getDisplayImageOptions(R.mipmap.default_hot_img, R.mipmap.default_hot_img, R.mipmap.default_hot_img);
                            // The image URL is used exactly as the server gives it, unlike
                            // productDataByID, which prefixes WBFW_PIC_URL. The same default image
                            // resource is passed for all three display options.
                            ImageLoader.getInstance().displayImage(productImage, image, options);
                            JSONArray attrinfosArray=response.getJSONArray("attrInfos");
                            String cnAttrName,enAttrName,defaultValue,attrSort;
                            // Any exception inside the loop, such as a missing key, ends it
                            // silently; attributes added before that stay in the list.
                            try {
                                for(int i=0;i<attrinfosArray.length();i++){

                                    // Each attribute contributes its cnAttrName as the row label
                                    // and its defaultValue as the content.
                                    JSONObject temp=(JSONObject) attrinfosArray.get(i);
                                    cnAttrName=temp.getString("cnAttrName");
                                    enAttrName=temp.getString("enAttrName");
                                    defaultValue=temp.getString("defaultValue");
                                    attrSort=temp.getString("attrSort");

                                    map=new HashMap<String,Object>();
                                    map.put("name",cnAttrName);
                                    map.put("content",defaultValue);
                                    // attrSort is stored as a String here but as an Integer in the
                                    // fixed rows. The comparator turns both into text with
                                    // toString before parsing, so the value must be an integer
                                    // string.
                                    map.put("attrSort",attrSort);
                                    list.add(map);
                                }

                            } catch (Exception e) {
                            }

                            // A description that is empty or the literal text "null" adds no row.
                            if(!productDescribe.equals("")&&productDescribe!=null&&!productDescribe.equals("null")){
                                // The text is taken from the HTML with tags removed, then trimmed.
                                // If it is longer than 13 characters, the first 12 are shown plus
                                // "...": e.g. 20 characters give 12 characters plus "...", while
                                // exactly 13 are shown whole.
                                if(Html.fromHtml(productDescribe).toString().trim().length()>13){
                                    map=new HashMap<String,Object>();
                                    map.put("name", "产品介绍");
                                    map.put("content", Html.fromHtml(productDescribe).toString().trim().substring(0, 12)+"...");
                                    // Only this row carries an "image" entry, which the adapter
                                    // binds to the row's image view.
                                    map.put("image", R.mipmap.icon_has_subact);
                                    // attrSort 100 places the description after every attribute
                                    // whose attrSort is below 100.
                                    map.put("attrSort", 100);
                                }else{
                                    map=new HashMap<String,Object>();
                                    map.put("name", "产品介绍");
                                    map.put("content", Html.fromHtml(productDescribe).toString().trim());
                                    map.put("image", R.mipmap.icon_has_subact);
                                    map.put("attrSort", 100);
                                }
                                list.add(map);
                            }

                            //排序
                            Collections.sort(list, new Comparator<Map<String, Object>>() {
                                @Override
                                public int compare(Map<String, Object> lhs,
                                                   Map<String, Object> rhs) {
                                    int a=Integer.parseInt(lhs.get("attrSort").toString());
                                    int b=Integer.parseInt(rhs.get("attrSort").toString());
                                    return a>b?1:(a<b?-1:0);
                                }
                            });

                            // SimpleAdapter binds each row's "name", "content" and "image" keys to
                            // the three views of item_production_info, in that order.
                            adapter = new SimpleAdapter(ProductInformationActivity.this,
                                    list,
                                    R.layout.item_production_info,
                                    new String[] {"name", "content", "image"},
                                    new int[] {R.id.product_name_textview,R.id.product_content_textview,R.id.product_content_imageview});

                            proListView.setAdapter(adapter);


                            proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {

                                    // Rows are told apart by their label text, so only the
                                    // description row opens the introduction screen. It passes the
                                    // full, untruncated HTML description.
                                    String temp=((Map<String,Object>)(parent.getItemAtPosition(position))).get("name").toString();
                                    if(temp.equals("产品介绍")){
                                        Intent intent=new Intent(ProductInformationActivity.this,ProductionIntruductionActivity.class);
                                        intent.putExtra("content", productDescribe);
                                        startActivity(intent);
                                    }
                                }
                            });

                            proListView.setFocusable(false);

                            //这是重新设置ListView高度的代码
                            ListAdapter listAdapter = proListView.getAdapter();
                            // Sets the ListView's height to the summed natural row heights plus
                            // the dividers plus a fixed 300. E.g. 4 rows of 100 px with 2 px
                            // dividers give 400 + 2*3 + 300 = 706 px.
                            if (listAdapter != null) {
                                int totalHeight = 0;
                                for (int index = 0; index < listAdapter.getCount(); index++) {
                                    View listItem = listAdapter.getView(index, null, proListView);
                                    // measure(0, 0) passes UNSPECIFIED specs, so each row reports
                                    // its natural height.
                                    listItem.measure(0, 0);
                                    totalHeight += listItem.getMeasuredHeight();
                                }
                                ViewGroup.LayoutParams params = proListView.getLayoutParams();
                                params.height= totalHeight+ (proListView.getDividerHeight() * (listAdapter.getCount() - 1))+300;
                                proListView.setLayoutParams(params);
                            }
                        }else if(rtCode==0){
                            // resultCode 0 hides both lists and the follow icon, then shows the
                            // invalid image and the text message.
                            blogFollowImg.setVisibility(View.GONE);
                            merListView.setVisibility(View.GONE);
                            proListView.setVisibility(View.GONE);

                            image.setImageResource(R.mipmap.valid_false);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // Decoding and parse errors are only printed, and the screen stays as it was.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only shows a toast; the request is not retried.
                Toast.makeText(ProductInformationActivity.this, "商品信息——网络连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //请求商品信息---通过 productId
    private void productDataByID(){
        // Follows the same flow as productData, but looks the product up by productId alone,
        // without the phone or qrtype values.
        WuboApi.productInfoByID(productId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String JSONInfo = new String(responseBody, "utf-8");
                    System.out.println("商品信息通过ID：" + JSONInfo);
                    if (!JSONInfo.isEmpty()) {
                        final String productDescribe, productName, productImage;
                        JSONTokener jsonParser = new JSONTokener(JSONInfo);
                        JSONObject response = (JSONObject) jsonParser.nextValue();
                        int rtCode = response.getInt("resultCode");
                        if (rtCode == 1) {
                            blogFollowImg.setVisibility(View.VISIBLE);
                            merListView.setVisibility(View.VISIBLE);
                            proListView.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.GONE);
                            //商家信息
                            storeInfo();
                            //产品信息
                            JSONObject product = response.getJSONObject("product");
                            // The ID from the response replaces the one from the intent.
                            productId = product.getString("id");

                            productName = product.getString("name");
                            productImage = product.getString("image");
                            productDescribe = product.getString("describe");
                            if (userid != null) {//用户登陆后-查询是否被关注
                                getFollowProductStatus();
                            } else {
                                blogFollowImg.setImageResource(R.mipmap.blog_no_follow);
                                blogFollowImg.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(ProductInformationActivity.this, LoginActivity.class);
                                        startActivity(intent);

                                    }
                                });
                            }

                            //添加产品属性
                            map = new HashMap<String, Object>();
                            map.put("name", "产品名称");
                            map.put("content", productName);
                            map.put("attrSort", 0);
                            list.add(map);

                            DisplayImageOptions options = WuboUtil.getDisplayImageOptions(R.mipmap.default_hot_img, R.mipmap.default_hot_img, R.mipmap.default_hot_img);
                            // productImage is appended to WBFW_PIC_URL to form the URL to load.
                            ImageLoader.getInstance().displayImage(ApiHttpClient.WBFW_PIC_URL+productImage, image, options);
                            JSONArray attrinfosArray = response.getJSONArray("attrInfos");
                            String cnAttrName, enAttrName, defaultValue, attrSort;

                            // Attributes are added only when the array does not print as "null".
                            // There is no inner catch here, so a missing key jumps to the
                            // JSONException handler and skips everything after it, including the
                            // adapter setup.
                            if(!attrinfosArray.toString().equals("null")&&null!=attrinfosArray.toString()){
                                for(int i=0;i<attrinfosArray.length();i++){
                                    JSONObject temp=(JSONObject) attrinfosArray.get(i);
                                    cnAttrName=temp.getString("cnAttrName");
                                    enAttrName=temp.getString("enAttrName");
                                    defaultValue=temp.getString("defaultValue");
                                    attrSort=temp.getString("attrSort");

                                    map=new HashMap<String,Object>();
                                    map.put("name",cnAttrName);
                                    map.put("content",defaultValue);
                                    map.put("attrSort",attrSort);
                                    list.add(map);

                                }
                            }

                            // Same rule as in productData: a text longer than 13 characters keeps
                            // its first 12 plus "...".
                            if (!productDescribe.equals("") && productDescribe != null && !productDescribe.equals("null")) {
                                if (Html.fromHtml(productDescribe).toString().trim().length() > 13) {
                                    map = new HashMap<String, Object>();
                                    map.put("name", "产品介绍");
                                    map.put("content", Html.fromHtml(productDescribe).toString().trim().substring(0, 12) + "...");
                                    map.put("image", R.mipmap.icon_has_subact);
                                    map.put("attrSort", 100);
                                } else {
                                    map = new HashMap<String, Object>();
                                    map.put("name", "产品介绍");
                                    map.put("content", Html.fromHtml(productDescribe).toString().trim());
                                    map.put("image", R.mipmap.icon_has_subact);
                                    map.put("attrSort", 100);
                                }
                                list.add(map);
                            }

                            //排序
                            Collections.sort(list, new Comparator<Map<String, Object>>() {
                                @Override
                                public int compare(Map<String, Object> lhs,
                                                   Map<String, Object> rhs) {
                                    int a = Integer.parseInt(lhs.get("attrSort").toString());
                                    int b = Integer.parseInt(rhs.get("attrSort").toString());
                                    return a > b ? 1 : (a < b ? -1 : 0);
                                }
                            });

                            adapter = new SimpleAdapter(ProductInformationActivity.this,
                                    list,
                                    R.layout.item_production_info,
                                    new String[]{"name", "content", "image"},
                                    new int[]{R.id.product_name_textview, R.id.product_content_textview, R.id.product_content_imageview});

                            proListView.setAdapter(adapter);


                            proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {

                                    // Same label-based check as in productData.
                                    String temp = ((Map<String, Object>) (parent.getItemAtPosition(position))).get("name").toString();
                                    if (temp.equals("产品介绍")) {
                                        Intent intent = new Intent(ProductInformationActivity.this, ProductionIntruductionActivity.class);
                                        intent.putExtra("content", productDescribe);
                                        startActivity(intent);
                                    }
                                }
                            });

                            proListView.setFocusable(false);

                            //这是重新设置ListView高度的代码
                            ListAdapter listAdapter = proListView.getAdapter();
                            if (listAdapter != null) {
                                int totalHeight = 0;
                                for (int index = 0; index < listAdapter.getCount(); index++) {
                                    View listItem = listAdapter.getView(index, null, proListView);
                                    listItem.measure(0, 0);
                                    totalHeight += listItem.getMeasuredHeight();
                                }
                                ViewGroup.LayoutParams params = proListView.getLayoutParams();
                                // Same height rule: the summed row heights plus the dividers plus
                                // 300.
                                params.height = totalHeight + (proListView.getDividerHeight() * (listAdapter.getCount() - 1)) + 300;
                                proListView.setLayoutParams(params);
                            }
                        } else if (rtCode == 0) {
                            blogFollowImg.setVisibility(View.GONE);
                            merListView.setVisibility(View.GONE);
                            proListView.setVisibility(View.GONE);

                            image.setImageResource(R.mipmap.valid_false);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only shows a toast.
                Toast.makeText(ProductInformationActivity.this, "商品信息通过ID——网络连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 商家的相关信息
     */
    private void storeInfo(){
        // Builds three fixed rows. Their label text is also what the click handler matches on, so
        // changing a label means changing both places.
        map=new HashMap<String,Object>();
        map.put("icon", R.mipmap.map);
        map.put("name", "查看附近商家");
        merList.add(map);
        map=new HashMap<String,Object>();
        map.put("icon", R.mipmap.address);
        map.put("name", "产品商城地址");
        merList.add(map);
        map=new HashMap<String,Object>();
        map.put("icon", R.mipmap.blog);
        map.put("name", "查看商品物博圈");
        merList.add(map);

        // Binds "icon" to the icon view and "name" to the text view of item_merchant_info.
        adapter = new SimpleAdapter(this,
                merList,
                R.layout.item_merchant_info,
                new String[] {"icon", "name"},
                new int[] {R.id.merchant_icon_iamgeview,R.id.merchanr_name_textview});

        merListView.setAdapter(adapter);
        merListView.setFocusable(false);

        merListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each of the first two rows opens its screen with productId. The timeline row
                // instead passes qrtype and qrcode on a scan launch, and it always passes isScan.
                String temp=((Map<String,Object>)(parent.getItemAtPosition(position))).get("name").toString();
                if(temp.equals("查看附近商家")){
                    Intent intent=new Intent(ProductInformationActivity.this,MapActivity.class);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                }else if (temp.equals("产品商城地址")) {
                    Intent intent=new Intent(ProductInformationActivity.this,StoreAddressActivity.class);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                }else if(temp.equals("查看商品物博圈")){
                    Intent intent=new Intent(ProductInformationActivity.this, TimelineActivity.class);
                    if(isScan){
                        intent.putExtra("qrtype", qrtype);
                        intent.putExtra("qrcode", qrcode);
                    }else{
                        intent.putExtra("productId", productId);
                    }
                    intent.putExtra("isScan",isScan);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 查询商品关注状态
     */
    private void getFollowProductStatus(){
        // Asks the server whether userid follows productId. It needs productId set, so it is
        // called only after the product response supplies it.
        WuboApi.existUserProduct(userid,productId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String JSONInfo=new String(responseBody,"UTF-8");
                    System.out.println("关注商品状态："+JSONInfo);
                    JSONTokener jsonParser = new JSONTokener(JSONInfo);
                    JSONObject response = (JSONObject) jsonParser.nextValue();
                    // This response is read from "rtCode", not "resultCode". The value 1100001 is
                    // treated as followed, and every other value as not followed.
                    int rtCode=response.getInt("rtCode");
                    if(rtCode==1100001){
                        blogFollowImg.setImageResource(R.mipmap.blog_followed);
                        // The tag holds the state for the click handler: 1 for followed, 0 for not
                        // followed.
                        blogFollowImg.setTag(1);
                    }else{
                        blogFollowImg.setImageResource(R.mipmap.blog_no_follow);
                        blogFollowImg.setTag(0);
                    }
                    // The listener is attached only when this response parses, so after a network
                    // failure or a parse error, taps on the icon do not follow or unfollow.
                    blogFollowImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Passes true when the tag is 0, meaning not yet followed, which
                            // triggers an add.
                            doFollowProduct(blogFollowImg.getTag().equals(0));
                        }
                    });

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ProductInformationActivity.this, "关注物博状态——连接异常", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 关注商品/取消关注商品
     */
    private void doFollowProduct(boolean follow){
        // The icon and tag change only in onSuccess. The response body is not examined, so any
        // successful HTTP response counts as done.
        if (follow){//添加关注商品
            WuboApi.addUserProduct(userid, productId, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Toast.makeText(getApplicationContext(), "关注商品成功", Toast.LENGTH_SHORT).show();
                    blogFollowImg.setImageResource(R.mipmap.blog_followed);
                    blogFollowImg.setTag(1);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(getApplicationContext(), "关注商品——网络异常", Toast.LENGTH_SHORT).show();
                }
            });
        }else{//取消关注物博
            // Unfollowing mirrors following: on success the tag becomes 0 with the not-followed
            // icon, and on failure the state stays unchanged.
            WuboApi.delUserProduct(userid, productId, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Toast.makeText(getApplicationContext(), "取消关注商品成功", Toast.LENGTH_SHORT).show();
                    blogFollowImg.setImageResource(R.mipmap.blog_no_follow);
                    blogFollowImg.setTag(0);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    Toast.makeText(getApplicationContext(), "取消关注商品——网络异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 添加扫描记录
     */
    private void addScanRecord(String userid,String qrtype,String qrcode,String token) {
        // The response is only logged, and a failure shows a long toast; nothing on screen depends
        // on this call.
        WuboApi.addScan(userid, qrtype, qrcode, token, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String JSONInfo=new String(responseBody,"UTF-8");
                    System.out.println("扫描记录保存："+JSONInfo);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ProductInformationActivity.this, "扫描记录保存--连接异常", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        // Reapplied on every resume, in addition to the calls made after the adapters are set.
        proListView.setFocusable(false);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * 初始化提示条
     */
    private void initToolbar() {
        // Needs the layout set in onCreate, since both views are looked up in it.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onBackPressed and then scrollToFinishActivity from the swipe-back library,
                // which scrolls the page away and finishes it.
                onBackPressed();
                scrollToFinishActivity();
            }
        });
        mToolBarTextView.setText(getResources().getText(R.string.title_activity_product_information));
    }

}
