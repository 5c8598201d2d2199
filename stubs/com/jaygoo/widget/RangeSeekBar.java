// Stand-in for Jay-Goo's RangeSeekBar (not served by Maven Central): a seek bar in single mode (one
// thumb, the left one) over the range given by the layout attributes rsb_min and rsb_max (default
// 0..100). Dragging moves the thumb and reports the value; setValue() moves it from code.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private final SeekBar leftSeekBar = new SeekBar(true);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minProgress;
    private float maxProgress;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a value written directly on the view's tag is read here. AttributeSet does not
        // resolve styles, themes or resource references, which the library's styled attributes
        // would apply.
        minProgress = attrs == null ? 0f : attrs.getAttributeFloatValue(APP_NS, "rsb_min", 0f);
        maxProgress = attrs == null ? 100f : attrs.getAttributeFloatValue(APP_NS, "rsb_max", 100f);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(Color.parseColor("#2196F3"));
        progressPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, Color.GRAY);
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    /**
     * The text is handed to the thumb, but onDraw never draws an indicator, whereas the library
     * can show this text above the thumb.
     */
    public void setIndicatorText(String text) {
        leftSeekBar.setIndicatorText(text);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public float getLeftValue() {
        return minProgress + leftSeekBar.currPercent * (maxProgress - minProgress);
    }

    public void setValue(float value) {
        float range = maxProgress - minProgress;
        float clamped = Math.max(minProgress, Math.min(maxProgress, value));
        leftSeekBar.currPercent = range == 0 ? 0 : (clamped - minProgress) / range;
        if (listener != null) {
            listener.onRangeChanged(this, getLeftValue(), maxProgress, false);
        }
        invalidate();
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float start = getPaddingLeft() + thumbRadius();
        float end = getWidth() - getPaddingRight() - thumbRadius();
        float percent = end <= start ? 0 : (x - start) / (end - start);
        leftSeekBar.currPercent = Math.max(0f, Math.min(1f, percent));
        if (listener != null) {
            listener.onRangeChanged(this, getLeftValue(), maxProgress, true);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = thumbRadius();
        float start = getPaddingLeft() + radius;
        float end = getWidth() - getPaddingRight() - radius;
        float y = getHeight() / 2f;
        float thumbX = start + (end - start) * leftSeekBar.currPercent;
        canvas.drawLine(start, y, end, y, trackPaint);
        canvas.drawLine(start, y, thumbX, y, progressPaint);
        canvas.drawCircle(thumbX, y, radius, thumbPaint);
    }
}
