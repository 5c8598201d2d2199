/*
 * Runs the delete-account flow: the button starts a payment check in AccountControlViewModel, and
 * the results come back through three observed LiveData streams. A success tag either opens a
 * delete confirmation or, after deletion, clears the user and logs out. An error tag shows a
 * toast. An item id starts a subscription check. That check waits on a yes/no dialog, queries
 * billing items and opens either the subscription detail screen or the status screen. The loading
 * dialog is shown before each request and hidden when its result arrives.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityAccountControlBinding
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.viewmodel.AccountControlViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.coroutines.resume

class AccountControlActivity : BaseSimpleActivity() {

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, AccountControlActivity::class.java)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_account_control

    // Inflated reflectively through the binding's static inflate(LayoutInflater)
    private val binding by lazy {
        ActivityAccountControlBinding::class.java
            .getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as ActivityAccountControlBinding
    }

    /**
     * Created on first use and released in onRecycle.
     */
    private val loadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(this)
    }

    private val viewModel: AccountControlViewModel by viewModel()

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            onNavigationClick(it)
        }
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private fun initView() {
        initToolbar()
        binding.btnDeleteAccount.onClick {
            performDeleteAccount()
        }
    }

    private fun observeViewModel() {
        viewModel.successLiveData.observe(this) {
            onDeleteSuccess(it)
        }
        viewModel.errorLiveData.observe(this) {
            onDeleteError(it)
        }
        viewModel.itemIdLiveData.observe(this) {
            onItemIdReceived(it)
        }
    }

    /**
     * Handles two tags. "HandlePaymentSuccess" moves on to the delete confirmation, and
     * "DeleteAccountSuccess" ends the session. Any other tag only hides the loading dialog.
     */
    private fun onDeleteSuccess(tagSuccess: TagSuccess) {
        val tag = tagSuccess.tag
        loadingDialogHolder.hideLoadingDialog()
        when {
            tag == "DeleteAccountSuccess" -> {
                showToastRes(R.string.delete_account_success)
                // Clears the stored current user before app.logout() runs.
                AppUser.setCurrentUser(null)
                app.logout()
            }
            tag == "HandlePaymentSuccess" -> {
                showConfirmDeleteDialog()
            }
        }
    }

    private fun onDeleteError(tagError: TagThrowable) {
        val tag = tagError.tag
        val throwable = tagError.throwable
        loadingDialogHolder.hideLoadingDialog()
        // Errors with any other tag hide the loading dialog without showing a message.
        if (tag == "DeleteAccountError") {
            showToast(throwable.toErrorMessage())
        }
    }

    /**
     * Hides the loading dialog from handlePayment before the question dialog appears.
     */
    private fun onItemIdReceived(itemId: Long) {
        loadingDialogHolder.hideLoadingDialog()
        checkHasSubscriptions(itemId)
    }

    private fun checkHasSubscriptions(d: Long) {
        lifecycleScope.launch {
            // The coroutine stays suspended until the dialog answers through the wrapper: the
            // positive button resumes with true, and a dismiss resumes with false.
            val ok = suspendCancellableCoroutine<Boolean> {
                val continuationWrapper = ContinuationWrapper<Boolean>(it)
                AppInfoDialogFragment.Builder()
                    .setTitleRes(R.string.delete_account)
                    .setContentRes(R.string.content_delete_account_has_subscriptions)
                    .setPositiveRes(R.string.choice_yes)
                    .setPositiveListener {
                        continuationWrapper.resume(true)
                    }
                    .setDismissListener {
                        continuationWrapper.resume(false)
                    }
                    .setNegativeRes(R.string.choice_no)
                    .build2()
                    .showDialog(supportFragmentManager)
            }
            // On "no" or a dismiss, no billing query is made.
            if (!ok) {
                return@launch
            }
            loadingDialogHolder.showLoadingDialog()
            val paymentRepository = app.paymentRepository
            val billingItemRecordOthers =
                paymentRepository.queryBillingItems(getCurrentUserRecord(), true)
            val response = billingItemRecordOthers.toSuspendRequestSingle()
            loadingDialogHolder.hideLoadingDialog()
            // True only when the response is Content and has an item whose id equals d. For d=42,
            // ids [7, 42] open the detail screen. Ids [7], an empty list or a failed request all
            // give false, which opens the status screen.
            val hasSubscription = (response as? HttpResponse.Content)?.value?.any {
                it.id == d
            } ?: false
            runOnce {
                if (hasSubscription) {
                    startActivity(
                        SubscriptionDetailActivity.createIntent(
                            this@AccountControlActivity,
                            d
                        )
                    )
                } else {
                    startActivity(
                        SubscriptionStatusActivity.newIntent(
                            this@AccountControlActivity
                        )
                    )
                }
            }
        }
    }

    /**
     * The body joins the two strings with one space. Pressing Delete shows the loading dialog and
     * calls deleteAccount. Its result comes back through successLiveData or errorLiveData.
     */
    private fun showConfirmDeleteDialog() {
        AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.delete_account)
            .setContent(
                java.lang.String.format(
                    "%s %s",
                    getString2(R.string.content_delete_account),
                    getString2(R.string.content_sure_delete)
                )
            ).setPositiveRes(R.string.Delete)
            .setPositiveListener {
                loadingDialogHolder.showLoadingDialog()
                viewModel.deleteAccount()
            }
            .setNegativeRes(R.string.Cancel)
            .build2()
            .showDialog(supportFragmentManager)
    }

    /**
     * First step of deletion: the loading dialog stays up until one of the observers hides it.
     */
    private fun performDeleteAccount() {
        loadingDialogHolder.showLoadingDialog()
        viewModel.handlePayment()
    }

    override fun createView(): View {
        return binding.root
    }

    /**
     * Recolors the background and both texts from the current dark-mode colors on each update.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitleDeleteAccount.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvContentDeleteAccount.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    /**
     * Sets up the toolbar and button before observing, so the callbacks act on views that are
     * already configured.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        observeViewModel()
        dispatchUpdate(true)
    }

    override fun onRecycle() {
        // Releases the loading dialog holder before the base cleanup runs.
        loadingDialogHolder.destroy()
        super.onRecycle()
    }
}
