/*
 * Screen for one pet's tracker that turns the remote-shutdown option on or off and, while that
 * option is on, sends a shutdown command. initContent registers three broadcast receivers and
 * EventBus, binds the views and subscribes to the view model; onRecycle undoes the same
 * registrations. The switch and the shutdown button both follow the same path: a suspending
 * confirmation dialog, then longBatteryCommandHelper.checkStatus, then a view-model call. Results
 * come back on successEvent or errorEvent, chosen by a string tag, and the views are then redrawn
 * from the pet record. The shutdown path can also ask for Bluetooth and suspend until
 * onActivityResult passes on the outcome.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.DeviceOnlineBroadcast
import com.rallavex.pawfit.broadcast.RemoteShutdownBroadcast
import com.rallavex.pawfit.broadcast.SwitchRemoteShutdownBroadcast
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityP3ShutdownOptionBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTopActivity
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.LongBatteryCommandShower
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.LongBatteryCommandHelper
import com.rallavex.pawfit.mvp.holder.ScanBluetoothHolder
import com.rallavex.pawfit.mvp.model.exceptions.MqttTimeOutException
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.messenger.message.ShutdownOptionsStatusChangeMsg
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout
import com.rallavex.pawfit.mvp.ui.view.SwitchProfileItemView
import com.rallavex.pawfit.mvp.viewmodel.P3ShutdownOptionViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.coroutines.resume

/**
 * Implements LongBatteryCommandShower through showLoading and hideLoading, which both go through
 * the same lifecycle-bound loading dialog used by the view-model result handlers.
 */
