/*
 * Draws an editable circle overlay and turns touches into moves of its centre or changes of its
 * radius, reporting each change through a callback. While locked nothing is drawn. Unlocked, it
 * paints a translucent disc, a handle on the right edge, a centre dot, a dashed radius line and a
 * distance label scaled by ratio. ACTION_DOWN decides between resizing (touch near the handle or
 * rim) and moving (touch inside the circle, or on a target the callback confirms), and stores the
 * touch offset from the centre. The MOVE and UP events that follow apply that choice. A callback
 * must be set before the view gets touches, because touch handling calls it directly.
 */
package com.rallavex.pawfit.mvp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.text.DecimalFormat;

public class MyCircleView extends View {
    
    /**
     * onCircleChanged receives the radius and centre after every MOVE or UP. onCircleSelected
     * fires on a rim or handle hit while locked, or on a confirmed target. onOutsideTouch fires
     * when an unlocked circle is touched outside. isTargetTouched lets the host claim a touch
     * while the circle is locked.
     */
    public interface MyCircleViewCallBack {
        void onCircleChanged(float radius, float x, float y);
        void onCircleSelected();
        void onOutsideTouch();
        boolean isTargetTouched(int x, int y);
    }
    
    private Point centerPoint;
    private Point anchorPoint;
    private float radius;
    private float handleRadius;
    private boolean locked;
    private Paint paint;
    private Path path;
    private float[] dashIntervals;
    private DashPathEffect dashEffect;
    private RectF bounds;
    private MyCircleViewCallBack callBack;
    /**
     * Multiplier from radius pixels to metres for the label; at its default of 0 the label reads
     * "0.0m".
     */
    private double ratio;
    private DecimalFormat distanceFormat;
    
    private static final int COLOR_FILL = 0x55ff8e3c;
    private static final int COLOR_STROKE = 0x99ff8e3c;
    private static final int COLOR_HANDLE = 0xddff8e3c;
    private static final int COLOR_HANDLE_ACTIVE = 0xddfffe3c; // 拖曳中的顏色
    private static final int COLOR_TEXT = 0xddffff3c;
    private static final float STROKE_WIDTH = 20f;
    private static final float LINE_STROKE_WIDTH = 10f;
    private static final float TEXT_SIZE = 50f;
    
    // 拖曳邏輯相關變數
    float dragOffsetX = 0f; // 記錄觸控點與圓心的 X 偏移
    float dragOffsetY = 0f; // 記錄觸控點與圓心的 Y 偏移
    boolean dragging = false; // 是否正在調整半徑（按在控制點或邊框上）
    float startRadius = 0f; // 拖動前的半徑
    
    public MyCircleView(Context context) {
        this(context, null);
    }
    
