package com.rallavex.pawfit.common.util.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * {@link ImageEngine} implementation using Glide.
 */

public class Glide4Engine implements ImageEngine {

    /**
     * Sizes the request to resizeX by resizeY at high priority. It differs from d only by the
     * extra w() step at the start of the chain.
     */
    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide
                .with(context)
                .w()
                .load(uri)
                .apply(
                        new RequestOptions()
                                .override(resizeX, resizeY)
                                .priority(Priority.HIGH)
                                .E()
                )
                .into(imageView);
    }

    /**
     * Requests a square of resize by resize and passes placeholder to I0. The body is identical to
     * e, so change both together.
     */
    @Override
    public void c(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide
                .with(context)
                .t()
                .load(uri)
                .apply(
                        new RequestOptions()
                                .override(resize, resize)
                                .I0(placeholder)
                                .d()
                )
                .into(imageView);
    }

    /**
     * Same request as b, but without the w() step.
     */
    @Override
    public void d(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide
                .with(context)
                .load(uri)
                .apply(
                        new RequestOptions()
                                .override(resizeX, resizeY)
                                .priority(Priority.HIGH)
                                .E()
                )
                .into(imageView);
    }

    /**
     * Identical to c.
     */
    @Override
    public void e(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide
                .with(context)
                .t()
                .load(uri)
                .apply(
                        new RequestOptions()
                                .override(resize, resize)
                                .I0(placeholder)
                                .d()
                )
                .into(imageView);
    }

    @Override
    public boolean a() {
        return true;
    }

}
