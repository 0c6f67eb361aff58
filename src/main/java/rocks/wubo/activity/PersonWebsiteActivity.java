/*
 * Shows one user's profile page: an avatar header, nickname, introduction, a follow/unfollow
 * button and a four-entry list of links. onCreate reads the logged-in id from the "userInfo"
 * preferences and the shown id from the intent. It draws the list and toolbar with a placeholder
 * nickname, then getUserInfo fetches the profile asynchronously and redraws them with the real
 * nickname. When a logged-in user views someone else, getFollowState sets the button's icon and an
 * integer tag, and doFollow flips both after each answer. The network callbacks all decode a UTF-8
 * JSON body and branch on its "rtCode".
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.adapter.ListItem;
import rocks.wubo.adapter.MineAdapter;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.CircularImage;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;

public class PersonWebsiteActivity extends SwipeBackActivity {

    @Bind(R.id.website_listview)
    ListView mList;
    @Bind(R.id.website_nickname_textview)
    TextView mNickname;
    @Bind(R.id.website_introduction_textview)
    TextView mIntroduction;
    @Bind(R.id.website_follow_persion)
    ImageView mFollow;
    @Bind(R.id.website_cover_head)
    CircularImage mHead;

    /**
     * The adapter and list are replaced each time initItems or initOtherItems runs, which happens
     * once in onCreate and again after the profile loads.
     */
    MineAdapter adapter;
    private ArrayList<ListItem> list;
    SharedPreferences loginPreferences = null;
    SharedPreferences personPreferences = null;
    /**
     * Null when no one is logged in; that case uses the visitor list and never asks for the follow
     * state.
     */
    String loginUserid = null;
    /**
     * The profile being shown, taken from the "userid" intent extra; equality with loginUserid
     * selects the own-page layout.
     */
    String userid = null;
    /**
     * Placeholder used for the toolbar and list until getUserInfo replaces it with the fetched
     * nickname.
     */
    String nickname = "我";


    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_website);
        mSwipeBackLayout = getSwipeBackLayout();
        // Applies the shared swipe-back setup to this activity's layout.
        WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);
        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        loginPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        loginUserid = loginPreferences.getString("userid", null);
        userid = getIntent().getStringExtra("userid");
        // Three cases: not logged in shows the visitor list with the button as the layout leaves
        // it; own page hides the button and shows the owner list; another user's page shows the
        // visitor list and requests the follow state.
        if (loginUserid == null) {
            initOtherItems(nickname);
        } else {
            if (loginUserid.equals(userid)) {
                mFollow.setVisibility(View.GONE);
                initItems();
            } else {
                initOtherItems(nickname);
                getFollowState();
            }
        }
        // Drawn with the placeholder name first; getUserInfo calls initToolbar again once the real
        // nickname arrives.
        initToolbar(nickname);
        getUserInfo();
    }


    /**
     * Fetches the profile and caches it under "personInfo", which is overwritten on each visit. On
     * rtCode 100 it also redraws the header and rebuilds the list and toolbar with the real
     * nickname. Any other code leaves the placeholders in place. A parse error shows the connection
     * error toast.
     */
    private void getUserInfo() {
        WuboApi.showUser(userid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String responseString = new String(bytes, "utf-8");
                    System.out.println("个人信息：" + responseString);
                    JSONTokener jsonTokener = new JSONTokener(responseString);
                    JSONObject jsonObject = new JSONObject(jsonTokener);
                    // getInt throws JSONException when "rtCode" is missing or not a number, which
                    // lands in the toast branch below.
                    int rtcode = jsonObject.getInt("rtCode");
                    if (rtcode == RtCodes.REQUEST_SUCCESS) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        String otherUserid = content.getString("userid");
                        nickname = content.getString("nickname");
                        String head = content.getString("head");
                        // The editor writes all four keys in one apply, so the cached profile is
                        // replaced as a whole.
                        personPreferences = getSharedPreferences("personInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = personPreferences.edit();
                        editor.putString("userid", otherUserid);
                        editor.putString("username", content.getString("username"));
                        editor.putString("head", head);
                        editor.putString("nickname", nickname);
                        editor.apply();
                        mNickname.setText(nickname);
                        // The introduction is always set to the fixed no-introduction text; the
                        // response is not read for it.
                        mIntroduction.setText("简介：暂无简介");
                        // getString turns a JSON null into "null", so the null is tested on the
                        // JSON object.
                        if (content.isNull("head")) {
                            mHead.setImageResource(R.mipmap.default_head);
                        } else {
                            DisplayImageOptions options = WuboUtil.getDisplayImageOptions(R.mipmap.default_head, R.mipmap.default_head, R.mipmap.default_head);
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            // The relative "head" path is turned into a full URL by ApiHttpClient;
                            // the default image is used while loading, on failure and for an empty
                            // URI.
                            imageLoader.displayImage(ApiHttpClient.getApiPicUrl(head), mHead, options);
                        }
                        initToolbar(nickname);
                        // Rebuilds the list with the same branch as onCreate so the visitor list
                        // captures the fetched nickname rather than the placeholder.
                        if (loginUserid == null) {
                            initOtherItems(nickname);
                        } else {
                            if (loginUserid.equals(userid)) {
                                initItems();
                            } else {
                                initOtherItems(nickname);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PersonWebsiteActivity.this, "个人信息—连接异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(PersonWebsiteActivity.this, "个人信息—连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks whether the logged-in user follows the shown user and sets up the button from the
     * answer. rtCode 100 shows the cancel icon with tag 0 and a click that unfollows. 101 hides
     * the button. 102 shows the add icon with tag 1 and a click that follows. Any other code
     * leaves the button unchanged.
     */
    private void getFollowState() {
        WuboApi.getFollowUserState(loginUserid, userid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int systemCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "utf-8");
                    System.out.println("我关注用户状态：" + responseString);
                    JSONTokener jsonTokener = new JSONTokener(responseString);
                    JSONObject jsonObject = new JSONObject(jsonTokener);
                    int rtcode = jsonObject.getInt("rtCode");
                    if (rtcode == 100) {
                        mFollow.setVisibility(View.VISIBLE);
                        mFollow.setImageResource(R.mipmap.cancel_follow_person);
                        // The tag records what the next click should do (1 = follow, 0 =
                        // unfollow); doFollow reads it when it installs its own listener.
                        mFollow.setTag(0);
                        mFollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doFollow(false);
                            }
                        });
                    } else if (rtcode == 101) {
                        mFollow.setVisibility(View.GONE);
                    } else if (rtcode == 102) {
                        mFollow.setVisibility(View.VISIBLE);
                        mFollow.setImageResource(R.mipmap.add_follow_person);
                        mFollow.setTag(1);
                        mFollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doFollow(true);
                            }
                        });
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PersonWebsiteActivity.this, "关注用户状态—连接异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(PersonWebsiteActivity.this, "关注用户状态—连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the owner's list of blog, people followed, followers and account. A click is
     * dispatched by comparing the item title with the string resources, so each title must stay
     * distinct. The follow entries pass "who" = "login".
     */
    private void initItems() {
        list = new ArrayList<ListItem>();
        ListItem item1 = new ListItem();
        item1.setImage(getResources().getDrawable(R.mipmap.icon_blog));
        item1.setTitle(getResources().getString(R.string.drawer_item_my_blog));
        item1.setJumpClass(SomeoneBlogActivity.class);
        list.add(item1);

        ListItem item2 = new ListItem();
        item2.setImage(getResources().getDrawable(R.mipmap.icon_follow_person));
        item2.setTitle(getResources().getString(R.string.drawer_item_my_follower));
        item2.setJumpClass(MyFollowActivity.class);
        list.add(item2);

        ListItem item3 = new ListItem();
        item3.setImage(getResources().getDrawable(R.mipmap.icon_follow_me));
        item3.setTitle(getResources().getString(R.string.drawer_item_follow_me));
        item3.setJumpClass(FollowMeActivity.class);
        list.add(item3);


        ListItem item5 = new ListItem();
        item5.setImage(getResources().getDrawable(R.mipmap.icon_material));
        item5.setTitle(getResources().getString(R.string.drawer_item_my_account));
        item5.setJumpClass(MyAccountActivity.class);
        list.add(item5);

        // A new adapter and click listener replace any set by an earlier call.
        adapter = new MineAdapter(this, list);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the adapter is built from ListItem objects only.
                ListItem li = (ListItem) (parent.getItemAtPosition(position));

                if (li.getJumpClass() != null) {

                    if (li.getTitle().equals(getString(R.string.drawer_item_my_blog))) {

                        Intent serverIntent = new Intent(PersonWebsiteActivity.this, li.getJumpClass());

                        serverIntent.putExtra("userid", userid);

                        startActivity(serverIntent);

                    } else if (li.getTitle().equals(getString(R.string.drawer_item_my_follower))) {

                        Intent serverIntent = new Intent(PersonWebsiteActivity.this, li.getJumpClass());

                        serverIntent.putExtra("userid", userid);

                        serverIntent.putExtra("who", "login");

                        startActivity(serverIntent);

                    } else if (li.getTitle().equals(getString(R.string.drawer_item_follow_me))) {

                        Intent serverIntent = new Intent(PersonWebsiteActivity.this, li.getJumpClass());

                        serverIntent.putExtra("userid", userid);

                        serverIntent.putExtra("who", "login");

                        startActivity(serverIntent);

                    } else if (li.getTitle().equals(getString(R.string.drawer_item_my_account))) {

                        // The account entry opens without a userid extra, unlike the other three.
                        Intent serverIntent = new Intent(PersonWebsiteActivity.this, li.getJumpClass());

                        startActivity(serverIntent);
                    }
                }
            }
        });
    }

    /**
     * Builds the visitor list of blog, people followed, followers and account, opening screens for
     * the shown user with "who" = "person". The nickname parameter is captured by the click
     * listener, so the blog entry's "title_name" is fixed when the list is built. That is why
     * getUserInfo rebuilds the list after loading the real name.
     */
    private void initOtherItems(final String nickname) {
        list = new ArrayList<ListItem>();
        ListItem item1 = new ListItem();
        item1.setImage(getResources().getDrawable(R.mipmap.icon_blog));
        item1.setTitle(getResources().getString(R.string.drawer_item_other_blog));
        item1.setJumpClass(SomeoneBlogActivity.class);
        list.add(item1);

        ListItem item2 = new ListItem();
        item2.setImage(getResources().getDrawable(R.mipmap.icon_follow_person));
        item2.setTitle(getResources().getString(R.string.drawer_item_other_follower));
        item2.setJumpClass(MyFollowActivity.class);
        list.add(item2);

        ListItem item3 = new ListItem();
        item3.setImage(getResources().getDrawable(R.mipmap.icon_follow_me));
        item3.setTitle(getResources().getString(R.string.drawer_item_follow_other));
        item3.setJumpClass(FollowMeActivity.class);
        list.add(item3);


        ListItem item5 = new ListItem();
        item5.setImage(getResources().getDrawable(R.mipmap.icon_material));
        item5.setTitle(getResources().getString(R.string.drawer_item_other_account));
        item5.setJumpClass(LookOtherAccountActivity.class);
        list.add(item5);

        adapter = new MineAdapter(this, list);
        mList.setAdapter(adapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ListItem li = (ListItem) (parent.getItemAtPosition(position));

                if (li.getJumpClass() != null) {

                    if (li.getTitle().equals(getString(R.string.drawer_item_other_blog))) {

                        Intent serverIntent = new Intent(PersonWebsiteActivity.this, li.getJumpClass());

                        serverIntent.putExtra("userid", userid);

                        // Sends the nickname captured at build time, not the current field value.
                        serverIntent.putExtra("title_name", nickname);

                        startActivity(serverIntent);

                    } else if (li.getTitle().equals(getString(R.string.drawer_item_other_follower))) {

                        Intent serverIntent = new Intent(PersonWebsiteActivity.this, li.getJumpClass());

                        serverIntent.putExtra("userid", userid);

                        serverIntent.putExtra("who", "person");

                        startActivity(serverIntent);

                    } else if (li.getTitle().equals(getString(R.string.drawer_item_follow_other))) {

                        Intent serverIntent = new Intent(PersonWebsiteActivity.this, li.getJumpClass());

                        serverIntent.putExtra("userid", userid);

                        serverIntent.putExtra("who", "person");

                        startActivity(serverIntent);

                    } else if (li.getTitle().equals(getString(R.string.drawer_item_other_account))) {

                        Intent serverIntent = new Intent(PersonWebsiteActivity.this, li.getJumpClass());

                        // Unlike the owner list, the account entry here passes the shown user's id
                        // to a separate account screen.
                        serverIntent.putExtra("userid", userid);

                        startActivity(serverIntent);
                    }
                }

            }
        });
    }

    /**
     * Sends a follow (true) or unfollow (false) request for the shown user. The token is read from
     * "userInfo" after WuboUtil.verifyToken is called, and is null when no token is stored. On a
     * response, the icon and tag are updated and the click listener is replaced with one that
     * reads the tag.
     */
    private void doFollow(boolean follow) {
        WuboUtil.verifyToken(this);
        loginPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String token = loginPreferences.getString("access_token", null);
        WuboApi.doFollow(loginUserid, userid, follow, token, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int systemCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "utf-8");
                    System.out.println("关注用户：" + responseString);
                    JSONTokener jsonTokener = new JSONTokener(responseString);
                    JSONObject jsonObject = new JSONObject(jsonTokener);
                    int rtcode = jsonObject.getInt("rtCode");
                    // 800001 ends with the cancel icon and tag 0; 800002 ends with the add icon
                    // and tag 1. Any other code shows nothing and leaves the icon and tag as they
                    // were.
                    if (rtcode == 800001) {// 当前用户关注对方用户
                        Toast.makeText(PersonWebsiteActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                        mFollow.setImageResource(R.mipmap.cancel_follow_person);
                        mFollow.setTag(0);
                    } else if (rtcode == 800002) {
                        Toast.makeText(PersonWebsiteActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                        mFollow.setImageResource(R.mipmap.add_follow_person);
                        mFollow.setTag(1);
                    }
                    // Unlike getFollowState's fixed listeners, this one chooses the direction from
                    // the tag at click time. For example, after 800001 sets tag 0, the next click
                    // calls doFollow(false).
                    mFollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getFollowState set the tag before the first request.
                            doFollow(mFollow.getTag().equals(1) ? true : false);
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PersonWebsiteActivity.this, "关注用户——连接异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(PersonWebsiteActivity.this, "关注用户——连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets this activity's toolbar as the action bar with a back icon and writes the title; each
     * call repeats the whole setup and replaces the previous listener.
     */
    private void initToolbar(String name) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // After the back press, also ends the activity through the swipe-back layout's
                // finishing scroll.
                scrollToFinishActivity();
            }
        });

        // The length is checked on the trimmed name but the cut is made on the name as given. A
        // 10-character nickname keeps its first 7 characters plus "..." before the title suffix. A
        // name of 8 characters or fewer is shown whole.
        if (name.trim().length() > 8) {
            mToolBarTextView.setText(name.substring(0, 7) + "..." + getString(R.string.title_activity_person_website));
        } else {
            mToolBarTextView.setText(name + getString(R.string.title_activity_person_website));
        }
    }

}
