/*
 * Opens the screen for the tapped row of the four-row menu that setData builds, choosing by
 * position 0 to 3; any other position does nothing.
 */
package rocks.wubo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import rocks.wubo.activity.FollowMeActivity;
import rocks.wubo.activity.MyFollowBlogsActivity;
import rocks.wubo.activity.MyFootstepsActivity;
import rocks.wubo.activity.SomeoneBlogActivity;
import rocks.wubo.adapter.MyFragmentMenuAdapter;

class OnMenuItemClickListener implements MyFragmentMenuAdapter.OnItemClickListener {
	
    private Context context;

    public OnMenuItemClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onItemClick(View v, int position) {
    	// Positions follow setData's row order, so the two must change together.
    	if(position==0){
    		 Intent intent = new Intent(context, MyFollowBlogsActivity.class);
 			  context.startActivity(intent);
    	}else if (position==1) {
    		 Intent intent = new Intent(context,FollowMeActivity.class);
    		 // The userid is read from "userInfo" at tap time and is null if none is stored.
    		 // Position 1 also passes "login" under "who".
    		 intent.putExtra("userid", context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userid", null));
    		 intent.putExtra("who", "login");
   			  context.startActivity(intent);
    	}else if (position==2) {
    		SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);	
    		String loginUserid=preferences.getString("userid", null);
    		 Intent intent = new Intent(context,SomeoneBlogActivity.class);
    		 intent.putExtra("title_name", "我");//标题名称
    		intent.putExtra("userid", loginUserid);
    		  context.startActivity(intent);
		}else if (position==3) {
			 Intent intent = new Intent(context,MyFootstepsActivity.class);
  			  context.startActivity(intent);

		}
    }

}
