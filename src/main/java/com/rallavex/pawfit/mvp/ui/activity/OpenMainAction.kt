/*
 * Function object that, when invoked, starts the main screen from the activity's app with an
 * intent carrying the given business extra.
 */
package com.rallavex.pawfit.mvp.ui.activity

import com.rallavex.pawfit.mvp.model.jsonbean.UrlExtras

private class OpenMainAction(
    private val activity: ParseQrCodeActivity,
    private val extra: UrlExtras.BusinessExtra
) : () -> Unit {
    override fun invoke() {
        activity.run {
            app.startActivity(
                BaseMainActivity.createUrlIntent(app.applicationContext, extra)
            )
        }
    }

}
