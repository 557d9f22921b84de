// Stand-in for the LuckyWheel library, which no registry here serves: a wheel of coloured segments
// with their texts that turns a number of rounds and stops with the target item under the pointer
// at the top.
package wheel.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import wheel.library.model.LuckyItem;

public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private static final long SPIN_MILLIS = 4000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private List<LuckyItem> items = new ArrayList<>();
    private int round = 1;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<LuckyItem> data) {
        items = data;
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the wheel by round full turns and on to the 1-based item index, then reports it.
     */
    public void startLuckyWheelWithTargetIndex(final int index) {
        float sweep = 360f / items.size();
        float start = getRotation() % 360;
        float end = start + round * 360 + ((360 - (index - 1) * sweep - start) % 360 + 360) % 360;
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(SPIN_MILLIS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This stub turns the whole view, so getRotation() on it gives the wheel's angle;
                // in the library the view is a layout whose inner pie view turns while the pointer
                // image stays put.
                setRotation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.LuckyRoundItemSelected(index);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2;
        bounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        float sweep = 360f / items.size();
        paint.setTextSize(radius / 6);
        for (int i = 0; i < items.size(); i++) {
            // Item i is centred at i * sweep degrees clockwise from the top.
            float middle = i * sweep - 90;
            paint.setColor(items.get(i).color);
            canvas.drawArc(bounds, middle - sweep / 2, sweep, true, paint);
            double angle = Math.toRadians(middle);
            paint.setColor(Color.WHITE);
            // Only each item's text is drawn here and its icon is never read, whereas the library
            // also draws each item's icon in its segment.
            canvas.drawText(items.get(i).text,
                    bounds.centerX() + (float) Math.cos(angle) * radius * 0.7f,
                    bounds.centerY() + (float) Math.sin(angle) * radius * 0.7f,
                    paint);
        }
    }
}
