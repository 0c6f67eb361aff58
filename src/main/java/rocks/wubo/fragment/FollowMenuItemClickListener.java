/*
 * Opens SomeoneBlogActivity for a tapped row. The row's name under MyFragmentMenuAdapter.MAP_NAME
 * and its follow_userid come from the list, and is_followed is always set to the string true.
 */
package rocks.wubo.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.List;
import java.util.Map;

import rocks.wubo.activity.SomeoneBlogActivity;
import rocks.wubo.adapter.MyFragmentMenuAdapter;

class FollowMenuItemClickListener implements MyFragmentMenuAdapter.OnItemClickListener {
    private Context context;
    /**
     * position indexes straight into this list, so it must match the rows the adapter shows.
     */
    List<Map<String, Object>> list;
    public FollowMenuItemClickListener(Context context,
                                       List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onItemClick(View v, int position) {
        Intent intent = new Intent(context, SomeoneBlogActivity.class);
        // Both keys must be present in the row: calling toString on a missing key's null value
        // throws NullPointerException.
        intent.putExtra("title_name", list.get(position).get(MyFragmentMenuAdapter.MAP_NAME).toString());
        intent.putExtra("userid", list.get(position).get("follow_userid").toString());
        intent.putExtra("is_followed", "true");
        context.startActivity(intent);
    }

}
