/*
 * Binds a list of blog-post maps to ListView rows, each showing the publisher's head image, name,
 * id, time, text and an optional picture, with data keyed by head, publisher, userid, addtime,
 * content, imgurl and blogsId. Tapping the head opens PersonWebsiteActivity for that user, and
 * tapping the picture opens PhotosViewPagerActivity with its small and full URLs. The delete icon,
 * when shown, opens a confirm dialog, then calls WuboApi.deleteBlog; on a success code the entry
 * is removed and the list redrawn. getView and deleteBlog share the list and the "userInfo"
 * preferences, which supply userid and access_token.
 */
package rocks.wubo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.activity.PersonWebsiteActivity;
import rocks.wubo.activity.PhotosViewPagerActivity;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.CircularImage;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.Utils;
import rocks.wubo.common.util.WuboUtil;

public class HotBlogAdapter extends BaseAdapter {
	
	/**
	 * Compared with "review" in getView, where that value hides the delete icon even for the
	 * publisher, so it must be non-null whenever a logged-in user's row is bound.
	 */
	private String mark;
	/**
	 * When true, the delete icon may show on every post, not only on the logged-in user's own.
	 */
	private boolean flag;
	private LayoutInflater inflater;
	private Context context;
	private List<Map<String,Object>> list ;
	 SharedPreferences preferences=null;//获取存储信息的私有文件
	public HotBlogAdapter(Context context,List<Map<String,Object>> list,boolean flag,String mark){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.flag=flag;
		this.mark=mark;
		  preferences=context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return list.size();
	}
	/**
	 * Replaces the backing list and redraws; deleteBlog also calls it with the same list after
	 * removing an entry.
	 */
	public void updateItems(List<Map<String, Object>> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled: a new row inflates the layout and caches its views in a ViewHolder
		// tag, a reused one reads that tag back, so every view below is set again on each bind.
		final ViewHolder holder ;
		if(convertView == null){
			inflater=LayoutInflater.from(parent.getContext());
			// Passing parent with attachToRoot false applies the row's XML layout params without
			// adding the row to the list itself.
			convertView = inflater.inflate(R.layout.item_hot_blog, parent,false);
			holder = new ViewHolder();
			holder.head = (CircularImage)convertView.findViewById(R.id.hot_image_user);
			holder.nickname = (TextView) convertView.findViewById(R.id.hot_txt_user);
			holder.userid = (TextView) convertView.findViewById(R.id.hot_txt_userid);
			holder.date = (TextView) convertView.findViewById(R.id.hot_txt_date);
			holder.picture = (ImageView) convertView.findViewById(R.id.hot_image_content);
			holder.content = (TextView)convertView.findViewById(R.id.hot_txt_content);
			
			holder.deleteImg=(ImageView)convertView.findViewById(R.id.my_blog_delImage);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Only the first entry is tested for keys; the toString calls below still need publisher,
		// userid, addtime, content and blogsId present in every entry.
		if(list != null && list.get(0).size()>0){
			final DisplayImageOptions options =  WuboUtil.getDisplayImageOptions(R.mipmap.default_head,R.mipmap.default_head,R.mipmap.default_head);
			final ImageLoader	imageLoader = ImageLoader.getInstance();
			// String.valueOf turns a missing head into the text "null" instead of throwing.
			imageLoader.displayImage(ApiHttpClient.getApiPicUrl(String.valueOf(list.get(position).get("head"))), holder.head,options);
			holder.nickname.setText(list.get(position).get("publisher").toString());
			holder.userid.setText(list.get(position).get("userid").toString());
			holder.date.setText(Utils.getDateTime(list.get(position).get("addtime").toString()));
			holder.content.setText(list.get(position).get("content").toString());
			
			String imgurl = (String) list.get(position).get("imgurl");
			final String blogId=list.get(position).get("blogsId").toString();
			// The full URL is built even when there is no picture; it only travels in the tag for
			// the viewer.
			String picUrlFull = ApiHttpClient.getApiPicUrl(imgurl);
			String picUrlMin ="";
			// A post with an imgurl gets picUrlMin from WuboUtil.getSmallPicPath and a visible
			// picture; a null or empty imgurl leaves picUrlMin as "" and the view GONE, so its
			// click never fires.
			if (imgurl != null && !imgurl.equals("")) {
				picUrlMin= ApiHttpClient.getApiPicUrl(WuboUtil.getSmallPicPath(imgurl));
				final DisplayImageOptions pictureOptions =  WuboUtil.getDisplayImageOptions(R.mipmap.default_hot_img,R.mipmap.default_hot_img,R.mipmap.default_hot_img);
				imageLoader.displayImage(picUrlMin, holder.picture,pictureOptions);
				holder.picture.setVisibility(View.VISIBLE);
			} else {
				holder.picture.setVisibility(View.GONE);
			}
			// The listener reads the userid TextView when tapped, so it opens the user the row
			// shows at that moment.
			final  ViewHolder h=holder;
			holder.head.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
			Intent intent =new Intent(context,PersonWebsiteActivity.class);
		intent.putExtra("userid",h.userid.getText().toString());	
		context.startActivity(intent);
				
				}
			});
			
