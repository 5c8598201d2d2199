/*
 * Lets the user pick up to ten Wi‑Fi networks for a pet's tracker and pin each one to a map
 * location. One mutable list, wifiDataList, backs both the available and the selected adapters, so
 * every add or remove is followed by notifying both. On init the fragment wires the views,
 * subscribes to two view models, seeds the list from the pet's stored home networks, runs a Wi‑Fi
 * check once in a coroutine and then asks for a scan whose results arrive through LiveData.
 * Location picking goes through WifiChooseLocationActivity under one request code, with the reply
 * handlers stored just before launch and cleared when the result comes back. Subclasses supply the
 * pet, finishLoading, clearWifiState and optionally onHomeWifiSet.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentHomeWifiBinding
import com.rallavex.pawfit.databinding.ViewEmptySelectedWifiBinding
import com.rallavex.pawfit.databinding.ViewEmptyWifiBinding
import com.rallavex.pawfit.ext.canConnectWifi
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.inflateWith
import com.rallavex.pawfit.ext.setTintRes
import com.rallavex.pawfit.ext.showAltToastText
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.toWifiData
import com.rallavex.pawfit.ext.toWifiInfo
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocationsOnScan
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.WifiChooseLocationActivity
import com.rallavex.pawfit.mvp.ui.adapter.P2HomeWifiAdapter
import com.rallavex.pawfit.mvp.ui.adapter.P2HomeWifiSelectedAdapter
import com.rallavex.pawfit.mvp.ui.holder.CheckWifiHolder
import com.rallavex.pawfit.mvp.viewmodel.P2HomeWifiViewModel
import com.rallavex.pawfit.mvp.viewmodel.P2ListHomeWiFiViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.emptyParametersHolder

/**
 * Subclasses must provide pet before initView runs, because loading, querying and the empty-state
 * text all read it.
 */
abstract class BaseP2BindWifiFragment : BaseSimpleFragment() {

    protected lateinit var binding: FragmentHomeWifiBinding

    override fun getLayoutId(): Int = R.layout.fragment_home_wifi

    /**
     * Holds the selected networks. Both adapters receive this same instance, so changes made here
     * show up in each of them after a notify.
     */
    protected val wifiDataList: MutableList<WifiData> = ArrayList()

    protected val availableWifiAdapter = P2HomeWifiAdapter(wifiDataList)

    protected val selectedWifiAdapter = P2HomeWifiSelectedAdapter(wifiDataList, false)

    private val listViewModel by viewModel<P2ListHomeWiFiViewModel>()

    protected val homeWifiViewModel by viewModel<P2HomeWifiViewModel> { emptyParametersHolder() }

    protected abstract val pet: PetRecord

    /**
     * Set only after the stored home networks are copied in, so showing the fragment again does
     * not append them a second time.
     */
    protected var homeWifisLoaded = false

    /**
     * Stays true after the Wi‑Fi check completes, so later loads go straight to the scan;
     * onCleanup resets it.
     */
    private var checkFinished = false

    /**
     * True only while checkWifi runs, so onHiddenChange does not start a second load over it.
     */
    private var checkingWifi = false

    /**
     * Built on first use and reused by the no-tracker state, the empty-scan state and the theme
     * colouring.
     */
    private val emptyWifiBinding: ViewEmptyWifiBinding by lazy {
        binding.rvWifiList.inflateWith(ViewEmptyWifiBinding::inflate)
    }

    private val emptySelectedWifiBinding by lazy {
        binding.rvSelectedWifi.inflateWith(ViewEmptySelectedWifiBinding::inflate)
    }

    private val checkWifiHolder by lazy {
        CheckWifiHolder(-1, childFragmentManager)
    }

    /**
     * Reply handler for the next location-picker result; set just before each launch and cleared
     * in onActivityResult.
     */
    private var onLocationSelected: ((Pair<WifiInfo, ILatLng?>?) -> Unit)? = null

