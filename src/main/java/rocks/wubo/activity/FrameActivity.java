/*
 * Hosts the app's four main screens as TabHost tabs: HomePageActivity, FindActivity,
 * MyFollowBlogsActivity and MineActivity, each started from its own intent. A radio group in the
 * bottom bar switches tabs by tag. It colors the matching label with the theme color and the other
 * three with the normal color. A separate button opens a ScanPopupWindow. The back key is
 * intercepted, so leaving the app takes two presses within two seconds, after which the activity
 * is finished and SysApplication's exit is called.
 */
package rocks.wubo.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Timer;
import java.util.TimerTask;

import rocks.wubo.R;
import rocks.wubo.common.SysApplication;
import rocks.wubo.common.widget.ScanPopupWindow;

public class FrameActivity extends TabActivity {

    @Bind(R.id.homepage_bottombar)
    FrameLayout frameLayout;
    @Bind(R.id.main_tab_radiogroup)
    RadioGroup radioGroup;
    @Bind(R.id.main_tab_sweep)
    Button mButton;
    @Bind(R.id.main_text_homepage)
    TextView tvHome;
    @Bind(R.id.main_text_find)
    TextView tvFind;
    @Bind(R.id.main_text_follow)
    TextView tvFollow;
    @Bind(R.id.main_text_mine)
    TextView tvMine;

    private TabHost tabHost;
    /**
     * Static, so the pending-exit flag is shared by every instance; it is set on the UI thread and
     * cleared on the Timer's thread.
     */
    private static Boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        ButterKnife.bind(this);
        SysApplication.getInstance().addActivity(this);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);

        tabHost = getTabHost();
        // One TabSpec and one Intent variable are reused for each of the four tabs below.
        TabHost.TabSpec spec;//Resusable TabSpec for each tab
        Intent intent;//Resusable Intent for each tab

        intent = new Intent().setClass(this, HomePageActivity.class);
        spec = tabHost.newTabSpec("homepage").setIndicator("homepage")
                .setContent(intent);
        tabHost.addTab(spec);
        // Set right after the first tab is added, so the home page is the tab shown at start.
        tabHost.setCurrentTab(0);

        intent = new Intent().setClass(this, FindActivity.class);
        spec = tabHost.newTabSpec("find").setIndicator("find")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MyFollowBlogsActivity.class);
        spec = tabHost.newTabSpec("follow").setIndicator("follow")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MineActivity.class);
        spec = tabHost.newTabSpec("mine").setIndicator("mine")
                .setContent(intent);
        tabHost.addTab(spec);


        // The tags used here must match the ones given to newTabSpec above.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_tab_homepage:
                        tabHost.setCurrentTabByTag("homepage");
                        tvHome.setTextColor(getResources().getColor(R.color.theme_color));
                        tvFind.setTextColor(getResources().getColor(R.color.normal_color));
                        tvFollow.setTextColor(getResources().getColor(R.color.normal_color));
                        tvMine.setTextColor(getResources().getColor(R.color.normal_color));
                        break;

                    // Ids map to tags as written here: main_tab_follow selects "find" and
                    // highlights tvFind, while main_tab_search below selects "follow".
                    case R.id.main_tab_follow:
                        tabHost.setCurrentTabByTag("find");
                        tvHome.setTextColor(getResources().getColor(R.color.normal_color));
                        tvFind.setTextColor(getResources().getColor(R.color.theme_color));
                        tvFollow.setTextColor(getResources().getColor(R.color.normal_color));
                        tvMine.setTextColor(getResources().getColor(R.color.normal_color));
                        break;

                    case R.id.main_tab_search:
                        tabHost.setCurrentTabByTag("follow");
                        tvHome.setTextColor(getResources().getColor(R.color.normal_color));
                        tvFind.setTextColor(getResources().getColor(R.color.normal_color));
                        tvFollow.setTextColor(getResources().getColor(R.color.theme_color));
                        tvMine.setTextColor(getResources().getColor(R.color.normal_color));
                        break;

                    case R.id.main_tab_mine:
                        tabHost.setCurrentTabByTag("mine");
                        tvHome.setTextColor(getResources().getColor(R.color.normal_color));
                        tvFind.setTextColor(getResources().getColor(R.color.normal_color));
                        tvFollow.setTextColor(getResources().getColor(R.color.normal_color));
                        tvMine.setTextColor(getResources().getColor(R.color.theme_color));
                        break;
                    // Any other id leaves both the current tab and the label colors unchanged.
                    default:
                        break;

                }

            }
        });


        mButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                ScanPopupWindow scanPW = new ScanPopupWindow(FrameActivity.this);
                // The size comes from the display of the current tab's activity: half its width
                // and a quarter of its height, so a 1080 by 1920 display gives 540 by 480.
                scanPW.setWidth(getCurrentActivity().getWindowManager()
                        .getDefaultDisplay().getWidth() / 2);
                scanPW.setHeight(getCurrentActivity().getWindowManager()
                        .getDefaultDisplay().getHeight() / 4);
                // The window is first shown as a drop-down under frameLayout. Then showScanWindow
                // runs, and then showAtLocation places it at the bottom center of frame_lay with a
                // vertical offset of 5.
                scanPW.showAsDropDown(frameLayout, 0, 0);

                // 重要，这里要设置，否则按外面或者按返回键都无法使其消失.
                scanPW.setBackgroundDrawable(new BitmapDrawable());

                scanPW.showScanWindow();

                scanPW.showAtLocation((View) findViewById(R.id.frame_lay),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 5);

            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled=false;
        // Only the first ACTION_DOWN of the back key goes to exitBy2Click and is not passed on, so
        // false is returned. Auto-repeats, the ACTION_UP and every other key go to the default
        // dispatch.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            exitBy2Click();   //调用双击退出函数
        }else{
            handled=super.dispatchKeyEvent(event);
        }
        return handled;
    }
    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // Example: a press at 0 s sets the flag and a press at 1.5 s exits; if the second press
        // comes at 2.5 s instead, the flag has been cleared, so it counts as a first press again.
        Timer tExit = null;

        if (!isExit) {   //isExit==false
            isExit = true;   //准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // Each first press creates a new Timer, whose task clears the flag after 2000 ms.
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override       //如果2s内没有重复（执行上面操作）,则isExit==false
                public void run() {
                    isExit = false;    //取消退出
                }
            }, 2000); // 点击间隔大于2秒，退出的操作取消isExit=false
        } else {
            // The second press finishes this activity and then calls SysApplication's exit.
            finish();        //销毁当前activity
            SysApplication.getInstance().exit();
        }
    }

}
