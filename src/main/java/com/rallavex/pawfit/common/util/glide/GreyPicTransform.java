/*
 * Turns colour images grey in two ways. toGreyBitmap copies a bitmap's pixels, replaces each
 * non-zero pixel with an opaque weighted-average grey and returns a new bitmap. applyGreyscale
 * instead desaturates a whole view at draw time, through a hardware layer whose paint carries a
 * zero-saturation colour filter. The two methods share no state.
 */
package com.rallavex.pawfit.common.util.glide;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

public class GreyPicTransform {
    public static Bitmap toGreyBitmap(Bitmap old) {
        int w = old.getWidth();
        int h = old.getHeight();

        int[] pixels = new int[w * h];
        old.getPixels(pixels, 0, w, 0, 0, w, h);
        int R; int G; int B; int index; int newR; int newG; int newB;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                index = i * w + j;
                int color = pixels[index];

                // Pixels equal to 0 (fully transparent black) are skipped, so they stay
                // transparent in the copy.
                if (color != 0) {
                    R = (color & 0x00FF0000) >> 16;
                    G = (color & 0x0000FF00) >> 8;
                    B = color & 0x000000FF;
                    // The weights add up to 1.0, so the grey stays within 0..255; pure red (255,
                    // 0, 0) gives (int) 112.2 = 112.
                    newR = newG = newB = (int) (R * 0.44 + G * 0.45 + B * 0.11);
                    // grey pixels are always written fully opaque
                    pixels[index] = 0xFF000000 | (newR << 16) | (newG << 8) | newB;
                }
            }
        }
        // The result is a new ARGB_8888 bitmap; the input bitmap is only read.
        Bitmap returnBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        returnBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return returnBitmap;
    }

    public static void applyGreyscale(View v, boolean enable) {
        if (enable) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);  // 0 = grayscale, 1 = normal
            Paint paint = new Paint();
            paint.setColorFilter(
                    new ColorMatrixColorFilter(colorMatrix)
            );
            v.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            if (v instanceof FrameLayout) {
                ((FrameLayout) v).setForeground(new ColorDrawable(Color.argb(50, 255, 255, 255)));
            }
        } else {
            v.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
