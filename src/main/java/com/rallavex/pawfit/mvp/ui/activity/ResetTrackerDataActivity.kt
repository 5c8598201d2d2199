/*
 * Runs a three-step wizard for one pet's tracker: home Wi-Fi, audio, then temperature alert,
 * starting only after the pet's last saved settings arrive. initContent wires the title bar and
 * navigation buttons and asks the last-setting presenter to load; its showLastSetting callback
 * stores the record and opens step 0. Each step fragment is created the first time it is shown,
 * cached by step index, and hidden when another step is shown. Next waits for the current fragment
 * to confirm it is done, while Previous and the back key step back. Location updates are requested
 * on resume and stopped on pause, and both presenters are disposed in onRecycle.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.databinding.ActivityResetTrackerDataBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.setTintRes
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.pawfit.mvp.contract.PetLastSettingContract
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.LastPetSettingProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.fragment.P3PetResetAudioFragment
import com.rallavex.pawfit.mvp.ui.fragment.P3ResetHomeWifiFragment
import com.rallavex.pawfit.mvp.ui.fragment.PetResetAudioFragment
import com.rallavex.pawfit.mvp.ui.fragment.PetResetBaseTemperatureFragment
import com.rallavex.pawfit.mvp.ui.fragment.ResetHomeWifiFragment
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * 不需要恢复旧配置，使用ProfileBindSettingActivity
 */
