/*
 * Drives binding and unbinding of a pet tracker from a screen with an ID field, a bind/unbind
 * button and a QR scan icon, while subclasses supply the pet, the temp-tracker storage and the two
 * final binding steps. A bind goes through BindTrackerHolder in a fixed order: identity check,
 * payment check, startBind, default walk pet, voice file clearing, initSettingScoped, then
 * onInitFinish, which checks the subscription and ends in resolveBindStateOnResume. Every failure
 * arrives as a BindTrackerTag and goes through showError, which may open subscription screens,
 * show dialogs or store a temp tracker. Results from scan and subscription activities return
 * through onActivityResult and can start callBind again.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.CodeInputFilter
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.ClearVoiceFileUtils
import com.rallavex.pawfit.constant.PayActivityResult
import com.rallavex.pawfit.databinding.FragmentPetTrackerBindingBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.isWorking
import com.rallavex.pawfit.ext.setMaxLength
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.setTextWithMaxLength
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.BindTrackerShower
import com.rallavex.pawfit.mvp.holder.BindTrackerHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.PayMessageHolder
import com.rallavex.pawfit.mvp.holder.UpdateDialogHolder
import com.rallavex.pawfit.mvp.holder.UpdateForUnSupportModelDialogHolder
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.NeoPaySubscriptionActivity
import com.rallavex.pawfit.mvp.ui.activity.SubscriptionOptionsActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.FirstBindDeviceDialog
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.view.ScanQrCodeView
import com.rallavex.pawfit.point.recordPoint
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 必须先初始化 user pet
 */
abstract class BasePetBindFragment : BaseSimpleFragment(), BindTrackerShower {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the two subscription screens apart.
     */
    companion object {
        private const val TAG = "BasePetBindFragment"
        //订阅返回
        const val REQUEST_SUBSCRIPTION = 342
        //订阅选项返回
        const val REQUEST_SUBSCRIPTION_OPTION = 5496

    }

    /**
     * Set in createContentView; every view access in this class goes through it, so touching it
     * before inflation throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: FragmentPetTrackerBindingBinding
    private val layoutId = R.layout.fragment_pet_tracker_binding
    /**
     * Read by the lazy bindTrackerHolder through pet.pid, so a subclass must have it ready before
     * the first use of that holder, which happens in initView.
     */
    protected abstract val pet: PetRecord
    /**
     * Paired with setTempTracker: showError stores the tracker from ToSettingWifi, and
     * resolveBindStateOnResume reads it back to choose between the two abstract bind steps.
     */
    protected abstract fun getTempTracker(): TempTrackerInfo?
    protected abstract val isBindTracker: Boolean
    /**
     * Attached to this fragment in initView, released in onCleanup; its activity results are
     * parsed in onActivityResult.
     */
    protected val scanQrCodeView by lazy { ScanQrCodeView() }
    protected val dialogHolder by lazy {
        LoadingDialogHolder(act)
    }
    protected val bindTrackerHolder by lazy {
        // Built on first access with pet.pid and this fragment as the shower, which is why pet
        // must already be available.
        BindTrackerHolder(pet.pid, act, this)
    }
    protected val user by lazy {
        getCurrentUserRecord()
    }
    protected abstract fun setTempTracker(temp: TempTrackerInfo?)

    /**
     * Its positive button runs callUnbind; it is only shown from the unbind button, after the
     * isBindTracker and pet.isWorking checks pass.
     */
    private val deleteWarningDialogInProfile by lazy {
        createWarningDialog(getString2(R.string.content_unbind_tracker_profile))
    }
    private val checkBleHolder by lazy {
        // Returned by provideCheckBleHolder; it gets this fragment in initView, activity results
        // in onActivityResult, its cancel callback in onStart and is released in onCleanup.
        CheckBleHolder(-1, childFragmentManager)
    }

    /**
     * Not cancelable, so the user must pick retry or close; retry repeats only the init-setting
     * step through callReInitSetting, not the whole bind.
     */
    protected val reInitSettingDialog by lazy {
        val dialog = AppInfoDialogFragment.Builder()
            .setTitle(getString2(R.string.title_warning))
            .setContent(getString2(R.string.content_retry_binding))
            .setPositive(getString2(R.string.choice_retry))
            .setNegative(getString2(R.string.choice_close))
            .build2()
        dialog.isCancelable = false
        dialog.setPositiveListener {
            callReInitSetting()
        }
        dialog.setNegativeListener { dialog.dismissAllowingStateLoss() }
        dialog
    }
    // 第一次绑定引导弹窗
    protected val firstBindDeviceDialog by lazy {
        FirstBindDeviceDialog.newInstance()
    }

