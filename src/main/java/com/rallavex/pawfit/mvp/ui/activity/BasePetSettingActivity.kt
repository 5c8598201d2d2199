/*
 * Shows and edits the settings of one pet, chosen by the pet id in the launching intent. The pet
 * record is fetched from AppUser when the user's "pet" property emits, and is fetched again on
 * each later emission. The first emission triggers refreshPetData, which fills every row from the
 * record; after that, onResume refreshes the rows again. The power-save switch and the
 * disconnection-rescue switch each send a request and then wait for an asynchronous result, and
 * two flags, savingModePending and shouldSyncRescue, keep refreshes from overwriting a switch
 * while its request is in flight. onRecycle removes the receivers, presenters, listeners and
 * callbacks that initContent set up.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.DisconnectionRescueBroadcast
import com.rallavex.pawfit.broadcast.SavingModeBroadcast
import com.rallavex.pawfit.common.CommonActivityResult
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.asStringOrEmpty
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.compareVersionStrings
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.versionText
import com.rallavex.pawfit.ext.hasTrackerWifi
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.isSupportLongBatteryIgnoreVersion
import com.rallavex.pawfit.ext.isSupportPawfitVoice
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.runDelayedForPet
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.sizeSafe
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.supportsHardwareAudio
import com.rallavex.pawfit.ext.supportsHardwareVoice
import com.rallavex.pawfit.ext.supportsTemperature
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.ext.getTopActivity
import com.rallavex.pawfit.mvp.contract.DataUsageContract
import com.rallavex.pawfit.mvp.contract.LongBatteryCommandShower
import com.rallavex.pawfit.mvp.contract.PowerSaveContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.LongBatteryCommandHelper
import com.rallavex.pawfit.mvp.model.exceptions.MqttTimeOutException
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileRoute
import com.rallavex.pawfit.mvp.model.jsonbean.PropertyChangeEventWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.dialog.PawfitVoiceUnsupportedDialogCreator
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.viewmodel.DisconnectionRescueViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.setClickListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Abstract base for the pet settings screen. It acts as the view for the power-save and data-usage
 * presenters, which are injected with this activity as their parameter, and it shows long-battery
 * command status through LongBatteryCommandShower.
 */
