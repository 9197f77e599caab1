/*
 * Collects a pattern from one touch gesture: ACTION_DOWN starts a new pattern, each move adds the
 * dots the finger passes, ACTION_UP hands the result to onPatternDone, and every event redraws.
 * pattern is the shared state read by onDraw and the callbacks; drawing marks a gesture in
 * progress, and errorState is set only through setErrorState. Geometry is recomputed from the
 * current size and padding on every call.
 */
package com.dallavan.trade.widget.patternlockview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallavan.trade.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PatternLockListener;

/**
 * A 3x3 grid of dots joined by dragging a finger. The dots are numbered 0 to 8, row by row. When
 * the finger is lifted the listener gets the joined indices in order, or an error message if fewer
 * than MIN_DOTS were joined. The drawn pattern stays on screen until the next touch or
 * clearPattern().
 */
public class PatternLockView extends View {

    /**
     * Shortest accepted pattern; the same value fills the too-short message.
     */
    private static final int MIN_DOTS = 4;

    private final List<Integer> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternLockListener listener;
    private PatternLockIndicator indicator;
    private boolean errorState;
    private boolean drawing;
    /**
     * Last touch position, kept so onDraw can stretch a line from the last dot to the finger.
     */
    private float fingerX;
    private float fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setPatternLockListener(PatternLockListener listener) {
        this.listener = listener;
    }

    /** The indicator shows each completed pattern in small. */
    public void setPatternLockIndicator(PatternLockIndicator indicator) {
        this.indicator = indicator;
    }

    public void clearPattern() {
        pattern.clear();
        errorState = false;
        drawing = false;
        invalidate();
    }

    /** Shows the current pattern in the error colour until the next touch or clearPattern(). */
    public void setErrorState() {
        errorState = true;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int index) {
        return getPaddingLeft() + (index % 3 + 0.5f) * cellWidth();
    }

    private float centerY(int index) {
        return getPaddingTop() + (index / 3 + 0.5f) * cellHeight();
    }

    /** The dot whose touch circle holds the point, or -1. */
    private int hitDot(float x, float y) {
        // With no padding and a 300px square view, cells are 100px and the touch radius is 35px; a
        // touch at (60, 40) is 10px off both axes from dot 0 at (50, 50), so 200 <= 1225 and dot 0
        // is hit. The radius is under half the cell spacing, so no two touch circles overlap.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    private void addDotAt(float x, float y) {
        int dot = hitDot(x, y);
        // Dots already joined are skipped, so crossing a dot twice keeps its first position.
        if (dot >= 0 && !pattern.contains(dot)) {
            pattern.add(dot);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Stored before the switch so every action, ACTION_UP included, moves the line's end
        // point.
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                errorState = false;
                drawing = true;
                addDotAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    // Points batched since the last event are checked too; without them a fast
                    // swipe could pass over a dot between two samples and miss it.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addDotAt(fingerX, fingerY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addDotAt(fingerX, fingerY);
                    drawing = false;
                    onPatternDone();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        // Consuming ACTION_DOWN is what makes the system send the rest of the gesture to this
        // view.
        return true;
    }

    private void onPatternDone() {
        // A gesture that hit no dot ends silently, with neither callback.
        if (pattern.isEmpty()) {
            return;
        }
        // A too-short pattern goes only to onPatternError: the indicator keeps its last pattern
        // and errorState stays false, so the dots keep the normal colour unless the listener calls
        // setErrorState.
        if (pattern.size() < MIN_DOTS) {
            if (listener != null) {
                listener.onPatternError(String.format(getResources().getString(R.string.pattern_too_short), MIN_DOTS));
            }
            return;
        }
        if (indicator != null) {
            indicator.setPattern(pattern);
        }
        if (listener != null) {
            // The listener gets its own copy, since this list is cleared on the next touch.
            listener.onPatternComplete(new ArrayList<>(pattern));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = getResources().getColor(errorState ? R.color.wrong_pattern_pw : R.color.colorAccent);
        // Dots are a tenth of the smaller cell side, 10px in 100px cells; joined dots are drawn
        // 1.5 times larger, 15px.
        float dotRadius = Math.min(cellWidth(), cellHeight()) * 0.1f;
        linePaint.setColor(color);
        // Lines are drawn before the dots so each dot covers the line ends at its centre.
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)),
                    centerX(pattern.get(i)), centerY(pattern.get(i)), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean selected = pattern.contains(i);
            dotPaint.setColor(selected ? color : getResources().getColor(R.color.divider_color));
            canvas.drawCircle(centerX(i), centerY(i), selected ? dotRadius * 1.5f : dotRadius, dotPaint);
        }
    }
}
