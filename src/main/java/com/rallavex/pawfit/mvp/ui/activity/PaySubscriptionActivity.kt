/*
 * Shows the subscription plans for one device and pet, lets the user pick one and hands it on to
 * an order summary screen. On start the price plan presenter loads plans, and showData groups them
 * by currency and lists only the CNY group. A buy tap resolves the tracker type once, then
 * verifies the billing item, then opens the order summary with the plan tagged with the device's
 * billing item id. When that screen returns 277 or 278, this activity passes the code on and
 * finishes. The loading dialog and all four presenters are released in onRecycle.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.constant.PayActivityResult
import com.rallavex.pawfit.ext.inflateItemView
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.hideKeyboard
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.BillingItemCheckContract
import com.rallavex.pawfit.mvp.contract.PlanPreCheckContract
import com.rallavex.pawfit.mvp.contract.PricePlanContract
import com.rallavex.pawfit.mvp.contract.TrackerTypeContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.PayStatusHolder
import com.rallavex.pawfit.mvp.holder.PaymentStatusDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.PlanPayable
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanDataPair
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerType
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.SelectPlanAdapter
import com.rallavex.pawfit.point.UiPointor
import com.orhanobut.logger.Logger
import android.view.ViewGroup
import com.rallavex.pawfit.databinding.ActivityPaySubscriptionBinding
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class PaySubscriptionActivity : BaseSimpleActivity(),
    PricePlanContract.IView,
    UiPointor,
    PlanPreCheckContract.IView,
    BillingItemCheckContract.IView,
    TrackerTypeContract.IView {
    /**
     * Binds again on every access to the first child of the content frame, so it can only be read
     * once the layout is inflated into the activity.
     */
    private val binding: ActivityPaySubscriptionBinding
        get() = ActivityPaySubscriptionBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))

    private var payStatusHolder: PayStatusHolder? = null

    /**
     * Set after the first successful query, so later buy taps skip the tracker type lookup and go
     * straight to submitPlan.
     */
    private var trackerType: TrackerType? = null

    private val user: UserRecord by lazy {
        AppUser.currentUser()
    }

    /**
     * Falls back to -1 when the extra is missing, which newIntent does when it is given a null
     * pid.
     */
    private val pid: Long by lazy {
        intent.getLongExtra(EXTRA_PID, -1)
    }

    private val deviceId: String by lazy {
        // Throws if the extra is absent; newIntent always puts it.
        intent.getStringExtra(EXTRA_DEVICE_ID)!!
    }

    /**
     * A pid of -1 selects an empty pet record instead of looking the pet up on the current user.
     */
    private val pet: BasePetRecord by lazy {
        when {
            pid == -1L -> PetRecord.petOfEmptyRecords()
            else -> user.getBasePetById(pid)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_subscription
    }

    /**
     * Building the adapter reads pet and deviceId, so this is where those lazy values and the user
     * lookup first run.
     */
    private val selectAdapter by lazy { SelectPlanAdapter(pet, deviceId) }

    private val emptyView: View by lazy {
        binding.rvPlans.inflateItemView(R.layout.fragment_empty)
    }

    private val loadingDialogHolder: LoadingDialogHolder by lazy {
        LoadingDialogHolder(this)
    }

    override fun getPageName(): String {
        return "subscription_plans"
    }

    /**
     * Views are set up before loadPlans so the adapter is bound and can show data when showData is
     * called.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        getDarkUtils().applyStatusBarDarkFont(this)
        setupToolbar()
        initView()
        pricePlanPresenter.loadPlans()
    }

    private fun initRecyclerView() {
        binding.rvPlans.layoutManager = LinearLayoutManager(this)
        selectAdapter.bindToRecyclerView(binding.rvPlans)
        selectAdapter.setEmptyView(emptyView)
        // The buy button's enabled state follows the adapter's selection; updateBuyButton is also
        // called after each data load.
        selectAdapter.onPlanSelectedListener = {
            updateBuyButton()
        }
    }

    private fun setupToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Non-blank currency keys of planGroup; only used to decide whether any plans were returned.
     */
    private var groupKeys: List<String> = emptyList()

    /**
     * Maps each currency to its plans, sorted by price from highest to lowest.
     */
    private val planGroup = hashMapOf<String, List<PricePlanDataPair>>()

    private val isRenew: Boolean by lazy {
        // Defaults to true when the extra is absent; it is passed on unchanged to the order
        // summary screen.
        intent.getBooleanExtra(EXTRA_IS_RENEW, true)
    }

    private fun initView() {
        initRecyclerView()
        // Any previous pay status holder is stopped and dropped before a new purchase attempt
        // starts.
        binding.tvBuyNow.onClick {
            this.hideKeyboard()
            payStatusHolder?.stop()
            payStatusHolder = null
            if (trackerType == null) {
                showLoadingDialog()
                trackerTypePresenter.queryTrackerType(deviceId) { type, e ->
                    dismissLoadingDialog()
                    if (e != null) {
                        Log.getStackTraceString(e)
                        showToast(e.getErrorMessage())
                    } else {
                        trackerType = type
                        submitPlan()
                    }
                }
            } else {
                submitPlan()
            }
        }
        updateBuyButton()
    }

    private fun finishWithResult(resultCode: Int) {
        // For request code 342 the result also carries the device id through PayActivityResult;
        // any other caller gets only the result code.
        if (requestCode == 342) {
            setResult(resultCode, PayActivityResult.putDeviceId(deviceID = deviceId))
        } else {
            setResult(resultCode)
        }
    }

    private val trackerTypePresenter: TrackerTypeContract.Presenter by inject {
        parametersOf(this)
    }

    private val billingItemCheckPresenter: BillingItemCheckContract.Presenter by inject {
        parametersOf(this)
    }

    override fun showPreCheckResult(plan: PricePlanData, payable: PlanPayable) {
        // not implements
    }

    private val planPreCheckPresenter: PlanPreCheckContract.Presenter by inject {
        parametersOf(this)
    }

    private fun updateBuyButton() {
        binding.tvBuyNow.isEnabled = selectAdapter.selectedPlan != null
    }

    /**
     * Finds the current user's billing item whose identity equals deviceId; if there is none, the
     * plan is tagged with a null id.
     */
    private fun startToOrderSummary(plan: PricePlanData) {
        val billingItem =
            AppUser.currentUser()
                ?.userFlavors
                ?.billingItems
                ?.firstOrNull { it.identity == deviceId }
        val newPlan = plan.withBillingItemId(billingItem?.id)
        // Launched with REQUEST_ORDER_SUMMARY so onActivityResult can recognise this screen's
        // reply.
        runOnce {
            startActivityForResult(
                OrderSummaryActivity.createIntent(this, pid, deviceId, newPlan, isRenew),
                REQUEST_ORDER_SUMMARY,
            )
        }
    }

    private fun submitPlan() {
        showLoadingDialog()
        billingItemCheckPresenter.verifyBillingItem(deviceId, true) { canBuy, msg ->
            dismissLoadingDialog()
            if (canBuy) {
                // If the selection was cleared while verification ran, nothing happens.
                val plan = selectAdapter.selectedPlan ?: return@verifyBillingItem
                startToOrderSummary(plan)
            } else if (!PaymentStatusDialogHolder.handleRenewError(this, supportFragmentManager, deviceId, msg) && msg != null) {
                this.showToast(msg)
            }
        }
    }

    override fun showFail(
        tag: String,
        msg: String?,
    ) {
        // Only the plan query failure tag shows a toast; all other tags are ignored.
        when (tag) {
            "QueryPlanFAIL" -> {
                if (msg != null) {
                    this.showToast(msg)
                }
            }
        }
    }

    override fun showSuccess(
        tag: String,
        msg: String?,
    ) {
        when (tag) {
            "GiftCodeSuccess" -> {
                // giftcode success
            }
        }
    }

    override fun showData(
        data: List<PricePlanDataPair>?,
        tag: String?,
    ) {
        val plans = data.orEmpty()
        planGroup.clear()
        // Example: CNY 30, CNY 60 and USD 5 give planGroup {CNY: [60, 30], USD: [5]}, groupKeys
        // [CNY, USD], and the adapter receives the two CNY plans with 60 first.
        val group = plans.groupBy { it.data.currency }
        planGroup.putAll(
            group.mapValues {
                it.value.sortedByDescending { value ->
                    value.data.price
                }
            }
        )
        // Null or blank currencies are dropped here but stay in planGroup.
        groupKeys = planGroup.keys.filterNot { it.isNullOrBlank() }.toList()
        if (groupKeys.isEmpty()) {
            selectAdapter.setNewData(emptyList())
        } else {
            // When there are plans but none in CNY, the lookup is null and that null is passed to
            // setNewData.
            selectAdapter.setNewData(
                planGroup["CNY"]?.map { it.data },
            )
        }
        updateBuyButton()
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog {
        return loadingDialogHolder.showLoadingDialog(title, msg)
    }

    override fun hideLoadingDialog(): Dialog? {
        return loadingDialogHolder.hideLoadingDialog()
    }

    /**
     * Tears down the dialog and every presenter before the base class recycles.
     */
    override fun onRecycle() {
        loadingDialogHolder.destroy()
        planPreCheckPresenter.dispose()
        trackerTypePresenter.dispose()
        billingItemCheckPresenter.dispose()
        pricePlanPresenter.dispose()
        super.onRecycle()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("PaySubOnResult ${requestCode == REQUEST_ORDER_SUMMARY} $resultCode")
        // Only codes 277 and 278 from the order summary close this screen; any other result leaves
        // the user on the plan list.
        if (requestCode == REQUEST_ORDER_SUMMARY &&
            (resultCode == 277 ||
                resultCode == 278)
        ) {
            finishWithResult(resultCode)
            finish()
        }
    }

    /**
     * Injected with Koin using this activity as the view; resolved lazily on first use in
     * initContent.
     */
    private val pricePlanPresenter: PricePlanContract.Presenter by inject {
        parametersOf(this)
    }

    companion object {
        private const val EXTRA_PID = "Pid"
        private const val EXTRA_DEVICE_ID = "DeviceID"
        private const val REQUEST_ORDER_SUMMARY = 1109
        private const val EXTRA_FINISH = "Finish"
        private const val EXTRA_IS_RENEW = "IsRenew"

        /**
         * The pid extra is written only when pid is non-null, which makes the activity fall back
         * to an empty pet record.
         */
        @JvmStatic
        fun newIntent(
            context: Context,
            pid: Long?,
            deviceId: String,
            isRenew: Boolean,
        ): Intent {
            val intent = Intent(context, PaySubscriptionActivity::class.java)
            if (pid != null) {
                intent.putExtra(EXTRA_PID, pid)
            }
            intent.putExtra(EXTRA_DEVICE_ID, deviceId)
            intent.putExtra(EXTRA_IS_RENEW, isRenew)
            return intent
        }
    }
}
