/*
 * Handles a tap on a follow row's cancel-follow icon by sending an unfollow through
 * WuboApi.doFollow with false. The list, adapter and ivFollow are the ones createFollowList passes
 * in, so a removal here also changes MyFragmentAfter's followList. On a success code the row is
 * dropped and the adapter refreshed, and ivFollow is shown once no rows remain.
 */
package rocks.wubo.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.adapter.MyFragmentMenuAdapter;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.WuboUtil;

class OnMenuPicClickListener implements MyFragmentMenuAdapter.OnPicClickListener {

	List<Map<String, Object>> list;
	MyFragmentMenuAdapter adapter;
	ImageView ivFollow;
	private Context context;

	public OnMenuPicClickListener(Context context,
			List<Map<String, Object>> list,MyFragmentMenuAdapter adapter,ImageView ivFollow) {
		this.context = context;
		this.list = list;
		this.adapter = adapter;
		this.ivFollow=ivFollow;
	}

	@Override
	public void onPicClick(View v, final int position) {
		WuboUtil.verifyToken(context);//每次调用需要登录的接口前，判断token是否过期，过期则重新获取。
		SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String loginUserid=preferences.getString("userid", null);
		String token=preferences.getString("access_token",null);
		final Map<String, Object> row = list.get(position);
		// follow_userid is the followed user's id, which getMapForJson takes from array index 2.
		final String followuserid=row.get("follow_userid").toString();//取消关注-被关注者userid
		
		WuboApi.doFollow(loginUserid, followuserid, false, token, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String json = new String(responseBody, "utf-8");
					System.out.println("取消关注："+json);
					JSONTokener jsonTokener = new JSONTokener(json);
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					// Only 800002 removes the row. Any other code leaves the list unchanged and
					// shows the server's rtMsg.
					if(jsonObject.getInt("rtCode")==800002){
						Toast.makeText(context, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
						// The row itself is removed: another unfollow may have shifted its position
						// while this request was pending.
						list.remove(row);
						adapter.updateItems(list);
						// When the last row is removed, ivFollow is shown, as loadData does for
						// rtCode 800004.
						if (list.size()==0) {
							ivFollow.setVisibility(View.VISIBLE);
						}
					}else {
						Toast.makeText(context, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
					}					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON ends in the same toast as a connection error.
					onFailure(statusCode, headers, responseBody, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				Toast.makeText(context, "取消关注—连接异常", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

}
