/*
 * Reads the system status bar and navigation bar heights in pixels from the platform's internal
 * dimension resources. Both public getters go through getInternalDimensionSize, which resolves the
 * dimen id in the system resources and reconciles the app's and the system's pixel values. The
 * navigation bar height is looked up only when hasNavigationBar sees a gap between the real
 * display size and the app's display size, and the portrait or landscape resource is picked from
 * the current orientation.
 */
package com.rallavex.pawfit.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

public class BarUtils {
    private static final String NAVIGATION_BAR_HEIGHT_RES = "navigation_bar_height";
    private static final String NAVIGATION_BAR_HEIGHT_LANDSCAPE_RES = "navigation_bar_height_landscape";
    private static final String STATUS_BAR_HEIGHT_RES = "status_bar_height";

    private static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";


    /**
     * Returns 0 when the resource is missing. If the system value is smaller than the app value,
     * the app value is rescaled by the ratio of densities: an app result of 72 with app density
     * 3.0 and system density 2.75 gives round(72 × 2.75 / 3.0) = 66. Otherwise the system value is
     * used.
     */
    private static int getInternalDimensionSize(Context context, String key) {
        int result = 0;
        try {
            //获取系统内部资源标识符
            int resourceId = Resources.getSystem().getIdentifier(key, "dimen", "android");
            if (resourceId > 0) {
                //读取应用内app的内部资源
                result = context.getResources().getDimensionPixelSize(resourceId);
                int hResourceId = Resources.getSystem().getDimensionPixelSize(resourceId);
                if (hResourceId < result) {
                    float density = context.getResources().getDisplayMetrics().density;
                    hResourceId = Math.round(result * Resources.getSystem().getDisplayMetrics().density / density);
                    result = hResourceId;
                } else {
                    result = hResourceId;
                }
            }
        } catch (Resources.NotFoundException ignored) {
            result = 0;
        }
        return result;
    }
    /**
     * The context must be an Activity, because it is cast before use; returns 0 when no navigation
     * bar is detected.
     */
    public static int getNavBarHeight(Context context) {
        int resourceId = 0;
        if (hasNavigationBar((Activity) context)) {
           int orientation = context.getResources().getConfiguration().orientation;
           boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
            resourceId = getInternalDimensionSize(context, isPortrait ?NAVIGATION_BAR_HEIGHT_RES:NAVIGATION_BAR_HEIGHT_LANDSCAPE_RES);
        }
        return resourceId;
    }

    public static int getStatusBarHeight(Context context) {
        return getInternalDimensionSize(context,STATUS_BAR_HEIGHT_RES);
    }

    /**
     * 通过对比屏幕高度判断是否存在底部NavigationBar
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static boolean hasNavigationBar(Activity activity) {
        //判断force_fsg_nav_bar的系统值，只有为0的情况下判断是否存在底部NavigationBar
        if (Settings.Global.getInt(activity.getContentResolver(), FORCE_FSG_NAV_BAR, 0) != 0) {
            return false;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        //全面屏的高度和屏幕最大高度
        int realHeight = realDisplayMetrics.heightPixels;
        // Width is compared as well as height, so a bar on the side of the screen, as in
        // landscape, is also detected.
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        //应用区域的高度和屏幕最大高度
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        //如果真实屏幕高度大于应用区域屏幕高度，则判定存在NavigationBar。
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }
}
