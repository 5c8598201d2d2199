/*
 * Sends error reports and user data to Bugly through the IBugReportTools interface. init must run
 * first: it passes the key from Const.getBk() to a lazily built BuglyInitializer. pushErr always
 * logs locally, and it uploads only after that initializer reports success.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Application
import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred

import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.IBugReportTools
import com.rallavex.base.utils.ReportError
import com.rallavex.pawfit.common.base.Const
import com.tencent.bugly.crashreport.CrashReport

@StabilityInferred(parameters = 0)
class BugReportTools(private val app: Application) : IBugReportTools {

    /**
     * Built on first use, so nothing Bugly-related is created until init or isReportEnabled is
     * called.
     */
    private val lazyInitializer: BuglyInitializer by lazy {
        BuglyInitializer(app)
    }

    private fun getInitializer(): BuglyInitializer {
        return lazyInitializer
    }

    override fun init() {
        getInitializer().init(Const.getBk())
    }

    override fun isReportEnabled(): Boolean {
        return getInitializer().isInitialized()
    }

    override fun setUserId(userId: String) {
        CrashReport.setUserId(userId)
    }

    override fun log(context: Context, tag: String, msg: String?) {
        // A null message is stored as an empty string under the tag.
        CrashReport.putUserData(context, tag, msg ?: "")
    }

    override fun pushErr(err: Throwable, msg: String?) {
        AppLog.errorWithTag("BuglyTools", AppLog.getStackTraceString2(err))
        if (isReportEnabled()) {
            CrashReport.postCatchedException(ReportError(err, msg))
        }
    }

}
