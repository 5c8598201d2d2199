/*
 * Shows the subscription price plans for one device, lets the user pick one and opens the order
 * summary for it. initContent sets up the toolbar and plan list, then asks pricePlanPresenter for
 * plans, which come back through showData and are grouped by currency; only the CNY group reaches
 * the adapter. The buy button is enabled only while the adapter has a selected plan. Tapping it
 * fetches the tracker type once and caches it, verifies the device's billing item, then opens
 * OrderSummaryActivity for a result. Result codes 277 or 278 from that screen close this one and
 * pass the same code back.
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
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.constant.PayActivityResult
import com.rallavex.pawfit.databinding.ActivityPaySubscriptionBinding
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.expireTime
import com.rallavex.pawfit.ext.expireTimeOfActiveOrExpired
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.hideKeyboard
import com.rallavex.pawfit.ext.inflateItemView
import com.rallavex.pawfit.ext.newFormat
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
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.SelectPlanAdapter
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.point.UiPointor
import com.orhanobut.logger.Logger
import java.util.Calendar
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Implements the view side of four presenter contracts, so each injected presenter reports back
 * through the showX and callback methods below.
 */
class NeoPaySubscriptionActivity : BaseSimpleActivity(), PricePlanContract.IView, UiPointor,
    PlanPreCheckContract.IView, BillingItemCheckContract.IView, TrackerTypeContract.IView {

    companion object {
        private const val PID_KEY = "Pid"

        private const val DEVICE_ID_KEY = "DeviceID"

        private const val REQUEST_PAY = 1109

        private const val FINISH_KEY = "Finish"

        private const val IS_RENEW_KEY = "IsRenew"

        private const val IS_BIND_KEY = "isBind"

        private const val PAGE_KEY = "Page"

        /**
         * When pid is null no pid extra is written, so the pid property later reads -1 and pet
         * falls back to an empty record.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            pid: Long?,
            deviceID: String,
            isRenew: Boolean,
            model: String? = null,
            isBind: Boolean = false,
            page: Int? = null
        ): Intent {
            return Intent(context, NeoPaySubscriptionActivity::class.java).apply {
                pid?.let {
                    putExtra(PID_KEY, it)
                }
                putExtra(DEVICE_ID_KEY, deviceID)
                putExtra(IS_RENEW_KEY, isRenew)
                putExtra(IS_BIND_KEY, isBind)
                page?.run {
                    putExtra(PAGE_KEY, this)
                }
            }
        }

    }

    private val user by lazy { AppUser.ifLogin() }

    /**
     * -1 means no pet was given; the pet property checks for this exact value.
     */
    private val pid: Long by lazy { intent.getLongExtra(PID_KEY, -1L) }

    /**
     * DEVICE_ID_KEY must be present or this throws; createIntent always puts it.
     */
    private val deviceID: String by lazy { intent.getStringExtra(DEVICE_ID_KEY)!! }

    private var trackerType : TrackerType? = null

    /**
     * Chooses between an empty pet record and the logged-in user's pet, based on whether pid is
     * the -1 default.
     */
    private val pet: BasePetRecord by lazy {
        if (pid == -1L) PetRecord.petOfEmptyRecords() else user.getBasePetById(
            pid
        )
    }

    override fun createView(): View {
        binding = ActivityPaySubscriptionBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    private lateinit var binding: ActivityPaySubscriptionBinding

    private var payStatusHolder : PayStatusHolder? = null

    private val layoutId = R.layout.activity_pay_subscription

    private val dateFormat by lazy { newFormat(getString2(R.string.year_month_day)) }

    /**
     * Built lazily from pet and deviceID, so the intent extras are read on first use of the
     * adapter, not at construction.
     */
    private val selectAdapter by lazy {
        SelectPlanAdapter(
            pet, deviceID
        )
    }

    private val emptyView: View by lazy {
        binding.rvPlans.inflateItemView(
            R.layout.fragment_empty
        )
    }

    private val loadingDialogHolder by lazy { LoadingDialogHolder(this) }

    /**
     * 所有非空的货币类型
     */
    private var groupKeys = listOf<String>()

    /**
     * key为货币类型，values为对应货币类型的所有pritePlan
     */
    private val planGroup = HashMap<String, List<PricePlanDataPair>>()

    /**
     * Defaults to true when the extra is absent, though createIntent always writes it.
     */
    private val isRenew by lazy {
        intent.getBooleanExtra(IS_RENEW_KEY, true)
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * Koin passes this activity as the presenter's view, so results arrive through this class's
     * IView methods; all four presenters are disposed in onRecycle.
     */
    private val trackerTypePresenter: TrackerTypeContract.Presenter by this.inject(){
        parametersOf(this)
    }

    private val billingItemCheckPresenter : BillingItemCheckContract.Presenter by this.inject(){
        parametersOf(this)
    }

    private val planPreCheckPresenter : PlanPreCheckContract.Presenter by this.inject(){
        parametersOf(this)
    }

    private val pricePlanPresenter: PricePlanContract.Presenter by this.inject() {
        parametersOf(this)
    }

    /**
     * Only the QueryPlanFAIL tag shows anything, and only when msg is non-null; every other tag is
     * ignored.
     */
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "QueryPlanFAIL" -> {
                msg?.let {
                    showToast(it)
                }
            }

        }
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "GiftCodeSuccess" -> {

            }
        }
    }

    /**
     * Example: plans CNY 30, CNY 90 and USD 5 give planGroup {CNY: [90, 30], USD: [5]} and
     * groupKeys [CNY, USD], and the adapter receives the CNY prices 90 then 30.
     */
    override fun showData(data: List<PricePlanDataPair>?, tag: String?) {
        val plans = data ?: listOf()
        planGroup.clear()

        // 按货币分组，并在每组内按价格降序排序
        planGroup.putAll(
            plans.groupBy { it.data.currency }
                .mapValues { (_, list) ->
                    list.sortedByDescending { it.data.price }
                }
        )

        // Null or blank currencies are left out, so if every plan lacks a currency, groupKeys is
        // empty and the list is cleared.
        groupKeys = planGroup.keys
            .filter { !it.isNullOrBlank() }
            .toList()

        if (groupKeys.isEmpty()) {
            selectAdapter.setNewData(emptyList())
        } else {
            selectAdapter.setNewData(planGroup["CNY"]?.map { it.data })
        }
        // Called after new data because replacing the list can change whether a plan is selected.
        updateBuyButton()
    }

    override fun showPreCheckResult(plan: PricePlanData, payable: PlanPayable) {
    }

    /**
     * The selected plan is read when the verification callback runs, not when the button was
     * tapped; with no selection the callback just returns after hiding the loading dialog.
     */
    private fun checkAndSubmit(){
        showLoadingDialog()
        billingItemCheckPresenter.verifyBillingItem(
            deviceID,
            true
        ) { success, msg ->
            hideLoadingDialog()
            if (success) {
                val selectedPlan = selectAdapter.selectedPlan
                selectedPlan ?: return@verifyBillingItem
                startOrderSummary(selectedPlan)
            } else {
                // handleRenewError gets the first chance to show the failure; a plain toast is
                // shown only when it returns false and msg is non-null.
                if (!PaymentStatusDialogHolder.handleRenewError(
                        this,
                        supportFragmentManager,
                        deviceID,
                        msg
                    )
                ) {
                    if (msg != null) {
                        showToast(msg)
                    }
                }
            }
        }
    }

    private fun updateBuyButton() {
        binding.tvBuyNow.setEnabled(selectAdapter.selectedPlan != null)
    }


    /**
     * 检查device订阅过期是否超过6个月，超过后提示用户，点击ok后，finish界面
     */
    private fun checkIfExpiredOverSixMonthAndShowDialog() {
        // Takes the first billing item whose identity matches this device; with no match
        // expireTime is null and no check happens.
        val expireTime = user.userFlavors.billingItems.firstOrNull({
            it.identity == deviceID
        })?.let {
            it.expireTimeOfActiveOrExpired
        }
        expireTime?.let {
            // Show dialog if expired date over 6 months
            val six = calendarFromMillis(it)
            six.add(Calendar.MONTH, 6)
            val ms = six.timeInMillis
            AppLog.infoWithTag(
                "checkIfExpiredOverSixMonthAndShowDialog",
                "expireTime = ${dateFormat.format(expireTime)}, overSixMonthExpireTime = ${
                    dateFormat.format(
                        ms
                    )
                }"
            )
            val currentTimeInMillis = System.currentTimeMillis()
            // Past the six-month limit, buying is disabled and dismissing the dialog in any way
            // finishes the activity.
            if (currentTimeInMillis > ms) {
                binding.tvBuyNow.isEnabled = false
                AppInfoDialogFragment.Builder()
                    .setContentRes(R.string.content_subscription_expired_over_six_months)
                    .setSignalMode(true)
                    .setPositiveRes(R.string.choice_ok)
                    .setDismissListener {
                        finish()
                    }
                    .build2()
                    .showDialog(supportFragmentManager)
            }
        }
    }

    private fun initRecyclerView() {
        binding.rvPlans.layoutManager =
            LinearLayoutManager(
                this
            )
        selectAdapter.bindToRecyclerView(binding.rvPlans)
        selectAdapter.emptyView = emptyView
        // The adapter reports selection changes here so the buy button follows the current
        // selection.
        selectAdapter.onPlanSelectedListener = {
            updateBuyButton()
        }
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener(this::onBackClicked)
    }

    private fun initView() {
        initRecyclerView()
        // Any running payStatusHolder is stopped and dropped before a new purchase attempt starts.
        binding.tvBuyNow.onClick {
            this.hideKeyboard()
            payStatusHolder?.stop()
            payStatusHolder = null
            // trackerType is cached after the first successful query; on an exception it stays
            // null, so the next tap queries again.
            if (trackerType == null){
                showLoadingDialog()
                trackerTypePresenter.queryTrackerType(
                    deviceID
                ){ type,exception ->
                    hideLoadingDialog()
                    if (exception != null){
                        Log.getStackTraceString(exception)
                        showToast(exception.getErrorMessage())
                    }else{
                        trackerType = type
                        checkAndSubmit()
                    }
                }
            }else{
                checkAndSubmit()
            }
        }

        updateBuyButton()
    }

    private fun onPlanLongClick(view: View): Boolean {
        val plan = selectAdapter.selectedPlan
        plan ?: return true
        startOrderSummary(plan)
        return true
    }

    /**
     * requestCode is read from the activity itself; only for 342 does the result carry an Intent
     * holding the device id, otherwise just the code is set.
     */
    private fun finishWithResult(resultCode: Int) {
        val requestCode = requestCode
        if (requestCode == 342) {
            val data = PayActivityResult.putDeviceId(this.intent, deviceID)
            setResult(resultCode, data)
        } else {
            this.setResult(resultCode)
        }
    }

    /**
     * The plan handed to the order summary is a copy with the device's current billing expiry,
     * which is null when the user has no matching billing item.
     */
    private fun startOrderSummary(plan: PricePlanData) {
        val expireTime =
            AppUser.ifLogin()?.userFlavors?.billingItems?.firstOrNull { it.identity == deviceID }
                ?.run {
                    this.expireTime
                }
        val newPlan =
            plan.withExpireTime(expireTime)
        runOnce {
            val intent =
                OrderSummaryActivity.createIntent(
                    this,
                    pid,
                    deviceID,
                    newPlan,
                    isRenew
                )
            startActivityForResult(intent, REQUEST_PAY)
        }
    }

    override fun getPageName(): String {
        return "subscription_plans"
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog {
        return loadingDialogHolder.showLoadingDialog(title, msg)
    }

    override fun hideLoadingDialog(): Dialog? {
        return loadingDialogHolder.hideLoadingDialog()
    }

    /**
     * The list is bound before plans are requested so showData has an adapter to fill; the expiry
     * check runs after this and can still disable the buy button.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initView()
        pricePlanPresenter.loadPlans()
        checkIfExpiredOverSixMonthAndShowDialog()
        dispatchUpdate(true)
    }

    private val isBind: Boolean by lazy {
        intent.getBooleanExtra(IS_BIND_KEY,false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("PaySubOnResult ${requestCode == REQUEST_PAY} $resultCode")
        // Only results 277 and 278 from the order summary close this screen and pass the code to
        // the caller; any other result leaves the plan list open.
        if (requestCode == REQUEST_PAY && (resultCode == 277 || resultCode == 278)) {
            finishWithResult(resultCode)
            finish()
        }
    }

    /**
     * Releases the loading dialog and disposes all four injected presenters.
     */
    override fun onRecycle() {
        loadingDialogHolder.destroy()
        planPreCheckPresenter.dispose()
        trackerTypePresenter.dispose()
        billingItemCheckPresenter.dispose()
        pricePlanPresenter.dispose()
    }

    /**
     * Reapplies the background and text colors from getDarkUtils on each update.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.clRoot.setBackgroundColor(
            getDarkUtils().getBackgroundColor()
        )

        binding.tvSubscribeTip.setTextColor(getDarkUtils().getTextSecondaryColor())
        binding.tvTitleSelectPlan.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

}
