/*
 * Glide bitmap transformation that draws the source, shrunk by the sampling factor, into a pooled
 * ARGB_8888 bitmap and then blurs that bitmap with EasyBlur at the configured radius. Radius and
 * sampling together define its identity for Glide's caches, through equals, hashCode and the disk
 * cache key.
 */
package com.rallavex.pawfit.common.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.zhouwei.blurlibrary.EasyBlur;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BitmapTransformation;

/**
 * 先将图片进行一次采用缩小再Blur 性能更好 但也会导致失真
 */
public class FastBlurTransformation extends BitmapTransformation {
    private static final int VERSION = 1;
    /**
     * Raising VERSION changes ID and so the disk cache key, which keeps older cached results from
     * being reused.
     */
    private static final String ID =
            "com.rallavex.pawfit.common.util.glide.FastBlurTransformation." + VERSION;

    private int radius;
    private int sampling;

    public FastBlurTransformation() {
        this(25, 1);
    }

    public FastBlurTransformation(int radius) {
        this(radius, 1);
    }

    public FastBlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool,
                               @NonNull Bitmap toTransform, int outWidth, int outHeight) {

        // Integer division: a 1080 by 720 source with sampling 4 gives 270 by 180. A sampling of 0
        // throws ArithmeticException.
        int scaledWidth = toTransform.getWidth() / sampling;
        int scaledHeight = toTransform.getHeight() / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling fits the whole source into the smaller bitmap, and the
        // filter flag smooths the downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        return EasyBlur.with(context)
                .bitmap(bitmap)
                .radius(radius)
                .scale(sampling)
                .blur();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // With the defaults, the hashed text ends in "25,1". Any new field that changes the output
        // must be added here and to equals and hashCode.
        messageDigest.update((ID + radius + "," + sampling).getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FastBlurTransformation) {
            FastBlurTransformation other = (FastBlurTransformation) o;
            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal instances share a hash. The defaults
        // give -1470630560 + 25000 + 10.
        return -1470630560 + radius * 1000 + sampling * 10;
    }

    @Override
    public String toString() {
        return "FastBlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
