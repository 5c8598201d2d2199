// Stand-in for EasyBlur (not served by Maven Central): blurs a bitmap. It is first scaled down by
// the scale factor, then box-blurred three times with the radius (close to a Gaussian blur), and
// the blurred, scaled-down bitmap is returned.
package com.zhouwei.blurlibrary;

import android.content.Context;
import android.graphics.Bitmap;

public final class EasyBlur {

    private Bitmap bitmap;
    private int radius = 1;
    private int scale = 1;

    /**
     * The context is ignored in this stub, which blurs in plain Java on the CPU; EasyBlur keeps it
     * for its RenderScript blur.
     */
    private EasyBlur(Context context) {
    }

    public static EasyBlur with(Context context) {
        return new EasyBlur(context);
    }

    public EasyBlur bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public EasyBlur radius(int radius) {
        this.radius = radius;
        return this;
    }

    public EasyBlur scale(int scale) {
        this.scale = scale;
        return this;
    }

    public Bitmap blur() {
        if (bitmap == null) {
            throw new IllegalStateException("bitmap() was not given");
        }
        int s = Math.max(scale, 1);
        int width = Math.max(bitmap.getWidth() / s, 1);
        int height = Math.max(bitmap.getHeight() / s, 1);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return scaled;
        }
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        scaled.setPixels(pixels, 0, width, 0, 0, width, height);
        return scaled;
    }

    /** One box-blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, width, horizontal)] =
                        ((int) (a / count) << 24) | ((int) (r / count) << 16) | ((int) (g / count) << 8) | (int) (b / count);
                int out = src[index(line, clamp(i - radius, length), width, horizontal)];
                int in = src[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
