package com.rallavex.pawfit.mvp.ui.view.whellview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the texts of its data stacked, the selected one in the middle in the
 * selected colour, two more above and below. Dragging or flinging turns it; it always comes to
 * rest on an item and then reports that item to its listener.
 */
public class WheelView extends View {

    public interface OnSelectListener {
        /** The wheel came to rest on a new item. */
        void onItemSelected(int id, String text);

        /** While the wheel turns, each item that reaches the middle. */
        default void onSelecting(int id, String text) {
        }
    }

    private static final int VISIBLE_COUNT = 5;

    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private OnSelectListener listener;

    private int selected = 0;
    /** How far, in px, the wheel is turned past the selected item (positive: towards the top items). */
    private float offset = 0f;
    private float lastY;
    private int lastScrollerY;
    private boolean flinging;
    private int selectedAtTouch;
    private boolean enable = true;
    private int selectedColor = Color.BLACK;
    private int normalColor = Color.GRAY;
    private int lineColor = Color.TRANSPARENT;
    private int selectedBackground = Color.TRANSPARENT;
    private int maskColor = Color.TRANSPARENT;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 18f, context.getResources().getDisplayMetrics()));
    }

    /** Height of one item: twice the text size. */
    private float itemHeight() {
        return paint.getTextSize() * 2f;
    }

    /** Replaces the items; the first one is selected. */
    public void setData(List<String> list) {
        data.clear();
        data.addAll(list);
        selected = 0;
        offset = 0f;
        requestLayout();
        invalidate();
    }

    /** Replaces the items, keeping the selected position as far as the new items reach. */
    public void refreshData(ArrayList<String> list) {
        data.clear();
        data.addAll(list);
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        offset = 0f;
        invalidate();
    }

    /** Selects the item at index without telling the listener. */
    public void setDefault(int index) {
        scroller.forceFinished(true);
        flinging = false;
        selected = Math.max(0, Math.min(index, data.size() - 1));
        offset = 0f;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    /**
     * Colors of the wheel: the lines around the middle item, the other items' text, the middle
     * item's text, the band behind the middle item, and the mask that fades the outer items.
     */
    public void setThemeColors(int lineColor, int normalColor, int selectedColor,
                               int selectedBackground, int maskColor) {
        this.lineColor = lineColor;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.selectedBackground = selectedBackground;
        this.maskColor = maskColor;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight() * VISIBLE_COUNT), heightMeasureSpec);
        float widest = 0f;
        for (String text : data) {
            widest = Math.max(widest, paint.measureText(text));
        }
        int width = resolveSize((int) (widest + itemHeight()), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        float bandTop = centerY - itemHeight / 2f;
        float bandBottom = centerY + itemHeight / 2f;
        shapePaint.setShader(null);
        shapePaint.setColor(selectedBackground);
        canvas.drawRect(0f, bandTop, getWidth(), bandBottom, shapePaint);
        int half = VISIBLE_COUNT / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) continue;
            float y = centerY + i * itemHeight + offset;
            float distance = Math.abs(y - centerY) / (itemHeight * (VISIBLE_COUNT / 2f));
            if (distance > 1f) continue;
            boolean middle = Math.abs(y - centerY) < itemHeight / 2f;
            paint.setColor(middle ? selectedColor : normalColor);
            paint.setAlpha((int) (255 * (enable ? 1f - 0.6f * distance : 0.4f)));
            canvas.drawText(data.get(index), centerX, y + baselineShift, paint);
        }
        // The outer items fade into the mask color towards the top and bottom edges.
        int clear = maskColor & 0x00FFFFFF;
        shapePaint.setShader(new LinearGradient(0f, 0f, 0f, bandTop, maskColor, clear, Shader.TileMode.CLAMP));
        canvas.drawRect(0f, 0f, getWidth(), bandTop, shapePaint);
        shapePaint.setShader(new LinearGradient(0f, getHeight(), 0f, bandBottom, maskColor, clear, Shader.TileMode.CLAMP));
        canvas.drawRect(0f, bandBottom, getWidth(), getHeight(), shapePaint);
        shapePaint.setShader(null);
        shapePaint.setColor(lineColor);
        canvas.drawRect(0f, bandTop, getWidth(), bandTop + 1f, shapePaint);
        canvas.drawRect(0f, bandBottom - 1f, getWidth(), bandBottom, shapePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!flinging && scroller.isFinished()) {
                    selectedAtTouch = selected;
                }
                scroller.forceFinished(true);
                flinging = false;
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > itemHeight() * 2) {
                    flinging = true;
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, (int) velocity, 0, 0, -1_000_000, 1_000_000);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    /** Turns the wheel by dy px, moving the selection as items pass the middle; stops at the ends. */
    private void moveBy(float dy) {
        float itemHeight = itemHeight();
        int before = selected;
        offset += dy;
        while (offset > itemHeight / 2f && selected > 0) {
            selected--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2f && selected < data.size() - 1) {
            selected++;
            offset += itemHeight;
        }
        if (selected == 0) offset = Math.min(offset, itemHeight / 2f);
        if (selected == data.size() - 1) offset = Math.max(offset, -itemHeight / 2f);
        if (selected != before && listener != null) {
            listener.onSelecting(selected, data.get(selected));
        }
        invalidate();
    }

    /** Brings the selected item back to the middle, then reports it if it changed. */
    private void settle() {
        flinging = false;
        if (offset != 0f) {
            lastScrollerY = 0;
            scroller.startScroll(0, 0, 0, (int) -offset, 150);
            postInvalidateOnAnimation();
        } else {
            notifySelected();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            moveBy(y - lastScrollerY);
            lastScrollerY = y;
            if (scroller.isFinished()) {
                finishScroll();
            } else {
                postInvalidateOnAnimation();
            }
        } else if (!scroller.isFinished()) {
            finishScroll();
        }
    }

    private void finishScroll() {
        scroller.forceFinished(true);
        if (flinging) {
            settle();
        } else {
            offset = 0f;
            invalidate();
            notifySelected();
        }
    }

    private void notifySelected() {
        if (selected != selectedAtTouch) {
            selectedAtTouch = selected;
            if (listener != null && selected < data.size()) {
                listener.onItemSelected(selected, data.get(selected));
            }
        }
    }
}
