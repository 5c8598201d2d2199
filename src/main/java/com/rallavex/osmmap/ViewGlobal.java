/*
 * Runs a callback once a view has a size: at once if it already has one, otherwise after the next
 * global layout pass, through a listener that removes itself.
 */
package com.rallavex.osmmap;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewGlobal {

    private ViewGlobal() {
    }

    public static void runOnceLaidOut(View view,OnViewGlobalOnceListener listener) {
        // Only both dimensions being zero counts as not laid out; a view with one non-zero side
        // runs the callback immediately.
        if (view.getWidth() == 0 && view.getHeight() == 0) {
            // 尚未布局，监听一次布局完成事件
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // 移除监听
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            listener.onGlobalLayout();
                        }
                    });
        } else {
            // 已经布局完成，直接运行
            listener.onGlobalLayout();
        }
    }

    public interface OnViewGlobalOnceListener {
        void onGlobalLayout();
    }
}
