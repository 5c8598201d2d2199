/*
 * Stamps an image URL with the current time in its time query parameter. Any earlier time value is
 * removed first, so exactly one remains and each call yields a fresh URL.
 */
package com.rallavex.pawfit.common.util

import android.net.Uri
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.removeQueryParameters

object HeaderImageParams {

    const val TAG = "HeaderImageParams"

    /**
     * 设置新的URL参数（输出结果参数 time 由最新的时间戳生成）
     */
    fun addTimestampParam(url: String): String {
        val oldUri = Uri.parse(url)
        // 移除旧参数
        val cleanedUri = oldUri.removeQueryParameters("time")
        // 构建新URL
        val newUri = cleanedUri.buildUpon()
            .appendQueryParameter("time", System.currentTimeMillis().toString())
            .build()
        AppLog.debugWithTag(TAG, "addNewParams: $newUri")
        return newUri.toString()
    }

}
