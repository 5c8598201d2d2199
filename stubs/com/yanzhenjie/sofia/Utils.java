// Stand-in for Sofia (not served by Maven Central): switches the status bar between dark and light
// icons.
package com.yanzhenjie.sofia;

import android.app.Activity;
import android.view.View;

public final class Utils {

    private Utils() {
    }

    public static void statusBarDarkFont(Activity activity, boolean darkFont) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
