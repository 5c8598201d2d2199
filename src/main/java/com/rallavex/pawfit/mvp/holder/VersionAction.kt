/*
 * Decides how an available app update is offered. prompt reads the stored version and, for version
 * codes above 30004, hands it to handleVersion. handleVersion opens a chooser over app-market
 * intents built from the version's market extras if any of them resolves, and otherwise starts a
 * direct APK download. shouldCheck limits update checks to once per 24 hours.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import android.content.Intent
import com.rallavex.base.ext.isAvailable
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.MarketTools
import com.rallavex.pawfit.common.util.ApkDownloader
import com.rallavex.pawfit.mvp.model.jsonbean.Version

object VersionAction:IVersionAction {

    /**
     * Returned as the request code by getRequestCode.
     */
    private const val CHANNEL = 1

    override fun prompt(context: Context) {
        App.instance.recordRepository.version?.also {
            // Stored versions with a code of 30004 or lower produce no prompt.
            if (it.versionCode <= 30004) return
            handleVersion(context, it)
        }
    }

    override fun shouldCheck(lastCheckTime: Long): Boolean {
        AppLog.info("isNeedUpdate $lastCheckTime, between = ${System.currentTimeMillis() - lastCheckTime}")
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so a check is due once a full day has passed since
        // lastCheckTime.
        return  System.currentTimeMillis() - lastCheckTime >= 24 * 60 * 60 * 1000
    }

    override fun handleVersion(context: Context, version: Version?) {
        version ?:return
        val buildMarketIntents = MarketTools.buildMarketIntents(version.extras?.market)

        if (buildMarketIntents.isNotEmpty() && MarketTools.hasResolvableIntent(buildMarketIntents)) {
            // The first market intent becomes the chooser's main target and the rest are added as
            // initial intents, so every market shows in one chooser.
            val target = Intent.createChooser(buildMarketIntents.removeAt(0), "")
            if (buildMarketIntents.isNotEmpty()) {
                target.putExtra(Intent.EXTRA_INITIAL_INTENTS, buildMarketIntents.toTypedArray())
            }
            // If the chooser cannot be started, control falls through to the direct APK download
            // below.
            if (target.isAvailable) {
                context.startActivity(target)
                return
            }
        }

        //使用默认方式下载
        ApkDownloader.download("https://www.vendor.example/cn/download/android-latest.apk")
    }

    override fun getRequestCode(): Int {
        return CHANNEL
    }

    override fun isEnabled(): Boolean {
        return true
    }

}
