/*
 * Shows the Wi-Fi settings screen for one pet. It hosts a BaseHomeWifiFragment in fl_content and
 * supplies that pet's Wi-Fi list through getWifiList. initContent looks the pet up by the intent's
 * id and closes the screen if no pet matches; only once the pet is set does it build the title bar
 * and the fragment. In multi mode a save button forwards clicks to the fragment, and leaving asks
 * for confirmation through a dialog; otherwise there is no save button and leaving closes the
 * screen at once. The location presenter loads in onResume, stops in onPause and is disposed in
 * onRecycle.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPetProfileSettingBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.UserLocateOptions
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.InitWifiProvider
import com.rallavex.pawfit.mvp.ui.callback.OnSaveClickListener
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.BaseHomeWifiFragment
import com.rallavex.pawfit.point.UiPointor
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class PetProfileWifiSettingActivity : BaseSimpleActivity(), UiPointor, InitWifiProvider,
    DeviceLocationContract.IView {
    override fun getPageName(): String = "profile_pet_wifi"

    override fun getLayoutResId(): Int = R.layout.activity_pet_profile_setting

    /**
     * Set in initContent from the user record. getWifiList reads it, so it throws if called before
     * that assignment.
     */
    private lateinit var pet: PetRecord
    private lateinit var binding: ActivityPetProfileSettingBinding
    /**
     * Reported through isMqttRequired. It starts as true and only setMqttRequired changes it.
     */
    private var mqttRequired = true

    /**
     * Pet id from the launching intent, or 0 when the extra is absent.
     */
    private val petId by lazy {
        intent.getLongExtra(KEY_PET_ID, 0)
    }

    /**
     * Koin resolves this on first access, which is normally onResume, and hands it this view plus
     * a location request.
     */
    private val presenter: DeviceLocationContract.Presenter by inject {
        parametersOf(
            this,
            mapHolder.createLocationRequest(this)
        )
    }

    /**
     * Built on the first exit attempt in multi mode.
     */
    private val exitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }

    /**
     * The hosted fragment when it implements OnSaveClickListener, otherwise null. onRecycle clears
     * it so the activity stops holding the fragment.
     */
    private var saveClickListener : OnSaveClickListener? = null

    /**
     * When true, the save button is shown and exits go through the confirmation dialog. It is
     * false when the extra is absent.
     */
    private val isMulti by lazy {
        intent.getBooleanExtra(KEY_MULTI, false)
    }


    override fun createView(): View {
        binding = ActivityPetProfileSettingBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * After the base handling, reapplies the dark-mode toolbar and page background colours on each
     * update.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
    }

    override fun isMqttRequired(): Boolean = mqttRequired
    override fun setMqttRequired(required: Boolean) {
        mqttRequired = required
    }


    override fun initContent(savedInstanceState: Bundle?) {
        val pet = getCurrentUserRecord().getPetsById(petId)
        // When no pet matches, the screen finishes and returns before the pet, title bar or
        // fragment are set up.
        if (pet == null) {
            finish()
            return
        }
        // The pet is assigned before initWifiFragment, so getWifiList can already answer when the
        // fragment is added.
        this.pet = pet
        initTitleBar()
        initWifiFragment()
        dispatchUpdate(true)
    }

    override fun getWifiList(): List<WifiInfo> = pet.allWifis()

    private fun initWifiFragment() {
        // Reuses a fragment that fl_content already holds, for example after the activity is
        // recreated, so a second copy is not added. Otherwise it creates one from the intent's pet
        // id (-1 when absent) and 10, then adds it.
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_content)
            ?: BaseHomeWifiFragment.newInstance(
                intent.getLongExtra(KEY_PET_ID, -1),
                10
            ).also {
                addFragment(
                    R.id.fl_content,
                    it
                )
            }
        // If the fragment is not an OnSaveClickListener, this stays null and the save button does
        // nothing.
        saveClickListener = fragment as? OnSaveClickListener
    }


    /**
     * 初始化 标题栏
     */
    private fun initTitleBar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()

        binding.tbTitle.setNavigationOnClickListener { onNavigationClick(it) }
        if (isMulti) {
            binding.includeSave.tvSave.visibility = View.VISIBLE
            // Save is delegated to the hosted fragment. The activity itself stores nothing.
            binding.includeSave.tvSave.onClick {
                saveClickListener?.onSaveClick()
            }
        } else {
            binding.includeSave.tvSave.visibility = View.GONE
        }

    }

    private fun onNavigationClick(view: View) {
        confirmExit()
    }

    /**
     * Returning true consumes the back key, so the back key and the toolbar arrow both exit
     * through confirmExit.
     */
    override fun onBackKeyIntercept(): Boolean {
        confirmExit()
        return true
    }

    private fun confirmExit() {
        if (isMulti) {
            // Passes the current fl_content fragment, which may be null, to the dialog holder.
            exitDialogHolder.showExitDialogFor(supportFragmentManager.findFragmentById(R.id.fl_content))
        } else {
            finish()
        }
    }

    override fun showNoLocation() {
        super.showNoLocation()
    }

    override fun hideLocationPermissionDialog() {
        super.hideLocationPermissionDialog()
    }

    override fun showLocationPermissionDialog() {
        super.showLocationPermissionDialog()
    }

    override fun showDeviceLocation(location: DeviceLocation) {
        super.showDeviceLocation(location)
    }

    override fun showUserLocation(lng: ILatLng, options: UserLocateOptions) {
        super.showUserLocation(lng, options)
    }

    override fun onPause() {
        // Location updates stop before the base pause runs, and onResume starts them again with
        // loadDeviceLocation.
        presenter.stopRequestLocationUpdate()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.loadDeviceLocation()
    }

    override fun onRecycle() {
        // Disposes the presenter and drops the fragment reference before the base cleanup runs.
        presenter.dispose()
        saveClickListener = null
        super.onRecycle()
    }

    companion object {
        private const val KEY_PET_ID = "PetId"
        private const val KEY_MULTI = "Multi"

        @JvmStatic
        fun newIntent(context: Context, petId: Long, isMulti: Boolean): Intent = Intent(context, PetProfileWifiSettingActivity::class.java).also {
            it.putExtra(KEY_PET_ID, petId)
            it.putExtra(KEY_MULTI, isMulti)
        }
    }
}
