/*
 * Counts the activities that can handle an intent with default matching, and reports whether at
 * least one exists.
 */
package com.rallavex.pawfit.ext

import android.content.Intent
import android.content.pm.PackageManager

fun Intent.activityCount(): Int {
    return appContext.packageManager.queryIntentActivities(
        this,
        PackageManager.MATCH_DEFAULT_ONLY
    ).size
}

fun Intent.isAvailable(): Boolean {
    return this.activityCount() > 0
}
