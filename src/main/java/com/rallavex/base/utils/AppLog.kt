/*
 * Routes app logging through the Logger library and mirrors each message to an optional callback.
 * init adds an Android adapter with a pretty format labelled APP_TAG and a filter on the per-call
 * tag. Each level has plain, tagged and default-tag entry points that all funnel into one
 * ...WithTag method. That method prints through a tagged printer and then invokes logCallback.
 * Debug-level calls are dropped, and the short aliases only forward to these methods or to one
 * stack-trace formatter.
 */
package com.rallavex.base.utils

import android.util.Log
import com.rallavex.base.model.jsonbean.LogLevel
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.orhanobut.logger.Printer

/**
 * 日志
 */
object AppLog {

    const val TAG = "Demo_TAG"

    const val APP_TAG = "DemoApp"

    /**
     * Receives the level, the tag as passed (null for the untagged variants) and the message after
     * the printer call; it runs whatever the adapter's filter decides, but debug-level calls never
     * reach it.
     */
    var logCallback: ((LogLevel, String?, String) -> Unit)? = null

    @JvmStatic
    fun init() {
        // Shows thread info, prints no method-trace lines, and labels output with APP_TAG.
        val formatStrategy = PrettyFormatStrategy
            .newBuilder()
            .tag(APP_TAG)
            .showThreadInfo(true) //顯示線程信息
            .methodCount(0)
            .methodOffset(4)
            .build()

        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                // Only records whose per-call tag equals TAG pass, so the ...DefaultTag variants
                // reach logcat through this adapter while null or other tags are filtered out by
                // it.
                return TAG == tag
            }
        })
    }

    /**
     * 获取日志器
     */
    @JvmStatic
    private fun getPrinter(tag: String?): Printer {
        return Logger.t(tag)
    }

    @JvmStatic
    fun verbose(msg: String) {
        verboseWithTag(null, msg)
    }

    @JvmStatic
    fun verboseWithTag(tag: String?, msg: String) {
        getPrinter(tag).v(msg)
        logCallback?.invoke(LogLevel.V,tag,msg)
    }

    @JvmStatic
    fun verboseDefaultTag(msg: String) {
        verboseWithTag(TAG, msg)
    }

    @JvmStatic
    fun debug(msg: String) {
        debugWithTag(null, msg)
    }

    /**
     * Every debug-level path, including debug, debugDefaultTag, d, logD, log and addDebug, ends
     * here, so none of them print or invoke logCallback.
     */
    @JvmStatic
    fun debugWithTag(tag: String?, msg: String) {
        // 调试日志不输出
    }

    @JvmStatic
    fun debugDefaultTag(msg: String) {
        debugWithTag(TAG, msg)
    }

    @JvmStatic
    fun info(msg: String) {
        infoWithTag(null, msg)
    }

    @JvmStatic
    fun infoWithTag(tag: String?, msg: String) {
        getPrinter(tag).i(msg)
        logCallback?.invoke(LogLevel.I,tag,msg)
    }

    @JvmStatic
    fun infoDefaultTag(msg: String) {
        infoWithTag(TAG, msg)
    }

    @JvmStatic
    fun warn(msg: String) {
        warnWithTag(null, msg)
    }

    @JvmStatic
    fun warnWithTag(tag: String?, msg: String) {
        getPrinter(tag).w(msg)
        logCallback?.invoke(LogLevel.W,tag,msg)
    }

    @JvmStatic
    fun warnDefaultTag(msg: String) {
        warnWithTag(TAG, msg)
    }

    @JvmStatic
    fun error(msg: String) {
        errorWithTag(null, msg)
    }

    @JvmStatic
    fun errorWithTag(tag: String?, msg: String) {
        getPrinter(tag).e(msg)
        logCallback?.invoke(LogLevel.E,tag,msg)
    }

    @JvmStatic
    fun errorDefaultTag(msg: String) {
        errorWithTag(TAG, msg)
    }

    @JvmStatic
    fun wtf(msg: String) {
        wtfWithTag(null, msg)
    }

    @JvmStatic
    fun wtfWithTag(tag: String?, msg: String) {
        getPrinter(tag).wtf(msg)
        logCallback?.invoke(LogLevel.WTF,tag,msg)
    }

    @JvmStatic
    fun wtfDefaultTag(msg: String) {
        wtfWithTag(TAG, msg)
    }

    @JvmStatic
    fun getStackTraceString2(e: Throwable?): String {
        // A null throwable yields an empty string; every stack-trace alias below delegates here.
        return Log.getStackTraceString(e)
    }

    @JvmStatic
    fun getStackTraceString(e: Throwable?): String = getStackTraceString2(e)

    @JvmStatic
    fun stackTraceString(e: Throwable?): String = getStackTraceString2(e)

    @JvmStatic
    fun stackTraceToString2(e: Throwable?): String = getStackTraceString2(e)

    @JvmStatic
    fun getStackTrace(e: Throwable?): String = getStackTraceString2(e)

    @JvmStatic
    fun stackTrace(e: Throwable?): String = getStackTraceString2(e)

    @JvmStatic
    fun d(tag: String?, msg: String) = debugWithTag(tag, msg)

    @JvmStatic
    fun logD(tag: String?, msg: String) = debugWithTag(tag, msg)

    @JvmStatic
    fun d(msg: String) = debug(msg)

    @JvmStatic
    fun log(msg: String) = debug(msg)

    @JvmStatic
    fun i(tag: String?, msg: String) = infoWithTag(tag, msg)

    @JvmStatic
    fun logWithTag(tag: String?, msg: String) = infoWithTag(tag, msg)

    @JvmStatic
    fun addDebug(msg: String) = debug(msg)

    @JvmStatic
    fun e(tag: String?, msg: String) = errorWithTag(tag, msg)

    @JvmStatic
    fun logE(tag: String?, msg: String) = errorWithTag(tag, msg)

    @JvmStatic
    fun addErrorWithTag(tag: String?, msg: String) = errorWithTag(tag, msg)

    @JvmStatic
    fun addError(msg: String) = error(msg)

    /**
     * Prints the full stack trace as an untagged error, which also reaches logCallback with a null
     * tag.
     */
    @JvmStatic
    fun logThrowable(e: Throwable?) = error(getStackTraceString2(e))
}
