/*
 * Lets the user choose up to seven Wi-Fi networks for a pet's device. It shows a scanned
 * "available" list and a "selected" list, and both adapters share the single mutable list
 * selectedWifis. Scans come from the tracker or from the phone; useTrackerWifi picks the source
 * once and view-model results reach the available adapter through customReplyListener. In settings
 * mode a picked network may need password verification and then a location choice, and only a
 * matching location result adds it. initView must call loadSelectedWifis before the adapters are
 * first used, and initViewModel before queryWifiList, so observers are in place for the first
 * result.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.DeviceOnlineBroadcast
import com.rallavex.pawfit.broadcast.QueryPowerBroadcast
import com.rallavex.pawfit.common.base.BaseViewBindingFragment
import com.rallavex.pawfit.common.util.LocationChecker
import com.rallavex.pawfit.databinding.FragmentHomeWifiP3Binding
import com.rallavex.pawfit.databinding.ViewWifiCloseBinding
import com.rallavex.pawfit.databinding.ViewWifiEmptyBinding
import com.rallavex.pawfit.ext.canConnectWifi
import com.rallavex.pawfit.ext.canScanWifi
import com.rallavex.pawfit.ext.currentWifiSsid
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.inflateWith
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.LongBatteryCommandShower
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.LongBatteryCommandHelper
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocationsOnScan
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.activity.P3ProfileWifiSettingsActivity
import com.rallavex.pawfit.mvp.ui.activity.P3WifiVerifyActivity
import com.rallavex.pawfit.mvp.ui.activity.WifiChooseLocationActivity
import com.rallavex.pawfit.mvp.ui.adapter.P3HomeWifiAdapter
import com.rallavex.pawfit.mvp.ui.adapter.P3HomeWifiSelectedAdapter
import com.rallavex.pawfit.mvp.ui.callback.InitWifiProvider
import com.rallavex.pawfit.mvp.ui.callback.OnRequestBeforeListener
import com.rallavex.pawfit.mvp.ui.dialog.P3WifiVerifyDialogFragment
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.holder.CheckWifiHolder
import com.rallavex.pawfit.mvp.viewmodel.P3ListHomeWiFiViewModel
import com.rallavex.pawfit.mvp.viewmodel.PhoneListWifiViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.rallavex.pawfit.point.setClickListener

/**
 * Open, with pet, loadSelectedWifis and isBatterySkipped overridable by subclasses.
 */