    protected abstract suspend fun bindWithoutTempTracker()

    protected abstract suspend fun bindWithTempTracker()

    /**
     * Full bind for the ID in etTrackId; runs from the bind button, a scanned QR code or a tracker
     * ID returned by the subscription screen.
     */
    private fun callBind() {
        showWarning(null)
        val trackId = binding.etTrackId.text.toString()
        // A non-null result is a validation failure; it is shown and no coroutine is launched.
        bindTrackerHolder.validateIdentity(trackId)?.let {
            showError(it)
            return
        }
        lifecycleScope.launch {
            // The set holds the typed id plus every non-empty identity of the user's pets. onCleanup
            // passes the same pets' identities without a typed id.
            val active: MutableSet<String> = hashSetOf(trackId).apply {
                addAll(user.allPets.asSequence()
                    .mapNotNull { pet -> pet.identity }
                    .filter { id -> id.isNotEmpty() })
            }
            // Runs before showLoading, so the release happens before any network step of this
            // bind.
            app.p3BleManager.releaseIdentities(active)
            showLoading()
            val checkPayError = bindTrackerHolder.checkPaymentScoped(trackId)
            AppLog.infoWithTag(
                TAG,
                "bindTrackerHolder.checkPayment $checkPayError"
            )
            // AlreadyBindError from the payment check does not stop binding. It continues to
            // startBind, and every other error ends the flow.
            if (checkPayError != null && checkPayError !is BindTrackerTag.AlreadyBindError) {
                showError(checkPayError)
                hideLoading()
                return@launch
            }
            // Each early exit hides the loading dialog itself, because the final hideLoading at
            // the end of the coroutine is not reached after return@launch.
            val bindError = bindTrackerHolder.startBind(
                trackId
            )
            AppLog.infoWithTag(
                TAG,
                "bindTrackerHolder.startBind $bindError"
            )
            if (bindError != null) {
                showError(bindError)
                hideLoading()
                return@launch
            }
            //绑定成功
            showIdentity(pet.identity)
            //设置默认的宠物
            app.walkRepository.addUserWalkSelectedPet(user, pet)
            //清空语音文件
            withContext(Dispatchers.IO) { ClearVoiceFileUtils.clearVoiceFiles(pet) }
            //绑定成功后的初始化设置
            val initSettingError = bindTrackerHolder.initSettingScoped(pet.tid, pet.isTR3OrAbove)
            AppLog.infoWithTag(
                TAG,
                "bindTrackerHolder.initSetting $initSettingError"
            )
            // On failure the pet stays shown as bound, and showError may offer the retry dialog,
            // for example for DeviceInitFail; only success continues to onInitFinish.
            if (initSettingError != null) {
                showError(initSettingError)
            } else {
                onInitFinish()
            }
            // onInitFinish starts its own coroutine and returns at once, so loading is hidden here
            // while the subscription check is still running.
            hideLoading()
        }
    }

    /**
     * Same end handling as callBind, but starts directly at initSettingScoped for pet.tid, so
     * identity checks, payment and startBind are not repeated.
     */
    private fun callReInitSetting() {
        lifecycleScope.launch {
            showWarning(null)
            showLoading()
            //绑定成功后的初始化设置
            val initSettingError = bindTrackerHolder.initSettingScoped(pet.tid, pet.isTR3OrAbove)
            if (initSettingError != null) {
                showError(initSettingError)
            } else {
                onInitFinish()
            }
            hideLoading()
        }
    }
    /**
     * Errors here become a toast instead of going through showError; only success refreshes
     * shortcuts and switches the UI back to bind mode with showIdentity(null).
     */
    private fun callUnbind() {
        lifecycleScope.launch {
            showLoading()
            val error = bindTrackerHolder.unBindTracker()
            if (error != null) {
                act.showToast(error.getErrorMessage())
            }else{
                app.shortcutsManager.refresh()
                showIdentity(null)
            }
            hideLoading()
        }
    }

    /**
     * Every dialog built here runs callUnbind from its positive button, whatever message it shows.
     */
    private fun createWarningDialog(msg: String): AppInfoDialogFragment {
        return AppInfoDialogFragment.Builder().setTitle(getString2(R.string.title_warning)).setContent(msg).build2().also {
            it.setPositiveListener {
                callUnbind()
            }
        }
    }