    /**
     * Runs instead of onLocationSelected when the picker returns its dismiss code.
     */
    private var onLocationDismissed: (() -> Unit)? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentHomeWifiBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The holder needs the fragment before anything can trigger a check, and the adapters must be
     * bound in initView before the observers and loadHomeWifis start notifying them.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        checkWifiHolder.setFragment(this@BaseP2BindWifiFragment)
        checkFinished = false
        initView()
        observeViewModels()
        loadHomeWifis()
        dispatchInit(true)
    }

    private fun getLocationsOnScan(currentScanWifi: List<WifiData>): WifiLocationsOnScan? {
        return null
    }

    private fun initView() {

        binding.tvWifiList.text = getString2(R.string.available_networks)

        binding.rvWifiList.disableChangeAnimations()
        availableWifiAdapter.bindToRecyclerView(binding.rvWifiList)
        selectedWifiAdapter.bindToRecyclerView(binding.rvSelectedWifi)
        // Tapping an already selected network reopens the picker with the last flag true. A
        // dismiss reply removes the network, while a new point only updates latLng because the
        // network is already in the list.
        selectedWifiAdapter.itemClickListener = { wifi ->
            onLocationDismissed = {
                removeSelectedWifi(wifi)
            }
            onLocationSelected = { pair ->
                val selectedWifi = pair?.first
                val selectedWifiLatLng = pair?.second
                if (selectedWifiLatLng != null && selectedWifi != null && wifi.mac == selectedWifi.mac) {
                    wifi.latLng = selectedWifiLatLng
                }
            }
            startActivityForResult(
                WifiChooseLocationActivity.createIntent(
                    act, wifi.toWifiInfo(),
                    getString2(R.string.title_pet_settings_wifi), pet.pid, true
                ), REQUEST_CODE_CHOOSE_LOCATION
            )
        }

        binding.clSwitch.visibility = View.GONE
        binding.tvTitleSelectedWifiList.visibility = View.VISIBLE
        binding.tvTitleSelectedWifiList.text = getString2(R.string.selected_networks)

        binding.tvWifiList.text = getString2(R.string.available_networks)
        binding.rvSelectedWifi.isNestedScrollingEnabled = false
        binding.rvSelectedWifi.disableChangeAnimations()
        // Without a tracker the refresh icon does nothing; the no-tracker state also hides it.
        binding.ivRefresh.onClick {
            if (hasTracker3()) {
                queryWifiList()
            }

        }
        // Caps the selection at ten. With nine selected, 9 < 10 so the picker opens; with ten
        // selected, a toast shows the limit formatted as 10.
        availableWifiAdapter.itemClickListener = { wifi ->
            if (wifiDataList.size < 10) {
                chooseWifiLocation(wifi)
            } else {
                act.showAltToastText(String.format(getString2(R.string.tip_max_p3_wifi_selected),10))
            }
        }
        selectedWifiAdapter.deleteListener = {
            removeSelectedWifi(it)
        }

        // Shown by the selected list whenever wifiDataList is empty.
        selectedWifiAdapter.setEmptyView(emptySelectedWifiBinding.root)
    }

    /**
     * Both view models report through tagged success and error events, so each handler acts only
     * on the tags it knows and ignores the rest.
     */
    private fun observeViewModels() {
        listViewModel.wifiListData.observe(this) {
            onWifiListChanged(it)
        }

        listViewModel.successData.observe(this) {
            onQuerySuccess(it)
        }

        listViewModel.throwableData.observe(this) {
            onQueryThrowable(it)
        }

        homeWifiViewModel.tagSuccess.observe(this) {
            onSetHomeWifiSuccess(it)
        }

        homeWifiViewModel.tagError.observe(this) {
            onSetHomeWifiThrowable(it)
        }
    }

    private fun onWifiListChanged(list: List<WifiData>) {
        showWifiListState()
        // Merges the scan into the available list; the location map passed in comes from
        // getLocationsOnScan.
        availableWifiAdapter.mergeWifis(list, getLocationsOnScan(list))
    }

    private fun onQuerySuccess(tagSuccess: TagSuccess) {
        if (tagSuccess.tag == "QueryWifiSuccess") {
            finishLoading()
        }
    }

    private fun onQueryThrowable(tagThrowable: TagThrowable) {
        val tag = tagThrowable.tag
        val e = tagThrowable.throwable
        // A failed scan stops the spinner, shows the error text, and replaces the list with the
        // empty message naming the pet.
        if (tag == "QueryWifiError") {
            finishLoading()
            act.showAltToastText(e.getErrorMessage())
            showEmptyWifiState()
        }

    }

    private fun onSetHomeWifiSuccess(tagSuccess: TagSuccess) {
        if (tagSuccess.tag == "SetHomeWifiSuccess") {
            finishLoading()
            onHomeWifiSet()
        }
    }

    abstract fun finishLoading()

    protected open fun onHomeWifiSet() {

    }

    private fun onSetHomeWifiThrowable(tagThrowable: TagThrowable) {
        val tag = tagThrowable.tag
        val e = tagThrowable.throwable
        // A timeout gets a fixed device-not-responding message and any other error gets its own
        // message; both stop loading.
        when (tag) {
            "SetHomeWifiTimeOut" -> {
                act.showToastRes(R.string.error_device_not_response)
                finishLoading()
            }
            "SetHomeWifiError" -> {
                finishLoading()
                act.showAltToastText(e.getErrorMessage())
            }
        }
    }

    private fun loadHomeWifis() {
        // Returns before homeWifisLoaded is set, so a later onHiddenChange tries again once the
        // pet has a tracker.
        if (!hasTracker3()) {
            showNoTrackerState()
            return
        }
        if (homeWifisLoaded) {
            return
        }
        // Appends rather than replaces; the homeWifisLoaded guard above is what keeps this from
        // duplicating entries.
        wifiDataList.addAll(pet.getHomeWifis().map { it.toWifiData() })
        selectedWifiAdapter.notifyDataSetChanged()
        availableWifiAdapter.notifyDataSetChanged()
        binding.ivRefresh.visibility = View.VISIBLE
        homeWifisLoaded = true
        // The check runs at most once per cleanup cycle, and the scan query at the end runs
        // whether or not the check was skipped.
        lifecycleScope.launch {
            if (!checkFinished) {
                checkingWifi = true
                checkWifiHolder.checkWifi()
                checkingWifi = false
                checkFinished = true
            }
            queryWifiList()
        }
    }

    /**
     * contains relies on WifiData equality, so a network already selected is not added twice; both
     * adapters are refreshed either way.
     */
    private fun addSelectedWifi(wifi: WifiData) {
        if (!wifiDataList.contains(wifi)) {
            wifiDataList.add(wifi)
        }
        availableWifiAdapter.notifyDataSetChanged()
        selectedWifiAdapter.notifyDataSetChanged()
    }

    private fun showNoTrackerState() {
        availableWifiAdapter.clearWifis()
        emptyWifiBinding.tvWarningText.text =
            getString2(R.string.pet_not_tracker_activated_wifi)
        // Swaps the list's empty view to the warning layout, whose text was set just above.
        availableWifiAdapter.emptyView = emptyWifiBinding.root
        binding.flWifiHeader.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.GONE
        binding.lvLoading.visibility = View.GONE
    }

    private fun showEmptyWifiState() {
        availableWifiAdapter.clearWifis()
        emptyWifiBinding.tvWarningText.text =
            String.format(getString2(R.string.pet_setting_wifi_empty), pet.name)
        availableWifiAdapter.emptyView = emptyWifiBinding.root
        binding.flWifiHeader.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.VISIBLE
        binding.lvLoading.visibility = View.GONE
    }


    private fun showWifiListState() {
        binding.flWifiHeader.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.VISIBLE
        binding.lvLoading.visibility = View.GONE
    }

    /**
     * Gates loading and the refresh button; it reads only pet.hasTracker().
     */
    protected fun hasTracker3(): Boolean {
        return pet.hasTracker()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The holder sees every result first, including ones for its own request codes, before
        // this fragment checks for the picker.
        checkWifiHolder.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE_LOCATION) {
            // Custom result code returned by WifiChooseLocationActivity
            if (resultCode == 2403) {
                // The picker's dismiss code, used only by the selected-list flow, removes that
                // network.
                onLocationDismissed?.invoke()
            } else {
                // Anything other than RESULT_OK becomes null, which the handlers' null checks turn
                // into a no-op.
                val result: Pair<WifiInfo, ILatLng?>? =
                    if (resultCode == Activity.RESULT_OK) WifiChooseLocationActivity.parseResult(data) else null
                onLocationSelected?.invoke(result)
            }
            // Cleared after each reply so a stale handler cannot act on the next result.
            onLocationSelected = null
            onLocationDismissed = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Gives the holder a chance to run its BLE permission callback each time the fragment
        // starts.
        checkWifiHolder.invokeBlePermissionCallback()
    }


    private fun showLoading() {
        // A placeholder empty view is shown while the spinner runs, since the list is usually
        // cleared just before this.
        availableWifiAdapter.setEmptyView(R.layout.fragment_empty)
        binding.flWifiHeader.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.GONE
        binding.lvLoading.visibility = View.VISIBLE
        binding.lvLoading.start()
    }

    abstract fun clearWifiState()

    private fun queryWifiList() {
        // The subclass clears its state before the spinner appears and the new scan is requested
        // for the pet's tid.
        clearWifiState()
        showLoading()
        listViewModel.queryWifis(pet.tid)
    }

    private fun chooseWifiLocation(wifi: WifiData) {
        onLocationSelected = { pair ->
            val selectedWifi = pair?.first
            val selectedWifiLatLng = pair?.second
            if (selectedWifiLatLng != null && selectedWifi != null && wifi.mac == selectedWifi.mac) {
                wifi.latLng = selectedWifiLatLng
                addSelectedWifi(wifi)
            }
        }
        // The picker title depends on whether the pet can connect to Wi‑Fi, and the last flag is
        // false here, unlike the selected-list flow.
        val intent =
            WifiChooseLocationActivity.createIntent(
                act, wifi.toWifiInfo(),
                getString2(
                    if (pet.canConnectWifi())
                        R.string.Tracker_wifi else R.string.title_pet_settings_wifi
                ),
                pet.pid,
                false
            )
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_LOCATION)
    }

    private fun removeSelectedWifi(wifi: WifiData) {
        // Removes the first entry equal to wifi, then refreshes both adapters because they share
        // the list.
        wifiDataList.remove(wifi)
        availableWifiAdapter.notifyDataSetChanged()
        selectedWifiAdapter.notifyDataSetChanged()
    }

    protected fun setRefreshEnabled(enable: Boolean) {
        // Disabling also blocks clicks and resets the icon image before tinting it grey; enabling
        // only retints it.
        binding.ivRefresh.isClickable = enable
        if (enable) {
            binding.ivRefresh.setTintRes(R.color.colorPrimaryDark)
        } else {
            binding.ivRefresh.setImageResource(R.drawable.ic_refresh)
            binding.ivRefresh.setTintRes(R.color.colorTextPrimaryBlackDisable)
        }
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        // Reloads each time the fragment is shown unless a check is running; loadHomeWifis itself
        // skips the re-seed once loaded.
        if (!hide && !checkingWifi) {
            loadHomeWifis()
        }
    }

    /**
     * Applies the dark or light palette from darkUtils. When isInit is false, rows are rebound so
     * the adapters pick up the new colours.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.flRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.nvScroll.setBackgroundColor(darkUtils.getBackgroundColor())

        binding.tvTitleSelectedWifiList.setTextColor(darkUtils.getTextSecondaryColor())
        binding.clSwitch.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvHomeWifi.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvWifiList.setTextColor(darkUtils.getTextSecondaryColor())
        binding.tipWifiList.setTextColor(darkUtils.getTextSecondaryColor())
        binding.rvSelectedWifi.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.rvWifiList.setBackgroundColor(darkUtils.getBackgroundColor())
        if (!isInit) {
            availableWifiAdapter.notifyDataSetChanged()
            selectedWifiAdapter.notifyDataSetChanged()
        }
        // Touching these lazy bindings inflates them if they have not been created yet.
        emptyWifiBinding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        emptyWifiBinding.space.setBackgroundColor(darkUtils.getBackgroundColor())
        emptySelectedWifiBinding.bg.setBackgroundColor(darkUtils.getBackgroundColor())
    }

    override fun onCleanup() {
        // Makes the Wi‑Fi check run again on the next load, and resets the holder.
        checkFinished = false
        checkWifiHolder.reset()
        super.onCleanup()
        hasTracker3()
    }

    companion object {
        /**
         * Shared by both picker launches; onActivityResult tells them apart only through the
         * stored handlers.
         */
        private const val REQUEST_CODE_CHOOSE_LOCATION = 297
    }

}
