/*
 * Lets the user switch a pet tracker's standard power-save mode and long-battery-life mode on this
 * screen. The pet is chosen by a pid extra, and the screen closes at once unless the pet exists,
 * supports long battery when version is ignored, and has a tracker. Each switch toggle first asks
 * LongBatteryCommandHelper for the tracker's status. Only when that check gives no error and no
 * StatusLastActive does the screen show a loading dialog and send the change through
 * PowerSaveModeViewModel. The switch's result callback waits in pendingResult until the view
 * model's tagged success or error arrives; PowerModeUpdateMsg events refresh both switches, and
 * onRecycle undoes the registrations.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rallavex.pawfit.broadcast.LongBatteryModeBroadcast
import com.rallavex.pawfit.broadcast.SavingModeBroadcast
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityPowerSaveSettingsBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.isSupportLongBattery
import com.rallavex.pawfit.ext.isSupportLongBatteryIgnoreVersion
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.LongBatteryCommandShower
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.LongBatteryCommandHelper
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.messenger.message.PowerModeUpdateMsg
import com.rallavex.pawfit.mvp.ui.view.SwitchProfileItemView
import com.rallavex.pawfit.mvp.viewmodel.PowerSaveModeViewModel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class PowerSaveSettingsActivity : BaseViewBindingActivity<ActivityPowerSaveSettingsBinding>(), LongBatteryCommandShower {

    companion object {
        private const val PID_EXTRA = "Pid"

        @JvmStatic
        fun newIntent(context: Context, pid: Long): Intent {
            return Intent(context, PowerSaveSettingsActivity::class.java).apply {
                putExtra(PID_EXTRA, pid)
            }
        }
    }

    private val user: UserRecord by lazy { getCurrentUserRecord() }
    /**
     * The -1 fallback still goes to getPetsById, and initContent's first check closes the screen
     * when that lookup returns null.
     */
    private val pid: Long by lazy { intent.getLongExtra(PID_EXTRA, -1L) }
    private val pet by lazy { user.getPetsById(pid) }
    /**
     * The non-null assertion throws if the pet has no tracker, so nothing may read tracker before
     * initContent's hasTracker check passes.
     */
    private val tracker: TrackerRecord by lazy { pet.tracker!! }
    private val loadingDialogHolder: LifeCycleLoadingDialogHolder by lazy { LifeCycleLoadingDialogHolder(this) }
    private var mqttRequired = true
    private val viewModel: PowerSaveModeViewModel by viewModel()
    /**
     * setActivity is called in initContent, and activity results and onStart are forwarded here so
     * the holder can react to its own requests.
     */
    override val checkBleHolder: CheckBleHolder by lazy { CheckBleHolder(-1, supportFragmentManager) }
    private val longBatteryCommandHelper: LongBatteryCommandHelper by lazy {
        LongBatteryCommandHelper(
            app,
            supportFragmentManager,
            this
        )
    }
    private val savingModeBroadcast: SavingModeBroadcast by lazy { SavingModeBroadcast() }
    private val longBatteryModeBroadcast: LongBatteryModeBroadcast by lazy { LongBatteryModeBroadcast() }
    /**
     * Both switches share this slot, so it holds only the newest toggle's callback; the observers
     * clear it after invoking it so a later tag cannot complete the same toggle twice.
     */
    private var pendingResult: ((Boolean) -> Unit)? = null

    /**
     * The mqttRequired flag defaults to true, so MQTT is required unless setMqttRequired turns it
     * off.
     */
    override fun isMqttRequired(): Boolean = mqttRequired

    override fun setMqttRequired(required: Boolean) {
        mqttRequired = required
    }

    /**
     * Reapplies darkUtils colours to the root, both switch rows, both tip texts and the toolbar
     * each time the base class reports an update.
     */
    override fun onPostUpdate(isFirst: Boolean) {
        super.onPostUpdate(isFirst)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.spivStandardPowerSaveMode.applyTheme()
        binding.spivLongBatteryLifeMode.applyTheme()
        binding.tvTipLongBatteryLifeMode.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvTipStandardPowerSaveMode.setTextColor(darkUtils.getTextAlpha60Color())
        darkUtils.applyToolbarBackground(binding.tbTitle)
    }

    /**
     * The checks must run in this order because pet and tracker are lazy; the null lookup guards
     * every later pet access, and hasTracker guards the tracker!! assertion.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        if (user.getPetsById(pid) == null) {
            finish()
            return
        }
        if (!pet.isSupportLongBatteryIgnoreVersion()) {
            finish()
            return
        }
        if (!pet.hasTracker()) {
            finish()
            return
        }
        checkBleHolder.setActivity(this)
        initUi()
        bindBroadcasts()
        observeResults()
        // Registration comes after the views are wired, because onPowerSaveFieldUpdate writes
        // straight to both switches.
        EventBus.getDefault().register(this)
        dispatchUpdate(true)
    }

    private fun initUi() {
        setupToolbar()
        setPowerModeView()
    }

    private fun bindBroadcasts() {
        broadcaster.registerReceiver(savingModeBroadcast, SavingModeBroadcast.createIntentFilter())
        broadcaster.registerReceiver(longBatteryModeBroadcast, LongBatteryModeBroadcast.filter())
    }

    private fun setupToolbar() {
        binding.tbTitle.setupTitle()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { finish() }
    }

    private fun setPowerModeView() {
        // Setting the initial state with no event keeps the listener, attached just below, from
        // sending a command for it.
        binding.spivStandardPowerSaveMode.setCheckedImmediatelyNoEvent(tracker.isSavingMode())
        // The switch is disabled while the status check runs and re-enabled as soon as its
        // callback arrives, whatever the outcome.
        binding.spivStandardPowerSaveMode.onCheckChangeListener = { checked, onResult ->
            pendingResult = onResult
            binding.spivStandardPowerSaveMode.checkEnable = false
            lifecycleScope.launch {
                longBatteryCommandHelper.checkStatus(
                    user,
                    pet
                ) err@{ status, errorMessage ->
                    binding.spivStandardPowerSaveMode.checkEnable = true
                    // On a status error, a toast appears only if errorText maps the message to
                    // text; the toggle is then reported as failed and no command is sent.
                    if (errorMessage != null) {
                        LongBatteryCommandHelper.errorText(errorMessage, false)?.let { message ->
                            showToastText(message)
                        }
                        onResult.invoke(false)
                        return@err
                    }
                    // A StatusLastActive status means the command is not sent; the helper shows
                    // that status instead and the toggle is reported as failed.
                    if (status is TrackerActiveStatus.StatusLastActive) {
                        longBatteryCommandHelper.showStatus(this@PowerSaveSettingsActivity, status, false)
                        onResult.invoke(false)
                        return@err
                    }
                    // The loading dialog opened here is closed by the matching tag in
                    // observeResults. The pet's current long-battery state is passed along with
                    // the requested value.
                    loadingDialogHolder.showLoadingDialog()
                    viewModel.setPowerSaveMode(
                        tracker,
                        checked,
                        pet.isLongBatteryLifeMode(),
                        savingModeBroadcast
                    )
                }
            }
        }
        // The mode is queried only if the tracker has not been queried before; the answer updates
        // the switch without firing its listener, and the second callback value is ignored.
        if (!tracker.hasQuerySavingMode) {
            viewModel.queryPowerMode(tracker) { activated, _ ->
                binding.spivStandardPowerSaveMode.setCheckedImmediatelyNoEvent(activated)
            }
        }
        // Entry only required long-battery support ignoring version, so this version-aware check
        // can still hide the long-battery row.
        if (pet.isSupportLongBattery()) {
            binding.tvTipLongBatteryLifeMode.visibility = View.VISIBLE
            binding.spivLongBatteryLifeMode.visibility = View.VISIBLE
            binding.spivLongBatteryLifeMode.setCheckedImmediatelyNoEvent(tracker.isLongBatteryLifeMode())
            // Uses the same status gate as the standard switch, but sends setLongBatteryMode with
            // the long-battery broadcast receiver.
            binding.spivLongBatteryLifeMode.onCheckChangeListener = { checked, onResult ->
                binding.spivLongBatteryLifeMode.checkEnable = false
                pendingResult = onResult
                lifecycleScope.launch {
                    longBatteryCommandHelper.checkStatus(
                        user,
                        pet
                    ) err@{ status, errorMessage ->
                        binding.spivLongBatteryLifeMode.checkEnable = true
                        if (errorMessage != null) {
                            LongBatteryCommandHelper.errorText(errorMessage, false)?.let { message ->
                                showToastText(message)
                            }
                            onResult.invoke(false)
                            return@err
                        }
                        if (status is TrackerActiveStatus.StatusLastActive) {
                            longBatteryCommandHelper.showStatus(this@PowerSaveSettingsActivity, status, false)
                            onResult.invoke(false)
                            return@err
                        }
                        loadingDialogHolder.showLoadingDialog()
                        viewModel.setLongBatteryMode(
                            tracker,
                            checked,
                            pet.isLongBatteryLifeMode(),
                            longBatteryModeBroadcast
                        )
                    }
                }
            }
        } else {
            binding.tvTipLongBatteryLifeMode.visibility = View.GONE
            binding.spivLongBatteryLifeMode.visibility = View.GONE
        }
    }

    private fun observeResults() {
        // Tags are matched by exact string, and any other tag is ignored. On success, the waiting
        // switch callback gets true before the dialog closes.
        viewModel.tagSuccess.observe(this) {
            when (it.tag) {
                "SetPowerSaveSuccess" -> {
                    pendingResult?.invoke(true)
                    pendingResult = null
                    loadingDialogHolder.hideLoadingDialog()
                }
                "SetLongBatterySuccess" -> {
                    pendingResult?.invoke(true)
                    pendingResult = null
                    loadingDialogHolder.hideLoadingDialog()
                }
            }
        }
        // On failure, the waiting callback gets false and the throwable's message is shown as a
        // toast before the dialog closes.
        viewModel.tagError.observe(this) {
            when (it.tag) {
                "SetPowerSaveError" -> {
                    pendingResult?.invoke(false)
                    pendingResult = null
                    showToastText(it.throwable.getErrorMessage())
                    loadingDialogHolder.hideLoadingDialog()
                }
                "SetLongBatteryError" -> {
                    pendingResult?.invoke(false)
                    pendingResult = null
                    showToastText(it.throwable.getErrorMessage())
                    loadingDialogHolder.hideLoadingDialog()
                }
            }
        }
    }

    override fun showLoading() {
        loadingDialogHolder.showLoadingDialog()
    }

    override fun hideLoading() {
        loadingDialogHolder.hideLoadingDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result after the base class so CheckBleHolder sees requests it started
        // itself.
        checkBleHolder.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs on the main thread and only acts on messages whose tid matches this pet. It re-reads
     * both modes from the tracker record, including the hidden long-battery switch, without firing
     * listeners.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPowerSaveFieldUpdate(msg: PowerModeUpdateMsg?) {
        if (msg == null) {
            return
        }
        if (msg.tid == pet.tid) {
            binding.spivStandardPowerSaveMode.setCheckedNoEvent(tracker.isSavingMode())
            binding.spivLongBatteryLifeMode.setCheckedNoEvent(tracker.isLongBatteryLifeMode())
        }
    }

    private fun SwitchProfileItemView.applyTheme() {
        setItemBackground(darkUtils.getRippleBackground())
        setItemTextColor(darkUtils.getTextPrimaryColor())
        setDecLineColor(darkUtils.getDecLineColor())
    }

    override fun onStart() {
        super.onStart()
        // Runs the holder's cancel callback every time the activity becomes visible again.
        checkBleHolder.runCancelCallback()
    }

    override fun onRecycle() {
        super.onRecycle()
        // The isRegistered guard is needed because initContent may close the screen before it ever
        // registers with EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        unregisterBroadcasts()
    }

    private fun unregisterBroadcasts() {
        broadcaster.unregisterReceiver(longBatteryModeBroadcast)
        broadcaster.unregisterReceiver(savingModeBroadcast)
    }
}
