/*
 * Keeps the signed-in user's stored push token equal to ConstValue.deviceId, then stops itself.
 * onStartCommand compares the two values and, if they differ during a session, asks the presenter
 * to save the new token. The presenter reports back through showSuccess or showFail, and either
 * report stops the service. onDestroy disposes the presenter.
 */
package com.rallavex.pawfit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import com.rallavex.base.ext.notImplement
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.value.ConstValue
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class PushTokenUpdateService : Service(), UserProfileUpdateContract.IView {
    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context.applicationContext, PushTokenUpdateService::class.java)
        }
    }

    /**
     * The service passes itself to the presenter as its view, which is how results reach
     * showSuccess and showFail.
     */
    private val userProfileUpdatePresenter by inject<UserProfileUpdateContract.Presenter> { parametersOf(this) }

    private val app: App
        get() {
            return getApp()
        }
    override fun hideLoadingDialog(): Nothing? {
        return null
    }

    override fun showLoadingDialog(title: String?, msg: String?): Nothing? {
        return null
    }

    /**
     * Only the "updateSuccess" tag stops the service. Any other tag leaves it running.
     */
    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "updateSuccess" -> {
                stopSelf()
            }
        }
    }

    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "updateFail" -> {
                stopSelf()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Binding is not offered. The Nothing return type means this call never returns normally.
     */
    override fun onBind(intent: Intent?): Nothing {
        notImplement()
    }

    override fun onDestroy() {
        userProfileUpdatePresenter.dispose()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val user = AppUser.getCurrentUser()
        if (user != null && app.isInSession) {
            if (user.userSettingRecord.pushToken != ConstValue.deviceId) {
                // The second argument keeps its default value
                userProfileUpdatePresenter.updateUserProfile(hashMapOf("pushToken" to ConstValue.deviceId))
                // The service stays alive until the presenter reports a result, and that report
                // stops it.
                return START_STICKY
            }
        }
        // This is reached with no user, outside a session, or when the token already matches, so
        // there is nothing to update.
        stopSelf()
        return START_NOT_STICKY
    }


}
