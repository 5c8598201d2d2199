/*
 * Hosts a WiFi-selection fragment for one pet and returns the chosen WiFi list to the calling
 * screen, with each entry given a location. The caller builds the intent with createIntent and
 * reads the result with parseWifis. The incoming list stays in the intent and is read again by
 * getWifiList. Pets passing isTR3OrAbove get P3ProfileWifiSettingsFragment and others get
 * BaseHomeWifiFragment; the save button and isEditing both read the selection from whichever one
 * sits in fl_content. checkRequest stores the tracker location in safetyZoneLatLng and locateType,
 * which saveResult later uses as location sources.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivitySafetyZoneWifiSelectedBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getTopActivity
import com.rallavex.pawfit.ext.isSameWifi
import com.rallavex.pawfit.ext.isSameWifiInfoList
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.toWifiInfo
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.pawfit.mvp.holder.GetTrackerLocationHolder
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.InitWifiProvider
import com.rallavex.pawfit.mvp.ui.callback.OnRequestBeforeListener
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.BaseHomeWifiFragment
import com.rallavex.pawfit.mvp.ui.fragment.P3ProfileWifiSettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SafetyZoneWifiSelectedActivity :
    BaseSimpleActivity(),
    InitWifiProvider,
    OnRequestBeforeListener,
    DeviceLocationContract.IView,
    HasEditListener {

    private val layoutId: Int = R.layout.activity_safety_zone_wifi_selected
    private val binding: ActivitySafetyZoneWifiSelectedBinding by lazy {
        ActivitySafetyZoneWifiSelectedBinding.inflate(layoutInflater)
    }
    /**
     * Falls back to 0 when the extra is missing; initView then finishes if the current user has no
     * pet with that id.
     */
    private val petId: Long by lazy {
        intent.getLongExtra(PID_EXTRA, 0)
    }
    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }
    private val pet: PetRecord by lazy {
        user.getPetsById(petId)
    }
    private val trackerLocationHolder by lazy {
        GetTrackerLocationHolder(app, user, pet)
    }
    private val p3BleManager by lazy {
        app.p3BleManager
    }

    /**
     * Koin builds the presenter from this view and a location request made by mapHolder. onResume
     * starts loading the device location, onPause stops the updates, and onRecycle disposes the
     * presenter.
     */
    private val deviceLocationPresenter: DeviceLocationContract.Presenter by inject {
        parametersOf(this, mapHolder.createLocationRequest(this))
    }

    // Guards against starting a second save while one is running
    private var saving: Boolean = false

    /**
     * Set by checkRequest from the tracker location result. saveResult uses it as the preferred
     * location when locateType is 3 and as the last fallback otherwise.
     */
    private var safetyZoneLatLng: ILatLng? = null
    private var locateType: Int = 0

    private val exitDialogHolder: OnEditExitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }


    companion object {

        const val TAG = "SafetyZoneWifiSelected"
        const val PID_EXTRA = "Pid"
        const val WIFI_LIST_EXTRA = "WiFiList"

        @JvmStatic
        fun createIntent(context: Context, pid: Long, wifis: List<WifiInfo>): Intent {
            val intent = Intent(context, SafetyZoneWifiSelectedActivity::class.java)
            intent.putExtra(PID_EXTRA, pid)
            intent.putExtra(WIFI_LIST_EXTRA, wifis.toTypedArray())
            return intent
        }

        /**
         * Reverses createIntent: a null intent or a missing extra gives an empty list, and
         * elements that are not WifiInfo are dropped.
         */
        fun parseWifis(data: Intent?): List<WifiInfo> {
            return data?.getParcelableArrayExtra(WIFI_LIST_EXTRA)
                ?.mapNotNull { it as? WifiInfo }
                ?: emptyList()
        }

    }


    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener(::onToolbarNavigationClick)
    }

    private fun onToolbarNavigationClick(view: View) {
        showExitDialog()
    }

    private fun initView() {
        initToolbar()
        val pet = AppUser.currentUser()?.getPetsById(petId)
        if (pet == null) {
            finish()
            return
        }
        if (pet.isTR3OrAbove()) {
            // Reuses a fragment already in fl_content, such as one restored after recreation, so
            // that a second copy is not added.
            var targetFragment = supportFragmentManager.findFragmentById(R.id.fl_content)
            if (targetFragment == null) {
                targetFragment = P3ProfileWifiSettingsFragment.newInstance(pet.pid, false)
                addFragment(R.id.fl_content, targetFragment)
            }
            // A null selection, or a fragment of another type, closes the screen without setting a
            // result. Otherwise the full adapter list is passed as well, so that saveResult can
            // look up known MAC locations.
            binding.includeSave.tvSave.onClick {
                val wifis = (targetFragment as? P3ProfileWifiSettingsFragment)
                    ?.currentSelectedWifis?.map { it.toWifiInfo() }
                val secondWiFis = (targetFragment as? P3ProfileWifiSettingsFragment)
                    ?.adapterWifis?.map { it.toWifiInfo() }
                if (wifis == null) {
                    finish()
                } else {
                    saveResult(wifis, secondWiFis)
                }
            }
        } else {
            var targetFragment = supportFragmentManager.findFragmentById(R.id.fl_content)
            if (targetFragment == null) {
                targetFragment = BaseHomeWifiFragment.newInstance(pet.pid, 7, false)
                addFragment(R.id.fl_content, targetFragment)
            }
            // No second list is passed here, so saveResult skips the MAC lookup for these pets.
            binding.includeSave.tvSave.onClick {
                val wifis = (targetFragment as? BaseHomeWifiFragment)
                    ?.getSelectedWifisCopy()?.map { it.toWifiInfo() }
                if (wifis == null) {
                    finish()
                } else {
                    saveResult(wifis, null)
                }
            }
        }
    }


    private fun showExitDialog() {
        // Passes this activity, which implements HasEditListener through isEditing.
        exitDialogHolder.exitAfterEditCheckFor(this)
    }

    /**
     * Picks one location in this order: the first located MAC found in secondWiFis, then
     * safetyZoneLatLng when locateType is 3, then the last device location if it was a WiFi fix
     * and a selected MAC is in app.wifiMacs, and finally safetyZoneLatLng in any case. The
     * location is attached to the selection and returned as RESULT_OK before the screen finishes.
     */
    fun saveResult(selectedWifiList: List<WifiInfo>, secondWiFis: List<WifiInfo>?) {
        lifecycleScope.launch {
            // lifecycleScope starts on the main thread, so this check and the assignment below run
            // before any suspension, and a second tap sees saving already set.
            if (saving) {
                return@launch
            }
            saving = true
            val wifiLatLng = withContext(Dispatchers.IO) {
                secondWiFis?.run {
                    // Collects every located WiFi across all of the user's pets, keyed by MAC.
                    // When a MAC repeats, the later entry wins, because associate keeps the last
                    // value.
                    val wifiMap = user.pets.flatMap { it.allWifis() }
                        .filter { it.latLng != null }
                        .associate { it.mac to it.latLng!! }
                    // Returns the location of the first adapter entry whose MAC is known. For
                    // example, with adapter MACs A and B where only B is located, the result is
                    // B's location.
                    firstNotNullOfOrNull {
                        wifiMap.get(it.mac)
                    }
                }
            }
            AppLog.debugWithTag(TAG, "wifis best location = $wifiLatLng")
            val secondLatlng = if (locateType == 3) {
                safetyZoneLatLng
            } else null
            AppLog.debugWithTag(TAG, "wifis second location = $secondLatlng")
            val ssids = app.wifiMacs
            val lastLatlng = app.lastDeviceLocation
                ?.run {
                    // The last device location is used only if it came from WiFi and a selected
                    // MAC is in app.wifiMacs.
                    if (isWifiLocation() && selectedWifiList.any { it.mac in ssids }) {
                        getLatLng()
                    } else null
                }
            AppLog.debugWithTag(TAG, "wifis third location = $lastLatlng")
            AppLog.debugWithTag(TAG, "wifis last location = $safetyZoneLatLng")
            AppLog.debugWithTag(TAG, "wifis safetyZoneWifiLatlng = $safetyZoneLatLng")
            // firstLatLng leaves out the final safety-zone fallback, so it is null exactly when
            // the chosen location comes from that fallback alone.
            val firstLatLng = wifiLatLng ?: secondLatlng ?: lastLatlng
            val latLng = wifiLatLng ?: secondLatlng ?: lastLatlng ?: safetyZoneLatLng
            if (latLng != null) {
                val wifiResult = selectedWifiList.map { wifi ->
                    val targetWifi = if (firstLatLng == null) {
                        getWifiList().find { wifi.isSameWifi(it) }
                    } else null
                    val targetLatLng = targetWifi?.latLng
                    if (targetWifi != null
                        && targetLatLng != null
                        && targetLatLng.isValid()
                    ) {
                        targetWifi
                    } else {
                        // Writes the location into the selected WifiInfo object itself rather than
                        // into a new one.
                        wifi.apply {
                            latitude = latLng.latitudeValue
                            longitude = latLng.longitudeValue
                        }
                    }
                }
                val intent = Intent()
                intent.putExtra(WIFI_LIST_EXTRA, wifiResult.toTypedArray())
                setResult(RESULT_OK, intent)
            } else {
                // With no location at all, the selection is returned unchanged only if every entry
                // matches the incoming list; otherwise the screen closes with no result.
                if (selectedWifiList.all { wifi -> getWifiList().any { wifi.isSameWifi(it) } }) {
                    val intent = Intent()
                    intent.putExtra(WIFI_LIST_EXTRA, selectedWifiList.toTypedArray())
                    setResult(RESULT_OK, intent)
                } else {
                    finish()
                    saving = false
                    return@launch
                }
            }
            // saving is reset only after finish, so taps made while the coroutine runs stay
            // ignored.
            finish()
            saving = false
        }

    }

    /**
     * Reads the list passed in by createIntent on every call, so it reflects the incoming
     * selection and not later edits.
     */
    override fun getWifiList(): List<WifiInfo> =
        intent.getParcelableArrayExtra(WIFI_LIST_EXTRA)
            ?.mapNotNull { it as? WifiInfo }
            ?: emptyList()


    override fun createView(): LinearLayout {
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        trackerLocationHolder.cancel()
        dispatchUpdate(true)
    }

    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        return true
    }

    override fun onPause() {
        deviceLocationPresenter.stopRequestLocationUpdate()
        super.onPause()
    }

    override fun onResume() {
        deviceLocationPresenter.loadDeviceLocation()
        super.onResume()
    }

    /**
     * Only the RequestWifiList tag does any work; any other tag passes. An error response shows a
     * toast and returns false, while content stores the location and its locate type for
     * saveResult.
     */
    override suspend fun checkRequest(tag: String): Boolean {
        when (tag) {
            "RequestWifiList" -> {
                val result = trackerLocationHolder.requestLocation()
                when (result) {
                    is HttpResponse.Error -> {
                        showToast(result.error.getErrorMessage())
                        return false
                    }

                    is HttpResponse.Content -> {
                        safetyZoneLatLng = result.value.first
                        locateType = result.value.second
                    }
                }
            }
        }
        return true
    }

    override fun onRecycle() {
        // The BLE holder is released only when the top activity is not another instance of this
        // screen, so a stacked instance keeps its holder.
        if (getTopActivity() !is SafetyZoneWifiSelectedActivity) {
            p3BleManager.releaseP3BleHolder(pet.identity, "TAG_WIFI_LIST")
        }
        trackerLocationHolder.release()
        deviceLocationPresenter.dispose()
        super.onRecycle()
    }

    /**
     * A missing or mismatched fragment counts as an empty selection, which is then compared with
     * the incoming list.
     */
    override val isEditing: Boolean get() {
        val targetFragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        val originWifis = getWifiList()
        val targetWifis = if (pet.isTR3OrAbove()) {
            (targetFragment as? P3ProfileWifiSettingsFragment)
                ?.currentSelectedWifis?.map { it.toWifiInfo() } ?: emptyList()
        } else {
            (targetFragment as? BaseHomeWifiFragment)
                ?.getSelectedWifisCopy()?.map { it.toWifiInfo() } ?: emptyList()
        }
        return !originWifis.isSameWifiInfoList(targetWifis)
    }
}
