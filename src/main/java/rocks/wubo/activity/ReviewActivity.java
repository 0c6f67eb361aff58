/*
 * Shows one blog post with its comments, and lets a signed-in user add comments, reply to comments
 * and delete comments; the post's author can also delete the post. onCreate reads the post from
 * the intent and shows it through HotBlogAdapter, then setupComments requests the comments.
 * PackageCommentsList turns each response row into a map and appends it to the shared
 * commentsList, which ReviewAdapter displays. Sending posts the reply target held in reviewCid,
 * userPid and userPname; onReviewReplyClick fills these from the chosen comment, and they are
 * cleared after each send or by the cancel button. Deletions remove entries from commentsList by
 * adapter position.
 */
package rocks.wubo.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.adapter.HotBlogAdapter;
import rocks.wubo.adapter.ReviewAdapter;
import rocks.wubo.base.FullyLinearLayoutManager;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.Utils;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.common.widget.SendCommentButton;

public class ReviewActivity extends SwipeBackActivity implements SendCommentButton.OnSendClickListener,ReviewAdapter.OnReviewReplyClickListener,ReviewAdapter.OnReviewDeleteClickListener{

    @Bind(R.id.review_content_listView)
    ListView content_ListView;
    @Bind(R.id.review_comments_list)
    RecyclerView rvComments;
    @Bind(R.id.llAddComment)
    LinearLayout llAddComment;
    @Bind(R.id.etComment)
    EditText etComment;
    @Bind(R.id.btnCancelReply)
    Button btnCancelReply;
    @Bind(R.id.btnSendComment)
    SendCommentButton btnSendComment;
    @Bind(R.id.review_delete_image)
    ImageView delBlogImg;

    /**
     * Post data from the intent; only element 0 is read here (for blogsId and userid), while the
     * whole list goes to HotBlogAdapter.
     */
    ArrayList<Map<String,Object>> list = null;
    /**
     * Shared by every callback: filled by the comment list request, appended by each sent comment,
     * shrunk by deletes. Adapter positions index straight into it, so its order must match what
     * ReviewAdapter shows.
     */
    ArrayList<Map<String,Object>> commentsList = new ArrayList<>();
    HotBlogAdapter adapter;
    ReviewAdapter reviewAdapter;
    SharedPreferences preferences = null;
    String blogId;
    /**
     * Static, so every instance shares it and each onCreate overwrites it from the "userInfo"
     * preferences; null means nobody is signed in.
     */
    protected static String loginUserid = null;//当前登录用户的userid
    /**
     * Starts as null rather than empty, so a first send that is not a reply passes null, while
     * later sends pass the empty string left by the reset in onSendClickListener.
     */
    private String reviewCid;//当前选中的需要回复的评论Id
    private String content;//评论内容
    private String userPid = "";//评论回复Pid
    private String userPname = "";//评论回复Pname

    //请求标识
    public static final int SHOW_REVIEW = 0;
    /**
     * In this class both constants serve only as the state argument of PackageCommentsList, where
     * they choose which column holds the avatar.
     */
    public static final int ADD_REVIEW = 1;

    //动画用的布局名
    @Bind(R.id.contentRoot)
    LinearLayout contentRoot;
    //设置跳转动画的起始位置坐标
    public static final String ARG_DRAWING_START_LOCATION = "arg_drawing_start_location";
    //设置跳转动画的起始位置
    private int drawingStartLocation;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        // The swipe-back layout is fetched after setContentView and handed to WuboUtil for setup.
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(ReviewActivity.this,mSwipeBackLayout);
        // Fills the @Bind fields through the generated ViewBinder; every later use of etComment,
        // delBlogImg, content_ListView and the other bound views depends on this call coming
        // first.
        ButterKnife.bind(this);

        initToolbar();

        //获取传递过载的数据
        list = (ArrayList<Map<String, Object>>) getIntent().getExtras().get("itemData");
        blogId = list.get(0).get("blogsId").toString();
        String currentUserid = list.get(0).get("userid").toString();

