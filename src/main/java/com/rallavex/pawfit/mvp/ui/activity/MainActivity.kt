/*
 * Main screen that asks for the billing list after base setup. When the items arrive through
 * showItems, the date presenter calculates which have expired, and CheckAccountFinishMsg is
 * posted. Expiring items reported through showExpireItems are shown in a dialog and stored as
 * messages. Pending payment dialogs are flushed on every resume.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.mvp.contract.BillingItemDateContract
import com.rallavex.pawfit.mvp.contract.BillingListContract
import com.rallavex.pawfit.mvp.holder.PayMessageHolder
import com.rallavex.pawfit.mvp.model.jsonbean.CheckAccountFinishMsg
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

@StabilityInferred(parameters = 0)
class MainActivity : BaseMainActivity(), BillingItemDateContract.IView,
    BillingListContract.IView {
    /**
     * Both presenters take this activity as their view; both are disposed in onRecycle.
     */
    private val billingItemDatePresenter by inject<BillingItemDateContract.Presenter> { parametersOf(this) }
    private val billingListPresenter by inject<BillingListContract.Presenter> { parametersOf(this) }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        billingListPresenter.refreshBillingList()
    }

    override fun showItems(items: List<BillingItemRecord>) {
        // Any Throwable is swallowed. If calculateExpired throws, CheckAccountFinishMsg is not
        // posted.
        try {
            billingItemDatePresenter.calculateExpired(items)
            EventBus.getDefault().post(CheckAccountFinishMsg())
        } catch (ignore: Throwable) {
        }
    }

    override fun showExpireItems(expireItems: Map<BillingItemRecord, Int>) {
        PayMessageHolder.showExpiringSoonDialog(this, expireItems)
        PayMessageHolder.insertExpiringMessages(expireItems)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request and result pair shows the activation-failure dialog.
        if (requestCode == 1830 && resultCode == 278) {
            PayMessageHolder.showActiveFailDialog(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Dialogs queued while the screen was not in front are shown once it resumes.
        PayMessageHolder.flushPendingDialogs()
    }

    override fun onRecycle() {
        // Both presenters are disposed before the base teardown runs.
        billingListPresenter.dispose()
        billingItemDatePresenter.dispose()
        super.onRecycle()
    }
}
