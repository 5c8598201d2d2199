/*
 * Runs a callback once a view has a size. If width and height are both 0, it waits for the next
 * global layout pass through a listener that detaches itself before calling back, so later layout
 * passes don't call it again. Otherwise it calls the listener at once, on the caller's thread.
 */
package com.rallavex.base.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewGlobal {
    private ViewGlobal() {
    }

    public static void doOnGlobalLayout(final View view, final OnViewGlobalOnceListener listener) {
        // trigger when has laid out
        if (view.getWidth() == 0 && view.getHeight() == 0) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    listener.onGlobalLayout();
                }
            });
        } else {
            listener.onGlobalLayout();
        }
    }

    public interface OnViewGlobalOnceListener {
        void onGlobalLayout();
    }
}
