/*
 * Function object that stores the extra in the app's urlExtras field and then starts the splash
 * screen from the activity.
 */
package com.rallavex.pawfit.mvp.ui.activity

import com.rallavex.pawfit.mvp.model.jsonbean.UrlExtras

private class OpenSplashAction(
    private val activity: ParseQrCodeActivity,
    private val extra: UrlExtras.BusinessExtra
) : () -> Unit {
    override fun invoke() {
        activity.run {
            app.urlExtras = extra
            startActivity(BaseSplashActivity.buildIntent(app.applicationContext))
        }
    }

}
