package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowMeActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.reset();
    }

    private FollowMeActivity open(String userid, String who) {
        Intent intent = new Intent(app, FollowMeActivity.class).putExtra("userid", userid).putExtra("who", who);
        return Robolectric.buildActivity(FollowMeActivity.class, intent).setup().get();
    }

    @Test
    public void rowsOfFollowersOpenTheirPages() {
        String me = TestServer.personal(app, "13900000001", "老王");
        String li = TestServer.personal(null, "13900000002", "小李");
        MyFollowActivityTest.follow("13900000002", li, me);
        FollowMeActivity followers = open(me, "login");
        Wait.until(() -> followers.mListView.getChildCount() == 1);
        assertEquals("谁关注我", ((TextView) followers.findViewById(R.id.text_view_toolbar_title)).getText().toString());
        assertEquals("小李", ((TextView) followers.mListView.getChildAt(0).findViewById(R.id.follow_user_nickname)).getText().toString());
        followers.mListView.performItemClick(followers.mListView.getChildAt(0), 0, 0);
        Intent page = shadowOf(followers).getNextStartedActivity();
        assertEquals(PersonWebsiteActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(li, page.getStringExtra("userid"));
    }

    @Test
    public void nobodyFollowingShowsTheNonePicture() {
        String li = TestServer.personal(null, "13900000002", "小李");
        TestServer.personal(app, "13900000001", "老王");
        FollowMeActivity followers = open(li, "person");
        Wait.until(() -> followers.imageView.getVisibility() == View.VISIBLE);
        assertEquals("关注TA的人", ((TextView) followers.findViewById(R.id.text_view_toolbar_title)).getText().toString());
    }
}
