/*
 * The app's navigation drawer: a user header above two menus of entries. onCreateView binds the
 * views, then loadData reads the login state from the userInfo preferences and switches the header
 * between the user's profile and a sign-in prompt. After that the top and bottom lists are built.
 * onResume calls loadData again, so a login or logout done in another activity shows when the
 * drawer returns. The userid it stores gates the top entries: with no id, those entries open
 * LoginActivity instead.
 */
package rocks.wubo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import rocks.wubo.R;
import rocks.wubo.activity.FeedbackActivity;
import rocks.wubo.activity.LoginActivity;
import rocks.wubo.activity.ModifyPasswordActivity;
import rocks.wubo.activity.MyFollowProductActivity;
import rocks.wubo.activity.MyFootstepsActivity;
import rocks.wubo.activity.PersonWebsiteActivity;
import rocks.wubo.activity.SetUpActivity;
import rocks.wubo.adapter.ListItem;
import rocks.wubo.adapter.MineAdapter;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.util.CircularImage;
import rocks.wubo.common.util.RemoteDataKeys;
import rocks.wubo.common.util.WuboUtil;

public class DrawerFragment extends Fragment {

    // 登录后
    @Bind(R.id.cover_user_photo)  CircularImage cover_user_photo;
    /**
     * Visible only when a user id is stored; loadData sets its visibility in both states.
     */
    @Bind(R.id.relativelay_name_fragdrawer)TextView mName;// 昵称
    @Bind(R.id.relativelay_account_fragdrawer)TextView mAccount;// 个人账号
    // 未登录时候
    @Bind(R.id.relativelay_no_login_fragdrawer)TextView mNoLogin;

    /**
     * The header area. loadData replaces its click listener on each call, so it opens the profile
     * or the login screen according to the latest state.
     */
    @Bind(R.id.linearLayout_myaccount) LinearLayout linearLayout;
    @Bind(R.id.listview_draweritems_top)ListView listViewTop;
    @Bind(R.id.listview_draweritems_bottom)ListView listViewBottom;
    /**
     * Both init methods assign this field, so after onCreateView it holds the bottom list's
     * adapter; the top list keeps its own reference.
     */
    MineAdapter adapter;
    private ArrayList<ListItem> listTop;
    private ArrayList<ListItem> listBottom;
    SharedPreferences preferences = null;
    /**
     * Null means logged out. Each loadData refreshes it and the top list's click handler reads it
     * at click time.
     */
    String userid = null;


    public DrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        // Must run before loadData, which uses the bound views right away; in the other order
        // those fields would still be null.
        ButterKnife.bind(this, view);
        loadData();
        initTopItems();
        initBottomItems();

