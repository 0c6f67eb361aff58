/*
 * Binds a list of followed-product maps to ListView rows showing an image, a title, an optional
 * HTML description and the product id. Each map needs image, name, describe and id keys, and image
 * is a path appended to ApiHttpClient.WBFW_PIC_URL. Rows are recycled through a ViewHolder tag,
 * and updateItems swaps the list and redraws.
 */
package rocks.wubo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import rocks.wubo.R;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.util.WuboUtil;

public class MyFollowProductAdapter extends BaseAdapter {
	
	/**
	 * Fetched again from ImageLoader.getInstance on every bind.
	 */
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private Context context ;
	private List<Map<String,Object>> list ;
	
	public MyFollowProductAdapter(Context context,List<Map<String,Object>> list){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateItems(List<Map<String, Object>> list){
		this.list = list;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder ;
		if(convertView == null){
			inflater=LayoutInflater.from(parent.getContext());
			// With a null root, the row's own root layout_ attributes are not applied as
			// LayoutParams; the list supplies its defaults.
			convertView = inflater.inflate(R.layout.item_follow_product, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.follow_product_image);
			holder.title = (TextView)convertView.findViewById(R.id.follow_product_title);
			holder.describe = (TextView) convertView.findViewById(R.id.follow_product_describe);
			holder.productId=(TextView)convertView.findViewById(R.id.follow_product_productId);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Only the first entry is tested for keys; every entry's toString calls still need their
		// values present.
		if(list != null && list.get(0).size()>0){
			DisplayImageOptions options =  WuboUtil.getDisplayImageOptions(0,0,0);
			imageLoader = ImageLoader.getInstance();
			String imgurl=ApiHttpClient.WBFW_PIC_URL + list.get(position).get("image").toString();
			imageLoader.displayImage(imgurl, holder.picture,options);
			String name=list.get(position).get("name").toString();
			holder.title.setText(name);		
			String describe= list.get(position).get("describe").toString();	
			// An empty value or the literal text "null" hides the description; anything else is
			// rendered through Html.fromHtml, so markup in it is shown formatted.
			if(describe!=null&&!describe.equals("")&&!describe.equals("null")){
				holder.describe.setText(Html.fromHtml(describe));
				holder.describe.setVisibility(View.VISIBLE);
			}else{
				holder.describe.setVisibility(View.GONE);
			}			
			String productId= list.get(position).get("id").toString();
			holder.productId.setText(productId);
		}
		
		return convertView;
	}
	
	 static class ViewHolder{
		 public  ImageView picture;
		 public  TextView title;
		 public  TextView describe;
		 public  TextView productId;
	 }
}
