/*
 * ListView adapter over maps with "head" and "nickname" keys; each row, inflated from
 * item_follow_user, shows a round head picture and a nickname. Views are reused through a
 * ViewHolder kept in the row's tag, and the head is loaded by ImageLoader from the address
 * getApiPicUrl builds. The list is held by reference, so changes appear once the owner calls
 * notifyDataSetChanged.
 */
package rocks.wubo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import rocks.wubo.R;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.util.CircularImage;
import rocks.wubo.common.util.WuboUtil;

/**
 * 谁关注我（及我关注的人）：每行显示对方的头像和昵称
 */
public class FollowMeAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;

    public FollowMeAdapter(Context context, List<Map<String, Object>> list) {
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
        // The position is used as the id, so ids change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their child views cached in the tag; recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_follow_user, parent, false);
            holder = new ViewHolder();
            holder.head = (CircularImage) convertView.findViewById(R.id.follow_user_head);
            holder.nickname = (TextView) convertView.findViewById(R.id.follow_user_nickname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The same default head drawable fills all three image slots of the options.
        DisplayImageOptions options = WuboUtil.getDisplayImageOptions(R.mipmap.default_head,
                R.mipmap.default_head, R.mipmap.default_head);
        // String.valueOf turns a missing "head" into "null", which getApiPicUrl maps to the bare
        // picture base address; loading on every bind also replaces a recycled row's earlier
        // picture.
        ImageLoader.getInstance().displayImage(
                ApiHttpClient.getApiPicUrl(String.valueOf(list.get(position).get("head"))), holder.head, options);
        holder.nickname.setText(String.valueOf(list.get(position).get("nickname")));
        return convertView;
    }

    static class ViewHolder {
        public CircularImage head;
        public TextView nickname;
    }
}
