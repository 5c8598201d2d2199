/*
 * Shows a pet's tracker home Wi-Fi and lets the user pick a new one. Turning the header switch on
 * starts ListWifiService for the tracker. Its ListWifiMessage results arrive over EventBus and
 * make the presenter load pages into the adapter through showWifiList. Tapping a network passes it
 * to the bound BindWifiService binder, and the result comes back as WifiSettingMessage, which
 * redraws the header. Service binding and EventBus registration happen only when the pet has a
 * tracker, and onDestroyView undoes them under the same check.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.databinding.FragmentPetProfileSettingBinding
import com.rallavex.pawfit.databinding.HeaderPetWifiListBinding
import com.rallavex.pawfit.databinding.ViewWifiEmptyBinding
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.inflateWith
import com.rallavex.pawfit.ext.inflateItemView
import com.rallavex.pawfit.ext.isWifiAvailable
import com.rallavex.pawfit.ext.setTintRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.pawfit.mvp.contract.QueryWifiContract
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.WifiListAdapter
import com.rallavex.pawfit.mvp.ui.messenger.message.ListWifiMessage
import com.rallavex.pawfit.mvp.ui.messenger.message.WifiSettingMessage
import com.rallavex.pawfit.point.recordPoint
import com.rallavex.pawfit.service.BindWifiService
import com.rallavex.pawfit.service.ListWifiService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import kotlin.properties.Delegates

/**
 * Subclasses can change behaviour through pet, initialWifiAddress, initialSsid, onBeforeWifiBind,
 * onWifiSettingChanged and onPreUpdate.
 */
