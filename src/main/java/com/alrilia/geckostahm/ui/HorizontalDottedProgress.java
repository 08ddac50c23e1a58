/*
 * Draws five dots in a fixed box, the current one brighter and at twice the radius. It animates by
 * posting a step from onDraw; the step moves the highlight and invalidates, which brings the next
 * onDraw.
 */
package com.alrilia.geckostahm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one highlighted in turn while the view is shown.
 */
public class HorizontalDottedProgress extends View {
    private static final int DOTS = 5;
    private static final int SPACING = 30;
    private static final int RADIUS = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current = 0;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Wraps from 4 back to 0.
            current = (current + 1) % DOTS;
            invalidate();
        }
    };

    public HorizontalDottedProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: 5 dots of 30 px each give a fixed 150 by 30 px view.
        setMeasuredDimension(DOTS * SPACING, SPACING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < DOTS; i++) {
            paint.setAlpha(i == current ? 255 : 100);
            canvas.drawCircle(SPACING * i + SPACING / 2f, SPACING / 2f, i == current ? RADIUS * 2 : RADIUS, paint);
        }
        // Removing first keeps at most one step pending, so extra redraws do not speed up the
        // cycle. While the view is not shown nothing is posted and the cycle stops until the next
        // draw.
        removeCallbacks(step);
        if (isShown()) {
            postDelayed(step, 300);
        }
    }
}
