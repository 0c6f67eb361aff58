/*
 * Shows the comments of one blog post and lets a logged-in personal user add, reply to or delete
 * them. onCreate reads the post id and the stored login data. setupComments then fetches the list,
 * turns each row into a map in commentsList and hands it to CommentsAdapter before sliding the
 * input bar in. Sending goes through onSendClickListener, which uses the reply target set by
 * onReviewReplyClick and clears it afterwards; a successful add appends the new row and scrolls.
 * Deleting asks for confirmation first and removes the row at its position once the server agrees.
 */
package rocks.wubo.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.adapter.CommentsAdapter;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.Utils;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.common.widget.SendCommentButton;

public class CommentsActivity extends ActionBarActivity
        implements SendCommentButton.OnSendClickListener, CommentsAdapter.OnReviewReplyClickListener, CommentsAdapter.OnReviewDeleteClickListener {

    /**
     * These select the column that holds the head value in PackageCommentsList: listing rows carry
     * it at index 9, and rows returned by an add carry it at index 10.
     */
    public static final int SHOW_REVIEW = 0;
    public static final int ADD_REVIEW = 1;
    public static final String ARG_DRAWING_START_LOCATION = "arg_drawing_start_location";
    public static final String BLOG_ID = "blog_id";

    @Bind(R.id.contentRoot)
    LinearLayout contentRoot;
    @Bind(R.id.rvComments)
    RecyclerView rvComments;
    @Bind(R.id.llAddComment)
    LinearLayout llAddComment;
    @Bind(R.id.btnCancelReply)
    Button btnCancelReply;
    @Bind(R.id.etComment)
    EditText etComment;
    @Bind(R.id.btnSendComment)
    SendCommentButton btnSendComment;

    private String blogId;
    private String content;
    /**
     * userPid, userPname and reviewCid describe the comment being replied to. They start empty
     * (reviewCid starts null), are set by InitItemData, and are reset to empty after each send or
     * on cancel.
     */
    private String userPid = "";
    private String userPname = "";
    private String reviewCid;
    private CommentsAdapter commentsAdapter;
    private int drawingStartLocation;
    /**
     * Static, so shared by every instance; onCreate overwrites both from the userInfo preferences
     * each time the screen opens.
     */
    protected static String userId;
    protected static String userType;
    /**
     * Backing list for the adapter. setupComments replaces it with a fresh list on each successful
     * response, and adds, deletes and reply lookups index into it by adapter position.
     */
    List<Map<String, Object>> commentsList = new ArrayList<>();
    SharedPreferences preferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // The launching intent must carry extras; otherwise getExtras returns null and this line
        // throws.
        blogId = getIntent().getExtras().getString(BLOG_ID);

        // Binding must happen before any of the bound views are used below.
        ButterKnife.bind(this);
        initToolbar();

        /*初始化个人信息*/
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = preferences.getString("userid", "");
        userType = preferences.getString("userType", "");

        // With the field disabled the user cannot type, so validateComment rejects any send
        // attempt; the hint tells the user why.
        if (userId.equals("")) {
            //若从未登录
            etComment.setHint(getString(R.string.review_have_not_log_in));
            etComment.setEnabled(false);
        } else if (userType.equals("") || userType.equals("1")) {
            //若为企业用户或从未登录
            etComment.setHint(getString(R.string.review_ent_user_cannot_comment));
            etComment.setEnabled(false);
        }

        setupComments();
        setupSendCommentButton();

        drawingStartLocation = getIntent().getIntExtra(ARG_DRAWING_START_LOCATION, 0);
        if (savedInstanceState == null) {
            // On a fresh start only, a listener is attached that removes itself at the first
            // pre-draw and lets that draw go ahead.
            contentRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    contentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        // Uses the layout's toolbar as the action bar and routes its back icon to onBackPressed,
        // so toolbar back gets the same slide-out as the system back key.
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
            }
        });

        mToolBarTextView.setText(R.string.title_activity_review);
    }

    private void setupComments() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvComments.setLayoutManager(linearLayoutManager);
        rvComments.setHasFixedSize(true);
        // Pushes the input bar 500 px below its place so it stays out of sight until the list has
        // loaded; startIntroAnimation then slides it in.
        llAddComment.setTranslationY(500);

        //显示博客留言
        WuboApi.showReview(blogId, 1, 1000, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    int rtCode = jsonObject.getInt("rtCode");
                    // The list is replaced before parsing, so a response with no rows or a
                    // non-success code still leaves an empty list for the adapter built below.
                    commentsList = new ArrayList<>();
                    if (rtCode == RtCodes.REQUEST_SUCCESS) {
                        JSONObject jsonPager = jsonObject.getJSONObject("content");
                        if (jsonPager != null) {
                            JSONArray jsonArray = jsonPager.getJSONArray("result");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each row is itself a JSON array whose fields
                                    // PackageCommentsList reads by index.
                                    JSONArray jsonParent = jsonArray.getJSONArray(i);
                                    PackageCommentsList(jsonParent, SHOW_REVIEW);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_review), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (rtCode == 9) {
                        // A return code of 9 gets the same no-comments message as an empty result;
                        // any other non-success code shows nothing.
                        Toast.makeText(getApplicationContext(), getString(R.string.no_review), Toast.LENGTH_SHORT).show();
                    }

                    // The adapter is created only here, after a parsed response. A JSON error
                    // skips this and the intro animation, leaving the input bar shifted down and
                    // commentsAdapter null.
                    commentsAdapter = new CommentsAdapter(getApplicationContext(),commentsList);
                    commentsAdapter.setOnReviewReplyClickListener(CommentsActivity.this);
                    commentsAdapter.setOnReviewDeleteClickListener(CommentsActivity.this);
                    rvComments.setAdapter(commentsAdapter);
                    rvComments.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    rvComments.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            // Dragging locks the adapter's animations, and only DoRefreshReview
                            // unlocks them again.
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                                commentsAdapter.setAnimationsLocked(true);
                        }
                    });
                    startIntroAnimation();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupSendCommentButton() {
        btnSendComment.setOnSendClickListener(this);
    }

    private void startIntroAnimation() {
        // Moves the bar from the 500 px set in setupComments to 200 px before animating it to 0,
        // so the visible slide covers 200 px in 200 ms.
        llAddComment.setTranslationY(200);
        animateContent();
    }

    private void animateContent() {
        // Hands the current list to the adapter before the bar starts moving.
        commentsAdapter.updateItems(commentsList);
        llAddComment.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200)
                .start();
    }

    @Override
    public void onBackPressed() {
        // Slides the whole content down by the screen height in 200 ms and only then runs the real
        // back handling. overridePendingTransition(0, 0) suppresses the default exit animation, so
        // this slide is the only one seen.
        contentRoot.animate()
                .translationY(Utils.getScreenHeight(this))
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        CommentsActivity.super.onBackPressed();
                        overridePendingTransition(0, 0);
                    }
                })
                .start();
    }

    @Override
    public void onSendClickListener(final View v) {
        // An empty field shakes the button and sends nothing.
        if (validateComment()) {
            content = etComment.getText().toString();
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            etComment.setHint("");
            // The button stays disabled until the server answers, which blocks a second send in
            // the meantime; both callbacks enable it again.
            btnSendComment.setEnabled(false);
            btnCancelReply.setVisibility(View.GONE);
            String nickname = preferences.getString("nickname", null);
            //token为认证标识，验证是否为已登录用户。
            final String token = preferences.getString("access_token", null);
            //添加留言
            WuboApi.addReview(userId, blogId, reviewCid, content, nickname, userPid, userPname, token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    btnSendComment.setEnabled(true);
                    try {
                        String json = new String(responseBody, "UTF-8");
                        JSONTokener jsonTokener = new JSONTokener(json);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        int rtCode = jsonObject.getInt("rtCode");
                        if (rtCode == RtCodes.REQUEST_SUCCESS) {
                            JSONObject jsonContent = jsonObject.getJSONObject("content");
                            JSONArray jsonArray = jsonContent.getJSONArray("result");
                            // Only the first row of the returned result is taken as the new
                            // comment. It is read with ADD_REVIEW, so its head value comes from
                            // index 10.
                            JSONArray jsonParent = jsonArray.getJSONArray(0);
                            PackageCommentsList(jsonParent, ADD_REVIEW);
                            DoRefreshReview();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    btnSendComment.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_connect), Toast.LENGTH_SHORT).show();
                }
            });

            // Clears the reply target right after the request is sent, so the next send is a plain
            // comment unless a reply is picked again.
            reviewCid = "";
            userPid = "";
            userPname = "";
        }
    }

    /**
     * 建立留言列表
     *
     * @param jsonParent
     * @param state
     * @throws JSONException
     */
    private void PackageCommentsList(JSONArray jsonParent, final int state) throws JSONException {
        // Columns are read by fixed position, so a listing row needs at least 10 fields (head at
        // 9), while an add row needs at least 11 (head at 10). A shorter row throws JSONException,
        // which both callers catch, and no map is added.
        Map<String, Object> map = new HashMap<>();
        map.put("id", jsonParent.getString(0));
        map.put("blogId", jsonParent.getString(1));
        map.put("reviewCid", jsonParent.getString(2));
        map.put("userid", jsonParent.getString(3));
        map.put("content", jsonParent.getString(4));
        map.put("datetime", jsonParent.getString(5));
        map.put("userPid", jsonParent.getString(6));
        map.put("userPname", jsonParent.getString(7));
        map.put("nickname", jsonParent.getString(8));
        map.put("head", jsonParent.getString(state == SHOW_REVIEW ? 9 : 10));
        commentsList.add(map);
    }

    /**
     * 刷新留言列表
     */
    private void DoRefreshReview() {
        // Unlocks and stops delaying the item animations so the new row animates in.
        commentsAdapter.addItem(commentsList);
        commentsAdapter.setAnimationsLocked(false);
        commentsAdapter.setDelayEnterAnimation(false);
        try {
            // Scrolls by the first visible row's height times the item count. For example, 120 px
            // rows and 6 items scroll 720 px, which reaches the end when all rows share one
            // height. With no child views, getChildAt(0) is null; the NullPointerException is
            // swallowed and no scroll happens.
            rvComments.smoothScrollBy(0, rvComments.getChildAt(0).getHeight() * commentsAdapter.getItemCount());
        } catch (NullPointerException e){ }
        etComment.setText(null);
        btnSendComment.setCurrentState(1);
    }

    private boolean validateComment() {
        if (TextUtils.isEmpty(etComment.getText())) {
            btnSendComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            return false;
        }

        return true;
    }

    @Override
    public void onReviewReplyClick(View v, int position) {
        // position is the adapter position and is used directly as an index into commentsList.
        Map<String, Object> item = commentsList.get(position);
        //初始化对应条目控件的数据
        InitItemData(item);
        // The hint reads the reply label, then @ and the target's nickname, and the cancel button
        // appears.
        etComment.setHint(getResources().getText(R.string.reply) + " @" + userPname);
        btnCancelReply.setVisibility(View.VISIBLE);
    }

    private void InitItemData (Map<String, Object> item) {
        userPname = (String) item.get("nickname");
        reviewCid = (String) item.get("id");
        userPid = (String) item.get("userid");
        // The cancel listener is replaced on every reply click. It clears the reply target and
        // hides itself, so the next send is a plain comment.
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

    @Override
    public void onReviewDeleteClick(View v, final int position) {
        Map<String, Object> item = commentsList.get(position);
        // This local userId is the comment author's id from the row and shadows the static
        // logged-in userId; the delete request sends the author's id.
        final String userId = (String) item.get("userid");
        final String id = (String) item.get("id");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_review_confirm));
        builder.setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //验证access_token
                WuboUtil.verifyToken(CommentsActivity.this);
                // The token is read after verifyToken has run, so it picks up whatever that call
                // leaves in the preferences.
                String token = preferences.getString("access_token", null);

                WuboApi.deleteReview(userId, id, token, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String json = new String(responseBody, "UTF-8");
                            JSONTokener jsonTokener = new JSONTokener(json);
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            int rtCode = jsonObject.getInt("rtCode");
                            if (rtCode == RtCodes.REQUEST_SUCCESS) {
                                // Removes the row at the position captured when the user clicked,
                                // then refreshes the adapter from the updated list.
                                commentsList.remove(position);
                                commentsAdapter.updateItems(commentsList);
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
                                // On a non-success code, the raw response text is also shown in a
                                // long toast.
                                Toast.makeText(getApplicationContext(), json, Toast.LENGTH_LONG).show();
                            }


                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
