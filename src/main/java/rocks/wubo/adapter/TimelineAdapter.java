/*
 * Feeds a ListView with timeline posts, each a map holding publisher, avatar, add time, text and
 * an optional image path. getView reuses row views through a ViewHolder kept in the view's tag and
 * fills the row from the map at that position. It loads the avatar and a small version of the post
 * image through the shared Universal Image Loader instance. Tapping the image opens ImageShower
 * with both the small and the full-size URLs, carried in the image view's tag.
 */
package rocks.wubo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rocks.wubo.R;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.util.CircularImage;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.common.widget.ImageShower;

public class TimelineAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;

	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public TimelineAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
        inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the map, so callers needing data must read the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
			/*create when there was not a reuseable objects*/
			inflater = LayoutInflater.from(parent.getContext());
			// Inflated with no parent, so the row root's XML layout parameters are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.activity_timeline_listview_item, null);
			holder = new ViewHolder();			
			holder.head = (CircularImage) convertView.findViewById(R.id.image_user);
            holder.publisher = (TextView) convertView.findViewById(R.id.txt_user);
            holder.date = (TextView) convertView.findViewById(R.id.show_date);
            holder.time = (TextView) convertView.findViewById(R.id.show_time);
            holder.img = (ImageView) convertView.findViewById(R.id.image_share);
            holder.content = (TextView) convertView.findViewById(R.id.txt_content);
            convertView.setTag(holder);
		} else {
			/*reuseable objects*/
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are filled only when the list exists and its first map has entries; otherwise the
		// row is returned as inflated, or as last bound if it was reused.
		if(list!=null && list.get(0).size()>0){
			String titleStr = list.get(position).get("publisher").toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = list.get(position).get("addtime").toString();
            // The last three characters of addtime are dropped and the rest is read as seconds:
            // "1234567890123" gives 1234567890, and the multiplication by 1000 turns that into the
            // milliseconds Date expects.
            Long time = new Long(date.substring(0, date.length() - 3));
            date = sdf.format(new Date(time * 1000));
            DisplayImageOptions headOptions = WuboUtil.getDisplayImageOptions(0, 0, 0);
            imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(ApiHttpClient.getApiPicUrl(String.valueOf(list.get(position).get("head"))), holder.head, headOptions);
			holder.publisher.setText(titleStr);
            // With the pattern yyyy-MM-dd HH:mm:ss, characters 0–9 hold the date and characters
            // 11–15 hold hours and minutes, dropping the seconds.
            holder.date.setText(date.substring(0, 10));
            holder.time.setText(date.substring(11, date.length() - 3));
            holder.content.setText(list.get(position).get("content").toString());
            String imgUrl = (String) list.get(position).get("imgurl");
            String bigUrl = ApiHttpClient.getApiPicUrl(imgUrl);
            // With no image path the small URL stays empty and is passed to the loader as is; the
            // full-size URL is built from imgurl either way.
            String smallUrl = "";
            if(imgUrl != null && !"".equals(imgUrl)){
                smallUrl = ApiHttpClient.getApiPicUrl(WuboUtil.getSmallPicPath(imgUrl));
            }
            DisplayImageOptions options = WuboUtil.getDisplayImageOptions(R.mipmap.default_img, R.mipmap.login_logo, R.mipmap.error_img);
            imageLoader.displayImage(smallUrl, holder.img, options);
            String[] tagUrl = {smallUrl, bigUrl};
            // The tag holds the small URL first and the full-size URL second, and ImgClickListener
            // reads it by index.
            holder.img.setTag(tagUrl);
            holder.img.setOnClickListener(new ImgClickListener());
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		public CircularImage head;
		public TextView publisher;
		public TextView date;
		public TextView time;
		public ImageView img;
		public TextView content;
	}

    class ImgClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Index 0 goes to the "url" extra and index 1 to "urlBig"; the tag exists only after
            // getView has filled this row.
            String[] tag = ((String[]) view.getTag());
            Intent intent = new Intent(context, ImageShower.class);
            intent.putExtra("url", tag[0]);
            intent.putExtra("urlBig", tag[1]);
            context.startActivity(intent);
        }
    }
}
