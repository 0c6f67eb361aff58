/*
 * Binds a list of post maps into feed rows, each showing the author's avatar, name, post time,
 * text and an optional thumbnail, plus follow, delete, comment and share icons. getView reads each
 * row's map by string keys, formats the time, loads images through the shared ImageLoader and
 * attaches click listeners. The picture and comment icons share one String array tag that the
 * inner listener classes read by index. Follow and delete clicks call WuboApi with a token from
 * the "userInfo" preferences, and on a success code edit the list in place and redraw through
 * updateItems.
 */
package rocks.wubo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.activity.CommentsActivity;
import rocks.wubo.activity.LoginActivity;
import rocks.wubo.activity.PersonWebsiteActivity;
import rocks.wubo.activity.PhotosViewPagerActivity;
import rocks.wubo.activity.TimelineActivity;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.CircularImage;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;

public class GoodsLatestAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	/**
	 * When true, share icons are hidden; getView reads it only when a row view is first inflated,
	 * so a later change does not reach recycled rows.
	 */
	public boolean isSameCode = false;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	private ImageLoader imageLoader;
	private OnFeedItemClickListener onFeedItemClickListener;
	/**
	 * Overwritten by every getView call, so it holds the image path of the last bound row, not of
	 * any particular row.
	 */
	String imgUrl;
	int[] share;
	SharedPreferences preferences = null;
	/**
	 * Read once here; getView treats null, an empty string or the text "null" as logged out.
	 */
	String loginUserid = null;
	String token = null;
	boolean flag = false;

	/**
	 * The token is read only after WuboUtil.verifyToken has run; the click handlers re-read it
	 * from preferences before each request instead of using this field.
	 */
	public GoodsLatestAdapter(Context context, List<Map<String, Object>> list, Boolean isSameCode) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.isSameCode = isSameCode;
		preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		loginUserid = preferences.getString("userid", null);
		WuboUtil.verifyToken(context);
		token = preferences.getString("access_token", null);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	// 有好友关注或删除blog时，更新list的方法
	public void updateItems(List<Map<String, Object>> list) {
		// The follow and delete handlers pass back the same list they edited in place, so there
		// the reference stays the same and the call serves as a redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift when a row is removed.
		return position;
	}

	/**
	 * Caches a row's child views in its tag so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public CircularImage head;
		public TextView publisher;
		public TextView date;
		public TextView content;
		public ImageView picture;
		public LinearLayout ll_Icons;
		public ImageView ivHomepageFollow;
		public ImageView ivHomepageDelete;
		public ImageView ivHomepageReview;
		public ImageView ivHomepageShare;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.hot_listview_item, parent, false);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.hot_image_user);
			holder.publisher = (TextView) convertView.findViewById(R.id.hot_txt_user);
			holder.date = (TextView) convertView.findViewById(R.id.hot_txt_date);
			holder.picture = (ImageView) convertView.findViewById(R.id.hot_iamge_content);
			holder.content = (TextView) convertView.findViewById(R.id.hot_txt_content);
			holder.ll_Icons = (LinearLayout) convertView.findViewById(R.id.hot_image_icons);
			holder.ll_Icons.setGravity(Gravity.BOTTOM);
			holder.ivHomepageFollow = (ImageView) convertView.findViewById(R.id.ivHomepage_follow);
			holder.ivHomepageDelete = (ImageView) convertView.findViewById(R.id.ivHomepage_delete);
			holder.ivHomepageReview = (ImageView) convertView.findViewById(R.id.ivHomepage_review);
			holder.ivHomepageShare = (ImageView) convertView.findViewById(R.id.ivHomepage_share);
			// Set only at inflation; recycled rows keep the visibility they were created with.
			holder.ivHomepageShare.setVisibility(isSameCode ? View.GONE : View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = list.get(position).get("addtime").toString();
				// addtime is a string whose last three characters are dropped before it is read as
				// seconds: "1500000000123" becomes 1500000000, then times 1000 gives milliseconds,
				// so sub-second digits are lost. A shorter or non-numeric string throws into the
				// outer catch.
				Long time = new Long(date.substring(0, date.length() - 3));
				date = sdf.format(new Date(time * 1000));
				DisplayImageOptions headOptions = WuboUtil.getDisplayImageOptions(0, 0, 0);
				imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(ApiHttpClient.getApiPicUrl(String.valueOf(list.get(position).get("head"))),
						holder.head, headOptions); // 显示头像
				holder.publisher.setText(list.get(position).get("publisher").toString());// 昵称
				// The formatted text is 19 characters, yyyy-MM-dd HH:mm:ss; characters 0-9 plus
				// 11-15 give yyyy-MM-dd HH:mm, dropping the seconds.
				holder.date.setText(date.substring(0, 10) + " " + date.substring(11, date.length() - 3));// 发布日期
				holder.content.setText(list.get(position).get("content").toString());// 内容
				String picUrlMin = "";
				String picUrlFull = "";
				imgUrl = (String) list.get(position).get("imgurl");
				picUrlFull = ApiHttpClient.getApiPicUrl(imgUrl);
				if (imgUrl == null || "".equals(imgUrl)) {
					holder.picture.setVisibility(View.GONE);
					// 没有图片时缩小item高度
					ViewGroup.LayoutParams params = convertView.getLayoutParams();
					// The gone picture already takes no space, so the row wraps its content rather
					// than keeping a fixed height that a recycled row with a picture would inherit.
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					convertView.setLayoutParams(params);
				} else {
					// The row shows the small version of the picture; the full URL travels in the
					// tag for the photo viewer.
					picUrlMin = WuboUtil.getSmallPicPath(ApiHttpClient.getApiPicUrl(imgUrl));
					DisplayImageOptions options = WuboUtil.getDisplayImageOptions(R.mipmap.default_img, 0,
							R.mipmap.error_img);
					imageLoader.displayImage(picUrlMin, holder.picture, options); // 显示缩略图
					// Needed because a recycled row may come from a post without a picture, where
					// it was set to GONE.
					holder.picture.setVisibility(View.VISIBLE);
				}
				// A missing key makes toString throw, which the outer catch turns into a
				// server_error toast, leaving the rest of the row as it was last bound.
				final String blogId = list.get(position).get("blogsId").toString();
				final String userPid = list.get(position).get("userid").toString();
				final String userPname = list.get(position).get("publisher").toString();
				holder.head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击进入他人主页
						Intent intent = new Intent(context, PersonWebsiteActivity.class);
						intent.putExtra("userid", userPid);
						// Read when clicked, not when bound, so it reflects a follow made since
						// the row was drawn.
						intent.putExtra("is_followed", list.get(position).get("is_followed").toString());
						context.startActivity(intent);
					}
				});
				// Index layout: 0 thumbnail URL, 1 full URL, 2 blog id, 3 author id, 4 author
				// name; the picture and comment listeners read it by these indices.
				final String[] tagUrl = new String[] { picUrlMin, picUrlFull, blogId, userPid, userPname };
				holder.picture.setTag(tagUrl);
				// 图片监听
				holder.picture.setOnClickListener(new ImgClickListener());
				// 关注ImageView显示隐藏
				try {
					// If is_followed is missing, toString throws NullPointerException and the
					// catch below hides the follow icon.
					String isFollowed = list.get(position).get("is_followed").toString();
					if (loginUserid == null || loginUserid.equals("") || loginUserid.equals("null")) { // 未登录情况
						holder.ivHomepageFollow.setVisibility(View.VISIBLE);
						holder.ivHomepageFollow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 点击到登录页面
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						});
					} else {
						// Hidden when the author is already followed or is the logged-in user,
						// since following oneself is not offered.
						if (isFollowed.equals("true") || loginUserid.equals(userPid)) {
							holder.ivHomepageFollow.setVisibility(View.GONE);
						} else {
							holder.ivHomepageFollow.setVisibility(View.VISIBLE);
						}
						holder.ivHomepageFollow.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 点击关注并刷新主页(调用api)
								WuboUtil.verifyToken(context);
								// The token is refreshed and re-read on each click, so a token
								// that changed after the adapter was built is still used.
								String token = preferences.getString("access_token", null);
								WuboApi.doFollow(loginUserid, userPid, true, token, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										try {
											String json = new String(responseBody, "UTF-8");
											System.out.println("关注某人：" + json);
											JSONTokener jsonTokener = new JSONTokener(json);
											JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
											// Any other rtCode only shows the server's rtMsg and
											// leaves the list unchanged.
											if (jsonObject.getInt("rtCode") == 800001) { // 关注成功
												Toast.makeText(context, jsonObject.getString("rtMsg"),
														Toast.LENGTH_SHORT).show();
												// 按userid更新关注状态
												for (Map<String, Object> map : list) {
													// Every post by this author is marked, so after the
													// redraw the follow icon disappears from all of
													// them, e.g. three posts by one author all lose it
													// together.
													if (map.get("userid").equals(userPid)) {
														map.put("is_followed", "true");
													}
												}
												updateItems(list);
											} else {
												Toast.makeText(context, jsonObject.getString("rtMsg"),
														Toast.LENGTH_SHORT).show();
											}
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
											Throwable error) {
										// A connection failure only shows a toast; the follow
										// state is not changed.
										Toast.makeText(context, "关注某人-连接异常", Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
					}
				} catch (NullPointerException ex) {
					holder.ivHomepageFollow.setVisibility(View.GONE);
				}
				// 评论
				holder.ivHomepageReview.setTag(tagUrl);
				holder.ivHomepageReview.setOnClickListener(new ContentClickListener());
				// 删除ImageView显示隐藏
				if (userPid.equals(loginUserid)) {
					holder.ivHomepageDelete.setVisibility(View.VISIBLE);
				} else {
					holder.ivHomepageDelete.setVisibility(View.GONE);
				}
				// 点击删除
				holder.ivHomepageDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The map is fetched at click time and passed as an object, so the later
						// removal targets this entry even if positions shift while the request
						// runs.
						deleteBlog(blogId, list.get(position));
					}
				});
				// 分享
				String[] tag = new String[] { list.get(position).get("goodsid").toString(),
						list.get(position).get("qrcode").toString() };
				// Holds goodsid then qrcode, read by ListClickListener as info[0] and info[1]; a
				// missing key throws into the outer catch.
				holder.ivHomepageShare.setTag(tag);
				holder.ivHomepageShare.setOnClickListener(new ListClickListener());
			} catch (Exception e) {
				e.printStackTrace();
				// Shown once for each row that fails to bind, so several bad entries produce
				// several toasts.
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Only the review icon id is handled; other ids and an unset listener do nothing.
		switch (view.getId()) {
		case R.id.ivHomepage_review:
			if (onFeedItemClickListener != null) {
				onFeedItemClickListener.onReviewsClick(view);
			}
			break;
		}
	}

	/**
	 * Callback for review clicks that reach the adapter's own onClick.
	 */
	public interface OnFeedItemClickListener {
		void onReviewsClick(View v);
	}

	public void setOnFeedItemClickListener(OnFeedItemClickListener onFeedItemClickListener) {
		this.onFeedItemClickListener = onFeedItemClickListener;
	}

	// 评论
	class ContentClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			String[] tag = (String[]) view.getTag();
			Intent intent = new Intent(context, CommentsActivity.class);
			int[] startingLocation = new int[2];
			// The icon's on-screen Y coordinate is passed along as the drawing start location for
			// the comments screen.
			view.getLocationOnScreen(startingLocation);
			intent.putExtra("arg_drawing_start_location", startingLocation[1]);
			intent.putExtra("blog_id", tag[2]);
			context.startActivity(intent);
		}
	}

	// 进入该商品的时间线
	class ListClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			String[] info = (String[]) view.getTag();
			Intent intent = new Intent(context, TimelineActivity.class);
			intent.putExtra("goodsId", info[0]);
			intent.putExtra("qrcode", info[1]);
			// Always true here, regardless of this adapter's own isSameCode.
			intent.putExtra("isSameCode", true);
			context.startActivity(intent);
		}
	}

	/**
	 * Opens the photo viewer with the thumbnail and full URLs, tag indices 0 and 1.
	 */
	class ImgClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			String[] tag = (String[]) view.getTag();
			Intent intent = new Intent(context, PhotosViewPagerActivity.class);
			intent.putExtra("picUrlMin", tag[0]);
			intent.putExtra("picUrlFull", tag[1]);
			context.startActivity(intent);
		}
	}

	/**
	 * Nothing is sent until the user confirms; cancelling only closes the dialog.
	 */
	private void deleteBlog(final String blogId, final Map<String, Object> item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.delete_blog_confirm));
		builder.setPositiveButton(context.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Re-reads the user id from preferences instead of using loginUserid, and
				// reassigns the shared preferences field.
				preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				String userid = preferences.getString("userid", null);
				WuboUtil.verifyToken(context);
				String token = preferences.getString("access_token", null);
				WuboApi.deleteBlog(blogId, userid, token, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						try {
							String json = new String(bytes, "UTF-8");
							System.out.println("删除物博：" + json);
							JSONTokener jsonTokener = new JSONTokener(json);
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
							// On success the entry is removed and the list redrawn; otherwise only
							// the server's rtMsg is shown.
							if (jsonObject.getInt("rtCode") == RtCodes.REQUEST_SUCCESS) {
								Toast.makeText(context, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
								// Removes the row's own entry, wherever it stands now.
								list.remove(item);
								updateItems(list);
							} else {
								Toast.makeText(context, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						// A connection failure only shows a toast; the row stays in the list.
						Toast.makeText(context, "删除物博—连接异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