			// Order matters: ImgClickListener reads index 0 as the small URL and index 1 as the
			// full URL.
			String[] tagUrl = { picUrlMin, picUrlFull };
			holder.picture.setTag(tagUrl);
			holder.picture.setOnClickListener(new ImgClickListener());
			final  ViewHolder n=holder;
			String uid = preferences.getString("userid", null); 
			if(uid!=null){
	// Not the publisher and no flag hides delete; a missing uid (logged out) hides it too.
	if(!flag&&!uid.equals(n.userid.getText().toString())){
		n.deleteImg.setVisibility(View.GONE);
}else{
	// Even the publisher, or any post when flag is set, gets no delete icon when mark is "review".
	if(this.mark.equals("review")){
		n.deleteImg.setVisibility(View.GONE);
	}else{
	n.deleteImg.setVisibility(View.VISIBLE); 
	// Set afresh on each bind, so a recycled row deletes its current post, using the blogId and
	// position captured at this bind.
	n.deleteImg.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
			// The entry this row shows when tapped is removed after the server confirms.
			deleteBlog(  blogId,   n.userid.getText().toString(),    list.get(position));
				
			}
		});
	}
}
		}else{
			n.deleteImg.setVisibility(View.GONE);
		}
						}
		
		return convertView;
	}


	 static class ViewHolder{
		 public  CircularImage head;
		 public  TextView nickname;
		 public  TextView userid;
		 public  TextView date;
		 public  ImageView picture;
		 public  TextView content; 
		 
		 public ImageView deleteImg;
		 
	 }
	 
	 /**
	  * Expects the clicked view's tag to be the two-element String array set in getView.
	  */
	 class ImgClickListener implements View.OnClickListener{
		 public void  onClick(View view){
			 String[] tag = (String[])view.getTag();
	    	 Intent intent = new Intent(context,PhotosViewPagerActivity.class);
	    	 intent.putExtra("picUrlMin",tag[0]);
	    	 intent.putExtra("picUrlFull",tag[1]);
	    	 context.startActivity(intent); 
		 }

	 }
	 
	/***
	 * 删除微呗
	 * 
	 * @param blog_id
	 * @param userid
	 * @param item
	 */
	private void deleteBlog(final String blog_id, final String userid, final Map<String,Object> item){
	    // Nothing is sent until the user confirms; cancel only dismisses the dialog.
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setMessage(context.getString(R.string.delete_blog_confirm));

	    builder.setPositiveButton(context.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            //判断access_token是否有效
	            WuboUtil.verifyToken(context);
	            //重新获取access_token
	            String access_token = preferences.getString("access_token", null);
	            WuboApi.deleteBlog(blog_id, userid, access_token, new AsyncHttpResponseHandler() {
	                @Override
	                public void onSuccess(int i, Header[] headers, byte[] bytes) {
	                    try {
	                        String response = new String(bytes, "UTF-8");
	                        System.out.println("删除物博："+response);
	                        JSONTokener jsonTokener = new JSONTokener(response);
	                        // The response must parse to a JSON object for this cast, with an
	                        // integer rtCode and a string rtMsg.
	                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
	                        // Only RtCodes.REQUEST_SUCCESS removes the row; any other code leaves
	                        // the list as it is and shows the server's rtMsg.
	                        if (jsonObject.getInt("rtCode")==RtCodes.REQUEST_SUCCESS) {
	                            // Removes the row's own entry, wherever an earlier removal moved it.
	                            list.remove(item);
	                            updateItems(list);
	                            Toast.makeText(context,jsonObject.getString("rtMsg"),Toast.LENGTH_SHORT).show();
	                        }else{
	                            Toast.makeText(context,jsonObject.getString("rtMsg"),Toast.LENGTH_SHORT).show();
	                        }
	                    }  catch (UnsupportedEncodingException e) {
	                        // Decode and parse errors are only printed, so the user sees no
	                        // message in that case.
	                        e.printStackTrace();
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                }

	                @Override
	                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
	                    // Reached on connection errors or a non-success HTTP status; the list is
	                    // left untouched.
	                    Toast.makeText(context,"删除物博—连接异常",Toast.LENGTH_SHORT).show();
	                }
	            });
	        }
	    });

	    builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });

	    builder.create().show();
	}
	 
}
