/*
 * Only inflates the mine tab layout; no state or listeners are set up here.
 */
package rocks.wubo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import rocks.wubo.R;

/**
 * 我的标签：菜单和我关注的人（MyFragmentAfter）
 */
public class MineActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
    }
}
