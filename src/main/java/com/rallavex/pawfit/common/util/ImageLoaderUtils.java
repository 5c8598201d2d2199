/*
 * Tells whether a context still belongs to a live Activity, and treats contexts not tied to an
 * Activity as alive.
 */
package com.rallavex.pawfit.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {
    /**
     * Only one ContextWrapper level is unwrapped; an application context, or null, falls through
     * to true.
     */
    public static boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            return !isActivityDestroyed((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            if (wrapper.getBaseContext() instanceof Activity) {
                return !isActivityDestroyed((Activity) wrapper.getBaseContext());
            }
        }
        return true;
    }

    /**
     * An Activity that is finishing counts as dead, just like one that is destroyed.
     */
    private static boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        } else if (activity.isFinishing() || activity.isDestroyed()) {
            return true;
        } else {
            return false;
        }
    }
}
