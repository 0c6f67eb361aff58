package rocks.wubo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import rocks.wubo.activity.FrameActivity;
import rocks.wubo.activity.WelcomeActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * 不是测试：在 Robolectric 里从 WelcomeActivity 启动应用，连着替身服务器，让界面运行 run.seconds 秒（默认 15），
 * 打印打开的界面和提示。每个被打开的界面都真正启动；FrameActivity 的四个标签页也启动（Robolectric 的 TabHost 不启动它们）。
 * <pre>mvn -B -q -o test -Dtest=RunApp -Drun.seconds=15</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /** FrameActivity 的标签 */
    private static final String[] TABS = {"homepage", "find", "follow", "mine"};

    @Test
    public void run() throws InterruptedException {
        TestServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + Long.getLong("run.seconds", 15) * 1000;
        open(new Intent(app, WelcomeActivity.class));
        int toasts = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                open(next);
            }
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[RunApp] 提示：" + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(100);
        }
        System.out.println("[RunApp] 结束");
    }

    private static Activity open(Intent intent) {
        System.out.println("[RunApp] 打开 " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        if (activity instanceof FrameActivity) {
            TabHost tabHost = ((FrameActivity) activity).getTabHost();
            for (String tag : TABS) {
                Activity tab = open(Shadow.<ShadowTabHost.ShadowTabSpec>extract(shadowOf(tabHost).getSpecByTag(tag))
                        .getContentAsIntent());
                if (tag.equals(tabHost.getCurrentTabTag())) {
                    // 当前标签的界面：扫码弹窗按它定大小
                    Shadow.<ShadowActivityGroup>extract(activity).setCurrentActivity(tab);
                }
            }
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