        //判断是否已登录
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        loginUserid = preferences.getString("userid",null);
        // Three cases: not signed in disables the comment box and shows a hint; signed in as the
        // post's author shows the delete icon; any other signed-in user gets neither change.
        if(loginUserid == null){
            etComment.setHint(getString(R.string.review_have_not_log_in));
            etComment.setEnabled(false);
        }else if (loginUserid.equals(currentUserid)){
            delBlogImg.setVisibility(View.VISIBLE);
            delBlogImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteBlog();
                }
            });
        }

        //ListView设置数据
        adapter = new HotBlogAdapter(ReviewActivity.this,list,false,"review");
        content_ListView.setAdapter(adapter);

        // This only starts the request; reviewAdapter stays null until the response arrives, and
        // DoRefreshReview and animateContent both use it.
        setupComments();
        setupSendCommentButton();

        // Defaults to 0 when the extra is absent.
        drawingStartLocation = getIntent().getIntExtra(ARG_DRAWING_START_LOCATION, 0);
        // On a fresh start (no saved state) the listener removes itself on the first pre-draw pass
        // and returns true, so that frame still draws.
        if (savedInstanceState == null) {
            contentRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    //设置发送按钮点击事件
    private void setupSendCommentButton() {
        btnSendComment.setOnSendClickListener(this);
    }

    private void setupComments() {
        //布局管理器
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        rvComments.setLayoutManager(linearLayoutManager);
        rvComments.setHasFixedSize(true);
        // Pushes the input bar 500 px down, out of view; startIntroAnimation later moves it to 200
        // and slides it in.
        llAddComment.setTranslationY(500);//设置初始位置

        //显示评论列表
        WuboApi.showReview(blogId, 1, 1000, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes,"UTF-8");
                    System.out.println("显示评论："+result);
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    int rtCode = jsonObject.getInt("rtCode");
                    // On success, content.result is an array of rows, and each row is itself a
                    // positional array holding one comment.
                    if (rtCode == RtCodes.REQUEST_SUCCESS) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        if (content != null) {
                            JSONArray jsonArray = content.getJSONArray("result");
                            if (jsonArray.length() > 0) {
                                for (int item = 0; item < jsonArray.length(); item++) {
                                    JSONArray reviewList = jsonArray.getJSONArray(item);
                                    // SHOW_REVIEW marks rows from the list call, which carry the
                                    // avatar at index 9.
                                    PackageCommentsList(reviewList,SHOW_REVIEW);
                                }
                            }
                        }
                    } else if (rtCode == 9) {
                        if (loginUserid == null){
                            etComment.setHint(getString(R.string.review_have_not_log_in));
                        }else {
                            etComment.setHint(getString(R.string.no_review));
                        }
                    }

                    // Whatever rtCode was, execution reaches here, so an unsuccessful code still
                    // builds an empty list and runs the intro animation.
                    reviewAdapter = new ReviewAdapter(getApplicationContext(), commentsList,rvComments);
                    reviewAdapter.setOnReviewReplyClickListener(ReviewActivity.this);
                    reviewAdapter.setOnReviewDeleteClickListener(ReviewActivity.this);
                    rvComments.setAdapter(reviewAdapter);
                    rvComments.setHasFixedSize(true);
                    rvComments.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    // The first drag calls setAnimationsLocked(true); DoRefreshReview unlocks it
                    // again before a newly sent comment is shown.
                    rvComments.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                reviewAdapter.setAnimationsLocked(true);
                            }
                        }
                    });
                    // Runs only after the adapter is set, because animateContent calls
                    // reviewAdapter.updateItems.
                    startIntroAnimation();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"显示评论——网络连接异常",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(getApplicationContext(),"显示评论——网络连接异常",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //封装评论列表
    private void PackageCommentsList(JSONArray reviewList,int state) throws JSONException {
        // Maps fixed row positions to keys. Columns 0–8 are read the same for both states, and the
        // avatar column depends on state: for example, a list row passed with SHOW_REVIEW reads
        // "head" from index 9, and an add-review row passed with ADD_REVIEW reads index 10. A
        // short row makes getString throw JSONException, which goes to the caller's catch.
        Map<String,Object> item = new HashMap<>();
        item.put("id",reviewList.getString(0));
        item.put("blogId",reviewList.getString(1));
        item.put("reviewCid",reviewList.getString(2));
        item.put("userid",reviewList.getString(3));
        item.put("content",reviewList.getString(4));
        item.put("datetime",reviewList.getString(5));
        item.put("userPid",reviewList.getString(6));
        item.put("userPname",reviewList.getString(7));
        item.put("nickname",reviewList.getString(8));
        item.put("head",reviewList.getString(state == SHOW_REVIEW ? 9 : 10));
        // Appends at the end, so a newly sent comment lands after all fetched ones.
        commentsList.add(item);
    }

    //发表评论
    @Override
    public void onSendClickListener(View v) {
        // An empty box only shakes the button; nothing is sent and the reply target is kept.
        if (validateComment()) {
            content = etComment.getText().toString();

            //自动隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the clicked view's window token to close the keyboard.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            etComment.setHint("");
            // Disabled until the response arrives, which stops repeated sends; both onSuccess and
            // onFailure enable it again.
            btnSendComment.setEnabled(false);
            btnCancelReply.setVisibility(View.GONE);
            // Either value is null if it is missing from preferences; it is passed to addReview as
            // is.
            String nickname = preferences.getString("nickname",null);
            String token = preferences.getString("access_token",null);

            // The reply fields are read at call time, so the resets below do not change what this
            // request sends.
            WuboApi.addReview(loginUserid, blogId, reviewCid, content, nickname, userPid, userPname,token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                    btnSendComment.setEnabled(true);
                    try {
                        String result = new String(bytes, "UTF-8");
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        int rtCode = jsonObject.getInt("rtCode");

                        if (rtCode == RtCodes.REQUEST_SUCCESS) {
                            // Only the first row of result is taken as the newly created comment.
                            JSONArray jsonArray = jsonObject.getJSONObject("content").getJSONArray("result").getJSONArray(0);
                            // ADD_REVIEW selects avatar index 10, matching this response.
                            PackageCommentsList(jsonArray,ADD_REVIEW);
                            DoRefreshReview();//执行局部刷新
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    btnSendComment.setEnabled(true);
                    Toast.makeText(getApplicationContext(),getString(R.string.failed_to_connect),Toast.LENGTH_SHORT).show();
                }
            });
            // These run right after the request is queued, before any response, so the next send
            // is a top-level comment unless another reply is chosen.
            reviewCid =  "";//回复的评论Id
            userPid = "";//回复pid
            userPname = "";//回复pname
        }
    }

    //验证发表评论
    private boolean validateComment() {
        if (TextUtils.isEmpty(etComment.getText())) {
            btnSendComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            return false;
        }
        return true;
    }

    //刷新评论列表
    private void DoRefreshReview() {
        // Gives the adapter the updated list and unlocks animations, which the scroll listener had
        // locked on drag, so the new item can animate in without delay.
        reviewAdapter.addItem(commentsList);//局部刷新
        reviewAdapter.setAnimationsLocked(false);//解锁进入动画
        reviewAdapter.setDelayEnterAnimation(false);
        reviewAdapter.notifyDataSetChanged();
        try{
            // Scrolls by first child height × item count, e.g. 120 px × 6 items = 720 px, far
            // enough to reach the end. With no child, getChildAt(0) is null, the
            // NullPointerException is caught, and the scroll is skipped.
            rvComments.smoothScrollBy(0, rvComments.getChildAt(0).getHeight() * reviewAdapter.getItemCount());
        }catch (NullPointerException e){}

        etComment.setText(null);//清空评论
        btnSendComment.setCurrentState(1);//进度条动画
    }

    //开始入场动画
    private void startIntroAnimation() {
        // Jumps the bar from the 500 px set in setupComments to 200 px, so the 200 ms slide covers
        // a shorter distance.
        llAddComment.setTranslationY(200);
        animateContent();
    }

    //刷新列表并移入评论输入栏
    private void animateContent() {
        // Feeds the now-filled commentsList to the adapter, then slides the input bar to its
        // resting position with a decelerating curve.
        reviewAdapter.updateItems(commentsList);
        llAddComment.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
    }

    //重写物理返回键
    @Override
    public void onBackPressed() {
        // Slides the whole content down by one screen height over 200 ms, and only then finishes.
        // overridePendingTransition(0, 0) stops a second system transition from playing after the
        // slide.
        contentRoot.animate().translationY(Utils.getScreenHeight(this)).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ReviewActivity.super.onBackPressed();
                        overridePendingTransition(0, 0);
                    }
                }).start();
    }

    //toolbar
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView)findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts both the slide-out in onBackPressed and SwipeBackActivity's own
                // scroll-to-finish.
                onBackPressed();
                scrollToFinishActivity();
            }
        });
        mToolBarTextView.setText(R.string.title_activity_review);
    }

    //回复
    @Override
    public void onReviewReplyClick(View view, int position) {
        //初始化当前点击的Item对象属性
        Map<String,Object> map = commentsList.get(position);
        InitItemData(map);
        // The hint becomes the reply label followed by " @" and the target's nickname.
        etComment.setHint(getResources().getText(R.string.reply)+" @"+userPname);
        btnCancelReply.setVisibility(View.VISIBLE);
    }

    //初始化当前点击的Item对象属性
    private void InitItemData(Map<String,Object> map){
       // The casts hold because PackageCommentsList stores every value with getString.
       userPname = (String) map.get("nickname");
       reviewCid = (String) map.get("id");
       userPid = (String) map.get("userid");
       // The cancel listener is set again on each reply click; it clears all three reply fields
       // and the hint, then hides itself.
       btnCancelReply.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               etComment.setHint("");
               reviewCid = "";
               userPid = "";
               userPname = "";
               btnCancelReply.setVisibility(View.GONE);
           }
       });
    }

    //删除评论
    @Override
    public void onReviewDeleteClick(View view, final int position) {
        // The final position is reused in onSuccess to remove the same index once the server
        // confirms.
        final Map<String,Object> map = commentsList.get(position);
        String userId = (String) map.get("userid");
        String Cid = (String) map.get("id");
        // The token is read only after verifyToken runs.
        WuboUtil.verifyToken(ReviewActivity.this);//验证令牌
        String token = preferences.getString("access_token",null);
        WuboApi.deleteReview(userId,Cid,token, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes,"UTF-8");
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    int rtCode = jsonObject.getInt("rtCode");
                    if (rtCode == RtCodes.REQUEST_SUCCESS) {
                        // The local entry is removed only after the server reports success; any
                        // other code leaves the list unchanged and shows the failure toast.
                        commentsList.remove(position);
                        reviewAdapter.updateItems(commentsList);
                        Toast.makeText(getApplicationContext(),getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getApplicationContext(),getString(R.string.delete_failed),Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(getApplicationContext(),"网络连接异常",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //删除物博
    private void deleteBlog() {
        // Only the positive button sends the delete request; the negative button just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_blog_confirm));
        builder.setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WuboUtil.verifyToken(ReviewActivity.this);//验证令牌
                // Preferences are reloaded after verifyToken, so the token read next comes from
                // the current stored values.
                preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                String token = preferences.getString("access_token",null);
                WuboApi.deleteBlog(blogId, loginUserid, token, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            String result = new String(bytes, "UTF-8");
                            System.out.println("删除物博："+result);
                            JSONTokener jsonTokener = new JSONTokener(result);
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            int rtCode = jsonObject.getInt("rtCode");
                            // rtMsg is shown in both branches; only success also finishes the
                            // activity, leaving the deleted post's screen.
                            if (rtCode == RtCodes.REQUEST_SUCCESS){
                                Toast.makeText(ReviewActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                Toast.makeText(ReviewActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(ReviewActivity.this, "删除物博—连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
