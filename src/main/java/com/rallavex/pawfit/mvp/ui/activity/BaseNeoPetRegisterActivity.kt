/*
 * Runs a five-step pet registration wizard: details, photo, tracker binding, Wi-Fi and safe zone.
 * Each step has a fragment slot. Assigning currentPage shows that step's fragment, hides the
 * others in one transaction, and saves the step in PetRegisterStoreViewModel so a later launch for
 * the same pet can resume there. Next/Previous taps and the back key go to the visible fragment
 * through IPetRegisterFragmentCallback, while onNextClick and onBackClick move the page or exit.
 * The pid, from saved state or the intent, picks the pet record; the location presenter runs only
 * between onResume and onPause.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPetRegisterBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.runSafely
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegisterPage
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegisterStore
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterActivityCallback
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.callback.NeoPetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRegisterPidCallback
import com.rallavex.pawfit.mvp.ui.callback.PetRegisterProvider
import com.rallavex.pawfit.mvp.ui.fragment.NeoP2PetRegisterWifiFragment
import com.rallavex.pawfit.mvp.ui.fragment.NeoP3PetRegisterWifiWithBindFragment
import com.rallavex.pawfit.mvp.ui.fragment.NeoPetRegisterBindFragment
import com.rallavex.pawfit.mvp.ui.fragment.NeoPetRegisterInfoFragment
import com.rallavex.pawfit.mvp.ui.fragment.NeoPetRegisterPhotoFragment
import com.rallavex.pawfit.mvp.ui.fragment.NeoPetRegisterSafetyZoneFragment
import com.rallavex.pawfit.mvp.viewmodel.PetRegisterStoreViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Implements the register provider and callback interfaces; the overrides below expose the pid,
 * pet record, temporary tracker info and bind tag, and accept page moves.
 */
