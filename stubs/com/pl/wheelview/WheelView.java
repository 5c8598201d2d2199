// Stand-in for WheelView (com.pl, not served by Maven Central): a vertical picker wheel of text
// items. Dragging scrolls it, reporting each item that passes the middle (selecting); on release it
// settles on the nearest item and reports it (endSelect). setDefault() selects from code without
// reporting.
package com.pl.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A five-row text picker whose middle row is the selection. Each move adds the finger's travel to
 * dragOffset, and each time the offset passes half a row height the selection steps one item and
 * selecting is called; dragging down moves toward index 0. On release or cancel the leftover
 * offset is dropped and endSelect reports the final item. Row height is the padded height divided
 * by five, or twice the selected text size before layout.
 */
public class WheelView extends View {

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final List<String> data = new ArrayList<>();
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    private float dragOffset;
    private float lastY;
    private OnSelectListener onSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextSize(18 * density);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(Color.GRAY);
        normalPaint.setTextSize(15 * density);
        normalPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> list) {
        data.clear();
        data.addAll(list);
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        dragOffset = 0;
        invalidate();
    }

    public void setDefault(int index) {
        if (index < 0 || index >= data.size()) {
            return;
        }
        selected = index;
        dragOffset = 0;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        return selected >= 0 && selected < data.size() ? data.get(selected) : "";
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private float itemHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return height > 0 ? height / (float) VISIBLE_ITEMS : selectedPaint.getTextSize() * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                shiftWhileDragging();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                shiftWhileDragging();
                dragOffset = 0;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onSelectListener != null) {
                    onSelectListener.endSelect(selected, getSelectedText());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void shiftWhileDragging() {
        float step = itemHeight();
        while (dragOffset > step / 2 && selected > 0) {
            selected--;
            dragOffset -= step;
            notifySelecting();
        }
        while (dragOffset < -step / 2 && selected < data.size() - 1) {
            selected++;
            dragOffset += step;
            notifySelecting();
        }
    }

    private void notifySelecting() {
        if (onSelectListener != null) {
            onSelectListener.selecting(selected, getSelectedText());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f + dragOffset;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = selected - half; i <= selected + half; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            Paint paint = i == selected ? selectedPaint : normalPaint;
            float y = centerY + (i - selected) * step - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(i), centerX, y, paint);
        }
    }
}