    /**
     * Limits the field to CodeInputFilter and 8 characters, and wires the keyboard done action and
     * the scan icon.
     */
    private fun initView() {
        showWarning(null)

        binding.etTrackId.filters = arrayOf(CodeInputFilter())
        binding.etTrackId.setOnDoneListener {
            // Returning false leaves the done action unhandled; for example, 7 characters do
            // nothing, and 8 run the bind button's current click listener as if it was tapped.
            if (binding.etTrackId.text.toString().length < 8) {
                //如果长度不足以响应软键盘确认键
                false
            } else {
                binding.btnBind.callOnClick()
                true
            }
        }
        binding.etTrackId.setMaxLength(8)
        binding.ivScanQrCode.onClick {
            // The analytics event name depends on whether this screen binds a tracker or registers
            // a pet.
            recordPoint(if (isBindTracker) "clk_bind_tracker_scan" else "clk_pet_register_scan")
            scanQrCodeView.startScanWithPermission(0)
        }
    }

    /**
     * The location query, the optional audio upload and the subscription check run at the same
     * time; the audio upload runs only when not in tracker-bind mode and the pet is below TR3.
     */
    private fun onInitFinish() {
        lifecycleScope.launch {
            launch { bindTrackerHolder.queryInitLocation() }
            launch {
                if (!isBindTracker && !pet.isTR3OrAbove) {
                    bindTrackerHolder.uploadAudio()
                }

            }
            //展示过期时间并初始化剩下流程
            queryAndShowExpireTimeDialog(pet.identity)
        }
    }

    /**
     * Picks the subclass step by whether a temp tracker was stored, usually by showError for
     * ToSettingWifi.
     */
    private suspend fun resolveBindStateOnResume() {
       if (getTempTracker() != null) {
           bindWithTempTracker()
       }else{
           bindWithoutTempTracker()
       }
    }

    /**
     * Restores a bind saved for this pet: the saved ID is put in the field, an unbound record is
     * just cleared, and a bound one is restored and then gets the same init-setting tail as
     * callBind.
     */
    private fun restoreLastBindIfExists() {
        val store = bindTrackerHolder.getBindRecordStore(pet.pid)
        AppLog.debug("BindRecordStore = $store")
        if (store != null) {
            AppLog.debug("BindRecordStore = ${store.identify}")
           binding.etTrackId.setTextWithMaxLength(store.identify)
            if (store.isUnbound) {
                app.recordRepository.bindRecordStore = null
            }else{
                lifecycleScope.launch {
                    showLoading()
                    val bindError = bindTrackerHolder.restoreBindWithFlag(store)
                    if (bindError != null) {
                        AppLog.errorWithTag(TAG, "bindTrackerHolder restoreBind error $bindError")
                        showError(bindError)
                        hideLoading()
                        return@launch
                    }
                    showIdentity(pet.identity)
                    val initSettingError = bindTrackerHolder.initSettingScoped(pet.tid, pet.isTR3OrAbove)
                    if (initSettingError != null) {
                        AppLog.errorWithTag(
                            TAG,
                            "bindTrackerHolder initSetting error $initSettingError"
                        )
                        showError(initSettingError)
                        hideLoading()
                    }else{
                        onInitFinish()
                        hideLoading()
                    }
                }
            }
        }else{
            // With no saved record, a pet that has a tracker but no successful base setting gets
            // the retry dialog.
            if (!pet.isBaseSettingSuccess && pet.hasTracker()) {
                reInitSettingDialog.showDialog(childFragmentManager)
            }
        }

    }

    /**
     * Both overrides give BindTrackerShower this fragment's BLE check holder and child fragment
     * manager.
     */
    override fun provideCheckBleHolder(): CheckBleHolder {
        return checkBleHolder
    }

    override fun provideFragmentManager(): FragmentManager {
        return childFragmentManager
    }

    /**
     * 订阅界面
     */
    protected fun openSubscription(identity: String, pointType: Int? = null) {
        // The tracker model is looked up before runOnce; the screen opens in bind mode, not
        // renewal, and its result comes back under REQUEST_SUBSCRIPTION.
        val trackModel = bindTrackerHolder.getTrackerModel(identity)
        runOnce {
            startActivityForResult(
                NeoPaySubscriptionActivity.createIntent(
                    act, pet.pid, identity, isRenew = false, model = trackModel, page = pointType,
                    isBind = true
                ),
                REQUEST_SUBSCRIPTION
            )
            act.overridePendingTransition(
                R.anim.activity_push_in,
                R.anim.activity_stay
            )
        }
    }