abstract class BasePetSettingActivity : BaseFamilyPetSettingActivity()
    , PowerSaveContract.IView
    , DataUsageContract.IView
    , UiPointor
    , LongBatteryCommandShower {

    companion object {
        private const val PID_EXTRA_KEY = "Pid"
        private const val ROUTE_EXTRA_KEY = "Route"
        /**
         * One request code covers both places that launch the tracker binding screen, so
         * onActivityResult handles them the same way.
         */
        private const val REQUEST_TRACKER_BINDING = 0x333

        @JvmStatic
        fun createIntent(context: Context, pid: Long, route: PetProfileRoute.PetSetting? = null): Intent {
            val intent = Intent(context,PetSettingActivity::class.java)
            intent.putExtra(PID_EXTRA_KEY, pid)
            if (route != null) {
                intent.putExtra(ROUTE_EXTRA_KEY, route)
            }
            return intent
        }
    }

    // Is -1 when the launching intent has no pet id extra. It is lazy so that the intent is read
    // only after the activity has one.
    protected val petId: Long by lazy {
        intent.getLongExtra(PID_EXTRA_KEY, -1L)
    }

    // First assigned in subscribeProfileChanges, so code that reads it must run after the first
    // "pet" emission. profileLoaded guards the refresh in onResume for this reason.
    protected lateinit var pet: PetRecord
        private set
    // The record that petChangeListener is currently attached to, so the listener can be detached
    // when a new record replaces it.
    private var observedPet: PetRecord? = null
    private val subscriptioner: ISubscriptioner = Subscriptioner()
    // Becomes true after the first pet load. Until then onResume skips refreshing, and the first
    // load itself runs refreshPetData.
    private var profileLoaded = false
    // Makes sure the bind-tracker route is handled on the first refresh only.
    private var hasInitRoute = false

    private val user by lazy {
        AppUser.getInstance()
    }

    // Feeds the "tracker" property of the current pet record into subscribeTrackerChanges.
    private val petChangeListener = FieldChangeRxListener()
    // Feeds the "pet" property of AppUser into subscribeProfileChanges.
    private val userChangeListener = FieldChangeRxListener()

    protected val loadingDialogHolder by lazy {
        LoadingDialogHolder(this)
    }
    private val dataUsagePresenter by inject<DataUsageContract.Presenter> { parametersOf(this) }
    private var mqttRequired = true
    // Set to the current time each time handlePowerSaveResult runs.
    private var lastRefreshTime : Long = Long.MAX_VALUE
    private val powerSavePresenter by inject<PowerSaveContract.Presenter> { parametersOf(this) }
    // Read from pet on each access, so it follows the record that replaced the old one.
    private val isSavingModeAvailable:Boolean
        get() {
            return pet.isSupportLongBatteryIgnoreVersion()
        }
    // True from the moment the power-save switch is toggled until the broadcast, the delayed
    // fallback or a send error settles the request. While it is true, refreshPetData leaves the
    // power-save row alone.
    private var savingModePending = false
    // Handle to the delayed fallback scheduled in handlePowerSaveResult. The broadcast listener
    // disposes it when a matching result arrives.
    private var powerSaveSubscription: Disposable? = null
    private var powerSaveCallback: ((Boolean) -> Unit)? = null
    // The state the user asked for. The broadcast listener compares the reported state against it.
    private var pendingPowerSaveState = false
    // Holds the disconnection-rescue switch's result function until the view model reports success
    // or error. It is then called once and cleared.
    private var disconnectionRescueCallback: ((Boolean) -> Unit)? = null
    private val disconnectionRescueViewModel by viewModel<DisconnectionRescueViewModel>()
    private val disconnectionRescueBroadcast by lazy { DisconnectionRescueBroadcast() }
    private val longBatteryCommandHelper by lazy { LongBatteryCommandHelper(app, supportFragmentManager, this) }
    override val checkBleHolder by lazy { CheckBleHolder(-1, supportFragmentManager) }
    private val savingModeBroadcast by lazy { SavingModeBroadcast() }
    // While false, refreshPetData does not overwrite the checked state of the rescue switch. It is
    // cleared when a toggle starts and set again on every outcome.
    private var shouldSyncRescue = true



    // Applies dark-mode colors to the toolbar, the root layout, the device-update icon and the two
    // tip texts each time the view updates.
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        darkUtils.refreshThemeViews(binding.llRoot, isInit)
        binding.llRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        darkUtils.tintImage(
            binding.ppivDeviceUpdate.getIvContent(),
            darkColor = getColor2(R.color.colorImageDarkModeTint)
        )
        binding.tipDisconnectionRescue.setTextColor(darkUtils.getTextDisabledColor())
        binding.tipPowerSave.setTextColor(darkUtils.getTextDisabledColor())
    }

    override fun isMqttRequired(): Boolean {
        return mqttRequired
    }

    override fun setMqttRequired(required: Boolean) {
        mqttRequired = required
    }

    // Runs the callback only if the given pet has a tracker. Otherwise it shows a toast, and the
    // toast text is built from this activity's pet name.
    protected fun requireTracker(pet: PetRecord, callback:() -> Unit) {
        if (pet.hasTracker()) {
            callback.invoke()
        } else {
            val message = String.format(getString2(R.string.pet_without_tracker), this.pet.name)
            this.showToast(message)
        }
    }

    // The route extra is removed before the binding screen starts, so a later call finds no route
    // and does not launch the screen again.
    protected open fun handleBindTrackerRoute() {
        if (intent.getParcelableExtra<PetProfileRoute.PetSetting>(ROUTE_EXTRA_KEY) is PetProfileRoute.PetSetting.BindTracker) {
            intent.removeExtra(ROUTE_EXTRA_KEY)
            startActivityForResult(PetTrackerBindingKtActivity.newIntent(this, pet.pid), REQUEST_TRACKER_BINDING)
        }
    }

    // Sets up the toolbar, the pet and user listeners, the click handlers, the power-save
    // broadcast and the rescue observers, and registers the rescue receiver before the first
    // update. The pet record is read only inside these callbacks, so nothing here needs it to be
    // loaded yet.
    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initProfile()
        initProfileEvent()
        initPowerSave()
        observeDisconnectionRescueResult()
        broadcaster.registerReceiver(disconnectionRescueBroadcast, DisconnectionRescueBroadcast.createIntentFilter())
        checkBleHolder.setActivity(this)
        dispatchUpdate(true)
    }

    override fun showUsage(data: String) {
        binding.ppivDataUsage.setContent(data)
    }

    override fun showLoading() {
        loadingDialogHolder.showLoadingDialog()
    }

    override fun hideLoading() {
        loadingDialogHolder.hideLoadingDialog()
    }

    // Each hardware row is shown only when the pet's tracker supports the feature. A hidden row
    // also loses its click listener. Within a shown row, TR3-or-above trackers open the P3 variant
    // of the target screen.
    private fun initDeviceHardwareInfo() {
        if (pet.supportsHardwareVoice()) {
            binding.ppivPawfitVoice.visibility = View.VISIBLE
            binding.ppivPawfitVoice.setClickListener("clk_pet_pro_voice") {
                requireTracker(pet) {
                    // A pet whose hardware has voice but which fails isSupportPawfitVoice gets the
                    // unsupported dialog instead of the voice screen.
                    if (pet.isSupportPawfitVoice()) {
                        if (pet.isTR3OrAbove()) {
                            runOnce {
                                startActivity(P3PawfitVoiceActivity.createIntent(this, petId))
                            }
                        } else {
                            runOnce {
                                startActivity(PawfitVoiceActivity.buildIntent(this, petId))
                            }
                        }
                    } else {
                        PawfitVoiceUnsupportedDialogCreator.createDialog(this, pet)
                            .show(supportFragmentManager, "PawfitVoiceUnsupported")
                    }
                }
            }
        } else {
            binding.ppivPawfitVoice.visibility = View.GONE
            binding.ppivPawfitVoice.setOnClickListener(null)
        }
        if (pet.supportsHardwareAudio()) {
            binding.ppivPressForIdAudio.visibility = View.VISIBLE
            binding.ppivPressForIdAudio.onClick {
                requireTracker(pet) {
                    if (binding.ppivPressForIdAudio.isEnabled) {
                        runOnce {
                            // The row is disabled before the screen starts so that a second tap
                            // does nothing. onResume enables it again.
                            binding.ppivPressForIdAudio.isEnabled = false
                            if (pet.isTR3OrAbove()){
                                startActivity(P3PressForIdActivity.createIntent(this, pet.pid))
                            }else {
                                startActivity(PressForIdActivity.newIntent(this, pet.pid))
                            }
                        }
                    }
                }
            }
        } else {
            binding.ppivPressForIdAudio.visibility = View.GONE
            binding.ppivPressForIdAudio.setOnClickListener(null)
        }
        if (pet.supportsTemperature()){
            binding.ppivPressForIdAudio.visibility = View.VISIBLE
            binding.ppivTemperatureAlert.visibility = View.VISIBLE
            binding.ppivTemperatureAlert.onClick {
                requireTracker(pet) {
                    startActivity(TemperatureSettingActivity.createIntent(this, petId))
                }
            }
        }else{
            binding.ppivPressForIdAudio.visibility = View.GONE
            binding.ppivTemperatureAlert.visibility = View.GONE
            binding.ppivTemperatureAlert.setOnClickListener(null)
        }
    }

    private fun initPowerSave() {
        // Broadcasts are ignored unless a request is pending and the tracker id matches this pet's
        // tracker. A match cancels the delayed fallback. It warns if the reported state differs
        // from the requested one, stores the reported state and shows it.
        savingModeBroadcast.setListener {
            if (savingModePending) {
                val tracker = pet.tracker ?: return@setListener
                if (it.trackId == tracker.tid) {
                    powerSaveSubscription = powerSaveSubscription?.disposeAndNull()
                    if (it.isEnable != pendingPowerSaveState) {
                        this.showToast(R.string.error_send_request)
                    }
                    powerSavePresenter.updatePowerSave(tracker, it.isEnable) {}
                    binding.ppivSaveMode.setCheckWithOutChange(tracker.isSavingMode)
                    pendingPowerSaveState = false
                    powerSaveCallback = null
                    savingModePending = false
                    loadingDialogHolder.hideLoadingDialog()
                }
            }
        }
        broadcaster.registerReceiver(savingModeBroadcast, SavingModeBroadcast.createIntentFilter())
    }

    private fun initProfile() {
        // The listener hands over an Observable for the "pet" property, and
        // subscribeProfileChanges subscribes to it. The listener is attached to AppUser on the
        // next line.
        userChangeListener.addRxInitListener("pet") {
            subscribeProfileChanges(it)
        }
        user.addPropertyChangeListener(userChangeListener)
    }

    // Each emission runs on the UI thread. It detaches the listener from the previous record,
    // fetches the record for petId again and attaches to the new one. refreshPetData runs only on
    // the first emission, because onResume handles later refreshes.
    private fun subscribeProfileChanges(petSubscription: Observable<PropertyChangeEventWrapper>) {
        subscriptioner.add(petSubscription.runRxUIThread {
            observedPet?.removePropertyChangeListener(petChangeListener)
            pet = AppUser.getInstance().getPetsById(petId)
            observedPet = pet
            pet.addPropertyChangeListener(petChangeListener)
            // The "tracker" listener is registered again for each new pet record, so that the
            // tracker row follows that record.
            petChangeListener.addRxInitListener("tracker") {
                subscribeTrackerChanges(it)
            }
            if (!profileLoaded) {
                refreshPetData()
            }
            profileLoaded = true
        })
    }



    private fun subscribeTrackerChanges(trackSubscription: Observable<PropertyChangeEventWrapper>) {
        subscriptioner.add(
            trackSubscription.runRxUIThread {
                // Shows the tracker identity, or an empty string when the pet has no tracker.
                binding.ppivTracker.setContent(pet.tracker?.identity.asStringOrEmpty())
            }
        )
    }

    // Wires the rows that open other screens. runOnce wraps most of the launches; Wi-Fi, data
    // usage and device update first require a tracker through requireTracker.
    private fun initProfileEvent() {
        binding.ppivTracker.onClick {
            runOnce {
                startActivityForResult(PetTrackerBindingKtActivity.newIntent(this, pet.pid), REQUEST_TRACKER_BINDING)
            }
        }

        binding.ppivSafeZone.onClick {
            runOnce {
                startActivity(SafetyZoneListActivity.newIntent(this, pet.pid))
            }
        }


        // TR3-or-above trackers open the P3 Wi-Fi screen. Older trackers open the older Wi-Fi
        // screen.
        binding.ppivWifi.onClick {
            requireTracker(pet) {
                runOnce {
                    if (pet.isTR3OrAbove()) {
                        startActivity(P3ProfileWifiSettingsActivity.buildIntent(this, pet.pid))
                    } else {
                        startActivity(PetProfileWifiSettingActivity.newIntent(this, pet.pid, true))
                    }
                }
            }
        }

        binding.ppivDataUsage.setClickListener("clk_pet_pro_data_usage") {
            requireTracker(pet) {
                startActivity(ResetTrackerDataActivity.createIntent(this, petId))
            }
        }

        binding.ppivDeviceUpdate.onClick {
            requireTracker(pet) {
                startActivity(BaseDeviceUpdateActivity.createIntent(this, longArrayOf(petId)))
            }
        }
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
    }

    // Both observers use this activity as lifecycle owner, so results are delivered only while the
    // activity's lifecycle is active.
    private fun observeDisconnectionRescueResult() {
        disconnectionRescueViewModel.tagSuccess.observe(this) { success ->
            onRescueSuccess(success)
        }
        disconnectionRescueViewModel.tagError.observe(this) { error ->
            onRescueError(error)
        }
    }

    // Only the "SwitchDisconnectionRescueSuccess" tag is handled. The pending switch callback gets
    // true, and shouldSyncRescue is turned back on so that later refreshes update the switch
    // again.
    private fun onRescueSuccess(success: TagSuccess) {
        when(success.tag) {
            "SwitchDisconnectionRescueSuccess" -> {
                disconnectionRescueCallback?.invoke(true)
                disconnectionRescueCallback = null
                shouldSyncRescue = true
                loadingDialogHolder.hideLoadingDialog()
            }
        }
    }

    // Only the "SwitchDisconnectionRescueError" tag is handled. The callback gets false, which
    // tells the switch the change failed. An MQTT timeout shows the tracker-offline text; any
    // other error shows its own message.
    private fun onRescueError(error: TagThrowable) {
        when(error.tag) {
            "SwitchDisconnectionRescueError" -> {
                disconnectionRescueCallback?.invoke(false)
                disconnectionRescueCallback = null
                shouldSyncRescue = true
                loadingDialogHolder.hideLoadingDialog()
                if (error.throwable is MqttTimeOutException) {
                    this.showToast(getString2(R.string.tracker_offline))
                } else {
                    this.showToast(error.throwable.toErrorMessage())
                }
            }
        }
    }

    private fun loadPetInvitees() {
        // Marks the invitee cache entry for this pet id as not cached.
        user.petInviteeCache.setCached(petId, false)
    }


    // Builds the power-save row in one of three ways. With no tracker, the switch is shown but
    // disabled, along with the tip. When long-battery saving mode is available, the row opens
    // PowerSaveSettingsActivity instead of toggling. Otherwise the row is a live switch that sends
    // the request itself.
    private fun setPowerModeView() {
        val tracker = pet.tracker
        if (tracker == null) {
            binding.ppivSaveMode.setCheckWithOutChange(false)
            binding.ppivSaveMode.setCheckEnable(false)
            binding.ppivSaveMode.setOnCheckMode(true)
            binding.tipPowerSave.visibility = View.VISIBLE
            binding.ppivSaveMode.setOnClickListener(null)
        } else {
            if (isSavingModeAvailable) {
                binding.ppivSaveMode.setCheckEnable(false)
                binding.ppivSaveMode.setOnCheckMode(false)
                binding.tipPowerSave.visibility = View.GONE
                binding.ppivSaveMode.onClick {
                    runOnce {
                        startActivity(PowerSaveSettingsActivity.newIntent(this, pet.pid))
                    }
                }
            } else {
                binding.ppivSaveMode.setOnClickListener(null)
                binding.ppivSaveMode.setOnCheckMode(true)
                binding.tipPowerSave.visibility = View.VISIBLE
                binding.ppivSaveMode.setCheckEnable(true)
                binding.ppivSaveMode.setCheckWithOutChange(tracker.isSavingMode)
                // In debug builds, a pet that fails isSupportPawfitVoice gets the switch reverted
                // and the unsupported dialog, and no request is sent.
                binding.ppivSaveMode.onCheckChangeListener = setOnCheckChangeListener@{ isChecked, setCheckResult ->
                    if (isDebugBuild()) {
                        val target = pet
                        if (!target.isSupportPawfitVoice()) {
                            setCheckResult.invoke(false)
                            PawfitVoiceUnsupportedDialogCreator.createDialog(this, target)
                                .show(supportFragmentManager, "PawfitVoiceUnsupported")
                            return@setOnCheckChangeListener
                        }
                    }
                    // The loading dialog and the pending flag are set before the request is sent,
                    // so the broadcast listener accepts a result from this point on.
                    loadingDialogHolder.showLoadingDialog()
                    savingModePending = true
                    powerSavePresenter.switchPowerSave(tracker, isChecked) { error ->
                        handlePowerSaveResult(tracker, error, isChecked, setCheckResult)
                    }
                }
                // The saving-mode state is fetched from the tracker only if it has not been
                // queried before. The result is shown without firing the change listener.
                if (!tracker.hasQuerySavingMode) {
                    powerSavePresenter.fetchPowerSave(tracker) { mode, _ ->
                        binding.ppivSaveMode.setCheckWithOutChange(mode)
                    }
                }
            }
        }
    }

    // 请求成功后等待广播回传结果，超时则重新查询省电模式状态
    protected open fun handlePowerSaveResult(
        tracker: TrackerRecord,
        error: Throwable?,
        enable: Boolean,
        onResult: (Boolean) -> Unit
    ) {
        lastRefreshTime = System.currentTimeMillis()
        // On a send failure the switch is reverted through onResult(false). The pending flag is
        // cleared here.
        if (error != null) {
            savingModePending = false
            onResult.invoke(false)
            loadingDialogHolder.hideLoadingDialog()
            this.showToast(error.toErrorMessage())
            return
        }
        // The requested state and the switch callback are stored here so that the broadcast
        // listener can compare against them. The returned disposable lets that listener cancel the
        // fallback below.
        pendingPowerSaveState = enable
        powerSaveCallback = onResult
        // If no broadcast settles the request first, this fallback runs. With no tracker left, the
        // switch is disabled. Otherwise the state is fetched again, and a toast appears when the
        // fetch fails or the state differs from the requested one. The loading dialog closes right
        // away, while the pending flag clears only when the fetch returns.
        powerSaveSubscription = runDelayedForPet(pet) {
            pendingPowerSaveState = false
            powerSaveCallback = null
            val target = pet
            if (target.tracker == null) {
                binding.ppivSaveMode.setCheckEnable(false)
                savingModePending = false
            } else {
                powerSavePresenter.fetchPowerSave(tracker) { savingMode, fetchError ->
                    if (fetchError != null || savingMode != enable) {
                        this.showToast(R.string.error_send_request)
                    }
                    binding.ppivSaveMode.setCheckWithOutChange(savingMode)
                    savingModePending = false
                }
            }
            loadingDialogHolder.hideLoadingDialog()
        }
    }


    // The receiver is removed first, then the pending fallback is disposed, then the presenter.
    private fun unregisterSavingMode(){
        broadcaster.unregisterReceiver(savingModeBroadcast)
        powerSaveSubscription = powerSaveSubscription?.disposeAndNull()
        powerSavePresenter.dispose()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // checkBleHolder sees every result before this screen checks its own request code.
        checkBleHolder.onActivityResult(requestCode, resultCode, data)
        when(requestCode) {
            REQUEST_TRACKER_BINDING -> {
                // RESULT_BIND from the binding screen is passed on to this screen's caller,
                // and this screen closes.
                if (resultCode == CommonActivityResult.RESULT_BIND) {
                    setResult(CommonActivityResult.RESULT_BIND)
                    finish()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Enables the press-for-ID row again, which was disabled when its screen was launched.
        binding.ppivPressForIdAudio.isEnabled = true
        // Refreshing needs pet to be set, so it waits until the first profile load has happened.
        if (profileLoaded) {
            refreshPetData()
            loadPetInvitees()
        }
    }

    override fun onStart() {
        super.onStart()
        // Lets checkBleHolder run its pending cancel callback when the screen comes back to the
        // front.
        checkBleHolder.runCancelCallback()
    }

    // Undoes what initContent and the profile subscriptions set up: both receivers, both
    // presenters, both property listeners, the rescue callback and every Rx subscription.
    override fun onRecycle() {
        checkBleHolder.release()
        broadcaster.unregisterReceiver(disconnectionRescueBroadcast)
        unregisterSavingMode()
        loadingDialogHolder.destroy()
        dataUsagePresenter.dispose()
        user.removePropertyChangeListener(userChangeListener)
        pet.removePropertyChangeListener(petChangeListener)
        disconnectionRescueCallback = null
        subscriptioner.dispose()
        // The P3 BLE holder registered under the rescue tag is released only when the top activity
        // is not another pet settings screen.
        if (pet.isTR3OrAbove() && getTopActivity() !is BasePetSettingActivity) {
            app.p3BleManager.releaseP3BleHolder(pet.identity.orEmpty(), "TAG_DISCONNECTION_RESCUE")
        }
    }

    // Rebuilds every row from the current pet record. It runs on the first profile load and on
    // each resume after that.
    protected open fun refreshPetData() {

        if (hasTrackerWifi(pet)) {
            binding.ppivWifi.setTitle(getString2(R.string.Tracker_wifi))
        }else{
            binding.ppivWifi.setTitle(getString2(R.string.title_pet_settings_wifi))
        }
        // The shutdown option and the disconnection-rescue switch appear only for TR3-or-above
        // pets that have a tracker.
        if (pet.isTR3OrAbove() && pet.hasTracker()) {
            binding.ppivShutdownOption.visibility = View.VISIBLE
            binding.ppivShutdownOption.onClick {
                runOnce {
                    startActivity(P3ShutdownOptionActivity.createIntent(this, pet.pid))
                }
            }
            binding.ppivDisconnectionRescue.visibility = View.VISIBLE
            binding.tipDisconnectionRescue.visibility = View.VISIBLE
            val tracker = pet.tracker
            if (shouldSyncRescue) {
                // The switch is checked only when the tracker reports networkOutageAlert as true.
                // A null tracker or a null flag leaves it unchecked.
                binding.ppivDisconnectionRescue.setChecked(tracker?.networkOutageAlert == true)
            }
            binding.ppivDisconnectionRescue.setCheckEnable(tracker != null)
            // While the request runs, the switch is disabled and shouldSyncRescue is false. The
            // tracker status is checked first. An error, or a StatusLastActive status, reverts the
            // switch, shows a message or the status, and stops. Otherwise the switch callback is
            // stored and the request is sent through the view model, whose result arrives in
            // onRescueSuccess or onRescueError.
            binding.ppivDisconnectionRescue.onCheckChangeListener = { isOn, setResult ->
                binding.ppivDisconnectionRescue.setCheckEnable(false)
                lifecycleScope.launch {
                    shouldSyncRescue = false
                    longBatteryCommandHelper.checkStatus(user, pet) { status, throwable ->
                        if (throwable != null) {
                            binding.ppivDisconnectionRescue.setCheckEnable(true)
                            val errorText = LongBatteryCommandHelper.errorText(throwable, false)
                            if (errorText != null) {
                                this@BasePetSettingActivity.showToast(errorText)
                            }
                            shouldSyncRescue = true
                            setResult.invoke(false)
                            return@checkStatus
                        }
                        if (status is TrackerActiveStatus.StatusLastActive) {
                            binding.ppivDisconnectionRescue.setCheckEnable(true)
                            shouldSyncRescue = true
                            setResult.invoke(false)
                            longBatteryCommandHelper.showStatus(this@BasePetSettingActivity, status, false)
                            return@checkStatus
                        }
                        binding.ppivDisconnectionRescue.setCheckEnable(true)
                        loadingDialogHolder.showDefaultLoadingDialog()
                        disconnectionRescueCallback = setResult
                        disconnectionRescueViewModel.switchDisconnectionRescue(pet, tracker!!, isOn, false, false, disconnectionRescueBroadcast)
                    }
                }
            }
        }else{
            binding.tipDisconnectionRescue.visibility = View.GONE
            binding.ppivShutdownOption.visibility = View.GONE
            // For pets without the shutdown option, the click listener is replaced with an empty
            // one.
            binding.ppivShutdownOption.setOnClickListener {
            }
            binding.ppivDisconnectionRescue.visibility = View.GONE
        }

        // With a tracker, the Wi-Fi row shows the number of networks, for example "3", or the
        // not-selected text when there are none. With no tracker, the row is blank.
        if (pet.hasTracker()) {
            val wifis = pet.allWifis()
            if (!wifis.isNullOrEmpty()) {
                binding.ppivWifi.setContent(wifis.size.toString())
            }else{
                binding.ppivWifi.setContent(getString2(R.string.title_pet_settings_content_not_selected))
            }
        }else{
            binding.ppivWifi.setContent("")
        }

        // A count of 0 or 1 uses the singular zone string, and 2 or more uses the plural one. For
        // example, 0 zones is formatted with the singular string.
        val size = pet.safeZones.size
        if (size <= 1) {
            binding.ppivSafeZone.setContent(
                String.format(
                    getString2(R.string.title_pet_settings_content_zone),
                    size
                )
            )
        }else{
            binding.ppivSafeZone.setContent(
                String.format(
                    getString2(R.string.title_pet_settings_content_zones),
                    size
                )
            )
        }
        // Hidden by default. It is shown, and usage is loaded, only in debug builds and only for
        // trackers that are not subscribable.
        binding.ppivDataUsage.visibility = View.GONE
        val tracker = pet.tracker
        if(isDebugBuild()){
            if (null != tracker && !tracker.isSubscribable){
                binding.ppivDataUsage.visibility = View.VISIBLE
                dataUsagePresenter.loadDataUsage(tracker)
            }
        }

        // The row is shown only when the pet has a tracker with a non-empty version. A negative
        // comparison with the latest version shows the red point and no text. Otherwise, or when
        // there is no latest version, the current version is shown. If the comparison throws, the
        // text "Version" plus the current version is shown instead.
        val curVersion = pet.tracker?.version
        val latestVersion = pet.tracker?.latestVersion.versionText
        binding.ppivDeviceUpdate.hideRedPoint()
        binding.ppivDeviceUpdate.hideContent()
        if (pet.hasTracker() && !curVersion.isNullOrEmpty()) {
            binding.ppivDeviceUpdate.visibility = View.VISIBLE

            try {
                if (latestVersion.isNotEmpty()) {
                    val compare = curVersion.compareVersionStrings(latestVersion)
                    if (compare < 0) {
                        binding.ppivDeviceUpdate.showContent()
                        binding.ppivDeviceUpdate.setContent("")
                        binding.ppivDeviceUpdate.showRedPoint()
                    }else{
                        binding.ppivDeviceUpdate.setContent(curVersion)
                    }
                }else{
                    binding.ppivDeviceUpdate.setContent(curVersion)
                }
            } catch (e: Exception) {
                binding.ppivDeviceUpdate.hideContent()
                binding.ppivDeviceUpdate.setContent("${getString2(R.string.Version)} $curVersion")
            }
        }else{
            binding.ppivDeviceUpdate.visibility = View.GONE
        }

        // The count text uses the plural string only when there is more than one audio, so 0 and 1
        // both use the singular string. Without requestPawfitVoice, or without a tracker, the text
        // is empty.
        if (tracker != null) {
            if (pet.requestPawfitVoice) {
                val audioCount = tracker.audios.sizeSafe
                val text = if (audioCount > 1) getString2(R.string.content_audio_counts) else getString2(R.string.content_audio_count)
                binding.ppivPawfitVoice.setContent(String.format(text, audioCount))
            } else {
                binding.ppivPawfitVoice.setContent("")
            }
        }else{
            binding.ppivPawfitVoice.setContent("")
        }

        // Feature rows are set after the content above, so their visibility reflects the current
        // record.
        initDeviceHardwareInfo()

        // While a power-save request is pending, the row is not rebuilt, so a refresh cannot reset
        // the switch or replace its listener mid-request.
        if (!savingModePending){
            setPowerModeView()
        }

        // 仅首次刷新时处理绑定追踪器的路由跳转
        if (!hasInitRoute) {
            handleBindTrackerRoute()
            hasInitRoute = true
        }
    }
}