@Deprecated("不需要恢复旧配置，使用ProfileBindSettingActivity")
class ResetTrackerDataActivity : BaseSimpleActivity(), LastPetSettingProvider,
    PetLastSettingContract.IView, PetRecordProvider, DeviceLocationContract.IView {

    companion object {
        private const val petIdExtra = "PetId"

        const val logTag = "ResetTrackerDataTAG"

        @JvmStatic
        fun createIntent(context: Context, petId: Long): Intent {
            val intent = Intent(context, ResetTrackerDataActivity::class.java)
            intent.putExtra(petIdExtra, petId)
            return intent
        }
    }

    private lateinit var binding: ActivityResetTrackerDataBinding

    /**
     * One slot per step, indexed by step number and null until that step is first shown; its size
     * sets the indicator's step count and marks the last step.
     */
    private val fragments = arrayOfNulls<Fragment>(3)

    /**
     * Set only in showLastSetting; reading it earlier through getLastPetSetting throws, as with
     * any unset lateinit.
     */
    private lateinit var lastSetting: LastPetSettingRecord

    private val petLastSettingPresenter by inject<PetLastSettingContract.Presenter> {
        parametersOf(this)
    }

    private val deviceLocationPresenter by inject<DeviceLocationContract.Presenter> {
        // Receives this activity together with a location request built by mapHolder.
        parametersOf(this, mapHolder.createLocationRequest(this))
    }

    /**
     * -1 means no step is shown yet, so goToNext falls through to its else branch and goToPrevious
     * skips because -1 is not above 0.
     */
    private var currentStep = -1

    private val petId by lazy {
        intent.getLongExtra(petIdExtra, -1L)
    }

    private val layoutId: Int = R.layout.activity_reset_tracker_data

    private fun initNavButtons() {
        binding.flPrevious.onClick {
            goToPrevious()
        }

        binding.flNext.onClick {
            goToNext()
        }
    }

    private fun initTitleBar() {
        binding.tbTitle.initStyle()
    }

    /**
     * 显示第[value]步，隐藏其余步骤
     */
    private fun showFragment(value: Int) {
        // A single transaction shows the target step, creating it if needed, and hides every other
        // fragment already created. For example, the first call with value 1 adds and caches the
        // audio fragment and hides step 0.
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (value == i) {
                transaction.show(fragment ?: let {
                    val newFragment = when (i) {
                        // Trackers that pass isTR3OrAbove get the P3 variants of the Wi-Fi and
                        // audio steps.
                        0 -> if (getPetRecord().isTR3OrAbove) P3ResetHomeWifiFragment.newInstance()
                        else ResetHomeWifiFragment.newInstance()
                        1 -> if (getPetRecord().isTR3OrAbove) P3PetResetAudioFragment.newInstance()
                        else PetResetAudioFragment.newInstance()
                        2 -> PetResetBaseTemperatureFragment.newInstance()
                        else -> throw java.lang.IndexOutOfBoundsException("Index out of bounds")
                    }
                    transaction.add(R.id.fl_content, newFragment)
                    fragments[i] = newFragment
                    newFragment
                })
            } else {
                fragment?.let(transaction::hide)
            }
        }
        // Allows the commit even after state has been saved, at the cost of possibly losing the
        // change on restore.
        transaction.commitAllowingStateLoss()

        updateTitle(value)

        updateNavButtons()
    }

    private fun updateTitle(value: Int) {
        binding.tvTitle.setText(
            when (value) {
                0 -> R.string.title_pet_settings_wifi
                1 -> R.string.title_pet_settings_audio
                2 -> R.string.alert_temperature
                else -> -1
            }
        )
    }

    private fun updateNavButtons() {
        // With three steps and currentStep 2, Previous stays visible and Next reads "finish" in
        // the dark primary colour.
        binding.vIndicator.setStepCount(fragments.size)
        binding.vIndicator.setCurrentStep(currentStep)
        // INVISIBLE keeps the button's layout space so Next does not shift on step 0.
        binding.flPrevious.visibility = if (currentStep == 0) View.INVISIBLE else View.VISIBLE
        if (currentStep == fragments.size - 1) {
            binding.tvNext.setTextColor(getColor2(R.color.colorPrimaryDark))
            binding.tvNext.text = getString2(R.string.finish)
            binding.ivNext.setTintRes(R.color.colorPrimaryDark)
        } else {
            binding.tvNext.setTextColor(getColor2(R.color.colorTextPrimaryBlack))
            binding.tvNext.text = getString2(R.string.next)
            binding.ivNext.setTintRes(R.color.colorTextPrimaryBlack)
        }
    }

    override fun getLastPetSetting(): LastPetSettingRecord {
        return lastSetting
    }

    override fun createView(): View {
        binding = ActivityResetTrackerDataBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * 去上一步
     */
    fun goToPrevious() {
        if (currentStep > 0) {
            goToStep(currentStep - 1)
        }
    }

    /**
     * 去下一步
     */
    fun goToNext() {
        when (currentStep) {
            0, 1, 2 -> {
                (fragments.get(currentStep) as? StepFinishCallback)
                    ?.getFinishObservable()?.subscribe {
                        if (it) {
                            if (currentStep == 2) {
                                finish()
                            } else {
                                goToStep(currentStep + 1)
                            }
                        }
                    }
            }
            else -> return
        }
    }

    /**
     * 去目标步骤 [value]
     */
    fun goToStep(value: Int) {
        // currentStep must be set first because showFragment's updateNavButtons reads it.
        currentStep = value
        showFragment(value)
    }

    /**
     * Presenter callback that stores the loaded record, which the step fragments read through
     * getLastPetSetting, and opens the first step.
     */
    override fun showLastSetting(record: LastPetSettingRecord) {
        lastSetting = record
        "lastSetting = ${GsonsHolder.getGson().toJson(lastSetting)}"
        goToStep(0)
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initTitleBar()
        initNavButtons()
        // Nothing is displayed until the presenter calls showLastSetting.
        petLastSettingPresenter.loadLastSetting(petId)
    }

    override fun getPetRecord(): PetRecord {
        // Throws if the current user has no pet with this id, including the -1 default.
        return AppUser.current().getPetsById(petId)!!
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is always consumed, so at step 0 it does nothing instead of closing the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToPrevious()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        // Stops location updates before the superclass pauses.
        deviceLocationPresenter.stopRequestLocationUpdate()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        deviceLocationPresenter.loadDeviceLocation()
    }

    override fun onRecycle() {
        // Releases both presenters once the activity is recycled.
        deviceLocationPresenter.dispose()
        petLastSettingPresenter.dispose()
    }

}