class P3ShutdownOptionActivity: BaseSimpleActivity(),
    LongBatteryCommandShower {

    private val layoutRes: Int = R.layout.activity_p3_shutdown_option
    /**
     * Holds the switch view's onSuccess callback from the moment setShutdownOption is sent until
     * the view model reports success or error; it is cleared right after being invoked, so a later
     * event finds null and resolves nothing twice.
     */
    private var switchCallback: ((changeable: Boolean) -> Unit)? = null
    /**
     * Set only when Bluetooth was not ready at once; onActivityResult calls it with the scan
     * holder's result to resume the suspended shutdown flow.
     */
    private var bluetoothResultCallback: ((ready: Boolean) -> Unit)? = null
    /**
     * Makes the Bluetooth prompt in the shutdown flow run at most once; only initContent clears
     * it, so once set it stays set for this activity instance.
     */
    private var bleRequestPending = false
    private val binding: ActivityP3ShutdownOptionBinding by lazy {
        ActivityP3ShutdownOptionBinding.inflate(
            layoutInflater
        )
    }
    private val user: UserRecord by lazy { getCurrentUserRecord() }
    /**
     * Falls back to -1 when the intent carries no "Pid" extra.
     */
    private val petId: Long by lazy { intent.getLongExtra(PID_EXTRA, -1) }
    private val pet: PetRecord by lazy { user.getPetsById(petId) }
    /**
     * Caches the tracker at first access, whereas refreshShutdownStatus reads pet.tracker afresh
     * on every call; the !! relies on initContent having already checked hasTracker.
     */
    private val tracker: TrackerRecord by lazy {pet.tracker!!}
    private val viewModel: P3ShutdownOptionViewModel by viewModel()
    private val switchRemoteShutdownBroadcast: SwitchRemoteShutdownBroadcast by lazy {
        SwitchRemoteShutdownBroadcast()
    }
    private val remoteShutdownBroadcast: RemoteShutdownBroadcast by lazy {
        RemoteShutdownBroadcast()
    }
    private val loadingDialogHolder: LifeCycleLoadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(
            this
        )
    }
    private val deviceOnlineBroadcast: DeviceOnlineBroadcast by lazy { DeviceOnlineBroadcast() }
    /**
     * Shared app-wide holder, not owned by this screen, so it is never released here.
     */
    private val scanBluetoothHolder: ScanBluetoothHolder by lazy { app.scanBluetoothHolder }
    private val longBatteryCommandHelper by lazy {
        LongBatteryCommandHelper(
        app,
        supportFragmentManager,
        this
    )
    }

    companion object {
        private const val PID_EXTRA = "Pid"

        @JvmStatic
        fun createIntent(context: Context, pid: Long): Intent {
            return Intent(context, P3ShutdownOptionActivity::class.java).apply {
                putExtra(PID_EXTRA, pid)
            }
        }
    }


    override fun getLayoutResId(): Int =
        layoutRes

    override val checkBleHolder: CheckBleHolder by lazy {
        // Bound to this activity in initContent and released in onRecycle.
        CheckBleHolder(-1, supportFragmentManager)
    }

    /**
     * Re-applies the darkUtils palette to the toolbar, page, status row and switch each time it
     * runs, so the colours follow the current theme.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.tvTipShutdownOptions.setTextColor(darkUtils.getTextAlpha80Color())
        binding.clTrackerStatus.background = darkUtils.getRippleBackground()
        binding.tvTitleTrackerStatus.setTextColor(darkUtils.getTextDisabledColor())
        binding.tvContentTrackerStatus.setTextColor(darkUtils.getTextPrimaryColor())
        applySwitchTheme(binding.spivShutdownOption)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Leaves before anything is registered, because every later step reads tracker, whose !!
        // would throw for a pet without one.
        if (!pet.hasTracker()) {
            finish()
            return
        }
        bleRequestPending = false
        // Receivers are registered before initView, because initView sets the online listener and
        // the view-model calls take these broadcast objects.
        broadcaster.registerReceiver(switchRemoteShutdownBroadcast, SwitchRemoteShutdownBroadcast.createIntentFilter())
        broadcaster.registerReceiver(remoteShutdownBroadcast, RemoteShutdownBroadcast.createIntentFilter())
        broadcaster.registerReceiver(deviceOnlineBroadcast, DeviceOnlineBroadcast.createIntentFilter())
        initView()
        observeViewModel()
        checkBleHolder.setActivity(this)
        EventBus.getDefault().register(this)
        dispatchUpdate(true)
    }

    override fun createView(): FixConstraintLayout {
        return binding.root
    }

    override fun showLoading() {
        loadingDialogHolder.showLoadingDialog()
    }

    override fun hideLoading() {
        loadingDialogHolder.hideLoadingDialog()
    }

    /**
     * Feeds both holders; the scan holder's result goes to bluetoothResultCallback, which resumes
     * the coroutine parked in the shutdown flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        checkBleHolder.onActivityResult(requestCode, resultCode, data)
        scanBluetoothHolder.onActivityResult(requestCode, resultCode) { ready ->
            bluetoothResultCallback?.invoke(ready)
        }
    }

    /**
     * Redraws only when the message's tid matches this pet's tracker, so changes for other pets
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsg(msg: ShutdownOptionsStatusChangeMsg?) {
        if (msg == null) return
        if (msg.tid == pet.tid) {
            refreshShutdownStatus()
        }
    }

    override fun onStart() {
        super.onStart()
        checkBleHolder.runCancelCallback()
    }

    override fun onRecycle() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        checkBleHolder.release()
        broadcaster.unregisterReceiver(deviceOnlineBroadcast)
        broadcaster.unregisterReceiver(remoteShutdownBroadcast)
        broadcaster.unregisterReceiver(switchRemoteShutdownBroadcast)
        // Keeps the shared BLE holder under "TAG_REMOTE_SHUTDOWN" while another instance of this
        // screen is on top, and frees it otherwise.
        if (getTopActivity() !is P3ShutdownOptionActivity) {
            app.p3BleManager.releaseP3BleHolder(pet.identity, "TAG_REMOTE_SHUTDOWN")
        }
        super.onRecycle()
    }

    private fun initToolbar() {
        binding.tbTitle.setupTitle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
    }

    private fun initView() {
        initToolbar()
        // Initial state comes from the stored record; null tracker or null flag both mean
        // unchecked.
        binding.spivShutdownOption.setChecked(pet.tracker?.remoteShutdown == true)
        // The listener gets the requested state and a result callback; the switch is locked until
        // the flow resolves. Only turning the option on asks for confirmation, and cancelling
        // reports false and redraws from the record.
        binding.spivShutdownOption.onCheckChangeListener = { changeable, onSuccess ->
            binding.spivShutdownOption.checkEnable = false
            lifecycleScope.launch {
                if (changeable && !showEnsureEnableShutdownOptionDialog()) {
                    binding.spivShutdownOption.checkEnable = true
                    onSuccess(false)
                    refreshShutdownStatus()
                    return@launch
                }
                // Three outcomes: an error shows its text if errorText gives one, a
                // StatusLastActive result shows the helper's status UI, and anything else goes on
                // to send the change. Both refusals report false to the switch.
                longBatteryCommandHelper.checkStatus(user, pet) { status, throwable ->
                    binding.spivShutdownOption.checkEnable = true
                    if (throwable != null) {
                        LongBatteryCommandHelper.errorText(throwable, false)?.let { this@P3ShutdownOptionActivity.showToastText(it) }
                        onSuccess(false)
                    } else if (status is TrackerActiveStatus.StatusLastActive) {
                        longBatteryCommandHelper.showStatus(this@P3ShutdownOptionActivity, status, false)
                        onSuccess(false)
                    } else {
                        loadingDialogHolder.showLoadingDialog()
                        // Handed to observeViewModel, which calls it with true or false once the
                        // view model replies.
                        switchCallback = onSuccess
                        viewModel.setShutdownOption(
                            pet,
                            tracker,
                            changeable,
                            false,
                            switchRemoteShutdownBroadcast
                        )
                    }
                }
            }
        }

        refreshShutdownStatus()

        deviceOnlineBroadcast.setListener {
            refreshOnlineStatus()
        }
        refreshOnlineStatus()
    }

    private fun observeViewModel() {

        // Results are matched by tag; unknown tags are ignored, so a view-model tag renamed
        // without updating this matcher would leave the loading dialog open.
        viewModel.successEvent.observe(this) { message ->
            val tag = message.tag
            when (tag) {
                "SwitchShutdownOptionSuccess" -> {
                    loadingDialogHolder.hideLoadingDialog()
                    switchCallback?.invoke(true)
                    switchCallback = null
                    refreshShutdownStatus()
                }

                "RemoteShutdownSuccess" -> {
                    loadingDialogHolder.hideLoadingDialog()
                    // A finished shutdown no longer needs the BLE connection held under this tag.
                    app.p3BleManager.releaseP3BleHolder(pet.identity, "TAG_REMOTE_SHUTDOWN")
                    refreshOnlineStatus()
                }
            }
        }

        viewModel.errorEvent.observe(this) { msg ->
            val tag = msg.tag
            val throwable = msg.throwable
            when (tag) {
                "SwitchShutdownOptionError" -> {
                    loadingDialogHolder.hideLoadingDialog()
                    switchCallback?.invoke(false)
                    switchCallback = null
                    // Redraws from the record so the switch matches the stored value after a
                    // failure.
                    refreshShutdownStatus()
                    // 说明离线了
                    val message = if (throwable is MqttTimeOutException) {
                        String.format(getString2(R.string.fail_to_enable_this_feature_format), getString2(R.string.make_sure_trakcer_online))
                    } else {
                        String.format(getString2(R.string.fail_to_enable_this_feature_format), throwable.getErrorMessage())
                    }
                    showToastText(message, Toast.LENGTH_LONG)
                }

                "RemoteShutdownError" -> {
                    loadingDialogHolder.hideLoadingDialog()
                    // Same split as the switch error, but the timeout hint mentions Bluetooth as
                    // an alternative way to reach the tracker.
                    val message = if (throwable is MqttTimeOutException) {
                        // 说明离线了
                        String.format(getString2(R.string.fail_to_turn_off_the_tracker_foramt), getString2(R.string.make_sure_tracker_online_or_ble))
                    } else {
                        String.format(getString2(R.string.fail_to_turn_off_the_tracker_foramt), throwable.getErrorMessage())
                    }
                    showToastText(message, Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * Three states. If the option is on and a shutdown is pending, the button is shown but
     * disabled with no listener. If it is on and nothing is pending, the button is clickable. If
     * it is off, the button and status row are hidden. For example, remoteShutdown=true and
     * isRemoteShutdownPending=false gives the clickable button.
     */
    private fun refreshShutdownStatus() {
        val isShutdownEnabled = pet.tracker?.remoteShutdown == true
        val isShutdownIng = pet.tracker?.isRemoteShutdownPending == true
        if (isShutdownEnabled) {
            if (isShutdownIng) {
                binding.btnShutdown.visibility = View.VISIBLE
                binding.btnShutdown.isEnabled = false
                binding.btnShutdown.setOnClickListener(null)
                binding.clTrackerStatus.visibility = View.VISIBLE
            } else {
                binding.btnShutdown.isEnabled = true
                binding.btnShutdown.visibility = View.VISIBLE
                binding.clTrackerStatus.visibility = View.VISIBLE
                binding.btnShutdown.onClick {
                    lifecycleScope.launch {
                        // Returning without a message when the user declines leaves the screen
                        // unchanged.
                        if (!showEnsureEnableShutdownDialog()) return@launch
                        longBatteryCommandHelper.checkStatus(user, pet) { status, throwable ->
                            if (throwable != null) {
                                LongBatteryCommandHelper.errorText(throwable, false)?.let { this@P3ShutdownOptionActivity.showToastText(it) }
                            } else if (status is TrackerActiveStatus.StatusLastActive) {
                                longBatteryCommandHelper.showStatus(this@P3ShutdownOptionActivity, status, false)
                            } else {
                                loadingDialogHolder.showLoadingDialog()
                                // The trailing suspend lambda's Boolean goes back to
                                // checkTrackerStatus. It is false when a Bluetooth request was
                                // already made or the user declines the prompt; otherwise it is
                                // the Bluetooth readiness.
                                viewModel.checkTrackerStatus(pet, tracker, false, false, remoteShutdownBroadcast) {
                                    if (bleRequestPending) {
                                        return@checkTrackerStatus false
                                    }
                                    bleRequestPending = true
                                    if (showOpenBleToShutdown()) {
                                        // Resumes at once if ensureBluetoothEnabled reports ready;
                                        // otherwise it waits for onActivityResult to call
                                        // bluetoothResultCallback.
                                        suspendCancellableCoroutine<Boolean> { continuation ->
                                            val continuationWrapper = ContinuationWrapper(continuation)
                                            val ready = scanBluetoothHolder.ensureBluetoothEnabled(this@P3ShutdownOptionActivity)
                                            if (ready) {
                                                continuationWrapper.resume(true)
                                            } else {
                                                bluetoothResultCallback = { ready ->
                                                    continuationWrapper.resume(ready)
                                                }
                                            }
                                        }
                                    } else {
                                        // 不同意开启蓝牙
                                        false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            binding.btnShutdown.visibility = View.GONE
            binding.clTrackerStatus.visibility = View.GONE
        }
    }

    /**
     * Reads the cached tracker's extras; the deviceOnlineBroadcast listener calls this again
     * whenever the online state changes.
     */
    private fun refreshOnlineStatus() {
        binding.tvContentTrackerStatus.setText(
            getString2(
                if (tracker.trackerExtras.isOnline()) {
                    R.string.Connected
                } else {
                    R.string.Disconnected
                }
            )
        )
    }

    /**
     * Applied from onPostUpdate so the switch row follows the same theme as the rest of the page.
     */
    private fun applySwitchTheme(item: SwitchProfileItemView) {
        item.setItemBackground(darkUtils.getRippleBackground())
        item.setItemTextColor(darkUtils.getTextPrimaryColor())
        item.setDecLineColor(darkUtils.getDecLineColor())
    }

    /**
     * Suspends until the user answers the shutdown warning: the positive listener resumes true and
     * the dismiss listener resumes false, and both go through the ContinuationWrapper.
     */
    private suspend fun showEnsureEnableShutdownDialog(): Boolean = suspendCancellableCoroutine { continuation ->
        val continuationWrapper = ContinuationWrapper(continuation)
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.warning_shutdown)
            .setPositiveRes(R.string.choice_yes)
            .setPositiveListener {
                continuationWrapper.resume(true)
            }
            .setNegativeRes(R.string.choice_no)
            .setDismissListener {
                continuationWrapper.resume(false)
            }
            .build2()
            .showDialog(supportFragmentManager)
    }

    /**
     * Same pattern for the warning shown before the option is turned on; callers treat false as
     * cancelled.
     */
    private suspend fun showEnsureEnableShutdownOptionDialog(): Boolean = suspendCancellableCoroutine { continuation ->
        val continuationWrapper = ContinuationWrapper(continuation)
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.warning_shutdown_option)
            .setPositiveRes(R.string.Enable)
            .setPositiveListener {
                continuationWrapper.resume(true)
            }
            .setNegativeRes(R.string.choice_cancel)
            .setDismissListener {
                continuationWrapper.resume(false)
            }
            .build2()
            .showDialog(supportFragmentManager)
    }

    /**
     * Same pattern with a Bluetooth icon; true lets the shutdown flow go on to
     * ensureBluetoothEnabled.
     */
    private suspend fun showOpenBleToShutdown(): Boolean = suspendCancellableCoroutine { continuation ->
        val continuationWrapper = ContinuationWrapper(continuation)
        AppInfoDialogFragment.Builder()
            .setIconRes(R.drawable.ic_bluetooth)
            .setContentRes(R.string.turn_on_ble_to_shutdown)
            .setPositiveRes(R.string.choice_open)
            .setPositiveListener {
                continuationWrapper.resume(true)
            }
            .setNegativeRes(R.string.choice_cancel)
            .setDismissListener {
                continuationWrapper.resume(false)
            }
            .build2()
            .showDialog(supportFragmentManager)
    }
}