    /**
     * 订阅选项界面
     */
    protected fun openSubscriptionOption(identity: String) {
        // Used for NeedPay in debug builds; an OK result carries an identity and a type, which
        // onActivityResult passes on to openSubscription.
        runOnce {
            startActivityForResult(SubscriptionOptionsActivity.intBuild(act, identity), REQUEST_SUBSCRIPTION_OPTION)
        }
        act.overridePendingTransition(
            R.anim.activity_push_in,
            R.anim.activity_stay
        )
    }

    /**
     * 查询订阅并展示充值对话框
     */
    protected suspend fun queryAndShowExpireTimeDialog(identity: String) {
        //查询订阅状态
        val cachedSubscribed = bindTrackerHolder.isTrackerSubscribed(identity)
        // A cached answer skips the network; loading is shown only around queryTrackSubscribe, for
        // example when the cache returns null.
        val isSubscribed = if (cachedSubscribed != null) {
            cachedSubscribed
        } else {
            showLoading()
            val queried = bindTrackerHolder.queryTrackSubscribe(identity)
            hideLoading()
            queried
        }
        // Each of the three paths below calls resolveBindStateOnResume exactly once, so the
        // subclass step always runs after this check.
        if (!isSubscribed) {
            //未订阅订阅流程
            resolveBindStateOnResume()
            return
        }
        val isSupported = bindTrackerHolder.isTrackerSupported(identity)
        // An unknown support state (null) is treated like unsupported and skips the expiry dialog.
        if (isSupported == null || !isSupported) {
            resolveBindStateOnResume()
            return
        }
        showLoading()
        val expireTime = bindTrackerHolder.querySubscriptionExpiry(identity)
        hideLoading()
        // Suspends until the expiry dialog is dismissed, so the subclass bind step only starts
        // after the user closes it.
        showSubTime(expireTime)
        resolveBindStateOnResume()
    }

    /**
     * Turns each BindTrackerTag into UI: a warning under the field, a toast, a dialog or a new
     * screen; tags not listed here are ignored.
     */
    protected open fun showError(err: BindTrackerTag) {
        when (err) {
            is BindTrackerTag.NeedUpdate -> {
                UpdateDialogHolder.showUpdateDialogForActivity(act)
            }
            is BindTrackerTag.BindUnSupportDevice -> {
                UpdateForUnSupportModelDialogHolder.showUnsupportedModelDialogForActivity(act)
            }
            is BindTrackerTag.ToSettingWifi -> {
                // The temp tracker is stored before the flow that ends in
                // resolveBindStateOnResume, which picks its path by getTempTracker().
                setTempTracker(err.tempTrackerInfo)
                lifecycleScope.launch {
                    // Uses the temp tracker's identity, not pet.identity, for the subscription
                    // check.
                    queryAndShowExpireTimeDialog(err.tempTrackerInfo.identity)
                }
            }
            is BindTrackerTag.Cancel -> {
                //用户忽略
            }
            is BindTrackerTag.IdentifyFormatError -> {
                //追踪器格式不正确
                showWarning(err.msg)
            }
            is BindTrackerTag.AlreadyBindError -> {
                showWarning(getString2(R.string.error_tracker_already_exists))
            }
            is BindTrackerTag.HttpRequestError -> {
                act.showToast(err.err.getErrorMessage())
                // Only these two request tags also offer the retry dialog after the toast.
                if (err.tag == "RequestPaceError" || err.tag == "RequestTemperatureError") {
                    reInitSettingDialog.showDialog(childFragmentManager)
                }
            }
            is BindTrackerTag.NeedPay -> {
                // Debug builds go through the subscription options screen first; other builds open
                // the subscription screen directly.
                if (isDebugBuild()) {
                    openSubscriptionOption(err.identify)
                }else{
                    openSubscription(err.identify)
                }
            }
            is BindTrackerTag.DeviceRestricted -> {
                act.showToast(getString2(R.string.device_restricted))
            }
            is BindTrackerTag.MqttOffline -> {
                act.showToast(err.msg)
            }
            is BindTrackerTag.DeviceOffline -> {
                //追踪器自己离线了
                showWarning(getString2(R.string.tracker_offline))
            }
            is BindTrackerTag.DeviceInitFail -> {
                // The retry dialog is shown in both cases; the offline toast is shown only when
                // isOffline() is true.
                if (err.isOffline()) {
                    act.showToast(getString2(R.string.tracker_offline))
                }
                reInitSettingDialog.showDialog(childFragmentManager)
            }
            else -> {
            }
        }
    }