open class P3ProfileWifiSettingsFragment :
    BaseViewBindingFragment<FragmentHomeWifiP3Binding>(), LongBatteryCommandShower {

    companion object {
        private const val ARG_FOR_WIFI_SETTING = "ForWifiSetting"
        private const val ARG_PET_ID = "PetId"

        private const val REQUEST_VERIFY_WIFI = 0x121
        private const val REQUEST_WIFI_LOCATION = 0x129

        @JvmStatic
        fun newInstance(petId: Long, forWifiSetting: Boolean = true): P3ProfileWifiSettingsFragment {
            val bundle = Bundle()
            return P3ProfileWifiSettingsFragment().apply {
                bundle.putLong(ARG_PET_ID, petId)
                bundle.putBoolean(ARG_FOR_WIFI_SETTING, forWifiSetting)
                arguments = bundle
            }
        }
    }

    private val userRecord: UserRecord by lazy { getCurrentUserRecord() }
    protected open val pet: PetRecord by lazy {
        // arguments!! requires a bundle carrying the pet id, as newInstance provides. The lookup
        // runs on first access, not at construction.
        userRecord.getPetsById(arguments!!.getLong(ARG_PET_ID))
    }


    // P3 ViewModel
    private val p3Vm: P3ListHomeWiFiViewModel by viewModel()

    /// 手机  ViewModel
    private val phoneVm: PhoneListWifiViewModel by viewModel()

    /**
     * Exposes the same list instance, so subclasses see every change without copying.
     */
    protected val selectedWifisView: List<P3WifiData>
        get()= selectedWifis


    /**
     * Both getters return null once the fragment is detached. Touching adapterWifis also creates
     * the adapter lazily if it does not exist yet.
     */
    val adapterWifis: List<P3WifiData>?
        get() = if (isDetached) null else homeWifiAdapter.data

    val currentSelectedWifis: List<P3WifiData>?
        get() = if (isDetached) null else selectedWifis


    /**
     * One list shared by reference with both adapters. Every mutation must be followed by
     * notifying both adapters and calling refreshSaveButton, as removeSelectedWifi and saveWifi
     * do.
     */
    protected val selectedWifis = ArrayList<P3WifiData>()

    // 从Activity提供的Wifi列表初始化选中列表
    protected open fun loadSelectedWifis() {
        // Clearing first makes repeated calls replace the list instead of appending. Entries whose
        // conversion throws are dropped. A host that is not an InitWifiProvider, or that returns
        // null, leaves the list empty.
        selectedWifis.clear()
        selectedWifis.addAll(
            ((act as? InitWifiProvider)?.getWifiList()) ?.mapNotNull {
                try{
                    P3WifiData.fromWifiInfo(it)
                } catch (_: Throwable){
                    null
                }
            }?: emptyList()
        )
    }




    private val loadingHolder by lazy {
        LoadingDialogHolder(act)
    }


    /**
     * Set after the first pass of queryWifiList so the environment checks run once. The refresh
     * icon clears it again only in phone-scan mode.
     */
    private var queryDone = false


    // Adapter列表
    protected val homeWifiAdapter by lazy {
        // Lazy, so forWifiSettings and wifiConnectable are read when initWifiViews first uses the
        // adapter, after arguments and pet are available.
        P3HomeWifiAdapter(selectedWifis, forWifiSettings && wifiConnectable)
    }


    /// 选中的列表
    private val selectedAdapter by lazy {
        P3HomeWifiSelectedAdapter(selectedWifis, !forWifiSettings, forWifiSettings && wifiConnectable)
    }

    // 关闭Wifi时的View
    private val closeBinding by lazy {
        binding.rvWifiList.inflateWith(ViewWifiCloseBinding::inflate)
    }

    // 空View
    private val emptyBinding by lazy {
        // The pet-name message is set once on creation; showWifiEmptyView rewrites the text every
        // time it shows the view.
        binding.rvWifiList.inflateWith(ViewWifiEmptyBinding::inflate).apply {
            tvEmptyWifi.text = String.format(getString2(R.string.pet_setting_wifi_empty), pet.name)
        }
    }

    private fun initWifiViews(){
        binding.tipWifiList.isGone = !DeviceModel.isTr4(pet.deviceModel() ) && !DeviceModel.isTr5(pet.deviceModel() ) // 只有特定型号才显示提示语
        binding.clSwitch.isGone = true // P3不需要
        binding.tvTitleSelectedWifiList.isGone = false // P3需要显示
        binding.tvTitleSelectedWifiList.text = getString2(R.string.selected_networks) // P3标题

        // 可选列表
        binding.tvWifiList.text = getString2(R.string.available_networks)
        binding.rvWifiList.isNestedScrollingEnabled = false
        binding.rvWifiList.disableChangeAnimations()
        homeWifiAdapter.bindToRecyclerView(binding.rvWifiList)
        // Selection is capped at seven: with seven entries a tap only shows the limit toast. In
        // settings mode with a connectable device and a protected network, the dialog is skipped
        // when wifiPwdMap already holds a password for this MAC equal to wifi.pwd. Otherwise
        // confirming the dialog stores the password on the item and in the map, then opens the
        // location chooser. Open networks, and devices that cannot connect, go straight to the
        // location chooser.
        homeWifiAdapter.itemClickListener = { wifi ->
            if(selectedWifis.size < 7){
                if (!forWifiSettings) {
                    saveWifi(wifi, "")
                } else if(forWifiSettings && wifiConnectable && wifi.hasPwd){
                    if (wifiPwdMap[wifi.macFormat] == wifi.pwd) {
                        toSelectWifiLocation(wifi, wifi.pwd)
                    } else {
                        P3WifiVerifyDialogFragment.newInstance(
                            pet.identity, pet.deviceModel(), pet.tid, wifi
                        ).apply {
                            onConfirmListener = { data, pwd ->
                                data.pwd = pwd
                                wifiPwdMap[data.macFormat] = pwd
                                toSelectWifiLocation(data, pwd)
                            }
                        }.showDialog(childFragmentManager)
                    }
                } else {
                    toSelectWifiLocation(wifi, "")
                }
            } else {
                act.showToast(String.format(getString2(R.string.tip_max_p3_wifi_selected), 7))
            }
        }


        // 选中列表
        selectedAdapter.bindToRecyclerView(binding.rvSelectedWifi)
        selectedAdapter.macFallback = wifiConnectable
        // Only settings mode reacts. For a connectable device the entry is re-verified in
        // P3WifiVerifyActivity and remembered in pendingWifi, so onActivityResult knows which item
        // the result belongs to. Otherwise the location chooser reopens for the entry: cancelling
        // removes it, and a result updates latLng only when the returned MAC matches.
        selectedAdapter.itemClickListener = { data ->
            if (forWifiSettings) {
                if(wifiConnectable){
                    runOnce {
                        pendingWifi = data
                        startActivityForResult(
                            P3WifiVerifyActivity.createIntent(
                                act, pet.identity, pet.deviceModel(), pet.tid, data, true,pet.pid
                            ), REQUEST_VERIFY_WIFI
                        )
                    }
                } else{
                    onWifiLocationClose = { // 选点取消，删除列表
                        removeSelectedWifi(data)
                        refreshSaveButton() // 改完wifi信息后需要重新判断是否可保存
                    }
                    onWifiLocationResult = { // 选择地址完成
                        val (baseInfo, latLng) = it?: Pair<WifiInfo?, ILatLng?>(null, null)
                        if (latLng != null && data.macFormat == baseInfo?.mac) {
                            data.latLng = latLng
                            refreshSaveButton() // 改完wifi信息后需要重新判断是否可保存
                        }
                    }
                    runOnce {
                        startActivityForResult(
                            WifiChooseLocationActivity.createIntent(
                                act,
                                data.toWifiInfo(),
                                getString2(if(pet.canConnectWifi()){R.string.Tracker_wifi}else {R.string.title_pet_settings_wifi}),
                                pet.pid,
                                true
                            ), REQUEST_WIFI_LOCATION
                        )
                    }
                }
            }
        }
        selectedAdapter.deleteClickListener = { data ->
            removeSelectedWifi(data)
        }
        binding.rvSelectedWifi.isNestedScrollingEnabled = false
        binding.rvSelectedWifi.disableChangeAnimations()

        binding.ivRefresh.setClickListener("clk_pet_wifi_reload") {
            // In tracker mode queryDone stays true, so a refresh repeats only the request and not
            // the BLE and Wi-Fi environment checks.
            if(!useTrackerWifi) {
                queryDone = false
            } // 非Tracker，点击后清空标记，重新执行扫描。
            showLoadingState()
            queryWifiList()
        }


        // Sets the host's save button from the initial selection before any scan arrives.
        refreshSaveButton()
    }


    private var pendingWifi: P3WifiData? = null

    /**
     * Does nothing unless the fragment is added and hosted by P3ProfileWifiSettingsActivity, so
     * callbacks can call it without checking the host.
     */
    protected fun refreshSaveButton() {
        if (isAdded) {
            (act as? P3ProfileWifiSettingsActivity)?.updateSaveButton()
        }
    }

    private fun buildScanLocations(currentScanWifi: List<P3WifiData>): WifiLocationsOnScan? {
        return null
    }

    /**
     * Reads the adapter's scan locations as last passed to updateWifis; null once detached.
     */
    val currentScanLocations: WifiLocationsOnScan?
        get() = if (isDetached) null else homeWifiAdapter.scanLocations

    /**
     * 删除选中Wifi
     */
    private fun removeSelectedWifi(item: P3WifiData) {
        // remove uses equals and drops only the first equal entry.
        selectedWifis.remove(item)
        homeWifiAdapter.notifyDataSetChanged()
        selectedAdapter.notifyDataSetChanged()
        refreshSaveButton()
    }

    /// 管理选中的WiFi
    private fun saveWifi(wifi: P3WifiData, pwd: String) {
        wifi.pwd = pwd
        if (forWifiSettings && wifiConnectable){
            if (selectedWifis.none { wifi.equalsSsid(it) }) {
                selectedWifis.add(wifi)
            }
        } else {
            if (!selectedWifis.contains(wifi)) {
                selectedWifis.add(wifi)
            }
        }
        homeWifiAdapter.notifyDataSetChanged()
        selectedAdapter.notifyDataSetChanged()
        refreshSaveButton()
    }

    // 选择Wifi位置，选择完成后保存
    private fun toSelectWifiLocation(wifi: P3WifiData, pwd: String) {
        // The callback is stored before launching and consumed once in onActivityResult. No close
        // callback is set here, so cancelling the chooser adds nothing.
        onWifiLocationResult = {
            val (baseInfo, latLng) = it?: Pair<WifiInfo?, ILatLng?>(null, null)
            if (latLng != null && wifi.macFormat == baseInfo?.mac) {
                wifi.latLng = latLng
                saveWifi(wifi, pwd)
            }
        }
        startActivityForResult(
            WifiChooseLocationActivity.createIntent(
                act,
                wifi.toWifiInfo(),
                getString2(if(pet.canConnectWifi()){R.string.Tracker_wifi}else {R.string.title_pet_settings_wifi}),
                pet.pid,
                false
            ), REQUEST_WIFI_LOCATION
        )
    }

    // 关闭Wifi需要返回关闭View
    private fun showCloseView() {
        homeWifiAdapter.clearWifis()
        homeWifiAdapter.setEmptyView(closeBinding.root)
        binding.flWifiHeader.isGone = true
    }


    /**
     * 显示空列表的View
     */
    private fun showWifiEmptyView(text: String? = null) {
        // Used for failures and for requests the host refuses. A null text falls back to the
        // pet-name message. It ends with the header and refresh icon visible so the user can
        // retry.
        homeWifiAdapter.clearWifis()
        emptyBinding.tvEmptyWifi.text = text ?: String.format(getString2(R.string.pet_setting_wifi_empty), pet.name)
        homeWifiAdapter.setEmptyView(emptyBinding.root)
        binding.flWifiHeader.isGone = true
        binding.flWifiHeader.isGone = false
        binding.ivRefresh.isGone = false
        binding.lvLoading.isInvisible = true
    }

    private fun showWifiList() {
        binding.flWifiHeader.isGone = false // 扫描到新的Wifi时将其显示出来
        binding.ivRefresh.isGone = false
        binding.lvLoading.isInvisible = true
    }

    private fun showLoadingState() {
        // Hides the refresh icon (a gone view takes no clicks) while the loading animation runs,
        // and swaps in a placeholder empty view.
        homeWifiAdapter.setEmptyView(R.layout.fragment_empty)
        binding.flWifiHeader.isGone = false
        binding.ivRefresh.isGone = true
        binding.lvLoading.isInvisible = false
        binding.lvLoading.start()
    }

    /**
     * Runs on each scan result. First it copies non-empty SSIDs from results onto selected entries
     * with the same macFormat. Then, for a connectable device, entries with an empty SSID are
     * dropped and duplicates are removed by SSID, otherwise by MAC. The first of each key is kept
     * because HashSet.add returns false on repeats. Example: [Home/mac1, Home/mac2, ""/mac3]
     * yields [Home/mac1] when connectable and all three when not.
     */
    private val customReplyListener: (List<P3WifiData>) -> Unit = { wifis ->
        val wifisMap = wifis.associateBy { it.macFormat }
        selectedWifis.forEach { wifi ->
            wifisMap[wifi.macFormat]?.ssid?.takeIf { it.isNotEmpty() }?.also {
                wifi.ssid = it
            }
        }
        showWifiList()
        AppLog.debugWithTag("onQueryData", "onQueryData wifis = $wifis")
        val screenWifis = wifis.filter {
            // 可连接Wifi时，过滤空ssid
            !(wifiConnectable && it.ssid.isEmpty())
        }.run {
            val ssidKey = HashSet<String>()
            filterTo(ArrayList()){
                // 可连接Wifi时按ssid去重，否则按mac去重
                ssidKey.add(if (wifiConnectable) it.ssid else it.macFormat)
            }
        }

        homeWifiAdapter.updateWifis(screenWifis, wifiConnectable, buildScanLocations(screenWifis)) // 扫描到列表后立刻刷新列表状态
        selectedAdapter.notifyDataSetChanged()

        refreshSaveButton()
    }

    private fun queryWifiFromModel() {
        // Tracker mode also requests the network type only when a connected SSID can be shown.
        // Phone mode still fetches through p3Vm, but only when phoneVm reports GPS allowed.
        if (useTrackerWifi) {
            p3Vm.queryWifiList(pet.identity, pet.deviceModel(), pet.tid, queryNetworkType = forWifiSettings && wifiConnectable)
        } else {
            if (phoneVm.isGpsAllowed){
                p3Vm.queryWifiList(pet.identity, pet.deviceModel(), pet.tid, queryNetworkType = false)
            }
        }
    }

    // 使用Tracker获取Wifi列表
    protected val useTrackerWifi by lazy {
        pet.canScanWifi
    }

    private fun initViewModel() {
        // Only the tags listed here react. QueryNetworkTypeSuccess re-reads the pet's current SSID
        // to mark the connected entry.
        val onQuerySuccess: (TagSuccess) -> Unit = { (tag) ->
            when(tag) {
                "QueryNetworkTypeSuccess" -> {
                    selectedAdapter.connectedSsid = pet.currentWifiSsid()
                }
                "QueryWifiSuccess", "QueryPhoneWifiSuccess" -> {
                    loadingHolder.hideLoadingDialog()
                }
            }
        }
        if (useTrackerWifi){
            p3Vm.tagSuccess.observe(this) { onQuerySuccess(it) }
        } else {
            phoneVm.tagSuccess.observe(this) { onQuerySuccess(it) }
        }

        // Only QueryWifiError is handled: a toast shows the error and the list falls back to the
        // default empty view.
        val onQueryError: (TagThrowable) -> Unit = { (tag, throwable) ->
            if (tag == "QueryWifiError") {
                loadingHolder.hideLoadingDialog()
                act.showToast(throwable.getErrorMessage())
                showWifiEmptyView()
            }
        }
        // In phone mode errors are observed from both view models, because the raw list comes from
        // p3Vm and is then processed by phoneVm.
        if (useTrackerWifi){
            p3Vm.tagError.observe(this) { onQueryError(it) }
        } else {
            p3Vm.tagError.observe(this) { onQueryError(it) }
            phoneVm.tagError.observe(this) { onQueryError(it) }
        }

        if (useTrackerWifi){
            p3Vm.wifiListLiveData.observe(this) { customReplyListener(it) }
        } else {
            // Phone mode chains the two view models. p3Vm's raw list goes into phoneVm.loadWifis,
            // and only phoneVm's output reaches customReplyListener.
            p3Vm.wifiListLiveData.observe(this) { pWifis ->
                phoneVm.loadWifis(pWifis)
            }
            phoneVm.wifiListLiveData.observe(this) { customReplyListener(it) }
        }
    }

    /**
     * Passwords confirmed in the verify dialog, keyed by macFormat. They live only as long as the
     * fragment and are checked before the dialog is shown again.
     */
    private val wifiPwdMap = HashMap<String, String>()

    /// 页面初始化，页面刷新
    private fun queryWifiList() {
        // Steps run in this order: environment checks, the host's veto, the long-battery status
        // check unless skipped, and then the query. Only an explicit false from
        // OnRequestBeforeListener stops the query; a host without that interface proceeds. Every
        // stopping branch calls showWifiEmptyView, which replaces the loading state.
        lifecycleScope.launch {
            CheckWifiHolder.getCheckStatus()
            if (forWifiSettings) {
                bleHolder.checkBleError() // 先检查BLE和定位的环境
            }
            if (!queryDone) {
                if (useTrackerWifi) {
                    // The tracker Wi-Fi check runs only in settings mode, and only when BLE is
                    // ready or when Bluetooth permissions are granted with location enabled.
                    if (forWifiSettings && (CheckBleHolder.isBleReady() || (CheckBleHolder.hasBluetoothPermissions() && LocationChecker.isLocationEnabled()))) {
                        checkWifiHolder.checkWifi()
                    }
                } else {
                    // 手机扫描，必须检查Wifi
                    checkWifiHolder.checkWifi()
                    queryDone = true
                }
            }

            // Set on every pass, so in tracker mode the checks above run at most once per fragment
            // instance.
            queryDone = true

            if (!useTrackerWifi) {
                // Any non-null status from CheckWifiHolder is treated as a failed phone check, so
                // the scan stops with the failure message.
                if (CheckWifiHolder.getCheckStatus() != null) {
                    showWifiEmptyView(getString2(R.string.fail_to_scan_wifi_list))
                    return@launch
                }
            }
            // 请求前由Activity判断是否可以继续
            val allowed = (act as? OnRequestBeforeListener)?.checkRequest("RequestWifiList")
            if (allowed == false) {
                showWifiEmptyView()
                return@launch
            }

            if(isBatterySkipped()){
                queryWifiFromModel()
                return@launch
            }

            // An error shows the helper's hint when one exists, and StatusLastActive pops the
            // helper's dialog; both then show the failure message. Any other status goes on to the
            // query.
            longBatteryCommandHelper.checkStatus(userRecord, pet){
                    status, throwable ->
                if (throwable != null) {
                    val hint = LongBatteryCommandHelper.errorText(throwable, false)
                    if(hint != null){
                        act.showToast(hint)
                    }
                    showWifiEmptyView(getString2(R.string.fail_to_scan_wifi_list))
                } else if(status is TrackerActiveStatus.StatusLastActive){
                    longBatteryCommandHelper.popLastActiveStatusThenShow(act, false)
                    showWifiEmptyView(getString2(R.string.fail_to_scan_wifi_list))
                } else {
                    queryWifiFromModel()
                }
            }

        }
    }

    // 是否可以连接Wifi
    private val wifiConnectable by lazy {
        pet.canConnectWifi()
    }


    private val checkWifiHolder by lazy {
        CheckWifiHolder(-1, childFragmentManager)
    }

    override fun showLoading() {}

    override fun hideLoading() {}


    private val forWifiSettings: Boolean by lazy {
        // Defaults to true only when there are no arguments. If a bundle exists without the key,
        // Bundle.getBoolean returns false.
        arguments?.getBoolean(ARG_FOR_WIFI_SETTING) ?: true
    }


    private val queryPowerBroadcast by lazy {
        QueryPowerBroadcast()
    }
    private val deviceOnlineBroadcast by lazy {
        DeviceOnlineBroadcast()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Both holders get the fragment before queryWifiList can use them.
        bleHolder.setFragment(this)
        checkWifiHolder.setFragment(this)


        // Wifi列表初始化
        loadSelectedWifis()
        initWifiViews()
        initViewModel()


        showLoadingState() // 显示加载
        queryWifiList()


        if(forWifiSettings && wifiConnectable){
            // 取当前的网络状态
            selectedAdapter.connectedSsid = if (pet.trackerExtras?.isOnline == true) pet.currentWifiSsid() else ""

            queryPowerBroadcast.setListener {
                if(it.trackId == pet.tid){
                    selectedAdapter.connectedSsid = pet.currentWifiSsid()
                }
            }
            deviceOnlineBroadcast.setListener {
                if(it.trackId == pet.tid){
                    selectedAdapter.connectedSsid = if (it.isOnline) pet.currentWifiSsid() else ""
                }
            }
            // Registered only under this condition; onCleanup unregisters under the same one, so
            // the two checks must change together.
            broadcaster.registerReceiver(queryPowerBroadcast, QueryPowerBroadcast.createIntentFilter())
            broadcaster.registerReceiver(deviceOnlineBroadcast, DeviceOnlineBroadcast.createIntentFilter())
        }

        dispatchInit(true)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result reaches both holders before this fragment's own handling, whatever the
        // request code.
        bleHolder.onActivityResult(requestCode, resultCode, data)
        checkWifiHolder.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            REQUEST_VERIFY_WIFI -> {
                // 手动验证Wi-Fi密码
                when(resultCode) {
                    Activity.RESULT_OK -> {
                        // latLng is set on pendingWifi directly. When only a location comes back,
                        // the save button is rechecked here. When a password comes back, saveWifi
                        // stores it and refreshes both lists and the button.
                        val wifi = pendingWifi
                        if (wifi != null) {
                            val (pwd, latLng) = P3WifiVerifyActivity.parseResult(data)
                            if (latLng != null) {
                                pendingWifi?.latLng = latLng
                                if (pwd == null) {
                                    refreshSaveButton()
                                }
                            }
                            if (pwd != null) {
                                saveWifi(wifi, pwd)
                            }
                        }
                    }
                    256 -> { // 删除该Wifi
                        // Unlike the OK branch, this one clears pendingWifi after removing it.
                        pendingWifi?.let {
                            removeSelectedWifi(it)
                        }
                        pendingWifi = null
                        refreshSaveButton()
                    }
                }
            }
            REQUEST_WIFI_LOCATION -> {
                if(resultCode == 2403){ // 取消选点
                    onWifiLocationClose?.invoke()
                } else {
                    // A non-OK result passes null, which both result callbacks ignore. Both
                    // callbacks are cleared afterwards so each pending flow runs at most once.
                    onWifiLocationResult?.invoke(if (resultCode == Activity.RESULT_OK) WifiChooseLocationActivity.parseResult(data) else null)
                }

                onWifiLocationClose = null
                onWifiLocationResult = null
            }
        }

    }

    override fun onStart() {
        super.onStart()
        checkWifiHolder.invokeBlePermissionCallback()
        bleHolder.runCancelCallback()
    }


    override fun onInit(isColdInit: Boolean) {
        super.onInit(isColdInit)
        binding.flRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.nvScroll.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitleSelectedWifiList.setTextColor(darkUtils.getTextPrimaryColor())
        binding.clSwitch.setBackgroundColor(darkUtils.getCardColor())
        binding.rvSelectedWifi.setBackgroundColor(darkUtils.getCardColor())
        binding.tvWifiList.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tipWifiList.setTextColor(darkUtils.getTextPrimaryColor())
        binding.rvWifiList.setBackgroundColor(darkUtils.getCardColor())

        // On a non-cold init both lists are redrawn so their item views pick up the new colors.
        if(!isColdInit){
            homeWifiAdapter.notifyDataSetChanged()
            selectedAdapter.notifyDataSetChanged()
        }

        // Accessing these bindings inflates them lazily, even if the empty or close view has not
        // been shown yet.
        emptyBinding.run {
            llRoot.setBackgroundColor(darkUtils.getBackgroundColor())
            tvEmptyWifi.setTextColor(darkUtils.getTextDisabledColor())
        }
        closeBinding.run {
            llRoot.setBackgroundColor(darkUtils.getBackgroundColor())
            tvWifiClose.setTextColor(darkUtils.getTextSecondaryColor())
            clTip.setBackgroundResource(darkUtils.selectRes(R.drawable.bg_tip, R.drawable.bg_tip_dark2))
        }
    }

    override fun onCleanup() {

        // Mirrors the registration condition in initView, so no receiver is unregistered without
        // having been registered.
        if(forWifiSettings && wifiConnectable){
            broadcaster.unregisterReceiver(queryPowerBroadcast)
            broadcaster.unregisterReceiver(deviceOnlineBroadcast)
        }


        super.onCleanup()
        bleHolder.release()
        checkWifiHolder.reset()
        loadingHolder.destroy()
    }

    // 长待机异常
    private val longBatteryCommandHelper: LongBatteryCommandHelper by lazy {
        // Passes this fragment as the shower for the helper's dialogs.
        LongBatteryCommandHelper(app, childFragmentManager, this)
    }

    /**
     * Returning true makes queryWifiList skip the long-battery check and query at once.
     */
    protected open fun isBatterySkipped(): Boolean = batterySkipped

    private val bleHolder: CheckBleHolder by lazy {
        CheckBleHolder(1, childFragmentManager)
    }

    override val checkBleHolder: CheckBleHolder get() = bleHolder


    // 选中WIFI回调
    private var onWifiLocationResult: ((Pair<WifiInfo, ILatLng?>?) -> Unit)? = null
    private var onWifiLocationClose: (() -> Unit)? = null

    private var batterySkipped = false
}
