/*
 * ListView adapter over ListItem objects that inflates item_mine rows and fills each with its
 * item's drawable and title. Rows are reused through the ViewHolder in the view tag, and getItem
 * returns the ListItem, so a click handler can read getJumpClass from it. The list is kept by
 * reference, not copied.
 */
package rocks.wubo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rocks.wubo.R;

/**
 * 菜单列表adapter：每行一个图标和标题，getItem 返回 ListItem
 */
public class MineAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ListItem> list;

    public MineAdapter(Context context, ArrayList<ListItem> list) {
        this.context = context;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row; image and title are set on every bind
        // so a recycled row shows its new item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.mine_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.mine_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setImageDrawable(list.get(position).getImage());
        holder.title.setText(list.get(position).getTitle());
        return convertView;
    }

    static class ViewHolder {
        public ImageView image;
        public TextView title;
    }
}
