package com.rallavex.base.ext

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import com.rallavex.base.application.BaseApp

/**
 * Whether any activity can resolve this intent.
 */
inline val Intent.isAvailable
    get() = activityCount > 0

/**
 * Counts the activities that can resolve this intent.
 */
val Intent.activityCount: Int
    /**
     * Reads BaseApp.instance, so it throws before onCreate. MATCH_DEFAULT_ONLY counts only
     * activities that startActivity could pick.
     */
    @SuppressLint("QueryPermissionsNeeded") get() = BaseApp.instance
        .packageManager
        .queryIntentActivities(this, PackageManager.MATCH_DEFAULT_ONLY)
        .size


/**
 * 检查具有 `null` 检查的给定标志的意图。
 *
 *     val intent = Intent()
 *     intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
 *     if (intent.hasFlag(Intent.FLAG_ACTIVITY_NEW_TASK)) { ... }
 *     直观地检查传递的标志是否是意图的标志的一部分。
 */
fun Intent?.hasFlag(flag: Int) = (this?.flags ?: 0) and flag != 0
