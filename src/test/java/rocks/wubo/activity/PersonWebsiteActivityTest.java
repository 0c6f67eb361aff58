/*
 * Tests a user's home page screen. It is opened with a userid extra and shows the nickname, a
 * title ending in the page owner's name, a follow button only when viewing another user the server
 * knows, and a four-row menu whose targets differ on the viewer's own page. Follow state is
 * checked both through the button's drawable and through the server's rtCode.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonWebsiteActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * Only the page owner comes from the intent; the viewer is the signed-in account.
     */
    private PersonWebsiteActivity open(String userid) {
        Intent intent = new Intent(app, PersonWebsiteActivity.class).putExtra("userid", userid);
        return Robolectric.buildActivity(PersonWebsiteActivity.class, intent).setup().get();
    }

    private static String title(PersonWebsiteActivity page) {
        return ((TextView) page.findViewById(R.id.text_view_toolbar_title)).getText().toString();
    }

    /**
     * Returns the follow button's mipmap: add_follow_person while not following,
     * cancel_follow_person while following.
     */
    private static int followIcon(PersonWebsiteActivity page) {
        return shadowOf(page.mFollow.getDrawable()).getCreatedFromResId();
    }

    /** 点菜单第 row 行，返回它打开的界面 */
    private static Intent tap(PersonWebsiteActivity page, int row) {
        // Uses the laid-out child at row, so the menu list must already be on screen.
        page.mList.performItemClick(page.mList.getChildAt(row), row, row);
        return shadowOf(page).getNextStartedActivity();
    }

    private static int followState(String viewer, String other) throws Exception {
        // The server's follow-check reply; the tests expect rtCode 100 after following and 102
        // after unfollowing.
        return Blogs.json(TestServer.call("userfollows/user_followuser", "userId", viewer, "followuserId", other)).getInt("rtCode");
    }

    @Test
    public void otherUsersPageFollowsUnfollowsAndOpensTheirLists() throws Exception {
        // The page owner is registered with a null context, and the viewer is registered with the
        // app context.
        String other = TestServer.personal(null, "13900000002", "小李");
        String me = TestServer.personal(app, "13900000001", "老王");
        PersonWebsiteActivity page = open(other);
        // The button and the title load asynchronously, so both are waited for.
        Wait.until(() -> page.mFollow.getVisibility() == View.VISIBLE && "小李的主页".equals(title(page)));
        assertEquals("小李", page.mNickname.getText().toString());
        assertEquals(R.mipmap.add_follow_person, followIcon(page));

        page.mFollow.performClick();
        Wait.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server has to agree with the toast.
        assertEquals(100, followState(me, other));
        assertEquals(R.mipmap.cancel_follow_person, followIcon(page));
        page.mFollow.performClick();
        Wait.until(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(102, followState(me, other));
        assertEquals(R.mipmap.add_follow_person, followIcon(page));

        // Rows 0 to 3 open blogs, follows, followers and account, and each tap consumes one
        // started intent.
        Intent blogs = tap(page, 0);
        assertEquals(SomeoneBlogActivity.class.getName(), blogs.getComponent().getClassName());
        assertEquals(other, blogs.getStringExtra("userid"));
        assertEquals("小李", blogs.getStringExtra("title_name"));
        Intent follows = tap(page, 1);
        assertEquals(MyFollowActivity.class.getName(), follows.getComponent().getClassName());
        // Another user's follow list opens in person mode.
        assertEquals("person", follows.getStringExtra("who"));
        Intent followers = tap(page, 2);
        assertEquals(FollowMeActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals(other, followers.getStringExtra("userid"));
        assertEquals("person", followers.getStringExtra("who"));
        Intent account = tap(page, 3);
        assertEquals(LookOtherAccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(other, account.getStringExtra("userid"));
    }

    @Test
    public void aRefusedFollowCanBeTappedAgain() throws Exception {
        String other = TestServer.personal(null, "13900000002", "小李");
        String me = TestServer.personal(app, "13900000001", "老王");
        SharedPreferences prefs = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String token = prefs.getString("access_token", null);
        // A replaced token makes the server refuse the first follow request.
        prefs.edit().putString("access_token", "expired").commit();
        PersonWebsiteActivity page = open(other);
        Wait.until(() -> page.mFollow.getVisibility() == View.VISIBLE);
        // The first listener is kept so that a new one, set after the refusal, can be noticed.
        View.OnClickListener first = shadowOf(page.mFollow).getOnClickListener();
        page.mFollow.performClick();
        // A changed listener shows the button was set up again; only then is the real token put
        // back.
        Wait.until(() -> shadowOf(page.mFollow).getOnClickListener() != first);
        prefs.edit().putString("access_token", token).commit();
        page.mFollow.performClick();
        Wait.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap with the valid token must succeed on the server.
        assertEquals(100, followState(me, other));
    }

    @Test
    public void ownPageHasNoFollowButtonAndOpensMyLists() {
        String me = TestServer.personal(app, "13900000001", "老王");
        PersonWebsiteActivity page = open(me);
        Wait.until(() -> "老王的主页".equals(title(page)));
        // The own page has no follow button at all.
        assertEquals(View.GONE, page.mFollow.getVisibility());
        Intent blogs = tap(page, 0);
        assertEquals(SomeoneBlogActivity.class.getName(), blogs.getComponent().getClassName());
        assertEquals(me, blogs.getStringExtra("userid"));
        // The own blog list gets no title_name extra.
        assertNull(blogs.getStringExtra("title_name"));
        assertEquals("login", tap(page, 1).getStringExtra("who"));
        Intent followers = tap(page, 2);
        assertEquals(FollowMeActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals("login", followers.getStringExtra("who"));
        // Row 3 opens the editable account screen instead of another user's account view.
        assertEquals(MyAccountActivity.class.getName(), tap(page, 3).getComponent().getClassName());
    }

    @Test
    public void followStateSetsTheButton() {
        String other = TestServer.personal(null, "13900000002", "小李");
        String me = TestServer.personal(app, "13900000001", "老王");
        // The follow is made on the server before the page opens, so the page has to read the
        // state.
        TestServer.call("userfollows/dofollow", "userId", me, "followUserId", other, "isfollow", "true",
                "access_token", TestServer.token("13900000001"));
        PersonWebsiteActivity following = open(other);
        Wait.until(() -> following.mFollow.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.cancel_follow_person, followIcon(following));
        // 101：服务器不认识的登录用户（如服务器重置后），按钮不出现
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userid", "u404").commit();
        PersonWebsiteActivity unknownViewer = open(other);
        Wait.until(() -> "小李的主页".equals(title(unknownViewer)));
        // The title still loads here, so a missing button does not come from a slow load.
        assertEquals(View.GONE, unknownViewer.mFollow.getVisibility());
    }
}
