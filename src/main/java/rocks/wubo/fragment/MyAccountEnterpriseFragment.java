/*
 * Shows the enterprise account page. It reads cached profile fields from the "userInfo"
 * preferences and builds rows of title, value and an optional target activity in mList, which the
 * inner adapter renders; a tap opens the target with the row's editName and content extras. The
 * stored verification status decides which extra rows appear, and for pending or rejected accounts
 * a WuboApi.enterpriseInfo reply is written back to the preferences and replaces the status rows.
 * Tapping the avatar opens a camera/album popup; the chosen picture's path goes into the shared
 * Bimp.paths list, is resized, saved and uploaded with WuboApi.modifyHead, and the returned head
 * is stored and displayed. initItems runs from both onCreateView and onResume, so the list is
 * rebuilt from the preferences each time the page comes back.
 */
package rocks.wubo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.activity.EditEnterpriseActivity;
import rocks.wubo.activity.ImageBucketActivity;
import rocks.wubo.activity.SubmitEntVerifActivity;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.CircularImage;
import rocks.wubo.common.util.FileUtils;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.common.widget.pickpicturerelated.Bimp;

/**
 * 我的账户 -> 企业账户
 */
public class MyAccountEnterpriseFragment extends Fragment {

	/**
	 * Avatar view; initItems and the upload reply both load the server picture into it.
	 */
	private CircularImage cover_user_photo;
	private TextView mName;
	private TextView mUserName;
	private ListView mListView;
	/**
	 * Kept from the first onCreateView call; the adapter inflates every row with it.
	 */
	private LayoutInflater mInflater = null;

	// 列表数据
	private ArrayList<ListItem> mList;

	/**
	 * Read from preferences in initItems and sent as the first argument of enterpriseInfo.
	 */
	private String userId;
	/**
	 * Assigned in initItems; the enterpriseInfo reply writes through it, so refreshVerifyStatus
	 * must only run after initItems has set it.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Falls back to 2 when nothing is stored under "isVerify", so a user with no stored status
	 * takes the rejected branch of the switch.
	 */
	private int isVerified; // 审核状态

