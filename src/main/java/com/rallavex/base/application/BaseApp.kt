/*
 * Abstract Application base that, once onCreate runs, publishes itself and its application context
 * through companion statics so code without a Context can reach them, while subclasses must supply
 * the bug report tools.
 */
package com.rallavex.base.application

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.rallavex.base.utils.IBugReportTools

/**
 * App基类,新加application需继承此类
 */
abstract class BaseApp : Application() {
    companion object {

        /**
         * App context, set in [onCreate]
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var ctx: Context

        fun getAppContext() = ctx

        /**
         * App实例,在 [onCreate] 中保存
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: BaseApp
    }

    override fun onCreate() {
        super.onCreate()
        // Both statics are lateinit, so reading them before this onCreate runs throws
        // UninitializedPropertyAccessException.
        instance = this
        ctx = applicationContext
    }

    /**
     * 子类实现,上报工具引用
     */
    abstract val bugReportTools: IBugReportTools
}
