/*
 * Fills a ListView with code entries from a list of maps, one row per map, each showing a type
 * icon, the code text and a time. getView reuses convertView and the ViewHolder tagged on it, so
 * the three child lookups happen only when a row is first inflated. Each row turns the "datetime"
 * string into a date and minute label, and picks its icon from "code_type".
 */
package rocks.wubo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rocks.wubo.R;

public class FootstepsAdapter extends BaseAdapter {

    private Context context;                      //运行上下文
    private List<Map<String, Object>> list;                //信息集合
    private LayoutInflater listContainer;           //视图容器

    static class ViewHolder { // 自定义控件集合
        public ImageView type;
        public TextView code;
        public TextView date;
    }

    public FootstepsAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
        this.list = list;
    }

    public int getCount() {
        return list.size();                   //返回记录条数
    }

    /**
     * Returns the position itself rather than the row's map.
     */
    public Object getItem(int position) {
        return position;                         //获取当前项
    }

    public long getItemId(int position) {
        return position;                         //获取当前项ID
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            listContainer = LayoutInflater.from(parent.getContext());
            convertView = listContainer.inflate(R.layout.footsteps_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.type = (ImageView) convertView.findViewById(R.id.footsteps_image_type);
            viewHolder.code = (TextView) convertView.findViewById(R.id.footsteps_txt_code);
            viewHolder.date = (TextView) convertView.findViewById(R.id.footsteps_txt_date);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rows are filled only when the list exists and its first map has entries; otherwise the
        // view is returned as inflated or as recycled.
        if (list != null && list.get(0).size() > 0) {
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String data = list.get(position).get("datetime").toString();
            // drop the last three digits to get seconds
            data = data.substring(0, data.length() - 3);
            // The trimmed string is read as seconds, and multiplying by 1000 gives the
            // milliseconds Date expects; formatting uses the device's default time zone.
            Long date = new Long(data);
            data = formatter1.format(new Date(date * 1000L));
            // Four code_type values choose an icon: "101", "102", "2" and "0". Any other value
            // sets no background.
            if (list.get(position).get("code_type").toString().equals("101")) {
                viewHolder.type.setBackgroundResource(R.mipmap.bar_code);
            } else if (list.get(position).get("code_type").toString().equals("102")) {
                viewHolder.type.setBackgroundResource(R.mipmap.qr_code);
            } else if (list.get(position).get("code_type").toString().equals("2")) {
                viewHolder.type.setBackgroundResource(R.mipmap.mirco_code);
            } else if (list.get(position).get("code_type").toString().equals("0")) {
                viewHolder.type.setBackgroundResource(R.mipmap.bluetooth_code);
            }
            viewHolder.code.setText(list.get(position).get("code_content").toString());
            // The formatted text has the 19-character form yyyy-MM-dd HH:mm:ss. Characters 0–10
            // give the date and 11–16 give HH:mm, so the seconds are dropped and a single space
            // joins the two parts.
            viewHolder.date.setText(data.substring(0, 10) + " " + data.substring(11, data.length() - 3));
        }
        return convertView;
    }
}