open class PetProfileWifiSettingFragment : BaseSimpleFragment(), QueryWifiContract.IView,
    DeviceLocationContract.IView {

    private lateinit var binding: FragmentPetProfileSettingBinding
    private lateinit var headerBinding: HeaderPetWifiListBinding
    private lateinit var emptyViewBinding: ViewWifiEmptyBinding
    /**
     * Empty view used when no home Wi-Fi is set; it tells the user the Wi-Fi feature is off.
     */
    private lateinit var closeView: View

    override fun getLayoutId(): Int = R.layout.fragment_pet_profile_setting
    /**
     * The presenter receives this fragment as its view through Koin parameters, and onDestroyView
     * disposes it.
     */
    private val queryWifiPresenter by inject<QueryWifiContract.Presenter> {
        parametersOf(this)
    }

    /**
     * Both !! throw if the argument is missing or the current user has no pet with that id.
     * createContentView reads pet.name, so the lookup runs when the view is created.
     */
    protected open val pet: PetRecord by lazy {
        val id = arguments?.getLong(petIdArgKey)!!
        AppUser.current().getPetsById(id)!!
    }
    /**
     * Throws when the pet has no tracker; because it is lazy, it is evaluated only when a
     * tracker-specific path first reads it.
     */
    protected val tracker by lazy { pet.tracker!! }

    /**
     * Replaced by a new instance in initRecyclerView, so the instance created here is never bound.
     */
    private var wifiAdapter = WifiListAdapter()
    /**
     * Starts at 0, so the first showWifiList call always clears the adapter data.
     */
    private var lastFetchTime: Long = 0
    /**
     * Set in initView; reading it earlier throws IllegalStateException.
     */
    private var hasTracker: Boolean by Delegates.notNull()
    /**
     * Raised around programmatic switch changes so the listener does not start or stop scanning in
     * response to them.
     */
    private var ignoreSwitchChange = false
    /**
     * Null until the service connects and again after it disconnects; Wi-Fi taps are ignored while
     * it is null.
     */
    protected var wifiBinder: BindWifiService.WifiBinder? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            wifiBinder = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Any other binder type is treated as no binder, and the rest of the callback then
            // does nothing.
            wifiBinder = if (service is BindWifiService.WifiBinder) {
                service
            } else {
                null
            }
            // 如果绑定服务中存在该 tid 的 wifi, 则显示该 wifi 数据
            // 否则显示当前设置的 wifi
            wifiBinder?.hasWifi(tracker.tid)
                ?.let { hasWifi ->
                    val startScanned = if (hasWifi) {
                        val wifi: WifiData? = wifiBinder?.getWifiData(tracker.tid)
                        showWifi(wifi)
                        true
                    } else {
                        // setCurrentWifi returns true only when an address is set, so with no
                        // pending Wi-Fi, scanning starts only if a home Wi-Fi exists.
                        setCurrentWifi(initName = initialSsid, initAddr = initialWifiAddress)
                    }
                    // Registers the activity with the binder; onDestroyView removes it before
                    // unbinding.
                    wifiBinder?.addClient(act)
                    if (startScanned) {
                        setWifiScanning(true)
                    }
                }
        }

    }
    /**
     * Intent of the running ListWifiService. A non-null value means a scan was started, and it is
     * kept so the scan can be stopped later.
     */
    private var scanIntent: Intent? = null

    /**
     * Header, empty view and close view are inflated against the RecyclerView so they get its
     * layout params.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentPetProfileSettingBinding.inflate(inflater, container, false)
        headerBinding = binding.rvWifiList.inflateWith(HeaderPetWifiListBinding::inflate)
        emptyViewBinding = binding.rvWifiList.inflateWith(ViewWifiEmptyBinding::inflate).apply {
            tvEmptyWifi.text = String.format(
                getString2(R.string.pet_setting_wifi_empty),
                pet.name
            )
        }
        closeView = binding.rvWifiList.inflateItemView(R.layout.view_wifi_close)
        return binding.root
    }

    /**
     * initRecyclerView runs before the tracker check so pets without a tracker still get a header,
     * with the switch disabled. The service is started as well as bound, so unbinding alone does
     * not destroy it.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        hasTracker = pet.hasTracker()
        initRecyclerView()
        if (!hasTracker) {
            return
        }
        val intent = BindWifiService.createIntent(act)
        app.startService(intent)
        act.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        EventBus.getDefault().register(this)
    }

    /**
     * The cleanup mirrors initView and runs only when hasTracker is true, because nothing was
     * bound or registered otherwise.
     */
    override fun onDestroyView() {
        queryWifiPresenter.dispose()
        if (hasTracker) {
            scanIntent?.let {
                act.stopService(it)
            }
            EventBus.getDefault().unregister(this)
            headerBinding.lvLoading.stop()
            headerBinding.lvSetting.stop()
            wifiBinder?.removeClient(act)
            act.unbindService(serviceConnection)
        }
        super.onDestroyView()
    }

    /**
     * 处理对应 tid 的 wifi 设置结果
     * @param msg [WifiSettingMessage]
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: WifiSettingMessage?) {
        // Serialization happens before the null check, so a null message is logged too.
        val json = GsonsHolder.getGson().toJson(msg)
        Log.d(logTag, "WifiSettingMessage = $json")
        msg ?: return
        // Messages for other trackers are dropped, since every fragment instance receives every
        // broadcast.
        if (msg.tid != tracker.tid) {
            return
        }
        onPreUpdate(msg)
    }

    /**
     * 根据 WifiSettingMessage 更新当前 wifi
     */
    protected open fun onPreUpdate(msg: WifiSettingMessage) {
        // ani is true only on failure. It affects only the branch that turns the switch off, where
        // it animates the switch instead of setting it at once.
        setCurrentWifi(ani = !msg.isSuccess)
        if (!msg.isSuccess) {
            val e = msg.errorMsg
            if (e != null) {
                act.showToastText(e)
            }
        }
        onWifiSettingChanged()
    }

    /**
     * Hook called after each WifiSettingMessage for this tracker; it is empty here.
     */
    protected open fun onWifiSettingChanged() {

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: ListWifiMessage?) {
        val json = GsonsHolder.getGson().toJson(msg)
        Log.d(logTag, "ListWifiMessage = $json")
        msg ?: return
        if (msg.tid != tracker.tid) {
            return
        }
        // The message's current page number is passed on, and page 1 clears the list first.
        setCurrentListStatus(msg.isSuccess, msg.errorMsg, msg.current)
    }

    /**
     * Merges a page into the adapter. Entries equal to an existing one are updated in place,
     * matched by macAddress, and new ones are appended, so order is kept. The window is
     * 1*60*2*1000 = 120000 ms; a call 150000 ms after the last one starts from an empty list.
     */
    override fun showWifiList(wifiList: List<WifiData>) {
        val adapterData = wifiAdapter.data
        // 距离上次获取超过两分钟, 则清空数组
        if (System.currentTimeMillis() - lastFetchTime > 1 * 60 * 2 * 1000) {
            adapterData.clear()
        }
        lastFetchTime = System.currentTimeMillis()
        val adapterSet = adapterData.toMutableSet()
        wifiList.forEach { rcd ->
            if (adapterSet.contains(rcd)) {
                val oldRcd = adapterSet.firstOrNull {
                    rcd.macAddress == it.macAddress
                }
                oldRcd?.update(rcd)
            } else {
                adapterData.add(rcd)
            }
        }
        wifiAdapter.notifyDataSetChanged()
    }

    /**
     * The location-permission and no-location callbacks are no-ops in this screen.
     */
    override fun showLocationPermissionDialog() {
    }

    override fun hideLocationPermissionDialog() {
    }

    override fun showNoLocation() {
    }

    /**
     * Hook run after the header shows the chosen Wi-Fi and before the bind request is sent.
     */
    protected open fun onBeforeWifiBind() {

    }

    /**
     * The header is locked first through showWifi. A null wifi, passed when the switch is turned
     * off while a home Wi-Fi is stored, makes run yield a null location and passes null to the
     * binder.
     */
    protected fun bindWifi(wifi: WifiData?) {
        showWifi(wifi)
        onBeforeWifiBind()

        // 仅在处于该 wifi 下且位置有效并足够近时, 随绑定一起提交位置
        val location: DeviceLocation? = wifi?.run {
            // A location is attached only when the phone scanned Wi-Fi in the last 65 s, the chosen MAC is
            // among the MACs it saw, the fix is valid and the distance is under 0.1. A null distance counts as
            // Double.MAX_VALUE and so fails. In every other case the bind proceeds with a null
            // location.
            val knownLocation = AppLocationHolder.locationAndDistance
            val forceLoc = knownLocation.location
            // 是当前地址
            val isHomeLoc = app.isWifiAvailable && app.wifiMacs.contains(this.macAddress)

            val hasValidLocationForced = isHomeLoc
                && forceLoc != null
                && forceLoc.isValid()
                && (knownLocation.distance ?: Double.MAX_VALUE) < 0.1

            // Returns forceLoc only when every condition holds, otherwise null.
            forceLoc.takeIf { hasValidLocationForced }
        }
        // Does nothing if the service is not connected.
        wifiBinder?.bind(pet, tracker.tid, wifi, location)
    }

    /**
     * Goes through the failure branch, so the default current of -1 is never used.
     */
    override fun showWifiError(msg: String) {
        setCurrentListStatus(false, msg)
    }

    /**
     * Resets the header to switch off with the current-Wi-Fi rows hidden. Without a tracker, the
     * switch is disabled and the transparent foreground view catches taps to show a toast.
     */
    private fun initHeader() {
        headerBinding.sbSwitch.setCheckedImmediately(false)
        headerBinding.clCurrentWifi.visibility = View.GONE
        headerBinding.flWifiHeader.visibility = View.GONE
        if (hasTracker) {
            headerBinding.sbSwitch.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                if (ignoreSwitchChange) {
                    return@setOnCheckedChangeListener
                }
                if (isChecked) {
                    wifiAdapter.setEmptyView(emptyViewBinding.root)
                }
                setWifiScanning(isChecked)
            }
            // Loading animations run for the fragment's lifetime and are stopped in onDestroyView.
            headerBinding.lvSetting.start()
            headerBinding.lvLoading.start()
            headerBinding.ivRefresh.onClick {
                recordPoint("clk_pet_wifi_reload")
                setWifiScanning(true)
            }
        } else {
            headerBinding.sbSwitch.isEnabled = false
            headerBinding.vForeground.visibility = View.VISIBLE
            headerBinding.vForeground.onClick {
                act.showToastText(String.format(
                    getString2(R.string.pet_without_tracker),
                    pet.name
                ))
            }
        }
    }

    /**
     * Must run after createContentView because it uses headerBinding. setHeaderAndEmpty(true)
     * keeps the header visible while the empty view shows.
     */
    private fun initRecyclerView() {
        wifiAdapter = WifiListAdapter()
        wifiAdapter.addHeaderView(headerBinding.root)
        wifiAdapter.bindToRecyclerView(binding.rvWifiList)
        wifiAdapter.setHeaderAndEmpty(true)
        wifiAdapter.setEmptyView(R.layout.fragment_empty)
        initHeader()
        wifiAdapter.setOnWifiClickListener { wifi ->
            wifiBinder ?: return@setOnWifiClickListener
            bindWifi(wifi)
        }
    }

    /**
     * The on branch hides refresh and shows the loader until setCurrentListStatus restores them.
     * Starting the service again while it runs replaces scanIntent with the new intent.
     */
    private fun setWifiScanning(isCheck: Boolean) {
        // 恢复默认的 empty view
        wifiAdapter.setEmptyView(R.layout.fragment_empty)
        // 根据 switch 的状态, 进行扫描或直接加载数据
        if (isCheck) {
            headerBinding.lvLoading.visibility = View.VISIBLE
            headerBinding.ivRefresh.visibility = View.GONE
            headerBinding.flWifiHeader.visibility = View.VISIBLE
            headerBinding.ivRefresh.isClickable = false
            headerBinding.ivRefresh.setImageResource(R.drawable.ic_refresh)
            headerBinding.ivRefresh.setTintRes(R.color.colorTextPrimaryBlackDisable)
            val intent = ListWifiService.newIntent(act, tracker.tid)
            act.startService(intent)
            this.scanIntent = intent
        } else {
            scanIntent?.let {
                act.stopService(it)
            }
            scanIntent = null
            // When the switch goes off, the stored Wi-Fi is either cleared from the header through
            // setCurrentWifi or re-sent with bindWifi(null).
            queryWifiPresenter.loadWifi()
            if (pet.homeWifiAddress.isNullOrEmpty() || pet.homeWifiAddress == PetRecord.EMPTY_WIFI) {
                setCurrentWifi()
            } else {
                bindWifi(null)
            }

        }
    }


    /**
     * @param isSuccess 发起请求的结果, 成功则加载数据, 否则显示错误
     * @param err 错误的信息, 用于提示
     */
    private fun setCurrentListStatus(isSuccess: Boolean, err: String?, current: Int = -1) {
        headerBinding.lvLoading.visibility = View.GONE
        headerBinding.ivRefresh.visibility = View.VISIBLE
        headerBinding.ivRefresh.isClickable = true
        headerBinding.ivRefresh.setTintRes(R.color.colorPrimaryDark)
        if (isSuccess) {
            if (current == 1) {
                wifiAdapter.setNewData(mutableListOf())
            }
            queryWifiPresenter.loadWifiPage(tracker, current)
        } else {
            wifiAdapter.setEmptyView(emptyViewBinding.root)
            wifiAdapter.setNewData(emptyList())
            if (err != null) {
                act.showToastText(err)
            }
        }
    }

    /**
     * 显示当前设置的 wifi, 未设置时显示关闭提醒
     * @param ani 切换 switch 时是否使用动画
     * @return 当前是否已设置 wifi
     */
    private fun setCurrentWifi(ani: Boolean = false, initName: String? = null, initAddr: String? = null): Boolean {
        // Re-enables taps and the switch that showWifi disabled while a bind was pending.
        wifiAdapter.clickEnabled = true
        headerBinding.vForeground.visibility = View.GONE
        headerBinding.sbSwitch.isEnabled = true
        val address = initAddr ?: pet.homeWifiAddress
        val ssid = initName ?: pet.ssid
        wifiAdapter.selectedKey = address
        if (address.isNullOrEmpty() || address == PetRecord.EMPTY_WIFI) {
            headerBinding.clCurrentWifi.visibility = View.GONE
            headerBinding.flWifiHeader.visibility = View.GONE
            wifiAdapter.setNewData(emptyList())
            // 用于提醒用户当前关闭 wifi 功能
            wifiAdapter.setEmptyView(closeView)
            // Without the flag, the listener would call setWifiScanning(false), which calls
            // setCurrentWifi again for an empty address.
            ignoreSwitchChange = true
            if (ani) {
                headerBinding.sbSwitch.setChecked(false)
            } else {
                headerBinding.sbSwitch.setCheckedImmediately(false)
            }
            ignoreSwitchChange = false
            // Loads Wi-Fi and stops any scan, so turning the Wi-Fi off also ends scanning.
            queryWifiPresenter.loadWifi()
            scanIntent?.let {
                act.stopService(it)
            }
            scanIntent = null
            return false
        } else {
            wifiAdapter.notifyDataSetChanged()
            headerBinding.clCurrentWifi.visibility = View.VISIBLE
            headerBinding.flWifiHeader.visibility = View.VISIBLE
            headerBinding.tvWifiName.text = ssid
            headerBinding.tvMacAddress.text = address
            headerBinding.ivIsCurrent.visibility = View.VISIBLE
            headerBinding.lvSetting.visibility = View.INVISIBLE
            ignoreSwitchChange = true
            headerBinding.sbSwitch.setCheckedImmediately(true)
            ignoreSwitchChange = false
            return true
        }
    }

    /**
     * Used only when the service connects and the binder has no pending Wi-Fi for this tracker.
     */
    protected open val initialWifiAddress: String?
        get() = pet.homeWifiAddress
    protected open val initialSsid: String?
        get() = pet.ssid

    /**
     * Locks the header while a bind is pending: clicks are disabled, the foreground overlay is
     * shown and the switch is forced on and disabled. A null wifi shows the pet's stored Wi-Fi
     * with the current marker; otherwise the chosen one shows with the setting spinner.
     * setCurrentWifi unlocks it.
     */
    private fun showWifi(wifi: WifiData?) {
        wifiAdapter.clickEnabled = false
        headerBinding.clCurrentWifi.visibility = View.VISIBLE
        if (wifi == null) {
            headerBinding.tvWifiName.text = pet.ssid
            headerBinding.tvMacAddress.text = pet.homeWifiAddress
            headerBinding.lvSetting.visibility = View.INVISIBLE
            headerBinding.ivIsCurrent.visibility = View.VISIBLE
        } else {
            headerBinding.tvWifiName.text = wifi.ssid
            headerBinding.tvMacAddress.text = wifi.macAddress
            headerBinding.lvSetting.visibility = View.VISIBLE
            headerBinding.ivIsCurrent.visibility = View.INVISIBLE
            headerBinding.lvSetting.start()
        }
        headerBinding.vForeground.visibility = View.VISIBLE
        headerBinding.sbSwitch.isEnabled = false
        ignoreSwitchChange = true
        headerBinding.sbSwitch.setCheckedImmediately(true)
        ignoreSwitchChange = false
    }

    companion object {
        private const val logTag = "PetProfileWifiSetting"
        private const val petIdArgKey = "PetId"

        @JvmStatic
        fun newInstance(pid: Long): PetProfileWifiSettingFragment {
            return PetProfileWifiSettingFragment().apply {
                arguments = Bundle().apply {
                    putLong(petIdArgKey, pid)
                }
            }
        }
    }
}