        return view;
    }

    private void loadData(){//读取本地存储的key，value预数据
        preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Only the presence of a stored user id decides the logged-in state; nickname, username
        // and head are read separately.
        userid = preferences.getString(RemoteDataKeys.USER_ID,null);
        if (userid != null){//已登录
            mNoLogin.setVisibility(View.GONE);
            String nickname = preferences.getString(RemoteDataKeys.NICKNAME,null);
            String username = preferences.getString(RemoteDataKeys.USER_NAME,null);
            String head = preferences.getString(RemoteDataKeys.HEAD_PHOTO,null);
            mName.setVisibility(View.VISIBLE);
            mAccount.setVisibility(View.VISIBLE);
            mName.setText(nickname);
            mAccount.setText("账号：" + username);
            if(head == null){
                // With no stored head path the default image is set directly, with no loader
                // request.
                cover_user_photo.setImageResource(R.mipmap.default_head);
            }else{
                // The default head is passed for all three image options, and the stored path is
                // turned into a full address by ApiHttpClient.getApiPicUrl.
                DisplayImageOptions options = WuboUtil.getDisplayImageOptions(R.mipmap.default_head, R.mipmap.default_head, R.mipmap.default_head);
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(ApiHttpClient.getApiPicUrl(head), cover_user_photo, options);
            }

            linearLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PersonWebsiteActivity.class);
                    // The id goes out under the same key it was read from, for
                    // PersonWebsiteActivity to read back.
                    intent.putExtra(RemoteDataKeys.USER_ID, userid);
                    startActivity(intent);
                }
            });
        }else {//未登录
            // Each branch sets the visibility of both texts and the prompt, so a rerun from
            // onResume fully undoes the other state.
            mName.setVisibility(View.GONE);
            mAccount.setVisibility(View.GONE);
            cover_user_photo.setImageResource(R.mipmap.face);
            mNoLogin.setVisibility(View.VISIBLE);
            mNoLogin.setText(R.string.drawer_null_user_text);
            linearLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void initTopItems(){
        // Each entry's title doubles as the key the click handler compares against, so these
        // string resources must stay distinct.
        listTop = new ArrayList<>();
        ListItem l1 = new ListItem();
        l1.setImage(getResources().getDrawable(R.mipmap.icon_follow));
        l1.setTitle(getResources().getString(R.string.drawer_item_my_follow));
        l1.setJumpClass(MyFollowProductActivity.class);
        listTop.add(l1);
        ListItem l2 = new ListItem();
        l2.setImage(getResources().getDrawable(R.mipmap.icon_my_footsteps));
        l2.setTitle(getResources().getString(R.string.drawer_item_my_footsteps));
        l2.setJumpClass(MyFootstepsActivity.class);
        listTop.add(l2);
        ListItem l3 = new ListItem();
        l3.setImage(getResources().getDrawable(R.mipmap.icon_change_psw));
        l3.setTitle(getResources().getString(R.string.drawer_item_password_change));
        l3.setJumpClass(ModifyPasswordActivity.class);
        listTop.add(l3);

        adapter = new MineAdapter( getActivity(), listTop);
        listViewTop.setAdapter(adapter);
        listViewTop.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the ListItem objects it was given, so this cast matches
                // listTop.
                ListItem li = (ListItem) parent.getItemAtPosition(position);
                if(li.getJumpClass() != null){
                    // All three branches act alike: with no userid they open LoginActivity,
                    // otherwise they open the entry's jump class. An entry whose title matches
                    // none of them does nothing.
                    if(li.getTitle().equals(getString(R.string.drawer_item_my_follow))){//我的关注
                        if(userid == null){
                            Intent serverIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(serverIntent);
                        }else {
                            Intent serverIntent = new Intent(getActivity(), li.getJumpClass());
                            startActivity(serverIntent);
                        }
                    }else if(li.getTitle().equals(getString(R.string.drawer_item_my_footsteps))){//我的足迹
                        if(userid == null){
                            Intent serverIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(serverIntent);
                        }else {
                            Intent serverIntent = new Intent(getActivity(), li.getJumpClass());
                            startActivity(serverIntent);
                        }
                    }else if(li.getTitle().equals(getString(R.string.drawer_item_password_change))){//修改密码
                        if(userid == null){
                            Intent serverIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(serverIntent);
                        }else {
                            Intent serverIntent = new Intent(getActivity(), li.getJumpClass());
                            startActivity(serverIntent);
                        }
                    }

                }
            }
        });


    }

    private void initBottomItems(){
        // 添加值 设置适配器和点击事件
        listBottom = new ArrayList<ListItem>();
        ListItem l1 = new ListItem();
        l1.setImage(getResources().getDrawable(R.mipmap.icon_setup));
        l1.setTitle(getResources().getString(R.string.drawer_item_set_up));
        l1.setJumpClass(SetUpActivity.class);
        listBottom.add(l1);
        ListItem l2 = new ListItem();
        l2.setImage(getResources().getDrawable(R.mipmap.icon_feedback));
        l2.setTitle(getResources().getString(R.string.drawer_item_feedback));
        l2.setJumpClass(FeedbackActivity.class);
        listBottom.add(l2);

        adapter = new MineAdapter( getActivity(),listBottom);
        listViewBottom.setAdapter(adapter);

        listViewBottom.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem li = (ListItem) parent.getItemAtPosition(position);
                if(li.getJumpClass() != null){
                    // The title is compared with the same resource used to build the entry, so the
                    // two always match for these entries.
                    if(li.getTitle().equals(getString(R.string.drawer_item_set_up))){//设置
                        Intent serverIntent = new Intent(getActivity(), li.getJumpClass());
                        startActivity(serverIntent);
                    }else if(li.getTitle().equals(getString(R.string.drawer_item_feedback))){//意见反馈
                        Intent serverIntent = new Intent(getActivity(), li.getJumpClass());
                        startActivity(serverIntent);
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the header is refreshed; both lists and their click handlers stay as onCreateView
        // built them.
        loadData();
    }
}
