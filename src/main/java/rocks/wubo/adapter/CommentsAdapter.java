/*
 * Shows a list of comment maps in a RecyclerView, one item_comment row per map, with a
 * slide-and-fade entrance the first time each position is bound. The list is held by reference,
 * and itemsCount is a copy of its size taken only in the constructor, updateItems and addItem, so
 * the row count changes only through those calls. onBindViewHolder fills a row from the map's keys
 * and stores the position as a tag on the clickable images. Clicks come back to the adapter's
 * onClick, which reports the row to the reply or delete listener. The user id stored under
 * "userInfo" decides whether reply and delete are offered.
 */
package rocks.wubo.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import rocks.wubo.R;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.util.RoundedTransformation;
import rocks.wubo.common.util.Utils;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Both listeners are optional; onClick checks each for null before calling it.
     */
    private OnReviewReplyClickListener onReviewReplyClickListener;
    private OnReviewDeleteClickListener onReviewDeleteClickListener;

    /**
     * getItemCount returns this value, not commentsList.size(), so edits made directly to
     * commentsList are not seen until updateItems or addItem runs.
     */
    private int itemsCount = 0;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on the first bind.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationsLocked = false;
    private boolean delayEnterAnimation = true;
    private int avatarSize;
    private Context context;
    public List<Map<String, Object>> commentsList;
    /**
     * Empty when no user is stored, and compared with each comment's "userid" to allow deleting.
     */
    private String userId;

    public CommentsAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        commentsList = list;
        itemsCount = list.size();
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = preferences.getString("userid", "");
    }

    /**
     * Leaves commentsList and itemsCount unset, so getItemCount returns 0 until updateItems or
     * addItem supplies a list; userId is read from "userInfo" as in the other constructor.
     */
    public CommentsAdapter(Context context) {
        this.context = context;
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
        userId = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userid", "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The animation depends only on position, so it can start before the row's contents are
        // set.
        runEnterAnimation(viewHolder.itemView, position);
        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        String content = (String) commentsList.get(position).get("content");
        String userPname = (String) commentsList.get(position).get("userPname");
        String nickname = (String) commentsList.get(position).get("nickname");
        String datetime = Utils.getDateTime((String) commentsList.get(position).get("datetime"));
        final String userid = (String) commentsList.get(position).get("userid");
        holder.tvNickname.setText(nickname);
        holder.tvDateTime.setText(datetime);
        // Without a stored user id the reply button is hidden.
        if (userId.equals("")) {
            holder.ivReplyButton.setVisibility(View.GONE);
        }
        // A reply target given as the text "null" or as empty means a plain comment; otherwise the
        // target's name is prefixed, e.g. userPname "x" with content "hi" shows "回复 @x : hi".
        if (userPname.equals("null") || userPname.equals("")) {
            holder.tvComment.setText(content);
        } else {
            holder.tvComment.setText("回复 @" + userPname + " : " + content);
        }
        // The avatar URL is built from the map's "head" value, then cropped to an avatarSize
        // square before being rounded.
        Picasso.with(context)
                .load(ApiHttpClient.getApiPicUrl((String) commentsList.get(position).get("head")))
                .centerCrop()
                .resize(avatarSize, avatarSize)
                .transform(new RoundedTransformation())
                .into(holder.ivUserAvatar);
        // The position is stored at bind time, so a recycled holder carries the position of the
        // row it now shows, and onClick reads it back from the tag.
        holder.ivUserAvatar.setTag(position);
        holder.ivUserAvatar.setOnClickListener(this);
        holder.ivReplyButton.setTag(position);
        holder.ivReplyButton.setOnClickListener(this);
        // Delete is offered only when the comment's userid equals the stored user id.
        if (userId.equals(userid)) {
            holder.ivDeleteButton.setVisibility(View.VISIBLE);
            holder.ivDeleteButton.setTag(position);
            holder.ivDeleteButton.setOnClickListener(this);
        } else {
            holder.ivDeleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each position animates at most once, because lastAnimatedPosition only grows, so scrolling
     * back up shows rows without animation. Rows start 1 px down when there are 5 or fewer items
     * and 100 px down otherwise, then slide to 0 while fading in over 300 ms. With the delay
     * enabled, position 3 starts after 20 × 3 = 60 ms.
     */
    private void runEnterAnimation(View view, int position) {
        if (animationsLocked) return;

        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            if (itemsCount <= 5) {
                view.setTranslationY(1);
            } else {
                view.setTranslationY(100);
            }
            view.setAlpha(0.f);
            view.animate()
                    .translationY(0)
                    .alpha(1.f)
                    .setStartDelay(delayEnterAnimation ? 20 * (position) : 0)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    })
                    .start();
        }
    }

    @Override
    public int getItemCount() {
        return itemsCount;
    }

    public void updateItems(List<Map<String, Object>> list) {
        commentsList = list;
        itemsCount = commentsList.size();
        notifyDataSetChanged();
    }

    /**
     * Only position itemsCount - 1 is reported as inserted, so this fits a list that grew by one
     * item at its end; a list growing from 4 to 5 items reports position 4.
     */
    public void addItem(List<Map<String, Object>> list) {
        commentsList = list;
        itemsCount = commentsList.size();
        notifyItemInserted(itemsCount - 1);
    }

    /**
     * While locked, newly bound rows skip the entrance animation; they also do not advance
     * lastAnimatedPosition.
     */
    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }

    /**
     * Views are told apart by id, and the tag holds the Integer position set in onBindViewHolder.
     * An avatar click does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUserAvatar:
                break;
            case R.id.ivReplyButton:
                if (onReviewReplyClickListener != null) {
                    onReviewReplyClickListener.onReviewReplyClick(v, (Integer) v.getTag());
                }
                break;
            case R.id.ivDeleteButton:
                if (onReviewDeleteClickListener != null) {
                    onReviewDeleteClickListener.onReviewDeleteClick(v, (Integer) v.getTag());
                }
                break;
        }
    }

    public void setOnReviewReplyClickListener(OnReviewReplyClickListener onReviewReplyClickListener) {
        this.onReviewReplyClickListener = onReviewReplyClickListener;
    }

    public void setOnReviewDeleteClickListener(OnReviewDeleteClickListener onReviewDeleteClickListener) {
        this.onReviewDeleteClickListener = onReviewDeleteClickListener;
    }

    /**
     * The annotated fields are filled in the constructor by ButterKnife.bind.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ivUserAvatar)
        ImageView ivUserAvatar;
        @Bind(R.id.tvComment)
        TextView tvComment;
        @Bind(R.id.tvNickname)
        TextView tvNickname;
        @Bind(R.id.tvDateTime)
        TextView tvDateTime;
        @Bind(R.id.ivReplyButton)
        ImageView ivReplyButton;
        @Bind(R.id.ivDeleteButton)
        ImageView ivDeleteButton;

        public CommentViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The position passed is the one tagged on the button at its last bind.
     */
    public interface OnReviewReplyClickListener {
        void onReviewReplyClick(View v, int position);
    }

    public interface OnReviewDeleteClickListener {
        void onReviewDeleteClick(View v, int position);
    }
}