    /**
     * Open so subclasses can replace the loading UI; every flow here pairs it with hideLoading on
     * each exit.
     */
    protected open fun showLoading() {
        dialogHolder.showLoadingDialog()
    }

    protected open fun hideLoading() {
        dialogHolder.hideLoadingDialog()
    }


    /**
     * A null or blank identity puts the screen in editable bind mode; any other value shows the ID
     * locked, with the button switched to unbind.
     */
    protected fun showIdentity(identity: String?) {
        if (identity.isNullOrBlank()) {
            //无数据
            binding.etTrackId.addTextChangedCallback { s, _, _, _ ->
                binding.btnBind.isEnabled = !s.isNullOrEmpty()
            }
            binding.btnBind.setText(getString2(R.string.bind))
            binding.etTrackId.setText("")
            binding.etTrackId.isEnabled = true
            binding.ivScanQrCode.visibility = View.VISIBLE
            // An empty field does nothing; for example " ABCDEFG" has length 8 but trims to 7, so
            // it shows the invalid-ID warning instead of binding.
            binding.btnBind.onClick {
                showWarning(null)
                recordPoint(if (isBindTracker) "clk_bind_tracker_ok" else "clk_pet_register_bind")

                //如果文本大于 最小值再校验
                if (binding.etTrackId.text!!.length > 0) {
                    if (binding.etTrackId.text!!.trim().length < 8) {
                        showWarning(getString2(R.string.pet_bind_tracker_invaild_id))
                    } else {
                        callBind()
                    }
                }
            }

        } else {
            binding.etTrackId.addTextChangedCallback { _, _, _, _ -> }
            binding.etTrackId.setText(identity)
            binding.btnBind.setText(getString2(R.string.unbind))
            // The unbind button is enabled only in tracker-bind mode, and its click handler checks
            // isBindTracker again before doing anything.
            binding.btnBind.isEnabled = isBindTracker
            binding.etTrackId.moveCursorToEnd()
            binding.etTrackId.isEnabled = false
            binding.ivScanQrCode.visibility = View.GONE
            binding.btnBind.onClick {
                if (!isBindTracker){
                    return@onClick
                }
                // A pet for which isWorking() is true cannot be unbound; the user gets a toast
                // instead of the confirm dialog.
                if (pet.isWorking()){
                    act.showToastRes(R.string.pet_is_working)
                    return@onClick
                }
                recordPoint("clk_bind_tracker_remove")
                deleteWarningDialogInProfile.showDialog(childFragmentManager)
            }

        }

    }

    /**
     * Suspends the caller until the dialog is dismissed: the dismiss listener resumes the
     * continuation through ContinuationWrapper.
     */
    protected suspend fun showSubTime(expireTime: Long?) {

        suspendCancellableCoroutine<Unit> {
            val continuation = ContinuationWrapper(it)
            val builder = AppInfoDialogFragment.Builder()
                .setIconRes(R.drawable.ic_sub_time)
                .setTitleRes(R.string.title_tips)
            if (expireTime == null) {
                builder.setContentRes(R.string.content_bind_when_active)
            } else {
                // Whole days left, cut down by integer division: 216,000,000 ms ahead / 86,400,000
                // gives 2; a past expiry gives zero or a negative number.
                val time = (expireTime - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)

                // The date pattern comes from a string resource, so the expiry date's format
                // follows the app language.
                val dateFormat = getString2(R.string.year_month_day).newFormat()
                builder.setContent(
                    String.format(
                        getString2(R.string.content_bind_when_active_with_time),
                        time.toString(),
                        dateFormat.format(expireTime)
                    )
                )
            }
            val dialog = builder.setSignalMode(true)
                .setPositiveRes(R.string.choice_ok)
                .setDismissListener {
                    continuation.resume(Unit)
                }.build2()
            dialog.showDialog(childFragmentManager)
        }
    }


    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // Inflated without attaching to the container; the returned root is the fragment's view.
        binding = FragmentPetTrackerBindingBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * INVISIBLE instead of GONE keeps the warning row's space, so the layout does not move when a
     * warning appears or disappears.
     */
    protected fun showWarning(warning: String?) {
        if (warning == null) {
            binding.ivWarning.visibility = View.INVISIBLE
            binding.tvWarningText.visibility = View.INVISIBLE
            binding.tvWarningText.text = ""
        } else {
            binding.ivWarning.visibility = View.VISIBLE
            binding.tvWarningText.visibility = View.VISIBLE
            binding.tvWarningText.text = warning
        }
    }

