/*
 * Starts Bugly crash reporting at most once per instance, and a flag records whether it has
 * started.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Application

import androidx.compose.runtime.internal.StabilityInferred

import com.tencent.bugly.crashreport.CrashReport

@StabilityInferred(parameters = 0)
class BuglyInitializer(private val app: Application) {
    companion object {
        const val TAG = "BuglyInitializer"
    }

    private var initialized = false

    fun init(key: String) {
        if(initialized){
            return
        }
        CrashReport.initCrashReport(app, key, false)
        // The flag is set only after initCrashReport returns. If that call throws, the flag stays
        // false and a later init tries again.
        initialized = true
    }

    fun isInitialized(): Boolean {
        return initialized
    }
}