open class BaseNeoPetRegisterActivity : BaseSimpleActivity(), PetRegisterProvider
    , PetRegisterPidCallback, NeoPetRecordProvider, IPetRegisterActivityCallback
    , DeviceLocationContract.IView {
    companion object {
        const val PET_REGISTER_TAG = "PetRegister"
        private const val EXTRA_PID = "Pid"
        private const val EXTRA_DEVICE_ID = "DeviceId"
        const val KEY_PAGE = "page"


        @JvmStatic
        fun newIntent(context: Context, pid: Long? = null, deviceId: String? = null): Intent {
            val intent = Intent(context, NeoPetRegisterActivity::class.java)
            intent.putExtra(EXTRA_PID, pid ?: -1L)
            if (deviceId != null) {
                intent.putExtra(EXTRA_DEVICE_ID, deviceId)
            }
            return intent
        }
    }

    private lateinit var binding: ActivityPetRegisterBinding
    // -1 until restoreState reads the saved state or intent, or until setPid replaces it;
    // getSelectedPetRecord looks the pet up by this value.
    private var pid = -1L
    private val layoutRes = R.layout.activity_pet_register
    private var tempTrackerInfo: TempTrackerInfo? = null
    private var bindTrackerTag: BindTrackerTag? = null
    private val userRecord by lazy {
        getCurrentUserRecord()

    }

    // The order here is the step order: indices are currentPage values and fragment slots, and the
    // last index makes Next show "finish" and makes onNextClick exit.
    private val pages = arrayOf(
        PetRegisterPage.Info
        , PetRegisterPage.HeadImage
        , PetRegisterPage.Bind
        , PetRegisterPage.Wifi
        , PetRegisterPage.SafeZone
    )

    // Every assignment, even of the same value, runs showPage and then onBindFinished. The value
    // must lie in 0 until pages.size because showPage indexes pages directly. Example: onNextClick
    // on step 2 sets 3, which shows the Wifi fragment and saves that step.
    var currentPage: Int = -1
        set(value) {
            field = value
            showPage(value)
            onBindFinished()
        }

    // One slot per page, null until the page is first shown; showPage also nulls the Wifi slot
    // when the variant it holds no longer fits.
    private val fragments: Array<Fragment?> = Array(pages.size) { null }

    private val dataStoreViewModel by viewModel<PetRegisterStoreViewModel>()

    var restored = false

    var deviceId: String? = null

    // Built lazily with this activity as the view and a location request from mapHolder; onPause,
    // onResume and onRecycle drive it.
    private val presenter by inject<DeviceLocationContract.Presenter>(parameters = {
        parametersOf(this, mapHolder.createLocationRequest(this))
    })
    // Read only by onKeyDown to gate the back key, and set through setNextEnabled; it does not
    // change the Next button views.
    private var navigable = true

    // The shared bindRecordStore is cleared only when the selected pet has a tracker. The per-pet
    // store is always cleared before finishing.
    private fun exitRegister() {
        val selectedPet = getSelectedPetRecord()
        if (selectedPet != null && selectedPet.hasTracker()) {
            app.recordRepository.bindRecordStore = null
        }
        dataStoreViewModel.clearStore()
        finish()
    }

    // Saved state wins over the intent for both pid and page, so a recreated activity keeps its
    // step.
    private fun restoreState(savedInstanceState: Bundle?) {
        pid = savedInstanceState?.getLong(EXTRA_PID, -1L) ?: intent.getLongExtra(EXTRA_PID, -1)

        val selectedPet = getSelectedPetRecord()

        // With no pet for this pid, the wizard starts at the saved page, or at 0 on a fresh
        // launch.
        if (selectedPet == null) {
            val page = savedInstanceState?.getInt(KEY_PAGE) ?: 0
            currentPage = page
            restored = false
        } else {
            //检查之前是否退出过，退出需要返回到某一页
            val store = dataStoreViewModel.getStore(pid) ?: PetRegisterStore(pid,
                PetRegisterPage.Info)
            // With a pet, the stored step is resumed; a missing store defaults to Info, so the
            // wizard starts at index 0. Example: a store page of Bind gives index 2.
            restored = store.restored
            //找到之前退出的那一页
            val targetPage = pages.indexOf(store.page)
            val page = savedInstanceState?.getInt(KEY_PAGE) ?: targetPage
            currentPage = page
        }
    }


    private fun initToolbar() {
        binding.tbTitle.initStyle()
    }

    private fun initButtons() {
        binding.flPrevious.onClick {
            notifyFragmentPrevious()
        }

        binding.flNext.onClick {
            notifyFragmentNext()
        }
    }

    // All fragment changes for a page switch go through this single transaction, committed at the
    // end.
    private fun showPage(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // The Wifi page has two variants: NeoP3PetRegisterWifiWithBindFragment when the pet is TR3
        // or above or temp tracker info is set, otherwise NeoP2PetRegisterWifiFragment. A slot
        // holding the wrong variant is removed and nulled so the code below creates the right one.
        // Example: tracker info set after a P2 fragment was created swaps it for the P3 one.
        if (pages[position] == PetRegisterPage.Wifi) {
            if (getPetRecord().isTR3OrAbove() || getTempTrackerInfo() != null) {
                val fgt = fragments[position]
                if (fgt is NeoP2PetRegisterWifiFragment) {
                    runSafely {
                        transaction.remove(fgt)
                    }
                    fragments[position] = null
                }
            }

            if (!getPetRecord().isTR3OrAbove() && getTempTrackerInfo() == null) {
                val fgt = fragments[position]
                if (fgt is NeoP3PetRegisterWifiWithBindFragment) {
                    runSafely {
                        transaction.remove(fgt)
                    }
                    fragments[position] = null
                }
            }
        }
        // Every other slot is hidden. The target slot is reused if present; otherwise it is
        // created, stored and added to fl_content, then shown.
        fragments.forEachIndexed { index, fragment ->
            if (position != index) {
                fragment?.let {
                    transaction.hide(it)
                }
            } else {
                val pagePage = pages[position]
                val currentFragment = fragment ?: run {
                    val newFragment = when (pagePage) {
                        PetRegisterPage.Info -> {
                            NeoPetRegisterInfoFragment.newInstance() as Fragment
                        }

                        PetRegisterPage.HeadImage -> {
                            NeoPetRegisterPhotoFragment.newInstance()
                        }

                        PetRegisterPage.Bind -> {
                            // deviceId is handed over once and then nulled, so a Bind fragment
                            // created later gets null.
                            NeoPetRegisterBindFragment.newInstance(deviceId).also {
                                deviceId = null
                            }
                        }

                        PetRegisterPage.Wifi -> {
                            if (getPetRecord().isTR3OrAbove() || getTempTrackerInfo() != null) {
                                NeoP3PetRegisterWifiWithBindFragment.newInstance()
                            } else {
                                NeoP2PetRegisterWifiFragment.newInstance()
                            }
                        }

                        PetRegisterPage.SafeZone -> {
                            NeoPetRegisterSafetyZoneFragment.newInstance()
                        }
                    }
                    fragments[index] = newFragment

                    transaction.add(R.id.fl_content, newFragment)
                    newFragment
                }
                transaction.show(currentFragment)
            }
        }

        transaction.commit()
        updateNavButtons(position)

        updateStepIndicator()
    }

    // Both buttons are re-enabled on each page change. Example: with 5 fragments, position 4 shows
    // "finish" in colorPrimaryDark; every other position shows "next" in the theme's text color.
    private fun updateNavButtons(position: Int) {
        setPreviousEnabled(true)
        setNextEnabled2(true)
        if (position + 1 == fragments.size) {
            binding.tvNext.setTextColor(getColor2(R.color.colorPrimaryDark))
            binding.tvNext.text = getString2(R.string.finish)
            binding.ivNext.setTint(getColor2(R.color.colorPrimaryDark))
        } else {
            binding.tvNext.setTextColor(getDarkUtils().getTextPrimaryColor())
            binding.tvNext.text = getString2(R.string.next)
            binding.ivNext.setTint(getDarkUtils().getTextPrimaryColor())
        }
    }

    private fun setNextEnabled2(isEnable: Boolean) {
        binding.flNext.isEnabled = isEnable
        binding.ivNext.isEnabled = isEnable
        binding.tvNext.isEnabled = isEnable
    }


    private fun setPreviousEnabled(isEnable : Boolean) {
        binding.flPrevious.isEnabled = isEnable
        binding.ivPrevious.isEnabled = isEnable
        binding.tvPrevious.isEnabled = isEnable
    }

    private fun updateStepIndicator() {
        binding.vIndicator.setStepCount(pages.size)
        binding.vIndicator.setCurrentStep(currentPage)
    }

    // No-op when the slot is empty or its fragment does not implement
    // IPetRegisterFragmentCallback; the fragment decides whether to advance.
    private fun notifyFragmentNext() {
        (fragments.getOrNull(currentPage) as? IPetRegisterFragmentCallback)?.onRegisterNext()
    }


    private fun notifyFragmentPrevious() {
        (fragments.getOrNull(currentPage) as? IPetRegisterFragmentCallback)?.onRegisterBack()
    }

    // Saves the flag in the store and updates the local field, which restoreState otherwise reads
    // from the store.
    fun markRestored() {
        dataStoreViewModel.saveRestored()
        restored = true
    }

    override fun createView(): View {
        binding = ActivityPetRegisterBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun setTempTrackerInfo(w: TempTrackerInfo?) {
        tempTrackerInfo = w
    }

    override fun getTempTrackerInfo(): TempTrackerInfo? {
        return tempTrackerInfo
    }

    override fun setPid(pid: Long) {
        this.pid = pid
    }

    override fun getLayoutResId(): Int = layoutRes

    // deviceId is read and then removed from the intent, so later reads of this intent don't see
    // it. restoreState runs after initButtons and sets currentPage, which shows the first page and
    // updates the nav buttons.
    override fun initContent(savedInstanceState: Bundle?) {
        deviceId = if (intent.hasExtra(EXTRA_DEVICE_ID)) {
            intent.getStringExtra(EXTRA_DEVICE_ID)
        } else {
            null
        }
        intent.removeExtra(EXTRA_DEVICE_ID)
        initToolbar()
        initButtons()
        restoreState(savedInstanceState)
        dispatchUpdate(true)
    }

    // Throws NullPointerException when no pet matches pid; getSelectedPetRecord is the nullable
    // form.
    override fun getPetRecord(): PetRecord {
        return getSelectedPetRecord()!!
    }

    override fun getSelectedPetRecord(): PetRecord? {
        return userRecord.getPetsById(pid)
    }

    override fun getBindTrackerTag(): BindTrackerTag? {
        return bindTrackerTag
    }

    // Only updates navigable, which gates the back key in onKeyDown.
    override fun setNextEnabled(isEnable: Boolean) {
        this.navigable = isEnable
    }

    override fun isNextEnabled(): Boolean {
        return this.navigable
    }

    // The back key is always consumed, so the activity never finishes directly from it. When
    // navigable, it acts like a Previous tap, and onBackClick on step 0 exits.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (navigable) {
                notifyFragmentPrevious()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        presenter.stopRequestLocationUpdate()
        super.onPause()
    }

    override fun onResume() {
        presenter.loadDeviceLocation()
        super.onResume()
    }

    // Reapplies theme colors. Nav buttons are only refreshed on later updates; on the first
    // update, showPage has already set them during initContent.
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.constraintLayout.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvPrevious.setTextColor(getDarkUtils().getPrimaryTextColors())
        ImageViewCompat.setImageTintList(binding.ivPrevious, getDarkUtils().getIconTint())

        if (!isInit) {
            updateNavButtons(currentPage)
        }
    }

    // Both values are read back by restoreState when the activity is recreated.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_PAGE, currentPage)
        outState.putLong(EXTRA_PID, pid)
    }

    // Advances one step, or on the last step exits the wizard.
    override fun onNextClick() {
        if (currentPage < pages.size - 1) {
            currentPage += 1
        } else {
            exitRegister()
        }
    }

    // Steps back one, or on the first step exits the wizard.
    override fun onBackClick() {
        if (currentPage == 0) {
            exitRegister()
        } else {
            currentPage -= 1
        }
    }

    override fun setBindTrackerTag(x: BindTrackerTag?) {
        this.bindTrackerTag = x
    }

    /**
     * 绑定finish,则保存数据
     */
    override fun onBindFinished() {
        getSelectedPetRecord()?.pid?.let {
            if (getTempTrackerInfo() != null) {
                dataStoreViewModel.savePage(it, PetRegisterPage.Bind)
            } else {
                dataStoreViewModel.savePage(it, pages[currentPage])
            }
        }
    }

    // Disposes the presenter and, for a pet with a tracker, releases the P3 BLE holder keyed by
    // the pet's identity before base cleanup.
    override fun onRecycle() {
        presenter.dispose()
        getSelectedPetRecord()?.let {
            if (it.hasTracker()) {
                app.p3BleManager.releaseP3BleHolder(it.identity.orEmpty())
            }
        }
        super.onRecycle()
    }

    override fun getPetRecord2(): PetRecord? {
        return getSelectedPetRecord()
    }
}
