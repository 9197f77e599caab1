/*
 * PatternLockView hands it each accepted pattern through the package-private setPattern; it keeps
 * its own copy and redraws. Drawing uses the full width and height, ignoring padding, in a 3 by 3
 * grid numbered like the lock view.
 */
package com.dallavan.trade.widget.patternlockview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.trade.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A small 3x3 copy of the last pattern completed on the PatternLockView it is attached to:
 * joined dots are filled, the others grey.
 */
public class PatternLockIndicator extends View {

    private final List<Integer> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockIndicator(Context context) {
        this(context, null);
    }

    public PatternLockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    void setPattern(List<Integer> dots) {
        // Clearing then copying means later changes to the caller's list do not reach this view.
        pattern.clear();
        pattern.addAll(dots);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Dot i sits at column i % 3 and row i / 3; in a 90px square, dot 5 is at (75, 45) with
        // radius 7.5.
        float radius = Math.min(cellWidth, cellHeight) * 0.25f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(getResources().getColor(pattern.contains(i) ? R.color.colorAccent : R.color.divider_color));
            canvas.drawCircle((i % 3 + 0.5f) * cellWidth, (i / 3 + 0.5f) * cellHeight, radius, paint);
        }
    }
}
