/*
 * Draws a horizontal track with a percentage label centred over a draggable thumb, and turns
 * touches into a progress value from 0 to 100. Touches move thumbX and progress is worked out from
 * it, while setProgress goes the other way; onDraw only reads thumbX and progress. onMeasure sets
 * trackEnd and trackWidth, so a measure pass has to run before the touch math or setProgress gives
 * sensible positions. A ProgressListener, if set, is told about the press, each move and the
 * release.
 */
package com.dallavan.trade.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.dallavan.trade.R;

import java.math.BigDecimal;

public class TextSeekBar extends View {

    private Paint paint;

    //绘制区域
    private float trackStart;//进度条看起的位置（由 paddingLeft 获取）
    /**
     * Right end of the track: the measured width minus the right padding, set in onMeasure.
     */
    private float trackEnd;
    /**
     * trackEnd minus trackStart; the divisor in the percentage math, so it stays 0 until the view
     * is measured.
     */
    private float trackWidth;

    //滚动的进度点的位置
    private float thumbX;

    //触摸偏移量
    float touchOffset;

    //当前进度
    private float progress;

    /**
     * Filled by getTextBounds in both onDraw and onMeasure, so no Rect is created per frame.
     */
    private Rect textBounds;

    //监听
    private ProgressListener progressListener;

    public TextSeekBar(Context context) {
        super(context);
        initPaint();
    }

    public TextSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        textBounds = new Rect();
        //默认居左
        trackStart = getPaddingLeft();
        thumbX = trackStart;
    }

    /**
     * requestDisallowInterceptTouchEvent passes up through the ancestors, so a scrolling container
     * stops taking over the drag once it has started here.
     */
    private void requestParentDisallowIntercept() {
        ViewParent parent;
        if ((parent = getParent()) != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float paddingLeft = getPaddingLeft();
        float paddingTop = getPaddingTop();

        //绘制当前进度文本
        paint.setColor(getResources().getColor(R.color.colorAccent));
        paint.setTextSize(DisplayUnits.spToPx(15));
        // Float concatenation gives the text, e.g. 37.5 shows "37.5%" and 100 shows "100.0%".
        String progressStr = progress + "%";
        paint.getTextBounds(progressStr, 0, progressStr.length(), textBounds);
        // Centres the label on the thumb; the width is halved in integer math, and the baseline
        // sits one text height below the top padding.
        canvas.drawText(progressStr, thumbX - textBounds.width() / 2, paddingTop + textBounds.height(), paint);

        //绘制进度条
        paint.setColor(getResources().getColor(R.color.pager_tab_selected));
        paint.setStrokeWidth(DisplayUnits.dpToPx(3));
        // A y coordinate, not a height: the track line sits 17dp below the bottom of the label.
        float trackHeight = paddingTop + textBounds.height() + DisplayUnits.dpToPx(17);
        // The stretch from the start to the thumb takes the selected colour and the stretch from
        // the thumb to trackEnd the divider colour.
        canvas.drawLine(trackStart, trackHeight, thumbX, trackHeight, paint);
        paint.setColor(getResources().getColor(R.color.divider_color));
        paint.setStrokeWidth(DisplayUnits.dpToPx(3));
        canvas.drawLine(thumbX, trackHeight, trackEnd, trackHeight, paint);

        // draw track dot
        int dotWidth = (int) (trackWidth / 4);
        paint.setColor(getResources().getColor(R.color.pager_tab_selected));
        // Five dots are spaced trackWidth/4 apart, truncated to int, e.g. a 403px track gives a
        // step of 100, so the last dot lands 3px short of trackEnd. A dot turns selected only when
        // its truncated x is strictly left of the thumb, so with the thumb at trackStart every dot
        // stays grey.
        for (int i = 0; i < 5; i++) {
            // 当前滑动改变颜色
            if (((int) (trackStart + dotWidth * i)) < thumbX) {
                paint.setColor(getResources().getColor(R.color.pager_tab_selected));
            } else {
                paint.setColor(getResources().getColor(R.color.divider_color));
            }
            canvas.drawCircle(trackStart + dotWidth * i, trackHeight, DisplayUnits.dpToPx(5), paint);
        }

        //绘制拖动点
        paint.setColor(getResources().getColor(R.color.pager_tab_selected));
        // Drawn last at twice the dot radius, so it covers the track and whichever dot lies under
        // it.
        canvas.drawCircle(thumbX, trackHeight, DisplayUnits.dpToPx(10), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int baseHeight = DisplayUnits.dpToPx(27);
        // The track ends are fixed here from the measured width; onDraw, the touch handling and
        // setProgress all read these values.
        trackEnd = getMeasuredWidth() - getPaddingRight();
        trackWidth = trackEnd - trackStart;

        //高度为固定值加上文字高度
        paint.setTextSize(DisplayUnits.spToPx(18));
        paint.getTextBounds("", 0, 1, textBounds);
        int textHeight = textBounds.height();
        int res = baseHeight + textHeight;

        // The width follows the parent's spec, but the height is always the fixed 27dp plus the
        // text height, whatever the spec allows.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), res);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so a new measure pass runs after the current layout and trackEnd and trackWidth
        // pick up the new width.
        post(() -> requestLayout());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press moves the thumb straight to the finger, clamped to the track ends.
                thumbX = event.getX();
                if (thumbX < trackStart) {
                    thumbX = trackStart;
                }
                if (thumbX > trackEnd) {
                    thumbX = trackEnd;
                }
                // Zero unless the press lands outside the track. Example: trackStart 20 and a
                // press at x=5 give an offset of 15, so a later move to x=30 places the thumb at
                // 45.
                touchOffset = thumbX - event.getX();
                if (progressListener != null) {
                    progressListener.onTouchDown();
                }
                // The percentage is cut (not rounded) to two decimals through BigDecimal, e.g. a
                // thumb 100px into a 300px track gives 33.33.
                progress = new BigDecimal((thumbX - trackStart) * 100 / trackWidth).setScale(2, BigDecimal.ROUND_DOWN).floatValue();
                // Claimed on the press, so the parent does not intercept the following moves.
                requestParentDisallowIntercept();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (progressListener != null) {
                    // Reports the progress last set by the press or by a move.
                    progressListener.onTouchUp(progress);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves keep the offset from the press, then clamp to the track the same way the
                // press does.
                thumbX = event.getX() + touchOffset;
                if (thumbX < trackStart) {
                    thumbX = trackStart;
                }

                if (thumbX > trackEnd) {
                    thumbX = trackEnd;
                }
                progress = new BigDecimal((thumbX - trackStart) * 100 / trackWidth).setScale(2, BigDecimal.ROUND_DOWN).floatValue();
                if (progressListener != null) {
                    progressListener.onProgressChanged(progress);
                }
                invalidate();
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view after
        // the press.
        return true;
    }

    /**
     * Caps the value at 100 and places the thumb proportionally, e.g. 25 on a 400px track puts it
     * at trackStart+100. No listener callback fires from here.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (this.progress > 100) {
            this.progress = 100;
        }
        thumbX = trackStart + trackWidth / 100f * this.progress;
        if (thumbX > trackEnd) {
            thumbX = trackEnd;
        }
        invalidate();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Callbacks from onTouchEvent: onTouchDown on the press, onProgressChanged with the new
     * percentage on each move, and onTouchUp with the last percentage on release or cancel.
     */
    public interface ProgressListener {

        void onTouchDown();

        void onProgressChanged(float progress);

        void onTouchUp(float progress);

    }

}