    @CallSuper
    override fun initView(view: View, savedInstanceState: Bundle?) {
        provideCheckBleHolder().setFragment(this)
        scanQrCodeView.attachFragment(this)
        bindTrackerHolder.registerBroadcasts()

        initView()
        showIdentity(pet.identity)
        restoreLastBindIfExists()
        app.keepBleScanner.setScanEnabled(true)
        dispatchInit(true)



    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        provideCheckBleHolder().onActivityResult(requestCode, resultCode, data)
        // A pair with first 1 and non-blank text fills the field in upper case (at most 8
        // characters) and binds at once; 0 only shows a decode-failure toast.
        val result = scanQrCodeView.parseScanResultWithType(requestCode, resultCode, data)
        if (result != null) {
            when (result.first) {
                1 -> {
                    val text = result.second
                    if (!text.isNullOrBlank()) {
                        binding.etTrackId.setTextWithMaxLength(text.uppercase(Locale.ROOT), 8)
                        callBind()
                    }
                }
                0 -> {
                    act.showToastRes(R.string.decode_qr_code_fail)
                }
            }
        }
        if (requestCode == REQUEST_SUBSCRIPTION) {
            when (resultCode) {
                // For this result code, a non-empty device ID from the result data is bound the
                // same way as a scanned code; 278 only shows the activation-failure dialog.
                277 -> {
                    //追踪器已经获取
                    val trackId = PayActivityResult.getDeviceId(data)
                    if (!trackId.isNullOrEmpty()) {
                        binding.etTrackId.setTextWithMaxLength(trackId.uppercase(Locale.ROOT), 8)
                        callBind()
                    }
                }
                278 -> {
                    PayMessageHolder.showActiveFailDialog(act)
                }
            }
        }

        if (requestCode == REQUEST_SUBSCRIPTION_OPTION && resultCode == Activity.RESULT_OK) {
            // Missing arguments end the method here, which is safe only because this is the last
            // check.
            val args = SubscriptionOptionsActivity.parseIntent(data) ?: return
            val identity = args.first
            val type = args.second
            if (identity.isNotEmpty()) {
                openSubscription(identity, type)
            }
        }


    }

    override fun onStart() {
        super.onStart()
        // Runs the BLE holder's pending cancel callback each time the fragment becomes visible
        // again.
        provideCheckBleHolder().runCancelCallback()
    }

    /**
     * Applies theme colors and images from getDarkUtils, choosing the dark or light drawable for
     * each tip.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.tvRegisterTip.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvScanQrCodeTip.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvInstructions.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvSimCardTip.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvTrackerTip.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tipView.setBackgroundResource(getDarkUtils().selectRes(R.drawable.bg_bind_pet_tip, R.drawable.bg_dark_round_dp_7_5))

        getDarkUtils().tintImage(binding.imageView4, darkColor = getDarkUtils().getImageTint())
        getDarkUtils().tintImage(binding.ivScanQrCode, darkColor = getDarkUtils().getImageTint())
        binding.etTrackId.apply {
            setTextColor(getDarkUtils().getTextPrimaryColor())
            setHintTextColor(getDarkUtils().getTextDisabledColor())
            backgroundTintList = getDarkUtils().getActiveTextColors()
        }
        binding.ivTrackerTip.setImageResource(
            getDarkUtils().selectRes(
                R.drawable.ic_tracker_light,
                R.drawable.ic_tracker_light_dark
            )
        )
        binding.ivSimCardTip.setImageResource(
            getDarkUtils().selectRes(
                R.drawable.ic_tracker_tip,
                R.drawable.ic_tracker_tip_dark
            )
        )
    }

    /**
     * Subclasses must call super; unlike callBind, the released set has only the pets' saved
     * identities, and super.onCleanup runs last, after the holders are released.
     */
    @CallSuper
    override fun onCleanup() {
        provideCheckBleHolder().release()
        //取消绑定
        app.p3BleManager.releaseIdentities(
            HashSet<String>().apply {
                addAll(
                    user.allPets.asSequence()
                        .mapNotNull { pet -> pet.identity }
                        .filter { id -> id.isNotEmpty() })
            }
        )
        dialogHolder.destroy()
        bindTrackerHolder.unregisterBroadcasts()
        scanQrCodeView.release()
        super.onCleanup()
    }
}
