/*
 * Turns an incoming link into a navigation step and then closes itself. The host of the intent's
 * data URI picks the case: the share host needs a non-empty token, and the friend host needs a
 * non-empty id. Each wraps its value in a UrlExtras object and passes it to openOrRedirect, which
 * chooses the main screen, the running task or the splash screen.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityParseQrCodeBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.rallavex.pawfit.mvp.model.jsonbean.UrlExtras
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class ParseQrCodeActivity : BaseViewBindingActivity<ActivityParseQrCodeBinding>() {

    private val layoutId2 = R.layout.activity_parse_qr_code

    override fun getLayoutResId() = layoutId2

    companion object {
        private const val EXTRA_PAWFIT_ID_KEY = "id"
        private const val EXTRA_TOKEN_KEY = "token"
    }

    /**
     * Backs the base class's first-launch flag; it starts true and changes only through
     * setFirstLaunch.
     */
    private var enabled = true
    override fun isFirstLaunch(): Boolean = enabled

    override fun setFirstLaunch(firstLaunch: Boolean) {
        enabled = firstLaunch
    }

    /**
     * An explicit intent extra wins over the URI query, and a missing value in either becomes "".
     * For example, a link ending in ?token=abc with no extras gives "abc".
     */
    private fun readExtra(name: String): String {
        return if (intent.hasExtra(name)) {
            intent.getStringExtra(name) ?: ""
        } else {
            intent.data?.getQueryParameter(name) ?: ""
        }
    }

    /**
     * Lazy, so the intent is read only when initContent first uses the value.
     */
    private val tokenLazy = lazy { readExtra(EXTRA_TOKEN_KEY) }

    private val pawfitIdLazy = lazy { readExtra(EXTRA_PAWFIT_ID_KEY) }

    /**
     * A null host matches no branch in initContent and falls through to finish().
     */
    private val hostLazy = lazy { intent.data?.host }

    private val host: String? by hostLazy

    private val pawfitId by pawfitIdLazy

    private val token by tokenLazy

    /**
     * startActivityFun runs only for a logged-in user, and startActivityNoRun runs only when no
     * user is logged in and the status is not NORMAL. Every branch ends in finish().
     */
    private fun openOrRedirect(startActivityFun: () -> Unit, startActivityNoRun: () -> Unit) {
        if (AppUser.isLogin()) {
            startActivityFun()
            finish()
        } else if (app.appStatus == AppStatus.NORMAL) {
            // 不处理Extra，将已运行的任务移到前台
            try {
                // Brings forward the first running task whose top activity belongs to this
                // package, and the extra is dropped. Any exception is ignored, and the activity
                // still finishes.
                val activityManager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (appTask in activityManager.getRunningTasks(Int.MAX_VALUE)) {
                    if (appTask.topActivity?.packageName == packageName) {
                        activityManager.moveTaskToFront(appTask.id, 1)
                        break
                    }
                }
            } catch (_: Exception) {
            }
            finish()
        } else {
            startActivityNoRun()
            finish()
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // when takes the first string resource equal to the host, so equal resources would shadow
        // the later branches.
        when (host) {
            getString2(R.string.share_host) -> {
                if (token.isNotEmpty()) {
                    val extra = UrlExtras.SharePetExtras(token)
                    openOrRedirect(
                        {
                            app.startActivity(
                                BaseMainActivity.createUrlIntent(
                                    app.applicationContext,
                                    extra
                                )
                            )
                        },
                        {
                            app.urlExtras = extra
                            startActivity(
                                BaseSplashActivity.buildIntent(
                                    app.applicationContext
                                )
                            )
                        }
                    )
                } else {
                    finish()
                }
            }
            getString2(R.string.friend_host) -> {
                AppLog.debug("PawfitId = $pawfitId")
                // readExtra never returns null, so this check only rejects an empty id.
                if (!pawfitId.isNullOrEmpty()) {
                    val extra = UrlExtras.AddFriendExtras(pawfitId)
                    openOrRedirect(
                        {
                            app.startActivity(
                                BaseMainActivity.createUrlIntent(
                                    app.applicationContext,
                                    extra
                                )
                            )
                        },
                        {
                            app.urlExtras = extra
                            startActivity(
                                BaseSplashActivity.buildIntent(
                                    app.applicationContext
                                )
                            )
                        }
                    )
                } else {
                    finish()
                }
            }
            // Returns early, so the business host skips the background colouring below.
            getString2(R.string.type_business) -> {
                finish()
                return
            }
            else -> finish()
        }
        // Still runs after finish() in the other branches, because finish() does not end this
        // method.
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

}
