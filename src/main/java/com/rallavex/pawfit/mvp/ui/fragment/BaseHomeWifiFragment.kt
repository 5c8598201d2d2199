/*
 * Lets the user choose, for one pet's tracker, which scanned Wi‑Fi networks count as home Wi‑Fi,
 * and saves that choice. Both adapters share the mutable selectedWifis list: clicks and deletes
 * change it and then refresh both adapters. Scans start in queryWifiList through
 * ListWifiModuleHolder, whose results come back through showWifiList or showFail. Saving goes
 * through the presenter, which reports back through showData (stores serverWifis), showSuccess and
 * showFail; the bind broadcast listener and a delayed re-query then finish the sync and close the
 * page. Location picking uses startActivityForResult with one-shot callbacks that onActivityResult
 * runs once and then clears.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.BindWifiRespBroadcast
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentHomeWifiBinding
import com.rallavex.pawfit.databinding.ViewWifiCloseBinding
import com.rallavex.pawfit.databinding.ViewWifiEmptyBinding
import com.rallavex.pawfit.ext.canConnectWifi
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.inflateWith
import com.rallavex.pawfit.ext.isBluetoothScanTimeExpired
import com.rallavex.pawfit.ext.isSameNetworkDataList
import com.rallavex.pawfit.ext.isSameWifiDataList
import com.rallavex.pawfit.ext.isSameWifiInfoList
import com.rallavex.pawfit.ext.isUseOldVersion
import com.rallavex.pawfit.ext.runDelayedForPet
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.toWifiData
import com.rallavex.pawfit.ext.toWifiInfo
import com.rallavex.pawfit.mvp.contract.ListWifiModuleContract
import com.rallavex.pawfit.mvp.contract.MultiHomeWifiContract
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.holder.ListWifiModuleHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.WifiChooseLocationActivity
import com.rallavex.pawfit.mvp.ui.adapter.P2HomeWifiAdapter
import com.rallavex.pawfit.mvp.ui.adapter.P2HomeWifiSelectedAdapter
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.InitWifiProvider
import com.rallavex.pawfit.mvp.ui.callback.OnRequestBeforeListener
import com.rallavex.pawfit.mvp.ui.callback.OnSaveClickListener
import com.rallavex.pawfit.mvp.ui.holder.CheckWifiHolder
import com.rallavex.pawfit.point.setClickListener
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Open so that subclasses can override pet, getMaxSizeValue, loadInitWifis and finishPage;
 * newInstance builds a HomeWifiFragment with the three arguments this class reads.
 */
