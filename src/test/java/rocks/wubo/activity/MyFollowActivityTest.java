/*
 * Tests the follow list screen. Users are registered and followed through direct server calls, and
 * then MyFollowActivity is opened with a userid extra and a who extra and checked once its list
 * has loaded. In these tests, who "login" gives the viewer's own title and "person" gives the
 * title for another user.
 */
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
public class MyFollowActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * Package-level helper that follows other as userid through the server, using the token of
     * phone, which must belong to userid.
     */
    static void follow(String phone, String userid, String other) {
        TestServer.call("userfollows/dofollow", "userId", userid, "followUserId", other, "isfollow", "true",
                "access_token", TestServer.token(phone));
    }

    private MyFollowActivity open(String userid, String who) {
        // userid chooses whose follows are listed, and who chooses the mode.
        Intent intent = new Intent(app, MyFollowActivity.class).putExtra("userid", userid).putExtra("who", who);
        return Robolectric.buildActivity(MyFollowActivity.class, intent).setup().get();
    }

    @Test
    public void rowsOfFollowedUsersOpenTheirPages() {
        String me = TestServer.personal(app, "13900000001", "老王");
        String li = TestServer.personal(null, "13900000002", "小李");
        String zhang = TestServer.personal(null, "13900000003", "小张");
        follow("13900000001", me, li);
        follow("13900000001", me, zhang);
        MyFollowActivity follows = open(me, "login");
        // The list fills asynchronously; the wait lasts until both rows are laid out as children.
        Wait.until(() -> follows.mListView.getChildCount() == 2);
        assertEquals("我关注的人", ((TextView) follows.findViewById(R.id.text_view_toolbar_title)).getText().toString());
        // The user followed last comes first.
        assertEquals("小张", ((TextView) follows.mListView.getChildAt(0).findViewById(R.id.follow_user_nickname)).getText().toString());
        assertEquals("小李", ((TextView) follows.mListView.getChildAt(1).findViewById(R.id.follow_user_nickname)).getText().toString());
        // Clicking row 1 must open that user's page and pass on the user's id.
        follows.mListView.performItemClick(follows.mListView.getChildAt(1), 1, 1);
        Intent page = shadowOf(follows).getNextStartedActivity();
        assertEquals(PersonWebsiteActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(li, page.getStringExtra("userid"));
    }

    @Test
    public void followingNobodyShowsTheNonePicture() {
        String li = TestServer.personal(null, "13900000002", "小李");
        TestServer.personal(app, "13900000001", "老王");
        // li follows nobody and is opened in person mode, as another user's list.
        MyFollowActivity follows = open(li, "person");
        // The empty picture turning visible marks that the empty result has arrived.
        Wait.until(() -> follows.imageView.getVisibility() == View.VISIBLE);
        assertEquals("TA关注的人", ((TextView) follows.findViewById(R.id.text_view_toolbar_title)).getText().toString());
    }
}
