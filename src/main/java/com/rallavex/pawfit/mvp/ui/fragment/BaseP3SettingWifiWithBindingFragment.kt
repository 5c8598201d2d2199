/*
 * Lets the user pick up to seven home Wi‑Fi networks for a pet's tracker and then saves the list
 * and binds the tracker. The networks come either from a scan made by the tracker or from the
 * phone's own scan. Subclasses supply the pet, the not-yet-bound tracker info, and the loading and
 * UI-reset hooks. Both adapters are built on the shared selectedWifis list. A pick may open a
 * password dialog or a verify screen, then a location chooser, whose result comes back through
 * onActivityResult and the stored callbacks. Saving runs through setViewModel, whose success leads
 * to queryConnectedWifi and then callBinding, which checks LTE state, binds, saves and runs the
 * initial settings.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.LocationChecker
import com.rallavex.pawfit.databinding.FragmentHomeWifiP3Binding
import com.rallavex.pawfit.databinding.ViewEmptySelectedWifiBinding
import com.rallavex.pawfit.databinding.ViewEmptyWifiBinding
import com.rallavex.pawfit.ext.canConnectWifi
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.inflateWith
import com.rallavex.pawfit.ext.isSameP3WifiDataList
import com.rallavex.pawfit.ext.setTintRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.BindTrackerShower
import com.rallavex.pawfit.mvp.holder.BindTrackerHolder
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.exceptions.MsgThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocationsOnScan
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.P3WifiVerifyActivity
import com.rallavex.pawfit.mvp.ui.activity.WifiChooseLocationActivity
import com.rallavex.pawfit.mvp.ui.adapter.P3HomeWifiAdapter
import com.rallavex.pawfit.mvp.ui.adapter.P3HomeWifiSelectedAdapter
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.P3WifiVerifyDialogFragment
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.holder.CheckWifiHolder
import com.rallavex.pawfit.mvp.viewmodel.P3ListHomeWiFiViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3SetHomeWiFiViewModel
import com.rallavex.pawfit.mvp.viewmodel.PhoneListWifiViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseP3SettingWifiWithBindingFragment : BaseSimpleFragment(), BindTrackerShower {
    /**
     * Assigned in createContentView, so nothing may read it before that call.
     */
    protected lateinit var binding: FragmentHomeWifiP3Binding
    private val layoutId = R.layout.fragment_home_wifi_p3
    /**
     * Identity whose saved home networks were last loaded into selectedWifis. refreshWifiPanel
     * compares against it to avoid reloading, and it is reset to null when there is no tracker and
     * no tracker info, so the next tracker always reloads.
     */
    protected var lastIdentity:String? = null
    /**
     * One list handed to both adapters' constructors. Every mutation here is followed by
     * notifyDataSetChanged on both adapters.
     */
    protected val selectedWifis = mutableListOf<P3WifiData>()
    /**
     * Copy of the selection taken after a successful connection check. saveWifiAndBind compares
     * against it to skip saving again, and a connection-check timeout clears it so the next
     * attempt saves.
     */
    private val lastSavedWifis = mutableListOf<P3WifiData>()
    /**
     * Passwords accepted by the verify dialog, keyed by macFormat. A later tap on a network whose
     * pwd equals the cached value skips the dialog.
     */
    private val pwdCache = hashMapOf<String, String>()
    /**
     * Network sent to P3WifiVerifyActivity, read back when REQUEST_CODE_VERIFY_WIFI returns.
     */
    private var pendingWifi: P3WifiData? = null
    /**
     * Set before WifiChooseLocationActivity starts and invoked in onActivityResult with the parsed
     * result, or null when the result is not OK. It is then cleared.
     */
    private var locationCallback: ((Pair<WifiInfo, ILatLng>?) -> Unit)? = null
    /**
     * Runs instead of locationCallback when the location chooser returns result code 2403.
     */
    private var onReturn: (() -> Unit)? = null
    /**
     * True only while checkWifi is being awaited, so onHiddenChange does not start
     * refreshWifiPanel during that suspension.
     */
    private var skipRefresh = false
    /**
     * Once the first checkWifi pass has run, later reloads skip it. The refresh button clears the
     * flag in phone-scan mode, and onCleanup clears it as well.
     */
    private var waitingWifi = false

    protected abstract val pet: PetRecord
    /**
     * Tracker chosen but not yet bound. It supplies identity, model and type id whenever the pet
     * has no tracker.
     */
    protected abstract fun selectedTrackerInfo(): TempTrackerInfo?
    private val tempTrackerInfo: TempTrackerInfo?
        get() = selectedTrackerInfo()

    /**
     * Created on first use with the pet's pid. initView registers its broadcasts and onCleanup
     * unregisters them.
     */
    protected val bindTrackerHolder: BindTrackerHolder by lazy {
        BindTrackerHolder(pet.pid, act2, this)
    }

    /**
     * Empty view for the selected list, inflated lazily into rvSelectedWifi.
     */
    private val emptySelectedBinding by lazy {
        binding.rvSelectedWifi.inflateWith(ViewEmptySelectedWifiBinding::inflate)
    }

    protected val homeWifiAdapter by lazy {
        P3HomeWifiAdapter(selectedWifis, true)
    }

    protected val selectedWifiAdapter by lazy {
        P3HomeWifiSelectedAdapter(selectedWifis, false, true)
    }

    /**
     * Lazy, so the same dialog instance is reused each time. Retry reruns the initial settings
     * through reInitSetting, and close only dismisses it.
     */
    protected val reInitDialog by lazy {
        AppInfoDialogFragment.newInstance(
            getString2(R.string.title_warning),
            getString2(R.string.content_retry_binding),
            false,
            getString2(R.string.choice_retry),
            getString2(R.string.choice_close)
        ).apply {
            setPositiveListener {
                reInitSetting()
            }
            setNegativeListener {
                dismiss()
            }
        }
    }

    /**
     * Queries the network list seen by the tracker. In phone-scan mode its result feeds
     * phoneListViewModel instead of the screen.
     */
    protected val listViewModel by viewModel<P3ListHomeWiFiViewModel>()
    protected val phoneListViewModel by viewModel<PhoneListWifiViewModel>()
    /**
     * Saves the selection and checks that an unbound tracker connected.
     */
    protected val setViewModel by viewModel<P3SetHomeWiFiViewModel>()
    private val emptyBinding by lazy {
        binding.rvWifiList.inflateWith(ViewEmptyWifiBinding::inflate)
    }
    /**
     * Evaluated once, on first read. The choice of observers in initViewModel and the query path
     * in reloadWifiList therefore stay fixed for the fragment's life.
     */
    protected val useTrackerWifiList by lazy { checkUseTrackerWifiList() }

    abstract fun hideLoading()
    abstract fun resetUi()
    private val checkBleHolder by lazy {
        CheckBleHolder(-1, childFragmentManager)
    }

    private val checkWifiHolder by lazy {
        CheckWifiHolder(-1, childFragmentManager)
    }

    /**
     * Uses the pet's identity when it has a tracker, otherwise the tracker info's. The `!!` throws
     * if neither is present, so callers must ensure one exists; refreshWifiPanel checks this
     * before reading it.
     */
    private val identity: String
        get() = (if (hasTracker) pet.identity else tempTrackerInfo?.identity)!!

    /**
     * Null when the pet has no tracker and no tracker info is set.
     */
    private val currentModel: String?
        get() = if (hasTracker) {
            pet.deviceModel()
        } else {
            tempTrackerInfo?.trackerTypeValue?.deviceModel()
        }

    private fun buildScanLocations(list: List<P3WifiData>): WifiLocationsOnScan? {
        return null
    }

    /**
     * Same source rule and null precondition as identity, using tid or typeId.
     */
    private val currentTid: Long
        get() = (if (hasTracker) pet.tid else tempTrackerInfo?.typeId)!!

    private fun setupViews() {
        binding.rvWifiList.disableChangeAnimations()
        homeWifiAdapter.bindToRecyclerView(binding.rvWifiList)
        selectedWifiAdapter.bindToRecyclerView(binding.rvSelectedWifi)
        // Tapping a chosen network re-verifies it on wifi-capable trackers. Otherwise it reopens
        // the location chooser to move the pin.
        selectedWifiAdapter.itemClickListener = { data ->
            if (canConnectWifi()) {
                runOnce {
                    pendingWifi = data
                    startActivityForResult(
                        P3WifiVerifyActivity.createIntent(act2, identity, currentModel, currentTid, data, !hasTracker),
                        REQUEST_CODE_VERIFY_WIFI
                    )
                }
            } else {
                // Only updates the position of an entry that is already selected. Unlike
                // chooseWifiLocation, it never adds to the list.
                locationCallback = {
                    it?.second?.let { latLng ->
                        data.latLng = latLng
                    }
                }
                // The chooser's 2403 result removes this network from the selection.
                onReturn = {
                    removeSelectedWifi(data)
                }
                runOnce {
                    startActivityForResult(
                        WifiChooseLocationActivity.createIntent(
                            act2,
                            data.toWifiInfo(),
                            if (pet.canConnectWifi()) {
                                getString2(R.string.Tracker_wifi)
                            } else {
                                getString2(R.string.title_pet_settings_wifi)
                            },
                            pet.pid,
                            false
                        ),
                        REQUEST_CODE_CHOOSE_LOCATION
                    )
                }
            }
        }
        binding.clSwitch.visibility = View.GONE
        binding.tvTitleSelectedWifiList.visibility = View.VISIBLE
        binding.tvTitleSelectedWifiList.text = getString2(R.string.selected_networks)
        binding.tvWifiList.text = getString2(R.string.available_networks)

        binding.rvSelectedWifi.isNestedScrollingEnabled = false
        binding.rvSelectedWifi.disableChangeAnimations()
        // Refresh runs the Wi‑Fi/permission check at most once per waiting cycle, then always
        // reloads the list.
        binding.ivRefresh.setOnMultiClick {
            // In phone-scan mode every tap runs checkWifi again. In tracker mode only the first
            // tap does, until onCleanup.
            if (!useTrackerWifiList) {
                waitingWifi = false
            }
            lifecycleScope.launch {
                if (waitingWifi.not()) {
                    skipRefresh = true
                    // checkWifi is skipped unless the SDK is at least S, or Bluetooth permissions
                    // are granted and location is on. waitingWifi still becomes true in either
                    // case.
                    if (CheckBleHolder.isSdkAtLeastS
                        || (CheckBleHolder.hasBluetoothPermissions() && LocationChecker.isLocationEnabled())
                    ) {
                        checkWifiHolder.checkWifi()
                    }
                    skipRefresh = false
                    waitingWifi = true
                }
                reloadWifiList()
            }
        }

        // Adds an available network to the selection, capped at 7. With 7 already selected, a tap
        // only shows the tip formatted with 7.
        homeWifiAdapter.itemClickListener = { data ->
            if (selectedWifis.size < 7) {
                // A password is asked for only on protected networks and only when the tracker can
                // connect to Wi‑Fi.
                if (data.hasPwd && canConnectWifi()) {
                    // 检查是否已验证过密码
                    if (pwdCache[data.macFormat] == data.pwd) {
                        chooseWifiLocation(data, data.pwd)
                    } else {
                        P3WifiVerifyDialogFragment.newInstance(identity, currentModel, currentTid, data, !hasTracker).apply {
                            onConfirmListener = { wifi, wifiPwd ->
                                pwdCache[wifi.macFormat] = wifiPwd
                                chooseWifiLocation(wifi, wifiPwd)
                            }
                        }.showDialog(childFragmentManager)
                    }
                } else {
                    // Open networks, and every network for trackers that cannot connect, go
                    // straight to the location chooser with an empty password.
                    chooseWifiLocation(data, "")
                }
            } else {
                act2.showToastText(
                    String.format(
                        getString2(R.string.tip_max_p3_wifi_selected),
                        7
                    )
                )
            }
        }
        selectedWifiAdapter.deleteClickListener = { data ->
            removeSelectedWifi(data)
        }
        selectedWifiAdapter.setEmptyView(emptySelectedBinding.root)
    }

    private fun initViewModel() {
        // Copies any non-empty SSID from the scan onto the selected entry with the same macFormat,
        // then filters and deduplicates the list for display. Example: two scan entries named
        // "Home" with different MACs keep only the first in SSID mode, but both in MAC mode; an
        // entry with an empty SSID survives only in MAC mode.
        val onQueryData = { list: List<P3WifiData> ->

            val wifiMap = list.associateBy {
                it.macFormat
            }
            selectedWifis.forEach {
                wifiMap[it.macFormat]?.let { wifi ->
                    if (wifi.ssid.isNotEmpty()) {
                        it.ssid = wifi.ssid
                    }
                }
            }
            val isUseSsidForKey = canConnectWifi()
            showWifiHeader()
            val newList = list.filter {
                if (isUseSsidForKey) {
                    it.ssid.isNotEmpty()
                } else {
                    true
                }
            }.distinctBy {
                if (isUseSsidForKey) {
                    it.ssid
                } else {
                    it.macFormat
                }
            }
            homeWifiAdapter.updateWifis(newList, canConnectWifi(), buildScanLocations(list))
            selectedWifiAdapter.notifyDataSetChanged()
        }
        // Tracker mode shows the tracker's list directly. Phone mode passes it through
        // phoneListViewModel.loadWifis and shows that view model's output.
        if (useTrackerWifiList) {
            listViewModel.wifiListLiveData.observe(this) {
                onQueryData(it)
            }
        } else {
            listViewModel.wifiListLiveData.observe(this) {
                phoneListViewModel.loadWifis(it)
            }
            phoneListViewModel.wifiListLiveData.observe(this) {
                onQueryData(it)
            }
        }

        // Only the two query-failure tags hide loading and show the empty state; any other tag is
        // ignored here.
        val onQueryError = { tag: String, e: Throwable ->
            if (tag == "QueryWifiError" || tag == "QueryPhoneWifiError") {
                hideLoading()
                showError(e.getErrorMessage())
                showEmptyState()
            }
        }

        if (useTrackerWifiList) {
            listViewModel.tagError.observe(this) {
                onQueryError.invoke(it.tag, it.throwable)
            }
        } else {
            listViewModel.tagError.observe(this) {
                onQueryError.invoke(it.tag, it.throwable)
            }
            phoneListViewModel.tagError.observe(this) {
                onQueryError.invoke(it.tag, it.throwable)
            }
        }

        setViewModel.tagError.observe(this) {
            when (it.tag) {
                "SetWifiListError" -> {
                    showError(it.throwable.getErrorMessage())
                    hideLoading()
                }
                "CheckWifiConnectedTimeout" -> {
                    // Clearing the snapshot makes the next saveWifiAndBind save again instead of
                    // binding directly.
                    lastSavedWifis.clear()
                    showError(getString2(R.string.check_tracker_connect_fail))
                    hideLoading()
                }
                "CheckWifiConnectedError" -> {
                    showError(it.throwable.getErrorMessage())
                    hideLoading()
                }
            }
        }

        if (useTrackerWifiList) {
            // Only one of the two view models reports query success, matching the observer set
            // above.
            listViewModel.tagSuccess.observe(this) {
                onQuerySuccess(it)
            }
        } else {
            phoneListViewModel.tagSuccess.observe(this) {
                onQuerySuccess(it)
            }
        }

        setViewModel.tagSuccess.observe(this) {
            when (it.tag) {
                "SETWifiListSuccess" -> queryConnectedWifi()
                "CheckWifiConnectedSuccess" -> {
                    lastSavedWifis.clear()
                    // Copies each entry, so later edits to selectedWifis or its entries count as a
                    // change.
                    lastSavedWifis.addAll(selectedWifis.map { P3WifiData.fromWifiInfo(it.toWifiInfo()) })
                    callBinding()
                }
            }
        }
    }

    /**
     * Only the two query-success tags hide loading; other success tags pass through unchanged.
     */
    private fun onQuerySuccess(tagSuccess: TagSuccess) {
        when (tagSuccess.tag) {
            "QueryWifiSuccess",
            "QueryPhoneWifiSuccess" -> {
                hideLoading()
            }
        }

    }

    /**
     * Runs each time the fragment becomes visible, unless skipRefresh is set.
     */
    private fun refreshWifiPanel() {
        // Without a tracker or tracker info there is nothing to query. Clearing lastIdentity
        // forces a reload once a tracker appears.
        if (!hasTracker && tempTrackerInfo == null) {
            lastIdentity = null
            binding.ivRefresh.visibility = View.INVISIBLE
            return
        }
        // The tip under the list shows only for TR4 and TR5 models.
        binding.tipWifiList.visibility = if (
            DeviceModel.isTr4(currentModel)
            || DeviceModel.isTr5(currentModel)
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.ivRefresh.visibility = View.VISIBLE
        // Reloads the selection only when the identity changes. The pet's saved home wifis
        // replace whatever selectedWifis held.
        if (lastIdentity != identity) {
            selectedWifis.clear()
            selectedWifis.addAll(pet.getHomeWifis().map {
                P3WifiData.fromWifiInfo(it)
            })
            // The key mode is chosen again here because the tracker, and so canConnectWifi, can
            // differ per identity.
            selectedWifiAdapter.macFallback = canConnectWifi()
            selectedWifiAdapter.useSSIDForKey = canConnectWifi()
            homeWifiAdapter.useSsidForKey = canConnectWifi()
            selectedWifiAdapter.notifyDataSetChanged()
            homeWifiAdapter.notifyDataSetChanged()
            lastIdentity = identity
            // Same check-then-reload sequence as the refresh button, but waitingWifi is not
            // cleared, so checkWifi runs at most once until cleanup.
            lifecycleScope.launch {
                if (waitingWifi.not()) {
                    skipRefresh = true
                    if (CheckBleHolder.isSdkAtLeastS
                        || (CheckBleHolder.hasBluetoothPermissions() && LocationChecker.isLocationEnabled())
                    ) {
                        checkWifiHolder.checkWifi()
                    }
                    skipRefresh = false
                    waitingWifi = true
                }
                reloadWifiList()
            }
        }
    }

    /**
     * Shows the text in fevError with a callback that hides it again with animation.
     */
    protected fun showError(text: String) {
        binding.fevError.show(text, 1) {
            binding.fevError.animateHide()
        }
    }

    /**
     * Stores the password on the entry, then adds the entry unless it is already selected.
     * Wifi-capable trackers match by SSID, others by macFormat. Example: with "Home" at MAC A
     * selected, "Home" at MAC B is not added in SSID mode but is added in MAC mode. The password
     * is set on data even when it is not added.
     */
    private fun applyWifiPassword(data: P3WifiData, wifiPwd: String) {
        data.pwd = wifiPwd
        if (canConnectWifi()) {
            var contains = selectedWifis.any {
                data.equalsSsid(it)
            }
            if (contains) {
                homeWifiAdapter.notifyDataSetChanged()
                selectedWifiAdapter.notifyDataSetChanged()
                return
            }
            selectedWifis.add(data)
        } else {
            val contains = selectedWifis.any {
                data.macFormat == it.macFormat
            }
            if (contains) {
                homeWifiAdapter.notifyDataSetChanged()
                selectedWifiAdapter.notifyDataSetChanged()
                return
            } else {
                selectedWifis.add(data)
            }
        }
        homeWifiAdapter.notifyDataSetChanged()
        selectedWifiAdapter.notifyDataSetChanged()
    }

    /**
     * Empties the available list and picks a bind-specific message when the pet has no tracker
     * yet. Refresh stays visible so the user can retry.
     */
    private fun showEmptyState() {
        homeWifiAdapter.clearWifis()

        emptyBinding.tvWarningText.text = if (!hasTracker) {
            getString2(R.string.tip_fail_to_find_available_network_to_bind)
        } else {
            getString2(R.string.tip_fail_to_find_available_network)
        }
        homeWifiAdapter.setEmptyView(emptyBinding.root)
        binding.flWifiHeader.visibility = View.GONE
        binding.flWifiHeader.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.VISIBLE
        binding.lvLoading.visibility = View.INVISIBLE
    }

    private fun showWifiHeader() {
        binding.flWifiHeader.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.VISIBLE
        binding.lvLoading.visibility = View.INVISIBLE
    }

    /**
     * Hides the refresh button while loading so it cannot be tapped again, and shows the loader
     * and a placeholder empty view.
     */
    private fun showLoadingState() {
        homeWifiAdapter.setEmptyView(R.layout.fragment_empty)
        binding.flWifiHeader.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.INVISIBLE
        binding.lvLoading.visibility = View.VISIBLE
        binding.lvLoading.start()
    }

    /**
     * Binds the tracker and then saves the home networks. Each early return hides loading, and so
     * does the normal end.
     */
    protected fun callBinding() {
        lifecycleScope.launch {
            // Queried before binding; a request error stops the bind with the
            // "RequestQueryLTEError" tag.
            val isLte = bindTrackerHolder.queryP3CurrentIsLte(identity)
            var errorTag :BindTrackerTag? = null
            when (isLte) {
                is HttpResponse.Error -> {
                    errorTag = BindTrackerTag.HttpRequestError(
                        "RequestQueryLTEError",
                        isLte.error
                    )
                }
                is HttpResponse.Content -> {
                    // 没有设置wifi并且也不再流量模式，则终止本次绑定
                    if (!isLte.value && selectedWifis.isEmpty()) {
                        errorTag = BindTrackerTag.HttpRequestError(
                            "RequestNotSettingWifi",
                            MsgThrowable(getString2(R.string.select_network_to_continue))
                        )
                    }
                }
            }
            if (errorTag != null) {
                handleBindError(errorTag)
                hideLoading()
                return@launch
            }
            // Binds with the current selection. A reset-request error is shown as-is; every other
            // error goes through handleBindError.
            val err = bindTrackerHolder.startBind(
                identity,
                tempTrackerInfo?.trackerTypeValue,
                false,
                selectedWifis
            )
            AppLog.infoWithTag(
                TAG,
                "identity = $identity, bindTrackerHolder.startBind $err"
            )
            if (err != null) {
                if (err is BindTrackerTag.HttpRequestError
                    && err.tag == "RequestResetTrackerError"
                ) {
                    showError(err.err.getErrorMessage())
                } else {
                    handleBindError(err)
                }
                hideLoading()
                return@launch
            }
            // Records the pet as the current user's selected walk pet once the bind succeeds.
            app.walkRepository.addUserWalkSelectedPet(getCurrentUserRecord(), pet)
            withContext(Dispatchers.Main) {
                resetUi()
            }
            // With nothing selected (only reachable when LTE is on) the save is treated as a
            // success.
            val saveResult = if (selectedWifis.isEmpty()) {
                HttpResponse.Content(Unit)
            } else {
                setViewModel.suspendSaveWifiList(pet, selectedWifis, homeWifiAdapter.scanLocations)
            }
            // Initial settings run even if the save failed. If they fail, the flow stops before
            // onInitFinish and the save result is ignored.
            val initErr = bindTrackerHolder.initSettingScoped(pet.tid, true)
            AppLog.infoWithTag(
                TAG,
                "identity = $identity, bindTrackerHolder.initSetting $initErr"
            )
            if (initErr != null) {
                handleBindError(initErr)
                hideLoading()
                return@launch
            }
            onInitFinish()
            AppLog.infoWithTag(TAG, " identity = $identity, onInitFinish")
            // A failed save is retried once, after init. If the retry also fails, only its error
            // is shown and onBindSuccess is not called.
            if (saveResult !is HttpResponse.Error) {
                onBindSuccess()
            } else {
                // 首次上传失败时重试一次
                val retryResult = setViewModel.suspendSaveWifiList(pet, selectedWifis, homeWifiAdapter.scanLocations)
                if (retryResult is HttpResponse.Error) {
                    showError(retryResult.error.getErrorMessage())
                } else {
                    onBindSuccess()
                }
            }
            hideLoading()
        }
    }

    /**
     * Maps each bind error to a message. Cancel shows nothing. Pace and temperature request errors
     * also offer the retry dialog, and DeviceInitFail always offers it, adding the offline text
     * only when isOffline is true.
     */
    protected open fun handleBindError(err: BindTrackerTag) {
        if (err is BindTrackerTag.Cancel) {
            // 取消时不显示错误
        } else if (err is BindTrackerTag.IdentifyFormatError) {
            showError(err.msg)
        } else if (err is BindTrackerTag.AlreadyBindError) {
            showError(getString2(R.string.error_tracker_already_exists))
        } else if (err is BindTrackerTag.HttpRequestError) {
            showError(err.err.getErrorMessage())
            if (err.tag == "RequestPaceError"
                || err.tag == "RequestTemperatureError"
            ) {
                reInitDialog.showDialog(childFragmentManager)
            }
        } else if (err is BindTrackerTag.DeviceRestricted) {
            showError(getString2(R.string.device_restricted))
        } else if (err is BindTrackerTag.MqttOffline) {
            showError(err.msg)
        } else if (err is BindTrackerTag.DeviceOffline) {
            showError(getString2(R.string.tracker_offline))
        } else if (err is BindTrackerTag.DeviceInitFail) {
            if (err.isOffline()) {
                showError(getString2(R.string.tracker_offline))
            }
            reInitDialog.showDialog(childFragmentManager)
        }
    }

    /**
     * The password is applied, and the network added, only after a location comes back. A
     * cancelled chooser passes null and leaves the selection unchanged.
     */
    private fun chooseWifiLocation(data: P3WifiData, wifiPwd: String) {
        locationCallback = {
            if (it != null) {
                data.latLng = it.second
                applyWifiPassword(data, wifiPwd)
            }
        }
        startActivityForResult(
            WifiChooseLocationActivity.createIntent(
                act2,
                data.toWifiInfo(),
                if (pet.canConnectWifi()) {
                    getString2(R.string.Tracker_wifi)
                } else {
                    getString2(R.string.title_pet_settings_wifi)
                },
                pet.pid,
                false
            ),
            REQUEST_CODE_CHOOSE_LOCATION
        )
    }

    /**
     * Removes the first element equal to data, then refreshes both lists.
     */
    private fun removeSelectedWifi(data: P3WifiData) {
        selectedWifis.remove(data)
        homeWifiAdapter.notifyDataSetChanged()
        selectedWifiAdapter.notifyDataSetChanged()
    }

    /**
     * With no tracker and no tracker info this returns true.
     */
    protected fun canConnectWifi(): Boolean {
        return if (pet.hasTracker()) {
            pet.canConnectWifi()
        } else {
            tempTrackerInfo?.trackerTypeValue?.canConnectWifi() ?: true
        }
    }

    /**
     * Defaults to the phone's scan when neither the pet's tracker nor the tracker info says
     * otherwise.
     */
    private fun checkUseTrackerWifiList(): Boolean {
        return if (pet.hasTracker()) {
            pet.getNotNullTrackerExtras().useTrackerWifiList()
        } else {
            tempTrackerInfo?.trackerTypeValue?.useTrackerWifiList() ?: false
        }
    }

    /**
     * Only an unbound, wifi-capable tracker gets a connection check, passing 70000L to
     * setViewModel. Its outcome returns through the CheckWifiConnected tags. Every other case
     * finishes at once without the dialog, so missing base settings lead straight to
     * reInitSetting.
     */
    protected open fun queryConnectedWifi() {
        if (this.hasTracker.not() && tempTrackerInfo != null && canConnectWifi()) {
            setViewModel.queryConnected(
                tempTrackerInfo!!.identity,
                tempTrackerInfo?.trackerTypeValue?.deviceModel(),
                70000L
            )
        } else {
            hideLoading()
            checkInitAndFinish(false)
        }
    }

    /**
     * Default does nothing; it is the hook called when binding and setup have completed.
     */
    protected open fun onBindSuccess() {

    }

    protected fun checkInitAndFinish(showNotInitDialog: Boolean) {
        if (checkBleAllowed(showNotInitDialog)) {
            onBindSuccess()
        }
    }

    /**
     * When base settings are still needed, it shows the retry dialog or reruns setup directly, and
     * returns false so onBindSuccess waits for that path.
     */
    private fun checkBleAllowed(showDialog: Boolean): Boolean {
        return if (bindTrackerHolder.needsBaseSettings()) {
            if (showDialog) {
                reInitDialog.showDialog(childFragmentManager)
            } else {
                reInitSetting()
            }
            false
        } else {
            true
        }
    }

    /**
     * Reruns the initial settings for pet.tid. Success calls onInitFinish then onBindSuccess.
     * Failure goes to handleBindError, which may show the retry dialog again. Loading is hidden
     * either way.
     */
    private fun reInitSetting() {
        lifecycleScope.launch {
            binding.fevError.animateHide()
            resetUi()
            bindTrackerHolder.initSettingScoped(pet.tid, true)?.let {
                handleBindError(it)
            } ?: run {
                onInitFinish()
                onBindSuccess()
            }
            hideLoading()
        }
    }

    /**
     * Suspending hook run before onBindSuccess in callBinding and reInitSetting. coroutineScope
     * returns only after the coroutines launched inside it finish.
     */
    protected open suspend fun onInitFinish() {
        coroutineScope {
            launch {
            }
        }

    }

    /**
     * Gives BindTrackerShower users the child fragment manager and the same CheckBleHolder this
     * fragment uses.
     */
    override fun provideFragmentManager(): FragmentManager {
        return childFragmentManager
    }

    override fun provideCheckBleHolder(): CheckBleHolder {
        return checkBleHolder
    }

    /**
     * 重新拉取wifi列表
     */
    private fun reloadWifiList() {
        binding.fevError.animateHide()
        resetUi()
        showLoadingState()
        // In phone mode the query starts only when phoneListViewModel reports GPS allowed.
        if (useTrackerWifiList) {
            listViewModel.queryWifiList(identity, currentModel, currentTid, !hasTracker)
        } else {
            if (phoneListViewModel.isGpsAllowed) {
                listViewModel.queryWifiList(identity, currentModel, currentTid, !hasTracker)
            }
        }
    }

    /**
     * Asynchronous: the result returns through setViewModel's tag observers set up in
     * initViewModel.
     */
    protected fun saveWifiList() {
        binding.fevError.animateHide()
        resetUi()
        setViewModel.setWifiList(
            selectedWifis,
            identity,
            currentModel,
            currentTid,
            pet,
            homeWifiAdapter.scanLocations,
            !hasTracker
        )
    }

    /**
     * Does nothing for a pet with no tracker info. An unchanged selection skips saving, because
     * the connection was already confirmed for it.
     */
    protected fun saveWifiAndBind() {
        if (tempTrackerInfo != null) {
            // 已保存的wifi未变化时直接绑定，否则先保存wifi列表
            if (selectedWifis.isSameP3WifiDataList(lastSavedWifis)) {
                resetUi()
                binding.fevError.animateHide()
                callBinding()
            } else {
                saveWifiList()
            }
        }
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Assigns binding, which initView and every later view access depend on.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentHomeWifiP3Binding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters: the holders get the fragment before setupViews and the observers, and
     * broadcasts are registered before dispatchInit starts the first refresh.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        checkWifiHolder.setFragment(this)
        provideCheckBleHolder().setFragment(this)
        setupViews()
        initViewModel()
        bindTrackerHolder.registerBroadcasts()
        AppLog.debug("canConnectWifi = ${canConnectWifi()}")
        selectedWifiAdapter.useSSIDForKey = canConnectWifi()
        homeWifiAdapter.useSsidForKey = canConnectWifi()
        dispatchInit(true)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both holders see every result first; the codes below are then handled here.
        provideCheckBleHolder().onActivityResult(requestCode, resultCode, data)
        checkWifiHolder.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_VERIFY_WIFI -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // On OK the returned location is applied even when no password comes back.
                        // A null password leaves the network unselected. pendingWifi is not
                        // cleared on this path.
                        pendingWifi?.let { wifi ->
                            val results = P3WifiVerifyActivity.parseResult(data)
                            val wifiPwd = results.first
                            results.second?.let {
                                pendingWifi?.latLng = it
                            }

                            if (wifiPwd != null) {
                                applyWifiPassword(wifi, wifiPwd)
                            }
                        }
                    }
                    // Result code 256 drops the pending network from the selection.
                    256 -> {
                        pendingWifi?.let { wifi ->
                            removeSelectedWifi(wifi)
                        }
                        pendingWifi = null
                    }
                }
            }
            REQUEST_CODE_CHOOSE_LOCATION -> {
                // Code 2403 runs onReturn; any other code runs locationCallback with the parsed
                // result on OK, otherwise null. Both are cleared afterwards so a stale callback
                // cannot fire on a later result.
                if (resultCode == 2403) {
                    onReturn?.invoke()
                } else {
                    val result = if (resultCode == Activity.RESULT_OK) {
                        WifiChooseLocationActivity.parseResult(data)
                    } else {
                        null
                    }
                    locationCallback?.invoke(result)
                }
                locationCallback = null
                onReturn = null
            }
        }
    }

    override fun onStart() {
        // Each start lets both holders run their stored callbacks.
        super.onStart()
        provideCheckBleHolder().runCancelCallback()
        checkWifiHolder.invokeBlePermissionCallback()
    }

    /**
     * Refreshes when the fragment is shown, except while checkWifi is being awaited.
     */
    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        if (hide.not() && skipRefresh.not()) {
            refreshWifiPanel()
        }
    }

    /**
     * Applies the theme colors. On calls after the first it rebinds both lists so item views pick
     * up the colors. Touching emptyBinding and emptySelectedBinding inflates them if they were not
     * yet.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.flRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.nvScroll.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitleSelectedWifiList.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.clSwitch.setBackgroundColor(getDarkUtils().getCardColor())
        binding.rvSelectedWifi.setBackgroundColor(getDarkUtils().getCardColor())
        binding.tvWifiList.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tipWifiList.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.rvWifiList.setBackgroundColor(getDarkUtils().getCardColor())
        if (isInit.not()) {
            homeWifiAdapter.notifyDataSetChanged()
            selectedWifiAdapter.notifyDataSetChanged()
        }
        emptyBinding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        emptyBinding.space.setBackgroundColor(getDarkUtils().getCardColor())
        emptySelectedBinding.bg.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    /**
     * Read from the pet on every access.
     */
    protected val hasTracker: Boolean
        get() = pet.hasTracker()

    /**
     * Locks or unlocks the refresh button and both lists while a request runs.
     */
    protected fun setWifiListEnabled(enable: Boolean) {
        setRefreshEnabled(enable)
        homeWifiAdapter.selectable = enable
        selectedWifiAdapter.enabled = enable
    }

    /**
     * Disabling also resets the icon before greying it; enabling only restores the tint.
     */
    protected fun setRefreshEnabled(enable: Boolean) {
        binding.ivRefresh.isClickable = enable
        if (enable) {
            binding.ivRefresh.setTintRes(R.color.colorPrimaryDark)
        } else {
            binding.ivRefresh.setImageResource(R.drawable.ic_refresh)
            binding.ivRefresh.setTintRes(R.color.colorTextPrimaryBlackDisable)
        }
    }

    /**
     * Clearing waitingWifi makes the next visit run checkWifi again. Holders are released and
     * broadcasts unregistered before the base cleanup.
     */
    override fun onCleanup() {
        waitingWifi = false
        checkWifiHolder.reset()
        provideCheckBleHolder().release()
        bindTrackerHolder.unregisterBroadcasts()
        super.onCleanup()
    }
    /**
     * The two request codes tell the verify and location results apart in onActivityResult; TAG
     * labels the bind log lines.
     */
    companion object {
        private const val REQUEST_CODE_VERIFY_WIFI = 289
        private const val REQUEST_CODE_CHOOSE_LOCATION = 297
        const val TAG = "BaseP3SettingWifiWithBindingFragment"
    }
}
