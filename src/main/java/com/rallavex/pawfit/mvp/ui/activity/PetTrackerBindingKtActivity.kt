/*
 * Hosts the tracker-binding screen for one pet. initContent reads the pet id (-1 if absent) and an
 * optional device id from the intent and places a NeoPetProfileBindFragment in fl_content. The
 * result starts as RESULT_OK and becomes CommonActivityResult.RESULT_BIND only through
 * finishWithBindResult, so a caller can tell a completed bind from a plain exit. Through UiPointor
 * it reports a fixed page name and an MQTT-required flag that outside code can change.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.CommonActivityResult
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.AcitivityPetTrackBindingBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.mvp.ui.fragment.NeoPetProfileBindFragment
import com.rallavex.pawfit.point.UiPointor

class PetTrackerBindingKtActivity : BaseSimpleActivity(), UiPointor {
    private lateinit var binding: AcitivityPetTrackBindingBinding
    /**
     * Read once from the intent on the first getPetId call, then cached.
     */
    private val petIdLazy = lazy {
        intent.getLongExtra(EXTRA_PET_ID, -1L)
    }

    override fun createView(): View {
        binding = AcitivityPetTrackBindingBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(darkUtils.getBackgroundColor())
    }

    private fun getPetId(): Long {
        return petIdLazy.value
    }

    /**
     * Starts true and changes only through setMqttRequired.
     */
    private var mqttRequired: Boolean = true
    override fun isMqttRequired(): Boolean {
        return mqttRequired
    }

    override fun setMqttRequired(v: Boolean) {
        mqttRequired = v
    }

    override fun getPageName(): String {
        return "profile_pet_device_id"
    }

    private val layoutId: Int = R.layout.acitivity_pet_track_binding
    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        val deviceId =
            if (intent.hasExtra(EXTRA_DEVICE_ID)) intent.getStringExtra(EXTRA_DEVICE_ID) else null
        // Removing the extra after reading it means any later read of this intent finds no device
        // id.
        intent.removeExtra(EXTRA_DEVICE_ID)
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        // Checks the container by type rather than by tag, so a restored bind fragment is kept and
        // not added a second time.
        if (fragment !is NeoPetProfileBindFragment) {
            addFragment(
                R.id.fl_content,
                NeoPetProfileBindFragment.newInstance(getPetId(), deviceId)
            )
        }
        // Default result, so leaving through the toolbar still reports RESULT_OK.
        setResult(Activity.RESULT_OK)
        dispatchUpdate(true)
    }


    override fun onRecycle() {
        super.onRecycle()
    }

    /**
     * Overrides the earlier RESULT_OK with RESULT_BIND before finishing.
     */
    fun finishWithBindResult() {
        AppLog.debug("onBindFinish setResult(CommonActivityResult.RESULT_BIND)")
        setResult(CommonActivityResult.RESULT_BIND)
        finish()
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { v -> onNavigationClick(v) }
    }

    private fun onNavigationClick(v: View) {
        finish()
    }

    companion object {
        private const val EXTRA_PET_ID: String = "PetId"
        private const val EXTRA_DEVICE_ID: String = "DeviceId"

        @JvmStatic
        fun newIntent(context: Context, petId: Long, deviceId: String? = null): Intent {
            val intent = Intent(context, PetTrackerBindingKtActivity::class.java)
            intent.putExtra(EXTRA_PET_ID, petId)
            deviceId?.let {
                intent.putExtra(EXTRA_DEVICE_ID, deviceId)
            }
            return intent
        }
    }
}
