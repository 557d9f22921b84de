// Stand-in for the ScratchView library, which no registry here serves: a TextView under an opaque
// layer that touch drags clear. The cleared share is kept on a grid of cells, and the text is
// revealed once when that share passes REVEAL_THRESHOLD.
package com.cooltechworks.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ScratchTextView extends TextView {

    public interface IRevealListener {
        void onRevealed(ScratchTextView tv);

        void onRevealPercentChangedListener(ScratchTextView stv, float percent);
    }

    static final float REVEAL_THRESHOLD = 0.5f;
    private static final int GRID = 20;

    private final boolean[] cleared = new boolean[GRID * GRID];
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float brushRadius;
    private Bitmap layer;
    private Canvas layerCanvas;
    private float lastX, lastY;
    private boolean revealed;
    private IRevealListener revealListener;

    public ScratchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushRadius = 16 * getResources().getDisplayMetrics().density;
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStrokeWidth(2 * brushRadius);
        eraser.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
            // The layer here is a plain grey fill, while the ScratchView library covers the text
            // with a tiled scratch pattern.
            layerCanvas.drawColor(Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!revealed && layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scratch(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                scratch(lastX, lastY, x, y);
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void scratch(float fromX, float fromY, float toX, float toY) {
        if (revealed || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (layerCanvas != null) {
            layerCanvas.drawLine(fromX, fromY, toX, toY, eraser);
        }
        float length = (float) Math.hypot(toX - fromX, toY - fromY);
        int steps = Math.max(1, (int) Math.ceil(length / (brushRadius / 2)));
        for (int s = 0; s <= steps; s++) {
            clearCellsAround(fromX + (toX - fromX) * s / steps, fromY + (toY - fromY) * s / steps);
        }
        invalidate();
        // This stub counts the cleared share on the cell grid, synchronously during the touch. The
        // ScratchView library instead counts transparent pixels of the layer bitmap in a
        // background task, so its listener calls arrive later.
        float percent = clearedShare();
        if (revealListener != null) {
            revealListener.onRevealPercentChangedListener(this, percent);
        }
        if (percent >= REVEAL_THRESHOLD) {
            revealed = true;
            if (revealListener != null) {
                revealListener.onRevealed(this);
            }
        }
    }

    private void clearCellsAround(float x, float y) {
        float cellWidth = (float) getWidth() / GRID, cellHeight = (float) getHeight() / GRID;
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                float dx = (col + 0.5f) * cellWidth - x, dy = (row + 0.5f) * cellHeight - y;
                if (dx * dx + dy * dy <= brushRadius * brushRadius) {
                    cleared[row * GRID + col] = true;
                }
            }
        }
    }

    private float clearedShare() {
        int count = 0;
        for (boolean cell : cleared) {
            if (cell) {
                count++;
            }
        }
        return (float) count / cleared.length;
    }
}
