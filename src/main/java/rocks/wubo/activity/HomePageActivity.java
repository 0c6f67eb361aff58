/*
 * Inflates the home tab layout and wires the toolbar's navigation button to slide the drawer open;
 * everything else comes from the layout.
 */
package rocks.wubo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import rocks.wubo.R;

/**
 * 首页标签：最新物博（HotFragment），左侧抽屉（DrawerFragment）由标题栏按钮打开
 */
public class HomePageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Declared final so the click listener can capture it. GravityCompat.START follows layout
        // direction, so in right-to-left locales the drawer opens from the right.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.home_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
    }
}
