/*
 * Only inflates the followed-blogs tab layout; no state or listeners are set up here.
 */
package rocks.wubo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import rocks.wubo.R;

/**
 * 关注标签：关注商品的物博（MyFragment）
 */
public class MyFollowBlogsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_blogs);
    }
}
