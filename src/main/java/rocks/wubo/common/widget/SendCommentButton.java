/*
 * A two-child ViewAnimator whose shown child index is the state: 0 is the send label and 1 the
 * sent label. setCurrentState shows a child and, for state 1, schedules revertStateRunnable to go
 * back to 0 after 2000 ms. Clicks go to OnSendClickListener in either state.
 */
package rocks.wubo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

/**
 * 评论发送按钮：状态0显示“发送”，状态1显示“已发送”，两秒后自动回到状态0
 */
public class SendCommentButton extends ViewAnimator implements View.OnClickListener {

    private static final int STATE_SEND = 0;
    private static final int STATE_DONE = 1;
    private static final long RESET_STATE_DELAY_MILLIS = 2000;

    private OnSendClickListener onSendClickListener;

    private final Runnable revertStateRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentState(STATE_SEND);
        }
    };

    public SendCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order of addView fixes the state numbers that setDisplayedChild uses.
        addView(createLabel(context, "发送"));
        addView(createLabel(context, "✓ 已发送"));
        setOnClickListener(this);
    }

    private TextView createLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    public void setCurrentState(int state) {
        setDisplayedChild(state);
        // Clearing any pending revert first means each call to state 1 restarts the delay, and
        // setting state 0 cancels an earlier revert.
        removeCallbacks(revertStateRunnable);
        if (state == STATE_DONE) {
            postDelayed(revertStateRunnable, RESET_STATE_DELAY_MILLIS);
        }
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onSendClickListener != null) {
            onSendClickListener.onSendClickListener(this);
        }
    }

    public interface OnSendClickListener {
        void onSendClickListener(View v);
    }
}