	/** 上传头像 */
	public static final int MAX_PHOTO_COUNT = 1; // 最多添加几张图片
	/**
	 * Request code for the camera; the album picker uses the literal 1.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Latest captured bitmap; destroyBitmap recycles it before the next capture.
	 */
	Bitmap photo;
	/**
	 * Path of the JPEG written in onActivityResult, later added to Bimp.paths.
	 */
	private String path = "";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		if (mInflater == null) {
			mInflater = inflater;
		}
		final View view = inflater.inflate(
				R.layout.fragment_my_account_enterprise, container, false);
		this.cover_user_photo = (CircularImage) view
				.findViewById(R.id.cover_user_photo_my_account);
        // Placeholder only; initItems then replaces it with the cached head or person_head.
        cover_user_photo.setImageResource(R.mipmap.face);
		// 修改头像
		cover_user_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The PopupWindows constructor shows itself, so no reference needs to be kept.
				new PopupWindows(getActivity(), v);
			}
		});
		this.mName = (TextView) view
				.findViewById(R.id.text_view_nickname_or_company_name_my_account);
		this.mUserName = (TextView) view
				.findViewById(R.id.text_view_user_name_my_account);
		this.mListView = (ListView) view
				.findViewById(R.id.list_view_user_info);
		// 初始化数据，并添加到列表中
		this.initItems();
		return view;
	}
	
	/**
     * 在启动EditActivity改变信息后，返回时刷新
     */
	@Override
    public void onResume() {
        super.onResume();
    	// onResume also runs right after the first onCreateView, so initItems runs twice on first
    	// show; each run builds a fresh list and adapter from the preferences.
    	initItems();
    }

	private void initItems() {
		// Every missing preference falls back to the my_account_null text, so rows show that text
		// instead of being empty.
		Resources res = getResources();
		String nullString = res.getString(R.string.my_account_null);
		this.mList = new ArrayList<ListItem>();
		sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("userid", nullString);
		String username = sharedPreferences.getString("username", nullString);
		String head = sharedPreferences.getString("head", nullString);
		String companyName = sharedPreferences.getString("companyName", nullString);
		String companyAddress = sharedPreferences.getString("companyAddress", nullString);
		String companyTel = sharedPreferences.getString("companyTel", nullString);
		String companyNo = sharedPreferences.getString("companyLicenceNo", nullString);
		String legalPerson = sharedPreferences.getString("legalPerson", nullString);

		// A head equal to the fallback text or empty means no uploaded picture, so the default
		// person_head image is shown.
		if (!head.equals(nullString) && !head.equals("")) {
			DisplayImageOptions options = WuboUtil.getDisplayImageOptions(0, 0, 0);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(ApiHttpClient.getApiPicUrl(head),
					cover_user_photo, options);
		} else {
			cover_user_photo.setImageResource(R.mipmap.person_head);
		}
		this.mName.setText(companyName);
		// The stored user name is appended to the tip label text.
		this.mUserName.setText(
				res.getString(R.string.my_account_item_tip_username) + username);
		
		// 企业账户信息
		// 企业名称
		ListItem item = new ListItem();
		// The three company rows all open EditEnterpriseActivity, which receives the row title as
		// editName and the current value as content.
		item.setName(res.getString(R.string.my_account_item_companyName));
		item.setContent(companyName);
		item.setJumpClass(EditEnterpriseActivity.class);
		mList.add(item);
		// 企业地址
		item = new ListItem();
		item.setName(res.getString(R.string.my_account_item_companyAddress));
		item.setContent(companyAddress);
		item.setJumpClass(EditEnterpriseActivity.class);
		mList.add(item);
		// 企业电话
		item = new ListItem();
		item.setName(res.getString(R.string.my_account_item_companyTel));
		item.setContent(companyTel);
		item.setJumpClass(EditEnterpriseActivity.class);
		mList.add(item);
		
		// 以上所有信息都需要添加到adapter，再判断执行不同操作(从网络请求刷新)
		final MyAccntEntprAdapter adapter = new MyAccntEntprAdapter();
		this.mListView.setAdapter(adapter);
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// getItemAtPosition goes through the adapter's getItem, returning the mList entry
				// at that position.
				ListItem li = (ListItem) parent.getItemAtPosition(position);
				System.out.println(li.getJumpClass());
				// Rows without a jump class, such as the licence, legal person and pending or
				// approved status rows, do nothing when tapped.
				if (li.getJumpClass() != null) {
					Intent serverIntent = new Intent(getActivity(), li.getJumpClass());
					serverIntent.putExtra("editName", li.getName());
					serverIntent.putExtra("content", li.getContent());
					startActivity(serverIntent);
				}
			}
		});

		/** 判断审核状态 */
		isVerified = sharedPreferences.getInt("isVerify", 2);
		// For example, a stored 0 adds one pending status row and asks the server; 1 adds licence,
		// legal person and approved rows with no request; 2, or the default when nothing is
		// stored, adds a clickable rejected row and asks the server.
		switch (isVerified) {
			// isVerify 0：等待审核 1：审核通过 其他：审核未通过
			case 0: // 等待审核
			{
				ListItem _item = new ListItem();
				_item.setName(res.getString(R.string.my_account_item_verify_status));
				_item.setContent(res.getString(R.string.my_account_item_verify_doing));
				mList.add(_item);
				// The request is asynchronous, so the list first shows the pending row and is
				// rewritten only when a reply with isVerify 1 or 2 arrives.
				refreshVerifyStatus(adapter);
			}
				break;

			case 1: // 审核通过
			{
				// 营业执照号
				ListItem _item = new ListItem();
				_item.setName(res.getString(R.string.my_account_item_companyNo));
				_item.setContent(companyNo);
				mList.add(_item);
				// 法人代表
				_item = new ListItem();
				_item.setName(res.getString(R.string.my_account_item_legal_person));
				_item.setContent(legalPerson);
				mList.add(_item);
				// 审核通过
				_item = new ListItem();
				_item.setName(res.getString(R.string.my_account_item_verify_status));
				_item.setContent(res.getString(R.string.my_account_item_verify_true));
				mList.add(_item);
			}
				break;

			default:
			{
				// 审核未通过，跳转至提交企业认证界面
				ListItem _item = new ListItem();
				_item.setName(res.getString(R.string.my_account_item_verify_status));
				_item.setContent(res.getString(R.string.my_account_item_verify_false));
				// Only the rejected status rows get a jump class, so only a rejected account can open
				// the verification submit screen from the list.
				_item.setJumpClass(SubmitEntVerifActivity.class);
				mList.add(_item);
				refreshVerifyStatus(adapter);
			}
				break;
		}
	}

	/**
	 * Fetches the current verification state and brings both the stored preferences and the rows
	 * in the given adapter's list up to date.
	 */
	void refreshVerifyStatus(final MyAccntEntprAdapter adapter) {
		WuboApi.enterpriseInfo(userId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The reply can arrive after the fragment has left its activity; getActivity is
				// then null and the handler returns without touching preferences or views.
				if (getActivity() == null) return;
				String str = null;
				try {
					// The body is decoded as UTF-8 and must be a JSON object with rtCode, rtMsg
					// and, for rtCode 120, a content object holding all five fields; a missing
					// field throws JSONException and only the connection toast is shown.
					str = new String(responseBody, "UTF-8");
					System.out.println("审核状态：" + str);
					JSONTokener jsonTokener = new JSONTokener(str);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					int rtCode = jsonObject.getInt("rtCode");
					String rtMsg = jsonObject.getString("rtMsg");

					// Only rtCode 120 reads the content, updates the stored status and the list; 4
					// and every other code only show a toast and leave prefs and rows unchanged.
					if (rtCode == 120) {
						JSONObject _content = jsonObject.getJSONObject("content");
						String companyLicenceNo = _content.getString("companyLicenceNo");// 营业执照号
						String legalPerson = _content.getString("legalPerson"); // 法人代表
						String verifyDatetime = _content.getString("verifyDatetime"); // 审核时间
						String verifyErrorMsg = _content.getString("verifyErrorMsg"); // 审核失败信息
						// Values 1 and 2 rebuild the rows; any other value, such as 0, only stores
						// 0 and leaves the pending row in place.
						int isVerify = _content.getInt("isVerify"); // 0:等待审核 1:审核通过 2:审核未通过
						Resources res = getActivity().getResources();
						if (isVerify == 1) {
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("isVerify", 1); // 审核通过
							editor.putString("companyLicenceNo", companyLicenceNo);
							editor.putString("legalPerson", legalPerson);
							editor.putString("verifyDatetime", verifyDatetime);
							// commit writes synchronously, so the next initItems, for example from
							// onResume, reads status 1 and shows the licence rows without sending
							// a request.
							editor.commit();
							// The old status rows, and the licence rows an earlier reply added, are
							// removed before the new rows are appended, so the list ends with the
							// fresh status and, when rejected, a reason row.
							removeListItemVerifyStatus(res);
							// 营业执照号
							ListItem _item = new ListItem();
							_item.setName(res.getString(R.string.my_account_item_companyNo));
							_item.setContent(companyLicenceNo);
							mList.add(_item);
							// 法人代表
							_item = new ListItem();
							_item.setName(res.getString(R.string.my_account_item_legal_person));
							_item.setContent(legalPerson);
							mList.add(_item);
							// 审核通过
							_item = new ListItem();
							_item.setName(res.getString(R.string.my_account_item_verify_status));
							_item.setContent(res.getString(R.string.my_account_item_verify_true));
							mList.add(_item);
							adapter.notifyDataSetChanged();
						} else if (isVerify == 2) {
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("isVerify", 2); // 审核未通过
							// The rejection reason is stored as well as shown in its own row.
							editor.putString("verifyErrorMsg", verifyErrorMsg);
							editor.putString("verifyDatetime", verifyDatetime);
							editor.commit();
							removeListItemVerifyStatus(res);
							// 审核未通过
							ListItem _item = new ListItem();
							_item.setName(res.getString(R.string.my_account_item_verify_status));
							_item.setContent(res.getString(R.string.my_account_item_verify_false));
							// As in initItems, the rejected row opens the verification submit
							// screen, while the reason row added after it has no target.
							_item.setJumpClass(SubmitEntVerifActivity.class);
							mList.add(_item);
							_item = new ListItem();
							_item.setName(res.getString(R.string.my_account_item_verify_reason));
							_item.setContent(verifyErrorMsg);
							mList.add(_item);
							adapter.notifyDataSetChanged();
						} else {
							// 等待审核
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("isVerify", 0);
							editor.commit();
						}
					} else if (rtCode == RtCodes.TOKEN_VERIFY_FAILED) {
						// 用户信息已失效
						Toast.makeText(getActivity().getApplicationContext(), "用户登录信息已失效，请重新登录", Toast.LENGTH_LONG).show();
					} else {
						// 其他错误
						Toast.makeText(getActivity().getApplicationContext(), "发送失败，" + rtMsg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// Malformed or incomplete JSON ends up here and is reported as a connection
					// failure.
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), "无法连接服务器", Toast.LENGTH_LONG).show();
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java platform must support, so this branch only
					// logs.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
				// Same detached-fragment guard as in onSuccess.
				if (getActivity() == null) return;
				Toast.makeText(getActivity().getApplicationContext(), "无法连接服务器", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Deletes every verification-related row so that fresh ones can be appended without
	 * duplicates.
	 */
	private void removeListItemVerifyStatus(Resources res) {
		// Example: for rows [name, address, tel, status], index 3 matches and is removed, i drops
		// to 2, the loop moves it back to 3, and the loop ends because the size is now 3.
		for (int i = 0; i < mList.size(); i++) {
			ListItem _item = mList.get(i);
			if (_item.getName().equals(res.getText(R.string.my_account_item_verify_status))
					|| _item.getName().equals(res.getText(R.string.my_account_item_verify_reason))
					|| _item.getName().equals(res.getText(R.string.my_account_item_companyNo))
					|| _item.getName().equals(res.getText(R.string.my_account_item_legal_person))) {
				// Matches on the row title text, so any verify-status, verify-reason, licence number
				// or legal person row is removed, whichever branch or earlier reply added it; the
				// index steps back so the row after it is checked too.
				mList.remove(i--);
			}
		}
	}

	/**
	 * ListView中所显示的项目
	 */
	class ListItem {
		private String name; // 项目的名称
		private String content; // 项目的内容
		/**
		 * Activity opened when the row is tapped; null means the row is not clickable and the
		 * adapter hides its arrow.
		 */
		private Class jumpClass;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public Class getJumpClass() {
			return jumpClass;
		}

		public void setJumpClass(Class jumpClass) {
			this.jumpClass = jumpClass;
		}
	}

	/**
	 * Renders mList rows of title, value and arrow; item ids are simply positions.
	 */
	class MyAccntEntprAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			// Holder pattern: a new row is inflated once and its three views are cached in the
			// tag, and a recycled row reads them back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_my_account, null);
				listItemView = new ListItemView();
				listItemView.name = (TextView) convertView
						.findViewById(R.id.myaccount_name_textview);
				listItemView.content = (TextView) convertView
						.findViewById(R.id.myaccount_content_textview);
				listItemView.hasSubAct = (ImageView) convertView
						.findViewById(R.id.myaccount_has_subact_imageview);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			String name = mList.get(position).getName();
			String content = mList.get(position).getContent();
			listItemView.content.setText(content);
			listItemView.name.setText(name);

			// Visibility is set in both branches because a recycled row may have last shown a
			// clickable item; INVISIBLE keeps the arrow's space so all rows line up.
			if (mList.get(position).getJumpClass() == null) {
				listItemView.hasSubAct.setVisibility(View.INVISIBLE);
			}else{
				listItemView.hasSubAct.setVisibility(View.VISIBLE);
			}
			return convertView;

		}

		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		class ListItemView {
			TextView name;
			TextView content;
			ImageView hasSubAct;
		}
	}

	/** 修改头像 */
	public void photo() {
		// Recycles the previous capture before starting a new one, then starts the camera only
		// when external storage is mounted, because onActivityResult saves the picture there.
		destroyBitmap();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断存储卡是否可以用，可用进行存储
			// No output file is given, so the camera returns either a URI in data or a bitmap
			// under the "data" extra, and onActivityResult handles both.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, TAKE_PICTURE);
		} else {
			Toast.makeText(getActivity(), "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private void destroyBitmap() {
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the camera (TAKE_PICTURE, 0) and the album picker (1); other request codes are
		// ignored.
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// A file URI is decoded from its path first; only when that yields no bitmap is
				// the "data" extra used.
				Uri uri = data.getData();
				if (uri != null) {
					this.photo = BitmapFactory.decodeFile(uri.getPath());
				}
				if (this.photo == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						this.photo = (Bitmap) bundle.get("data");
					} else {
						Toast.makeText(getActivity(), "拍照失败", Toast.LENGTH_LONG)
								.show();
						return;
					}
				}
				FileOutputStream fileOutputStream = null;
				try {
					// 获取 SD 卡根目录
					String saveDir = Environment
							.getExternalStorageDirectory() + "/meitian_photos";
					// 新建目录
					File dir = new File(saveDir);
					// mkdir creates only the last directory level under the storage root.
					if (!dir.exists())
						dir.mkdir();
					// 生成文件名
					SimpleDateFormat t = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS");
					// The pattern yields 17 digits down to the millisecond, so captures taken in
					// different milliseconds get different names, all prefixed with MT and ending
					// in .jpg.
					String filename = "MT" + (t.format(new Date())) + ".jpg";
					// new 一个文件对象用来保存图片
					File file = new File(saveDir, filename);
					// 打开文件输出流
					fileOutputStream = new FileOutputStream(file);
					// 生成图片文件
					this.photo.compress(Bitmap.CompressFormat.JPEG, 100,
							fileOutputStream);
					// 相片的完整路径
					this.path = file.getPath();
				} catch (Exception e) {
					// Any failure while saving shows a toast and returns before the path is
					// recorded or uploaded.
					e.printStackTrace();
					Toast.makeText(getActivity(), "拍照失败", Toast.LENGTH_LONG).show();
					return;
				} finally {
					// 关闭文件流
					if (fileOutputStream != null) {
						// Close errors are only logged, so a write that already succeeded still
						// goes on to upload.
						try {
							fileOutputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// With MAX_PHOTO_COUNT 1 the path is added only when the list is empty; the camera
				// button clears the list while the camera is still open, so the new path is
				// normally the only entry.
				if (Bimp.paths.size() < MAX_PHOTO_COUNT) {
					Bimp.paths.add(path);
				}
				attemptModifyHead();
			}
			break;
		// Request code 1 comes from the album picker started by the second popup button, which
		// fills Bimp.paths itself when a picture is picked (RESULT_OK).
		case 1:
			if (resultCode == Activity.RESULT_OK)
				attemptModifyHead();
			break;
		}
	}

	/**
	 * Resizes the picked picture, saves it through FileUtils and uploads it as the new avatar.
	 */
	private void attemptModifyHead() {
		String path = Bimp.paths.get(Bimp.max);
		System.out.println("路径：" + path);
		Bitmap bm = null;
		try {
			// If resizing throws, bm stays null and that null is still added to Bimp.bmp and
			// passed to saveBitmap.
			bm = Bimp.revisionImageSize(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bimp.bmp.add(bm);
		// Strips directory and extension, e.g. "/sdcard/meitian_photos/MT20240101103055123.jpg"
		// becomes "MT20240101103055123", which saveBitmap uses as the file name.
		String newStr = path.substring(path.lastIndexOf("/") + 1,
				path.lastIndexOf("."));
		FileUtils.saveBitmap(bm, "" + newStr);

		String imgUrl;
		// The upload file is rebuilt from the first entry's base name, e.g. "/a/MT1.jpg" gives
		// FileUtils.SDPATH + "MT1.JPEG".
		if (Bimp.paths.size() > 0) {
			String Str = Bimp.paths.get(0).substring(
					Bimp.paths.get(0).lastIndexOf("/") + 1,
					Bimp.paths.get(0).lastIndexOf("."));
			imgUrl = FileUtils.SDPATH + Str + ".JPEG";
		} else {
			imgUrl = "";
		}
		
		// An empty list gives a null file for modifyHead.
		File file = imgUrl == "" ? null : new File(imgUrl);
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Unlike initItems, the fallback here is the literal text "null".
		String userid = sp.getString("userid", "null");

		WuboApi.modifyHead(userid, file, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Same guard as in refreshVerifyStatus: a reply after detach is dropped.
						if (getActivity() == null) return;
						try {
							String str = new String(responseBody, "UTF-8");
							System.out.println("更改头像：" + str);
							JSONTokener json = new JSONTokener(str);
							JSONObject jsonObject = (JSONObject) json
									.nextValue();
							int rtCode = jsonObject.getInt("rtCode");
							// On 120 the returned head is shown immediately and stored, so later
							// initItems calls load the new avatar from the preferences.
							if (rtCode == 120) {
								Toast.makeText(
										getActivity(),
										jsonObject.getString("rtMsg")
												+ "头像修改成功！",
										Toast.LENGTH_LONG).show();
								JSONObject _content = jsonObject
										.getJSONObject("content");
								String head = _content.getString("head");
								DisplayImageOptions options = WuboUtil
										.getDisplayImageOptions(0, 0, 0);
								ImageLoader imageLoader = ImageLoader.getInstance();
								imageLoader.displayImage(ApiHttpClient.getApiPicUrl(head),
										cover_user_photo, options);

								// 在prefs文件中添加头像信息
								SharedPreferences prefs = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("head", head);
								editor.commit();
							} else if (rtCode == RtCodes.TOKEN_VERIFY_FAILED) {
								// A failed token and any other code both just show the server's
								// rtMsg.
								Toast.makeText(getActivity(),
										jsonObject.getString("rtMsg"),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(),
										jsonObject.getString("rtMsg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							// A reply that is not the expected JSON is reported as a network
							// error.
							e.printStackTrace();
							Toast.makeText(getActivity(),
									"网络连接异常", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (getActivity() == null) return;
						Toast.makeText(getActivity(),
								"网络连接异常", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	// 拍照弹出菜单
	private class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// The camera is started before the list is cleared, but its result arrives later, so
			// onActivityResult sees an empty Bimp.paths.
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					Bimp.paths.clear();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Started through the fragment with request code 1, so the result reaches this
					// fragment's onActivityResult.
					Intent intent = new Intent(getActivity(),
							ImageBucketActivity.class);
					startActivityForResult(intent, 1);
					Bimp.paths.clear();
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closes the popup without changing Bimp.paths or starting any screen.
					dismiss();
				}
			});

		}
	}

}
