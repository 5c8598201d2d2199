/*
 * Runs a step-by-step setup wizard for a pet's tracker, choosing which of the Wifi, Audio and
 * Temperature pages to show from the pending tracker info and the pet record. Each page is a
 * fragment that is created on first visit and then hidden or shown, while the Previous and Next
 * buttons and the back key forward to the visible fragment. The fragment answers through
 * onNextClick or onBackClick, which move through selectStep. The current page and a safe-zone flag
 * are stored per pet id through PetProfileBindStoreViewModel, so reopening resumes where the user
 * left off, and finishing or confirmed exit clears that store. A device location presenter is
 * started in onResume, stopped in onPause and disposed in onRecycle.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPetRegisterBinding
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.setTintRes
import com.rallavex.pawfit.ext.supportsHardwareAudio
import com.rallavex.pawfit.ext.supportsTemperature
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileBindPage
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileBindStore
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.jsonbean.UserLocateOptions
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.callback.IProfileBindSettingActivityCallback
import com.rallavex.pawfit.mvp.ui.callback.LastPetSettingProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.fragment.NeoP2PetProfileWifiFragment
import com.rallavex.pawfit.mvp.ui.fragment.NeoP3PetProfileWifiWithBindFragment
import com.rallavex.pawfit.mvp.ui.fragment.P2PetProfileBindSettingAudioFragment
import com.rallavex.pawfit.mvp.ui.fragment.P3PetProfileBindSettingAudioFragment
import com.rallavex.pawfit.mvp.ui.fragment.PetProfileBindSettingTemperatureFragment
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout
import com.rallavex.pawfit.mvp.viewmodel.PetProfileBindStoreViewModel
import com.rallavex.pawfit.mvp.viewmodel.ProfileBindSettingViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ProfileBindSettingActivity : BaseSimpleActivity(), IProfileBindSettingActivityCallback,
    PetRecordProvider, LastPetSettingProvider, DeviceLocationContract.IView {
    companion object {

        private const val KEY_PID = "Pid"
        private const val KEY_TEMP_TRACKER_INFO = "TempTrackerInfo"
        /**
         * Key under which the exit dialog stores bindTrackerTag in the app's shareBox, and which
         * getSavedBindTrackerTag reads back.
         */
        private const val KEY_WIFI_BIND_ERROR = "WifiBindError"

        /**
         * The pid is read back with getLongExtra and defaults to -1 when absent; tempTrackerInfo
         * may be null, which leaves page choice to the pet record.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            pid: Long,
            tempTrackerInfo: TempTrackerInfo?
        ): Intent {
            val intent = Intent(context, ProfileBindSettingActivity::class.java)
            intent.putExtra(KEY_PID, pid)
            intent.putExtra(KEY_TEMP_TRACKER_INFO, tempTrackerInfo)
            return intent

        }

        /**
         * Returns the tag stored when the user confirmed leaving the wizard early; the nullable
         * cast lets a null stored value come back as null.
         */
        @JvmStatic
        fun getSavedBindTrackerTag(): BindTrackerTag? {
            return App.instance.shareBox
                .get(KEY_WIFI_BIND_ERROR) as BindTrackerTag?
        }

    }

    private val layoutId = R.layout.activity_pet_register

    // Inflated through the binding's static inflate(LayoutInflater) method
    private val binding by lazy {
        ActivityPetRegisterBinding::class.java.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as ActivityPetRegisterBinding
    }

    /**
     * Falls back to -1 when the intent carries no pid.
     */
    private val pid by lazy { intent.getLongExtra(KEY_PID, -1L) }

    private val user by lazy {
        getCurrentUserRecord()
    }

    private val profileBindSettingViewModel by viewModel<ProfileBindSettingViewModel>()

    private val petProfileBindStoreViewModel by viewModel<PetProfileBindStoreViewModel>()

    /**
     * Resolved lazily by Koin, so the presenter and its location request are first built on the
     * first use, in onResume.
     */
    private val devicePresenter: DeviceLocationContract.Presenter by inject {
        parametersOf(this, mapHolder.createLocationRequest(this))
    }

    /**
     * Filled from the intent at the start of initContent, before anything reads pages, because
     * pages is lazy and reads this once.
     */
    override var tempTrackerInfo: TempTrackerInfo? = null

    // Wifi is always shown; audio and temperature depend on the tracker model
    private val pages: Array<PetProfileBindPage> by lazy {
        val tempStub = tempTrackerInfo
        var hasAudio: Boolean
        var hasTemperature: Boolean
        // Worked case: temp info whose model makes isNotTr5Check false gives hasTemperature false,
        // unless the pet record below overrides it.
        val type = tempStub?.trackerTypeValue?.deviceModel()
        if (type != null) {
            hasAudio = DeviceModel.isNotTr5(type)
            hasTemperature = DeviceModel.isNotTr5Check(type)
        } else {
            hasAudio = true
            hasTemperature = true
        }
        val petRecord = getPetRecord()
        // A pet that already has a tracker overrides the temp-info choice, e.g. audio supported
        // but no temperature gives [Wifi, Audio].
        if (petRecord.hasTracker()) {
            hasAudio = petRecord.supportsHardwareAudio()
            hasTemperature = petRecord.supportsTemperature()
        }
        buildList {
            add(PetProfileBindPage.Wifi)
            if (hasAudio) {
                add(PetProfileBindPage.Audio)
            }
            if (hasTemperature) {
                add(PetProfileBindPage.Temperature)
            }
        }.toTypedArray<PetProfileBindPage>()
    }

    /**
     * Parallel to pages by index; each slot stays null until showPage first visits that page.
     */
    private val fragments by lazy { arrayOfNulls<Fragment>(pages.size) }

    /**
     * Stays -1 until the coroutine in initContent makes the first selectStep call; getOrNull keeps
     * button presses harmless before then.
     */
    var currentStep = -1
        private set

    /**
     * Gates only the back key; while false the key is still consumed but nothing is forwarded.
     */
    private var isNavigationEnabled = true

    /**
     * Copied into the app's shareBox when the user confirms leaving, so it can be read later
     * through getSavedBindTrackerTag.
     */
    override var bindTrackerTag: BindTrackerTag? = null

    /** A second-generation tracker: one below TR3. */
    override fun hasTracker2(): Boolean = getPetRecord().hasTracker() && !getPetRecord().isTR3OrAbove()

    /**
     * Assigned in initContent's coroutine before the first selectStep, so fragments created by
     * showPage can read it; reading it earlier throws.
     */
    lateinit var lastPetSettingRecord: LastPetSettingRecord

    override fun getLastPetSetting(): LastPetSettingRecord = lastPetSettingRecord

    /**
     * Restored from the stored progress; once true, entering the Audio page no longer opens the
     * safe-zone screen.
     */
    var safeZoneShown = false

    override fun getLayoutResId(): Int = layoutId

    /**
     * Order matters: tempTrackerInfo must be set before initView, which first evaluates the lazy
     * pages.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        tempTrackerInfo = intent.getParcelableExtra(KEY_TEMP_TRACKER_INFO)
        initView()
        lifecycleScope.launch {
            val setting = profileBindSettingViewModel.getLastPetSetting(pid)
            // Without a saved setting the pages start from an empty one for this pet.
            this@ProfileBindSettingActivity.lastPetSettingRecord =
                setting ?: LastPetSettingRecord().also { it.pid = pid }
            val bindStore = petProfileBindStoreViewModel.getStore(pid)
            // With no stored progress, a fresh store starting on Wifi is used; Wifi is always
            // first in pages, so its index is 0.
            if (bindStore == null) {
                val defaultBindStore =
                    PetProfileBindStore(pid, PetProfileBindPage.Wifi)
                safeZoneShown = defaultBindStore.safeZoneShown
                selectStep(pages.indexOf(defaultBindStore.currentPage))
            } else {
                safeZoneShown = bindStore.safeZoneShown
                selectStep(pages.indexOf(bindStore.currentPage))
            }
        }

        dispatchUpdate(true)
    }

    /**
     * Re-applies the dark-mode colours; outside the first update the nav buttons are redrawn too,
     * since their colours come from the same theme.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        val darkUtils = getDarkUtils()
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.constraintLayout.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvPrevious.setTextColor(darkUtils.getPrimaryTextColors())
        ImageViewCompat.setImageTintList(binding.ivPrevious, darkUtils.getIconTint())
        if (!isInit) {
            updateNavButtons(currentStep)
        }
    }

    private fun initView() {
        binding.tbTitle.initStyle()
        // With fewer than three pages the indicator is hidden, e.g. [Wifi, Audio] gives an
        // invisible two-step indicator.
        if (pages.size < 3) {
            binding.vIndicator.setStepCount(2)
            binding.vIndicator.visibility = View.INVISIBLE
        } else {
            binding.vIndicator.setStepCount(pages.size)
            binding.vIndicator.visibility = View.VISIBLE
        }
        // The buttons never change the step themselves; they ask the visible fragment, and the
        // step moves only when selectStep is called.
        binding.flPrevious.onClick {
            requestFragmentBack()
        }
        binding.flNext.onClick {
            requestFragmentNext()
        }
    }

    /**
     * The safe cast and getOrNull make this a no-op while currentStep is -1 or when the fragment
     * does not implement the callback.
     */
    private fun requestFragmentBack() {
        (fragments.getOrNull(currentStep) as? IPetRegisterFragmentCallback)?.onRegisterBack()
    }

    private fun requestFragmentNext() {
        (fragments.getOrNull(currentStep) as? IPetRegisterFragmentCallback)?.onRegisterNext()
    }

    /**
     * currentStep is set first because showPage's indicator update and saveLastPage both read it.
     */
    fun selectStep(index: Int) {
        currentStep = index
        showPage(index)
        saveLastPage()
    }

    private fun saveLastPage() {
        // Stores the page, not the index, so a restore finds it again with pages.indexOf.
        petProfileBindStoreViewModel.savePage(pid, pages[currentStep])
    }

    /**
     * Shows one page in a single committed transaction: every other created fragment is hidden,
     * and the target is reused or created and added once.
     */
    private fun showPage(index: Int) {
        // Entering Audio checks the safe-zone step before the fragment is shown.
        if (pages[index] == PetProfileBindPage.Audio) {
            openSafeZoneIfNeeded()
        }
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, lastFragment ->
            if (index != i) {
                if (lastFragment != null) {
                    transaction.hide(lastFragment)
                }
            } else {
                val targetPage = pages[index]
                val targetFragment = if (lastFragment != null) {
                    lastFragment
                } else {
                    val newFragment = when (targetPage) {
                        PetProfileBindPage.Wifi -> {
                            // TR3-or-above pets, or any pending temp tracker info, get the Wifi
                            // page with binding; the rest get the plain P2 Wifi page.
                            if (getPetRecord().isTR3OrAbove || tempTrackerInfo != null) {
                                NeoP3PetProfileWifiWithBindFragment.newInstance()
                            } else {
                                NeoP2PetProfileWifiFragment.newInstance()
                            }
                        }
                        PetProfileBindPage.Audio -> {
                            if (getPetRecord().isTR3OrAbove) {
                                P3PetProfileBindSettingAudioFragment.newInstance()
                            } else {
                                P2PetProfileBindSettingAudioFragment.newInstance()
                            }
                        }
                        PetProfileBindPage.Temperature -> {
                            PetProfileBindSettingTemperatureFragment.newInstance()
                        }
                    }
                    // Kept so later visits reuse the same instance and its state instead of adding
                    // a new one.
                    fragments[index] = newFragment
                    transaction.add(R.id.fl_content, newFragment)
                    newFragment
                }
                transaction.show(targetFragment)
            }
        }
        transaction.commit()
        updateNavButtons(index)
        updateIndicator()
    }

    /**
     * Both buttons are re-enabled on every page change, undoing any setNextEnabled(false) from the
     * previous fragment.
     */
    private fun updateNavButtons(index: Int) {
        setPreviousEnabled(true)
        setNextEnabled(true)
        // fragments.size equals pages.size, so with three pages index 2 gives 3 == 3 and the
        // button reads finish.
        if (index + 1 == fragments.size) {
            binding.tvNext.setTextColor(getColor2(R.color.colorPrimaryDark))
            binding.tvNext.text = getString2(R.string.finish)
            binding.ivNext.setTintRes(R.color.colorPrimaryDark)
        } else {
            binding.tvNext.setTextColor(getDarkUtils().getTextPrimaryColor())
            binding.tvNext.text = getString2(R.string.next)
            binding.ivNext.setTint(getDarkUtils().getTextPrimaryColor())
        }
    }

    /**
     * Runs at most once per store: the safe-zone screen opens only if the user has no safe zones,
     * but the flag is marked either way.
     */
    private fun openSafeZoneIfNeeded() {
        if (getPetRecord().hasTracker() && !safeZoneShown) {
            if (user.safeZoneRecords.isEmpty()) {
                startActivityForResult(
                    SafeZoneActivity.newIntent(
                        this,
                        pid = getPetRecord().pid,
                        startType = 2,
                        appendWifi = getPetRecord().allWifis().toTypedArray()
                    ), 1605
                )
            }
            markStoreSaved()
        }
    }

    /**
     * Updates both the stored flag and the local copy, so neither a restore nor a later visit
     * reopens the screen.
     */
    private fun markStoreSaved() {
        petProfileBindStoreViewModel.markSafeZoneShown()
        safeZoneShown = true
    }

    private fun updateIndicator() {
        binding.vIndicator.setCurrentStep(currentStep)
    }


    /**
     * Looked up from the user record on every call rather than cached.
     */
    override fun getPetRecord(): PetRecord {
        return user.getPetsById(pid)
    }

    /**
     * Lets the visible fragment disable Next; the next page change re-enables it.
     */
    override fun setNextEnabled(isEnable: Boolean) {
        binding.flNext.isEnabled = isEnable
        binding.ivNext.isEnabled = isEnable
        binding.tvNext.isEnabled = isEnable
    }

    private fun setPreviousEnabled(isEnable: Boolean) {
        binding.flPrevious.isEnabled = isEnable
        binding.ivPrevious.isEnabled = isEnable
        binding.tvPrevious.isEnabled = isEnable
    }

    /**
     * The back key is always consumed and goes to the fragment like the Previous button, so it
     * never finishes the activity directly.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isNavigationEnabled) {
                requestFragmentBack()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Location updates run only while the activity is in the foreground.
     */
    override fun onPause() {
        devicePresenter.stopRequestLocationUpdate()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        devicePresenter.loadDeviceLocation()
    }

    /**
     * Without temp info and without a tracker there is nothing to set up, so the activity finishes
     * with no result and leaves the store untouched.
     */
    override fun onNextClick() {
        val tempStub = tempTrackerInfo
        if (tempStub == null && !getPetRecord().hasTracker()) {
            finish()
            return
        }
        // Worked case: with three pages, step 1 moves to step 2, and a Next on step 2 completes
        // the wizard.
        if (currentStep < pages.size - 1) {
            selectStep(currentStep + 1)
        } else {
            // After the last page, the bind record and the saved progress are cleared, so a
            // later visit starts again from Wifi.
            if (getPetRecord().hasTracker()) {
                app.recordRepository.bindRecordStore = null
            }
            petProfileBindStoreViewModel.clearStore()
            setActivityResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Leaving from the first page needs confirmation; any other page just steps back one.
     */
    override fun onBackClick() {
        if (currentStep == 0) {
            showExitDialog()
        } else {
            selectStep(currentStep - 1)
        }
    }

    /**
     * Only Yes has an action: it keeps bindTrackerTag, clears the stored progress and the bind
     * record, and finishes with RESULT_CANCELED; No only closes the dialog.
     */
    private fun showExitDialog() {
        AppInfoDialogFragment.Builder()
            .setContent(getString2(R.string.tip_tracker_setting_not_completed))
            .setPositiveRes(R.string.choice_yes)
            .setNegativeRes(R.string.choice_no)
            .setPositiveListener {
                val tag = bindTrackerTag
                if (tag != null) {
                    app.shareBox.put(KEY_WIFI_BIND_ERROR, tag)
                }
                petProfileBindStoreViewModel.clearStore()
                if (getPetRecord().hasTracker()) {
                    app.recordRepository.bindRecordStore = null
                }
                setActivityResult(RESULT_CANCELED)
                finish()
            }
            .build2().showDialog(supportFragmentManager)

    }


    /**
     * These overrides forward to the default bodies in DeviceLocationContract.IView, so the
     * activity shows the location UI defined there.
     */
    override fun showLocationPermissionDialog() {
        super<DeviceLocationContract.IView>.showLocationPermissionDialog()
    }

    override fun showNoLocation() {
        super<DeviceLocationContract.IView>.showNoLocation()
    }

    override fun showDeviceLocation(location: DeviceLocation) {
        super<DeviceLocationContract.IView>.showDeviceLocation(location)
    }

    override fun showUserLocation(latLng: ILatLng, deviceLatLng: UserLocateOptions) {
        super<DeviceLocationContract.IView>.showUserLocation(latLng, deviceLatLng)
    }

    override fun hideLocationPermissionDialog() {
        super<DeviceLocationContract.IView>.hideLocationPermissionDialog()
    }

    /**
     * The presenter is disposed before the base cleanup; the BLE holder is released by the pet's
     * identity, or an empty string when it has none.
     */
    override fun onRecycle() {
        devicePresenter.dispose()
        super.onRecycle()
        if (getPetRecord().hasTracker()) {
            app.p3BleManager.releaseP3BleHolder(
                getPetRecord().identity ?: ""
            )
        }
    }

    /**
     * The root of the reflectively inflated binding serves as the activity's content view.
     */
    override fun createView(): FixConstraintLayout = binding.root

}