    public MyCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * The circle starts with a 500 px radius and a 50 px handle, and starts locked, so it stays
     * invisible until unlock is called.
     */
    public MyCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        centerPoint = new Point();
        anchorPoint = new Point();
        radius = 500f;
        handleRadius = 50f;
        locked = true;
        paint = new Paint();
        path = new Path();
        dashIntervals = new float[]{50f, 50f};
        dashEffect = new DashPathEffect(dashIntervals, 0f);
        bounds = new RectF();
        ratio = 0d;
        distanceFormat = new DecimalFormat("0.0");
    }
    
    // 判斷觸控是否落在控制點或邊框上
    private boolean isTouchingCircle(float x, float y) {
        // 控制點小圓內
        float dx = x - (centerPoint.x +radius);
        float dy = y - centerPoint.y;
        if (dx * dx + dy * dy <= handleRadius * handleRadius) {
            return true;
        }
        // 邊框內外 60 以內
        dx = x - centerPoint.x;
        dy = y - centerPoint.y;
        // Squared distances are compared, so with radius 500 any touch between 440 and 560 px from
        // the centre counts as the rim.
        if (dx * dx + dy * dy >= (radius - 60) * (radius - 60) && dx * dx + dy * dy <= (radius + 60) * (radius + 60)) {
            return true;
        }
        return false;
    }

    
    /**
     * A point exactly on the circumference counts as inside.
     */
    public boolean containsPoint(int x, int y) {
        int dx = x - centerPoint.x;
        int dy = y - centerPoint.y;
        return dx * dx + dy * dy <= radius * radius;
    }

    public boolean isLocked() {
        return locked;
    }
    
    public void setCenterPoint(int x, int y) {
        centerPoint.x = x;
        centerPoint.y = y;
        postInvalidate();
    }
    
    public void lock() {
        locked = true;
        postInvalidate();
    }
    
    public void unlock() {
        locked = false;
        postInvalidate();
    }
    
    /**
     * Returns the live Point, so a caller that changes it moves the circle without triggering a
     * redraw.
     */
    public Point getCenterPoint() {
        return centerPoint;
    }


    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isLocked()) {
            paint.reset();
            // 填滿圓形區域
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_FILL);
            canvas.drawCircle(centerPoint.x, centerPoint.y, radius, paint);

            // 控制點繪製，拖曳中使用不同顏色
            if (dragging) {
                paint.setColor(COLOR_HANDLE_ACTIVE);
            } else {
                paint.setColor(COLOR_HANDLE);
            }
            canvas.drawCircle(centerPoint.x +radius, centerPoint.y, handleRadius, paint);

            // 圓心點
            canvas.drawCircle(centerPoint.x,centerPoint.y,handleRadius/4,paint);

            // 距離文字
            paint.setColor(COLOR_TEXT);
            paint.setTextSize(TEXT_SIZE);
            String measureTx;
            // Example: radius 500 with ratio 3 gives 1500, which is shown as "1.5 KM"; with ratio
            // 1.5 it gives 750, shown as "750.0m".
            if (radius*ratio > 1000) {
                measureTx = distanceFormat.format(radius *ratio/1000)+" KM";
            }else {
                measureTx = distanceFormat.format(radius *ratio)+"m";
            }
            float measureTxWidth = paint.measureText(measureTx);
            // Centres the text over the radius line, 20 px above the centre.
            canvas.drawText(measureTx,centerPoint.x + (radius - measureTxWidth)/2,centerPoint.y - 20,paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(STROKE_WIDTH);
            if (dragging) {
                paint.setColor(COLOR_HANDLE_ACTIVE);
            } else {
                paint.setColor(COLOR_STROKE);
            }
            bounds.left = centerPoint.x - radius;
            bounds.top = centerPoint.y - radius;
            bounds.right = centerPoint.x + radius;
            bounds.bottom = centerPoint.y + radius;
        
            // A full 360-degree arc over bounds draws the circle's outline.
            canvas.drawArc(bounds, 0f, 360f, false, paint);
            // 圓內半徑虛線
            path.reset();
            path.moveTo(centerPoint.x, centerPoint.y);
            path.lineTo(centerPoint.x + radius, centerPoint.y);
            paint.setStrokeWidth(LINE_STROKE_WIDTH);
            // The dash effect is set last and cleared by paint.reset() at the start of the next
            // draw, so it affects only the radius line.
            paint.setPathEffect(dashEffect);
            canvas.drawPath(path, paint);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchingCircle(event.getX(), event.getY())) {
                    // Even while locked, a rim or handle hit selects the circle and then starts a
                    // resize.
                    if (locked){
                        callBack.onCircleSelected();
                    }
                    // 按在控制點或邊框上，準備調整半徑
                    dragOffsetX = event.getX() - centerPoint.x;
                    dragOffsetY = event.getY() - centerPoint.y;
                    dragging = true;
                    startRadius = radius;
                    return true;
                } else {
                    // Clearing dragging makes any later MOVE in this gesture move the centre
                    // instead of resizing.
                    dragging = false;
                }
                
                // While locked, only a target the callback confirms claims the gesture; otherwise
                // false is returned and later events of the gesture go elsewhere.
                if (locked) {
                    if (callBack.isTargetTouched((int) event.getX(),(int) event.getY())) {
                        // 選定事件時，須記錄與圓心的偏差以免拖曳時出現位移
                        callBack.onCircleSelected();
                        dragOffsetX = event.getX() - centerPoint.x;
                        dragOffsetY = event.getY() - centerPoint.y;
                        return true;
                    }
                } else if (!containsPoint((int) event.getX(), (int) event.getY())) {
                    callBack.onOutsideTouch();
                    return false;
                } else if (containsPoint((int) event.getX(), (int) event.getY())) {
                    // 如果座標位於圓內已選取狀態下並未在控制點範圍內
                    // 選定事件時，須記錄與圓心的偏差以免拖曳時出現位移
                    dragOffsetX = event.getX() - centerPoint.x;
                    dragOffsetY = event.getY() - centerPoint.y;
                    return true;
                }
                return false;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                    // UP is handled like MOVE, so the final finger position is applied and
                    // reported.
                    if (!dragging) {
                        // 移動圓心，保持按下時的偏移
                        centerPoint.x = (int) (event.getX() - dragOffsetX);
                        centerPoint.y = (int) (event.getY() - dragOffsetY);
                        postInvalidate();
                    } else {
                        // Right-side example: centre x 100, startRadius 500, pressed at x 600
                        // gives offset 500, and moving to 650 gives 550-500+500=550. Left-side
                        // example: pressed at x -400 gives offset -500, and moving to -450 gives
                        // 550-500+500=550.
                        if (dragOffsetX >= 0) {
                            // 調整半徑，扣除按下時的偏移
                            radius = (event.getX() - centerPoint.x) - dragOffsetX + startRadius;
                        } else {
                            // 按在圓心左側時方向相反
                            radius = -(event.getX() - centerPoint.x) + dragOffsetX + startRadius;
                        }
                        // Dragging past the centre pins the radius at 0 rather than letting it go
                        // negative.
                        if (radius < 0) radius = 0;
                        postInvalidate();
                    }
                    callBack.onCircleChanged(radius, centerPoint.x,centerPoint.y);
                return true;
        }
        // Any other action is consumed without changing the circle.
        return true;
    }

    public void setCallBack(MyCircleViewCallBack callBack) {
        this.callBack = callBack;
    }
    public void setRadius(float radius) {
        this.radius = radius;
        postInvalidate();
    }
    public void setRatios(double ratios) {
        this.ratio = ratios;
        postInvalidate();
    }
}
