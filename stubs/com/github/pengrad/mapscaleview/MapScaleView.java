// Stand-in for MapScaleView (not served by Maven Central): a map scale bar. update() works out the
// metres per pixel at the camera's zoom and latitude (256-pixel Web Mercator tiles) and draws the
// longest round distance (1, 2 or 5 times a power of ten) that fits the view's width, with its label.
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapScaleView extends View {

    private static final double EQUATOR_METERS_PER_PIXEL = 156543.03392;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float lengthPx;
    private String text = "";

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
    }

    /** Redraws the scale for the camera's zoom level and the latitude of its target. */
    public void update(float zoom, double latitude) {
        float maxWidthPx = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : 100 * density;
        double metersPerDp = EQUATOR_METERS_PER_PIXEL * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom);
        double metersPerPx = metersPerDp / density;
        double maxMeters = metersPerPx * maxWidthPx;
        double meters = roundDown(maxMeters);
        lengthPx = metersPerPx <= 0 ? 0 : (float) (meters / metersPerPx);
        text = meters >= 1000 ? format(meters / 1000) + " km" : format(meters) + " m";
        invalidate();
    }

    private static double roundDown(double value) {
        if (value <= 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return 0;
        }
        double power = Math.pow(10, Math.floor(Math.log10(value)));
        double first = value / power;
        if (first >= 5) {
            return 5 * power;
        } else if (first >= 2) {
            return 2 * power;
        }
        return power;
    }

    private static String format(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(Math.round(value * 10) / 10.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lengthPx <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        float tick = 6 * density;
        canvas.drawLine(left, bottom, left + lengthPx, bottom, linePaint);
        canvas.drawLine(left, bottom - tick, left, bottom, linePaint);
        canvas.drawLine(left + lengthPx, bottom - tick, left + lengthPx, bottom, linePaint);
        canvas.drawText(text, left + linePaint.getStrokeWidth() * 2, bottom - tick / 2, textPaint);
    }
}
