/*
 * A custom view draws a bottom-centred button and three option circles, all driven by one float,
 * fraction, which a ValueAnimator moves between 0 and 1. onDraw interpolates each option from the
 * button centre to its target by fraction and turns the button's cross with it. Only finger-up is
 * acted on. onTap hit-tests the button at its drawn size, flips open, restarts the animation and
 * tells the listener. While open, a tap above the button maps x to option 1 to 3 and closes the
 * menu. open changes at once, while fraction follows over 300 ms.
 */
package rocks.wubo.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import rocks.wubo.R;

/**
 * 扫一扫菜单：底部中间一个圆形按钮，点它展开三个选项（1 扫码、2 微码、3 蓝牙），
 * 选项从按钮处向上散开，各占上方三分之一宽度；点选项回调 menuItemClicked，
 * 展开时再点中间按钮收起并回调 menuClose
 */
public class GooeyMenu extends View {

    private static final String[] ITEM_WORDS = {"扫码", "微码", "蓝牙"};

    private GooeyMenuInterface menuListener;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean open = false;
    /** 展开程度，0 收起，1 全部展开 */
    private float fraction = 0f;
    private ValueAnimator animator;

    public GooeyMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(getResources().getColor(R.color.theme_color));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnMenuListener(GooeyMenuInterface menuListener) {
        this.menuListener = menuListener;
    }

    /** 圆的半径 */
    private float getRadius() {
        // The radius fits ten across the width and six down the height. For example, 600×300 gives
        // min(60, 50) = 50.
        return Math.min(getWidth() / 10f, getHeight() / 6f);
    }

    private float getCenterY() {
        // The button is drawn at 1.2 × radius, so this puts its lower edge on the view's bottom.
        return getHeight() - getRadius() * 1.2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getRadius();
        float centerX = getWidth() / 2f;
        float centerY = getCenterY();
        textPaint.setTextSize(radius * 0.6f);
        // Ascent is negative, so this shifts the baseline to centre the text vertically on y.
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        if (fraction > 0) {
            for (int i = 0; i < ITEM_WORDS.length; i++) {
                // 中间的选项升到顶部，两边的升到一半多
                float rise = (getHeight() - 2.4f * radius) * (i == 1 ? 1f : 0.6f);
                // The target x is the centre of column i of three, (2i+1)/6 of the width. With
                // width 600 the targets are 100, 300 and 500.
                float x = centerX + (getWidth() * (2 * i + 1) / 6f - centerX) * fraction;
                // Fully open, the middle option's centre is centerY − (height − 2.4r) = 1.2r from
                // the top.
                float y = centerY - rise * fraction;
                canvas.drawCircle(x, y, radius, circlePaint);
                canvas.drawText(ITEM_WORDS[i], x, y + textOffset, textPaint);
            }
        }
        // The button is drawn after the options so it covers them while they start out at its
        // centre.
        canvas.drawCircle(centerX, centerY, radius * 1.2f, circlePaint);
        // 中间按钮的“+”，展开时转成“×”
        canvas.save();
        // At fraction 1 the canvas turns 45 degrees, and restore below undoes this before the next
        // frame.
        canvas.rotate(45 * fraction, centerX, centerY);
        textPaint.setStrokeWidth(radius / 8);
        canvas.drawLine(centerX - radius / 2, centerY, centerX + radius / 2, centerY, textPaint);
        canvas.drawLine(centerX, centerY - radius / 2, centerX, centerY + radius / 2, textPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onTap(event.getX(), event.getY());
            performClick();
        }
        // Returning true claims the whole gesture, so ACTION_UP reaches this view.
        return true;
    }

    private void onTap(float x, float y) {
        float radius = getRadius();
        float dx = x - getWidth() / 2f;
        float dy = y - getCenterY();
        // 1.44 is 1.2 squared, which matches the drawn button radius.
        if (dx * dx + dy * dy <= radius * radius * 1.44f) {
            // animateTo flips open, so the check below sees the new state.
            animateTo(!open);
            if (menuListener != null) {
                if (open) {
                    menuListener.menuOpen();
                } else {
                    menuListener.menuClose();
                }
            }
        } else if (open && y < getCenterY() - radius) {
            // Only taps above the button top while open reach this line. The column is x × 3 /
            // width plus one, and min maps x equal to the width to 3. For example, width 600 and x
            // 350 give 1 + 1 = item 2.
            int menuNumber = Math.min(ITEM_WORDS.length, (int) (x * ITEM_WORDS.length / getWidth()) + 1);
            animateTo(false);
            if (menuListener != null) {
                menuListener.menuItemClicked(menuNumber);
            }
        }
    }

    private void animateTo(boolean toOpen) {
        open = toOpen;
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current fraction lets a reversal mid-animation continue without a
        // jump. Cancelling above stops the old animator from writing fraction.
        animator = ValueAnimator.ofFloat(fraction, toOpen ? 1f : 0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * onTap calls these, and menuItemClicked gets 1 to 3 in ITEM_WORDS order.
     */
    public interface GooeyMenuInterface {
        void menuOpen();

        void menuClose();

        void menuItemClicked(int menuNumber);
    }
}