open class BaseHomeWifiFragment : BaseSimpleFragment(), ListWifiModuleContract.View,
    OnSaveClickListener, MultiHomeWifiContract.IView,
    HasEditListener {
    /**
     * Falls back to -1 when there are no arguments or no "Pid" entry.
     */
    private val petId by lazy {
        arguments?.getLong(PID_KEY, -1L) ?: -1L
    }
    /**
     * Set in createContentView; binding throws if it is read before then.
     */
    private var _binding: FragmentHomeWifiBinding? = null
    private val binding: FragmentHomeWifiBinding
        get() = _binding!!
    override fun getLayoutId(): Int = R.layout.fragment_home_wifi

    /**
     * If getPetsById returns null, pet becomes petOfEmptyRecords(), and initView(view, ...) then
     * finishes the page when that record has no tracker.
     */
    protected open val pet: PetRecord by lazy { getCurrentUserRecord().getPetsById(petId) ?: PetRecord.petOfEmptyRecords() }
    private var lastScanTime = 0L
    /**
     * The adapter gets the same list object as selectedWifis, so refreshing it with
     * notifyDataSetChanged shows changes without passing data again.
     */
    private val homeAdapter by lazy { P2HomeWifiAdapter(selectedWifis) }

    /**
     * The second argument is the inverse of forWifiSetting.
     */
    private val selectedAdapter by lazy {
        P2HomeWifiSelectedAdapter(
            selectedWifis,
            !forWifiSetting
        )
    }
    /**
     * Inflated only on first use, against rvWifiList, with the pet's name formatted into the
     * empty-list text.
     */
    private val emptyViewBinding by lazy {
        binding.rvWifiList.inflateWith(
            ViewWifiEmptyBinding::inflate
        ).apply {
            tvEmptyWifi.text = String.format(
                getString2(R.string.pet_setting_wifi_empty),
                pet.name
            )
        }
    }

    private val closeViewBinding by lazy {
        binding.rvWifiList.inflateWith(
            ViewWifiCloseBinding::inflate
        )
    }

    /**
     * Force-unwrapped, so it must only be read for a pet that has a tracker; initView(view, ...)
     * returns before registering the broadcast or building the module holder when hasTracker() is
     * false.
     */
    private val tracker by lazy { pet.tracker!! }

    /**
     * 是否检查wifi
     */
    private var wifiChecked = false

    /**
     * 保存已存在的wifi列表
     */
    protected var selectedWifis: MutableList<WifiData> = mutableListOf()
    /**
     * Shows the loading dialog from onSaveClick; the presenter and broadcast callbacks hide it.
     */
    private val loadingHolder by lazy { LoadingDialogHolder(act) }
    private val bindWifiRespBroadcast by lazy { BindWifiRespBroadcast() }

    /**
     * Koin passes this fragment as the parameter, so the presenter can call back into the View
     * methods below.
     */
    private val presenter: MultiHomeWifiContract.Presenter by inject { parametersOf(this) }
    private var moduleHolder: ListWifiModuleHolder? = null
    /**
     * Defaults to true only when arguments is null; if a bundle exists but lacks the key,
     * getBoolean returns false.
     */
    private val forWifiSetting by lazy {
        arguments?.getBoolean(FOR_WIFI_SETTING_KEY) ?: true
    }
    /**
     * Throws when arguments is null; a missing key gives 0, and then every list click hits the
     * limit toast.
     */
    private val maxSize by lazy { arguments?.getInt(MAX_SIZE_KEY)!! }
    /**
     * Holds the list last given to showData. showSuccess and the broadcast listener use it, and it
     * is reset to null after each use, on SetHomeWifiFail and in onCleanup.
     */
    private var serverWifis: List<WifiInfo>? = null
    /**
     * Handle for the delayed re-query scheduled in showSuccess, disposed in onCleanup so it cannot
     * run after the view is gone.
     */
    private var successDisposable: Disposable? = null
    private val checkWifiHolder by lazy { CheckWifiHolder(-1, childFragmentManager) }
    /**
     * Runs when the location page returns the remove result; onActivityResult clears it after one
     * location request.
     */
    private var settingDoneCallback: (() -> Unit)? = null
    private var locationCallback: ((pair: Pair<WifiInfo, ILatLng?>?) -> Unit)? = null

    /**
     * Returns a snapshot, so later selection changes do not affect the caller; returns null once
     * the fragment is detached.
     */
    fun getSelectedWifisCopy(): List<WifiData>? {
        if (!isDetached) return selectedWifis.toList()
        return null
    }

    /**
     * Unlike getSelectedWifisCopy, this returns the adapter's live list, not a copy.
     */
    fun getAdapterWifis(): List<WifiData>? {
        if (!isDetached) return homeAdapter.data
        return null
    }


    protected open fun getMaxSizeValue(): Int {
        return maxSize
    }

    /**
     * In setting mode a network is added only after a location comes back: the callback adds it
     * only when the result carries a location and its mac matches this network. A cancelled page
     * passes null, so nothing is added.
     */
    private fun pickWifiLocation(wifi: WifiData) {
        locationCallback = { pair ->
            if (pair?.second != null && wifi.mac == pair.first.mac) {
                wifi.latLng = pair.second
                addSelectedWifi(wifi)
            }
        }
        startActivityForResult(
            WifiChooseLocationActivity.createIntent(
                act,
                wifi.toWifiInfo(),
                getString2(if (pet.canConnectWifi()) R.string.Tracker_wifi else R.string.title_pet_settings_wifi),
                pet.pid,
                false
            ), REQUEST_CODE_WIFI_LOCATION
        )
    }

    /**
     * If nothing changed, the page closes with no request. Otherwise the loading dialog stays up
     * until a callback hides it.
     */
    override fun onSaveClick() {
        if (isHomeWifiSynced()) {
            finishPage()
            return
        }
        loadingHolder.showLoadingDialog()
        // This local holds the pet's stored list and hides the serverWifis field.
        val serverWifis = pet.homeWifis
        //如果只设置wifi列表没有改变，则可以通过接口直接设置
        if (serverWifis.isSameNetworkDataList(selectedWifis)) {
            // The direct path updates the pet record; its callback hides the dialog and either
            // shows the error or closes the page.
            presenter.setPetHomeWifi(pet, selectedWifis.map { it.toWifiInfo() }) { e ->
                loadingHolder.hideLoadingDialog()
                if (e != null) {
                    act.showToastText(e.getErrorMessage())
                } else {
                    finishPage()
                }
            }
        } else {
            // The tracker path has no callback here; the result arrives through showSuccess,
            // showFail or the bind broadcast.
            presenter.setTrackerHomeWifi(tracker, selectedWifis.toList())
        }
    }

    protected open fun finishPage() {
        act.finish()
    }

    private fun initView() {
        binding.rvWifiList.setNestedScrollingEnabled(false)
        binding.rvWifiList.disableChangeAnimations()
        homeAdapter.bindToRecyclerView(binding.rvWifiList)
        // The size check comes first: with a limit of 3 and 3 already selected, the click only
        // shows the toast with 3. A network already in the list (by equals) is ignored.
        homeAdapter.itemClickListener = {
            if (selectedWifis.size < getMaxSizeValue()) {
                if (!selectedWifis.contains(it)) {
                    if (forWifiSetting) {
                        pickWifiLocation(it)
                    } else {
                        addSelectedWifi(it)
                    }
                }
            } else {
                act.showToastText(String.format(getString2(R.string.tip_max_p3_wifi_selected), getMaxSizeValue())
                )
            }
        }
        selectedAdapter.bindToRecyclerView(binding.rvSelectedWifi)
        // Only setting mode reacts: the location page opens for an already selected network. A
        // remove result drops the network, and an OK result with a matching mac updates its latLng
        // in place.
        selectedAdapter.itemClickListener = {
            if (forWifiSetting) {
                settingDoneCallback = {
                    removeSelectedWifi(it)
                }
                locationCallback = { pair ->
                    if (pair?.second != null && it.mac == pair.first.mac) {
                        it.latLng = pair.second
                    }
                }
                runOnce {
                    startActivityForResult(
                        WifiChooseLocationActivity.createIntent(
                            act,
                            it.toWifiInfo(),
                            getString2(if (pet.canConnectWifi()) R.string.Tracker_wifi else R.string.title_pet_settings_wifi),
                            pet.pid,
                            true
                        ), REQUEST_CODE_WIFI_LOCATION
                    )
                }
            }
        }
        // Delete removes the network at once, without opening the location page.
        selectedAdapter.deleteListener = {
            removeSelectedWifi(it)
        }
        binding.rvSelectedWifi.setNestedScrollingEnabled(false)
        binding.rvSelectedWifi.disableChangeAnimations()
        // initView(view, ...) sets the switch with setCheckedImmediatelyNoEvent, so this listener
        // runs only for user changes.
        binding.sbSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            onWifiSwitchChanged(buttonView, isChecked)
        }
        binding.ivRefresh.setClickListener("clk_pet_wifi_reload") {
            queryWifiList()
        }
    }

    /**
     * Turning the switch off also clears the whole selection, so a later save would send an empty
     * list unless the user picks again.
     */
    private fun onWifiSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        recordPoint(if (isChecked) "clk_pet_wifi_on" else "clk_pet_wifi_off")
        if (isChecked) {
            queryWifiList()
        } else {
            moduleHolder?.reset()
            selectedWifis.clear()
            selectedAdapter.notifyDataSetChanged()
            showCloseView()
        }
    }


    /**
     * Clears and refills instead of reassigning, so both adapters keep pointing at the same list.
     * A host that does not implement InitWifiProvider gives an empty list.
     */
    protected open fun loadInitWifis() {
        selectedWifis.clear()
        selectedWifis.addAll((act as? InitWifiProvider)?.getWifiList()?.map {
            it.toWifiData()
        } ?: listOf())
    }

    /**
     * 开始查询wifi列表
     */
    private fun queryWifiList() {
        // Runs in lifecycleScope, so it stops with the fragment's lifecycle. checkWifi runs once
        // until onCleanup resets wifiChecked.
        lifecycleScope.launch {
            if (forWifiSetting) {
                if (!wifiChecked) {
                    checkWifiHolder.checkWifi()
                    wifiChecked = true
                }
            }
            showLoading()
            //检测是否可以执行请求
            val t =
                (act as? OnRequestBeforeListener)?.checkRequest("RequestWifiList")
            // Only an explicit false stops the scan; a host that is not an OnRequestBeforeListener
            // yields null and the scan goes ahead.
            if (t == false) {
                showEmptyError()
                return@launch
            }
            // Results come back asynchronously through showWifiList or showFail, which replace
            // this loading state.
            moduleHolder?.listWifi()
        }
    }

    /**
     * While the scan runs, the list shows the fragment_empty layout, and the refresh button is
     * swapped for the spinner.
     */
    private fun showLoading() {
        homeAdapter.setEmptyView(R.layout.fragment_empty)
        binding.flWifiHeader.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.GONE
        binding.lvLoading.visibility = View.VISIBLE
        binding.lvLoading.start()
    }

    private fun showEmptyError() {
        homeAdapter.clearWifis()
        homeAdapter.setEmptyView(emptyViewBinding.root)
        binding.flWifiHeader.visibility = View.GONE
        binding.flWifiHeader.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.VISIBLE
        binding.lvLoading.visibility = View.GONE
    }

    /**
     * Used when the switch is off: the scanned list is emptied and the header is hidden.
     */
    private fun showCloseView() {
        homeAdapter.clearWifis()
        homeAdapter.setEmptyView(closeViewBinding.root)
        binding.flWifiHeader.visibility = View.GONE
    }

    private fun showListReady() {
        binding.flWifiHeader.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.VISIBLE
        binding.lvLoading.visibility = View.GONE
    }

    /**
     * Works only with a valid last app location. It is applied when the pet's Bluetooth scan time
     * has not expired, or when any scanned mac is in app.wifiMacs. For example, an expired scan
     * time with no known mac leaves every latLng unchanged. When applied, every network gets the
     * same latLng.
     */
    private fun applyLocationToWifis(locationWifis: List<WifiData>) {
        AppLocationHolder.lastLocation?.takeIf { it.isValid }?.let {
            val needApply = pet.isBluetoothScanTimeExpired().not()
            if (needApply || app.wifiMacs.let { macs ->
                    locationWifis.any { wifi -> macs.contains(wifi.mac) }
                }) {
                locationWifis.forEach { wifi -> wifi.latLng = it.latLng }
            }
        }
    }

    /**
     * Both adapters read selectedWifis, so both must be refreshed after a change.
     */
    private fun addSelectedWifi(wifi: WifiData) {
        selectedWifis.add(wifi)
        homeAdapter.notifyDataSetChanged()
        selectedAdapter.notifyDataSetChanged()
    }

    private fun removeSelectedWifi(wifi: WifiData) {
        selectedWifis.remove(wifi)
        homeAdapter.notifyDataSetChanged()
        selectedAdapter.notifyDataSetChanged()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        _binding = FragmentHomeWifiBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters here: the tracker check guards everything that reads tracker, and
     * loadInitWifis must run first because an empty list starts the page with the switch off.
     * moduleHolder must exist before queryWifiList, which calls it through a safe call.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        checkWifiHolder.setFragment(this)
        if (pet.hasTracker().not()) {
            finishPage()
            return
        }
        loadInitWifis()
        moduleHolder = pet.tracker?.let { ListWifiModuleHolder(app, act, this, it) }
        moduleHolder?.startFirebaseQuery()
        initView()
        registerWifiBroadcast()
        if (selectedWifis.isEmpty()) {
            binding.sbSwitch.setCheckedImmediatelyNoEvent(false)
            showCloseView()
        } else {
            binding.sbSwitch.setCheckedImmediatelyNoEvent(true)
            queryWifiList()
        }
        dispatchInit(true)
    }

    /**
     * Results older than 120 s are dropped before merging. For example, scans 150 s apart start
     * from an empty list, while scans 60 s apart merge into the earlier ones. lastScanTime starts
     * at 0, so the first scan always clears.
     */
    override fun showWifiList(wifi: List<WifiData>) {
        showListReady()
        //上次刷新时间是120秒之前，则直接移除上一次数据
        if (System.currentTimeMillis() - lastScanTime > 120 * 1000) {
            homeAdapter.data.clear()
        }
        lastScanTime = System.currentTimeMillis()
        applyLocationToWifis(wifi)
        homeAdapter.mergeWifis(wifi)
    }

    override fun showSuccess(tag: String, msg: String?) {
        if (tag == "SetHomeWifiSuccess") {
            // After the tracker accepts the setting, the pet's home Wi‑Fi is queried again after a
            // delay. If it matches serverWifis and there was no error, the page closes. Otherwise
            // serverWifis, or an empty list, is written to the pet and the not-responding toast is
            // shown.
            successDisposable = runDelayedForPet(pet) {
                //如果定位仪上的wifi信息已刷新，则直接退出
                presenter.queryHomeWifi(pet) { e ->
                    val wifis = serverWifis
                    if (wifis != null && e == null && pet.homeWifis.isSameWifiInfoList(
                            wifis
                        )
                    ) {
                        //如果定位仪的wifi已经是最新的，且与上次设置的一致，则直接退出
                        loadingHolder.hideLoadingDialog()
                        serverWifis = null
                        finishPage()
                        return@queryHomeWifi
                    }
                    presenter.setHomeWifi(pet, serverWifis ?: listOf()) {
                        loadingHolder.hideLoadingDialog()
                        serverWifis = null
                        successDisposable = successDisposable?.disposeAndNull()
                        act.showToastRes(R.string.error_device_not_response)
                    }
                }
            }
        }
    }

    /**
     * The tag is ignored; every call replaces serverWifis, including with null.
     */
    override fun showData(data: List<WifiInfo>?, tag: String?) {
        serverWifis = data
    }

    override fun showFail(tag: String, msg: String?) {
        // Unknown tags are ignored. The two list failures remove the empty view that
        // showEmptyError just set, and only SetHomeWifiFail hides the loading dialog.
        when (tag) {
            "ListWifiTimeOut" -> {
                showEmptyError()
                act.showToastRes(R.string.error_device_not_response)
            }
            "ListWifiFail" -> {
                showEmptyError()
                homeAdapter.setEmptyView(null)
                msg?.let {
                    act.showToastText(it)
                }
            }
            "QueryWifiFail" -> {
                showEmptyError()
                homeAdapter.setEmptyView(null)
                msg?.let {
                    act.showToastText(it)
                }
            }
            "SetHomeWifiFail" -> {
                serverWifis = null
                msg?.let {
                    act.showToastText(it)
                }
                loadingHolder.hideLoadingDialog()
            }
        }
    }

    private fun registerWifiBroadcast() {
        bindWifiRespBroadcast.setListener {
            // Acts only when the broadcast's trackId equals this tracker's tid and
            // isSettingSuccess is true. If serverWifis is null by then, nothing happens and the
            // dialog stays until the delayed check in showSuccess.
            if (!(it.trackId != tracker.tid || !it.isSettingSuccess)) {
                serverWifis?.let { best ->
                    presenter.setHomeWifi(pet, best) {
                        serverWifis = null
                        loadingHolder.hideLoadingDialog()
                        finishPage()
                    }
                }
            }
        }
        // Registered only after the tracker check; onCleanup unregisters it.
        broadcaster.registerReceiver(bindWifiRespBroadcast, BindWifiRespBroadcast.getIntentFilter())
    }

    /**
     * A pet for which isUseOldVersion() is true never counts as synced, so for it isEditing is
     * always true and every save sends a request.
     */
    protected fun isHomeWifiSynced() =
        pet.homeWifis.isSameWifiDataList(selectedWifis) && pet.isUseOldVersion().not()

    /**
     * Cancels pending work before the base cleanup: the delayed re-query, the broadcast receiver,
     * the presenter and the module holder's query.
     */
    override fun onCleanup() {
        wifiChecked = false
        checkWifiHolder.reset()
        serverWifis = null
        loadingHolder.destroy()
        successDisposable = successDisposable?.disposeAndNull()
        broadcaster.unregisterReceiver(bindWifiRespBroadcast)
        presenter.dispose()
        moduleHolder?.stop()
        super.onCleanup()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // checkWifiHolder sees every result before this request code is checked.
        checkWifiHolder.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_WIFI_LOCATION) {
            // 2403: the location page asked to drop the selected wifi
            if (resultCode == 2403) {
                settingDoneCallback?.invoke()
            } else {
                // A result other than OK passes null, and the callbacks then change nothing.
                locationCallback?.invoke(if (resultCode == Activity.RESULT_OK) WifiChooseLocationActivity.parseResult(
                    data
                ) else null)
            }
            // Both callbacks are cleared after any result for this request, so a stale callback
            // cannot act on a later location result.
            settingDoneCallback = null
            locationCallback = null
        }
    }

    override fun onStart() {
        super.onStart()
        checkWifiHolder.invokeBlePermissionCallback()
    }

    /**
     * Applies the theme colours from getDarkUtils. On calls after the first, both adapters are
     * refreshed so their rows redraw. This method also forces the lazy empty and close views to
     * inflate.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.flRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.nvScroll.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitleSelectedWifiList.setTextColor(getDarkUtils().getTextSecondaryColor())
        binding.clSwitch.setBackgroundColor(getDarkUtils().getCardColor())
        binding.tvHomeWifi.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvWifiList.setTextColor(getDarkUtils().getTextSecondaryColor())
        binding.tipWifiList.setTextColor(getDarkUtils().getTextSecondaryColor())
        binding.rvSelectedWifi.setBackgroundColor(getDarkUtils().getCardColor())
        binding.rvWifiList.setBackgroundColor(getDarkUtils().getCardColor())

        // When isInit is false, both adapters are refreshed so existing rows pick up the new
        // colours.
        if (!isInit) {
            homeAdapter.notifyDataSetChanged()
            selectedAdapter.notifyDataSetChanged()
        }
        emptyViewBinding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        emptyViewBinding.tvEmptyWifi.setTextColor(getDarkUtils().getTextDisabledColor())

        closeViewBinding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        closeViewBinding.tvWifiClose.setTextColor(getDarkUtils().getTextPrimaryColor())
        closeViewBinding.clTip.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.bg_tip,
                R.drawable.bg_tip_dark2
            )
        )
    }

    /**
     * The page counts as being edited whenever the selection differs from the pet's saved home
     * Wi‑Fi, by the same test onSaveClick uses.
     */
    override val isEditing: Boolean
        get() = isHomeWifiSynced().not()

    companion object {
        private const val PID_KEY = "Pid"
        private const val MAX_SIZE_KEY = "MaxSize"
        private const val FOR_WIFI_SETTING_KEY = "ForWifiSetting"
        private const val REQUEST_CODE_WIFI_LOCATION = 297

        /**
         * forWifiSetting默认为true
         */
        @JvmStatic
        fun newInstance(
            petId: Long, maxSize: Int,
            forWifiSetting: Boolean = true
        ): HomeWifiFragment {
            // Always builds a HomeWifiFragment and stores all three values that the lazy
            // properties read back.
            val fragment = HomeWifiFragment()
            val args = Bundle()
            args.putLong(PID_KEY, petId)
            args.putInt(MAX_SIZE_KEY, maxSize)
            args.putBoolean(FOR_WIFI_SETTING_KEY, forWifiSetting)
            fragment.arguments = args
            return fragment
        }
    }
}
