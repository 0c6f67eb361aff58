/*
 * Shows blog review comments in a RecyclerView, each row with avatar, nickname, formatted time and
 * text, fading rows in the first time each position is bound. Rows come from a list of
 * string-keyed maps passed at construction or through updateItems or addItem, with the count
 * cached beside that list. The logged-in user id read from shared preferences decides per row
 * whether the delete area shows and whether a row tap is forwarded. Taps go to listeners set by
 * the host, with the row position carried in the view tag.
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
import android.widget.LinearLayout;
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
import rocks.wubo.common.widget.SwipeLayout;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Count reported to the RecyclerView, kept in step with commentsList only by the
     * three-argument constructor and the two update methods, so direct edits to the public list
     * need one of them.
     */
    private int itemsCount = 0;
    /**
     * Highest position that has already run its enter animation; -1 means none yet, so position 0
     * can animate first.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationsLocked = false;
    /**
     * When true, each row's fade starts 20 ms per position later, staggering the first screen of
     * rows.
     */
    private boolean delayEnterAnimation = true;
    private Context context;
    private OnReviewReplyClickListener onReviewReplyClickListener;
    private OnReviewDeleteClickListener onReviewDeleteClickListener;
    public List<Map<String, Object>> commentsList;
    private int avatarSize;
    RecyclerView recyclerView;
    private String loginUserid;

    /**
     * Sets only the context and avatar size; commentsList and loginUserid stay null and the count
     * stays 0.
     */
    public ReviewAdapter(Context context) {
        this.context = context;
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
    }

    public ReviewAdapter(Context context, List<Map<String, Object>> data, RecyclerView recyclerView) {
        this.context = context;
        this.commentsList = data;
        itemsCount = data.size();
        this.recyclerView = recyclerView;
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // An empty userid, also the default when the key is missing, counts as logged out in
        // onBindViewHolder.
        loginUserid = sp.getString("userid", "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(context).inflate(R.layout.item_review_blog, parent, false);
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only positions past lastAnimatedPosition animate, so scrolling back to a row does not
        // fade it in again.
        runEnterAnimation(holder.itemView, position);
        final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
        String content = (String) commentsList.get(position).get("content");
        String userPname = (String) commentsList.get(position).get("userPname");
        String nickname = (String) commentsList.get(position).get("nickname");
        String datetime = (String) commentsList.get(position).get("datetime");
        // The raw value in the map is left unchanged; only the displayed text is converted by
        // Utils.getReviewDateTime.
        datetime = Utils.getReviewDateTime(datetime);
        final String userid = (String) commentsList.get(position).get("userid");
        commentViewHolder.tvNickname.setText(nickname);
        commentViewHolder.tvDateTime.setText(datetime);
        // The user id is written into a view here and read back below to compare with the
        // logged-in id.
        commentViewHolder.tvUserid.setText(userid);
        // Logged out: the swipe layout is made non-clickable and the delete area hidden.
        if (loginUserid.equals("")) {
            commentViewHolder.swipeLayout.setClickable(false);
            commentViewHolder.deleteLayout.setVisibility(View.GONE);
        } else {
            // The delete area shows only on the logged-in user's own comments; because holders are
            // recycled, the else branch must hide it again for other rows.
            if (loginUserid.equals(commentViewHolder.tvUserid.getText().toString())) {
                commentViewHolder.deleteLayout.setVisibility(View.VISIBLE);
                // The click hands the tag, not the captured position, to the listener, so the tag
                // is refreshed on every bind.
                commentViewHolder.deleteLayout.setTag(position);
                commentViewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onReviewDeleteClickListener != null)
                            onReviewDeleteClickListener.onReviewDeleteClick(v, (int) v.getTag());
                    }
                });
            } else {
                commentViewHolder.deleteLayout.setVisibility(View.GONE);
            }
        }

        // Both the text "null" and an empty string mean the comment is not a reply; otherwise a
        // reply prefix and the replied user's name go before the content.
        if ((!userPname.equals("null")) && (!userPname.equals(""))) {
            commentViewHolder.tvComment.setText("回复 @" + userPname + " : " + content);
        } else {
            commentViewHolder.tvComment.setText(content);
        }
        // The path under "head" becomes a full URL, is cropped to a square of avatarSize pixels
        // and rounded before loading into the avatar view.
        Picasso.with(context).load(ApiHttpClient.getApiPicUrl((String) commentsList.get(position).get("head"))).centerCrop()
                .resize(avatarSize, avatarSize).transform(new RoundedTransformation()).into(commentViewHolder.ivUserAvatar);
        commentViewHolder.ivUserAvatar.setTag(position);
        commentViewHolder.itemLayout.setTag(position);
        commentViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap while logged out makes the row non-clickable instead of forwarding; only
                // logged-in taps reach the reply listener.
                if (loginUserid.equals("")) {
                    commentViewHolder.itemLayout.setClickable(false);
                } else {
                    if (onReviewReplyClickListener != null)
                        onReviewReplyClickListener.onReviewReplyClick(v, (int) v.getTag());
                }
            }
        });
    }


    /**
     * Fades a row from transparent to opaque over 300 ms with a decelerating curve, once per
     * position. With delayEnterAnimation on, position 5 waits 5 × 20 = 100 ms; with it off, the
     * fade starts at once.
     */
    private void runEnterAnimation(View view, int position) {
        // While locked, no new enter animations start, and rows keep their current alpha.
        if (animationsLocked) return;

        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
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

    /**
     * Replaces the list and redraws every row; lastAnimatedPosition is not reset, so rows already
     * animated do not fade in again.
     */
    public void updateItems(List<Map<String, Object>> list) {
        this.commentsList = list;
        itemsCount = list.size();
        notifyDataSetChanged();
    }

    /**
     * Expects the new list to be the old one plus one entry at the end: with 10 entries,
     * itemsCount becomes 10 and only position 9 is announced as inserted.
     */
    public void addItem(List<Map<String, Object>> list) {
        this.commentsList = list;
        itemsCount = list.size();
        notifyItemInserted(itemsCount - 1);
    }


    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }

    /**
     * Receives the tapped row view and its position, only while a user is logged in.
     */
    public interface OnReviewReplyClickListener {
        void onReviewReplyClick(View v, int position);
    }

    /**
     * Receives the tapped delete area and the position of a comment whose userid matches the
     * logged-in id.
     */
    public interface OnReviewDeleteClickListener {
        void onReviewDeleteClick(View deleteBtn, int position);
    }

    public void setOnReviewReplyClickListener(OnReviewReplyClickListener onReviewReplyClickListener) {
        this.onReviewReplyClickListener = onReviewReplyClickListener;
    }

    public void setOnReviewDeleteClickListener(OnReviewDeleteClickListener onReviewDeleteClickListener) {
        this.onReviewDeleteClickListener = onReviewDeleteClickListener;
    }

    /**
     * The Comment ViewHolder class, it instantiates all the view elements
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
        @Bind(R.id.tvUserid)
        TextView tvUserid;
        @Bind(R.id.swipe)
        SwipeLayout swipeLayout;
        @Bind(R.id.review_delete_linearLayout)
        LinearLayout deleteLayout;
        @Bind(R.id.review_item_linearLayout)
        LinearLayout itemLayout;

        /**
         * ButterKnife.bind fills the annotated fields from itemView once, when the holder is
         * created, so binds reuse the same view references.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


}
