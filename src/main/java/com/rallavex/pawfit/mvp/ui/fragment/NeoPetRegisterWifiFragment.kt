/*
 * Registration step where the user picks home Wi-Fi networks for a pet's tracker. If the pet has
 * no tracker, a not-bound panel is shown and Next simply advances. Otherwise the fragment starts
 * ListWifiService for the pet's tid and gets ListWifiMessage events over EventBus. On success it
 * asks QueryWifiViewModel for that page, whose LiveData fills SelectWifiAdapter. On Next, the
 * selection is compared with the pet's saved homeWifis; a changed selection is saved through
 * HomeWifiViewModel, whose tagged results close the loading dialog and either advance or show a
 * toast.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.BindWifiRespBroadcast
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.TextStyleBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallavex.pawfit.ext.isSameWifiDataList
import com.rallavex.pawfit.ext.setTintRes
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.INeoPetRegisterHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoPetRegisterHolder
import com.rallavex.pawfit.mvp.ui.adapter.SelectWifiAdapter
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.messenger.message.ListWifiMessage
import com.rallavex.pawfit.mvp.viewmodel.HomeWifiViewModel
import com.rallavex.pawfit.mvp.viewmodel.QueryWifiViewModel
import com.rallavex.pawfit.service.ListWifiService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class NeoPetRegisterWifiFragment : BaseSimpleFragment(), INeoPetRegisterHolder by NeoPetRegisterHolder(),
    IPetRegisterFragmentCallback {

    private val layoutRes: Int = R.layout.fragment_pet_register_safe_wifi
    /**
     * Re-read through getPetRecord() on every access, so tid, homeWifis and tracker state always
     * come from whatever record is current at the call.
     */
    private val pet: PetRecord get() = getPetRecord()

    /**
     * Lazy, so the dialog holder is built with act on first use, after the fragment is attached.
     */
    private val dialogHolder: LoadingDialogHolder by lazy { LoadingDialogHolder(act) }
    private val wifiAdapter = SelectWifiAdapter()
    private val queryWifiViewModel by viewModel<QueryWifiViewModel>()
    private val bindWifiRespBroadcast = BindWifiRespBroadcast()
    /**
     * The same receiver instance passed to the view model is the one registered in initView(view,
     * ...) and unregistered in onCleanup, so the view model's responses arrive through it.
     */
    private val homeWifiViewModel by viewModel<HomeWifiViewModel>(
        parameters = { parametersOf(bindWifiRespBroadcast) }
    )
    /**
     * Built once and reused: a single-button dialog whose OK advances. onRegisterNext shows it
     * when the selection differs from the saved list but the adapter holds no networks at all.
     */
    private val emtpySkipDialog: AppInfoDialogFragment by lazy {
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.content_empty_wifi_skip)
            .setPositiveRes(R.string.OK)
            .setSignalMode(true)
            .setPositiveListener { onNextClick() }.build2()
    }

    private val hasBoundTracker: Boolean
        get() = pet.hasTracker()

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_list).run {
            layoutManager = LinearLayoutManager(context)
            adapter = wifiAdapter
        }
        requireView().findViewById<TextView>(R.id.tv_wifi_tip).text = TextStyleBuilder()
            .append("  ")
            .image(R.drawable.ic_normal_tip)
            .append("  ")
            .append(R.string.pet_wifi_tip.getString2())
            .build()
        // Refresh works only with a bound tracker. Stopping first cancels the running query, and
        // starting again disables the button until a result reaches handleWifiQueryResult.
        requireView().findViewById<ImageView>(R.id.iv_refresh).onClick {
            if (hasBoundTracker) {
                stopListWifiService()
                startListWifiService()
            }
        }
    }

    private fun observeViewModels() {
        queryWifiViewModel.wifiListLiveData().observe(this) { wifi ->
            wifiAdapter.updateWifiList(wifi)
        }
        // A QueryWifiError is treated like a failed scan message: refresh is re-enabled, the list
        // is cleared and the error is shown. Other tags are ignored.
        queryWifiViewModel.errorLiveData().observe(this) { error ->
            when (error.tag) {
                "QueryWifiError" ->
                    handleWifiQueryResult(
                        false,
                        error.throwable.toErrorMessage()
                    )
            }
        }
        // Only SetHomeWifiSuccess is handled. It closes the loading dialog, then moves to the next
        // step.
        homeWifiViewModel.tagSuccess.observe(this) { success ->
            when (success.tag) {
                "SetHomeWifiSuccess" -> {
                    dismissLoading()
                    onNextClick()
                }
            }
        }
        // Both timeout and error close the loading dialog and show a toast, leaving the user on
        // this step to retry Next.
        homeWifiViewModel.tagError.observe(this) { error ->
            when (error.tag) {
                "SetHomeWifiTimeOut" -> {
                    act.showToast(R.string.error_device_not_response)
                    dismissLoading()
                }
                "SetHomeWifiError" -> {
                    dismissLoading()
                    act.showToast(error.throwable.toErrorMessage())
                }
            }
        }
    }

    /**
     * Makes the bound-tracker setup in updateTrackerView run once, so showing the fragment again
     * neither restarts the scan nor re-registers.
     */
    private var initialized = false

    /**
     * The not-bound branch runs on every call and leaves initialized false. If the pet gains a
     * tracker later, the next call, for example when the fragment is unhidden, runs the setup.
     * EventBus is registered before the service starts so no result message is missed.
     */
    private fun updateTrackerView() {
        if (!hasBoundTracker) {
            requireView().findViewById<TextView>(R.id.tv_wifi_tip).isVisible = false
            requireView().findViewById<ImageView>(R.id.iv_refresh).isVisible = false
            requireView().findViewById<ViewGroup>(R.id.cl_not_bind_tracker).isVisible = true
        } else if (!initialized) {
            requireView().findViewById<TextView>(R.id.tv_wifi_tip).isVisible = true
            requireView().findViewById<ImageView>(R.id.iv_refresh).isVisible = true
            requireView().findViewById<ViewGroup>(R.id.cl_not_bind_tracker).isVisible = false
            // EventBus throws if the same subscriber registers twice, hence the check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            startListWifiService()
            initialized = true
        }
    }

    /**
     * Delivered on the main thread. Null messages and messages for another tracker's tid are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: ListWifiMessage?) {
        msg ?: return
        if (msg.tid != pet.tid) return
        handleWifiQueryResult(msg.isSuccess, msg.errorMsg, msg.current)
    }

    private var serviceIntent: Intent? = null

    /**
     * current is -1 when called from the error observer. Example: a success with current = 1
     * clears the rows and queries page 1, while current = 2 keeps the existing rows and queries
     * page 2. Any failure clears the list and shows err if it is non-null.
     */
    private fun handleWifiQueryResult(isSuccess: Boolean, err: String?, current: Int = -1) {
        setRefreshEnabled(true)
        if (isSuccess) {
            // the first page of a new scan replaces the old list
            if (current == 1) {
                wifiAdapter.setNewData(ArrayList())
            }
            queryWifiViewModel.queryWifi(pet.tid, current)
        } else {
            wifiAdapter.setNewData(ArrayList())
            err?.let { act.showToast(it) }
        }
    }

    /**
     * The refresh state is tied to the loading dialog. Disabling shows the dialog, blocks Next and
     * greys the icon; enabling hides the dialog and restores the tint.
     */
    private fun setRefreshEnabled(enable: Boolean) {
        val message = "enable = $enable"
        val ivRefresh = requireView().findViewById<ImageView>(R.id.iv_refresh)
        ivRefresh.isClickable = enable
        if (enable) {
            dismissLoading()
            ivRefresh.setTintRes(R.color.colorPrimaryDark)
        } else {
            showLoading()
            ivRefresh.setImageResource(R.drawable.ic_refresh)
            ivRefresh.setTintRes(R.color.colorTextPrimaryBlackDisable)
        }
    }

    /**
     * The intent is kept so stopListWifiService can stop this same service.
     */
    private fun startListWifiService() {
        val intent = ListWifiService.newIntent(act, pet.tid)
        act.startService(intent)
        setRefreshEnabled(false)
        serviceIntent = intent
    }

    /**
     * With no started service the stopService call is skipped, but stopQuery still runs.
     */
    private fun stopListWifiService() {
        serviceIntent?.let { act.stopService(it) }
        serviceIntent = null
        queryWifiViewModel.stopQuery()
    }

    /**
     * Each time the fragment becomes visible, the tracker state is checked again.
     */
    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        if (!hide) {
            updateTrackerView()
        }
    }

    override fun getLayoutId(): Int = layoutRes

    /**
     * Observers and the receiver are set up before updateTrackerView may start a scan, so its
     * results and any later set-home-wifi response have a listener.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        setNextEnabled(true)
        initView()
        observeViewModels()
        broadcaster.registerReceiver(bindWifiRespBroadcast, BindWifiRespBroadcast.getIntentFilter())
        updateTrackerView()
    }

    override fun onDataLoad(savedInstanceState: Bundle?) {
        super.onDataLoad(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attach(context)
    }

    /**
     * The receiver is always unregistered. EventBus, the service and the dialog holder are torn
     * down only if the pet has a tracker at cleanup time.
     */
    override fun onCleanup() {
        super.onCleanup()
        broadcaster.unregisterReceiver(bindWifiRespBroadcast)
        if (!hasBoundTracker) return
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        stopListWifiService()
        dialogHolder.destroy()
    }

    /**
     * Next is disabled while loading, so the user cannot submit again while a request is pending.
     */
    fun showLoading() {
        dialogHolder.showDefaultLoadingDialog()
        setNextEnabled(false)
    }

    fun dismissLoading() {
        dialogHolder.hideLoadingDialog()
        setNextEnabled(true)
    }

    /**
     * With a tracker: if the selection matches the saved list and is empty, a yes/no prompt asks
     * whether to go on; if it matches and is not empty, the step advances without saving. If it
     * differs and the adapter has no rows, the skip dialog is shown; otherwise the selection is
     * saved and the step advances on SetHomeWifiSuccess. Without a tracker, the step advances
     * directly.
     */
    override fun onRegisterNext() {
        if (hasBoundTracker) {
            val data = wifiAdapter.selectedWifis
            if (pet.homeWifis.isSameWifiDataList(data)) {
                if (data.isEmpty()) {
                    AppInfoDialogFragment.Builder()
                        .setTitleRes(R.string.title_tips)
                        .setContent(String.format(R.string.content_wifi_is_not_setting.getString2(), pet.name))
                        .setPositiveRes(R.string.choice_yes).setNegativeRes(R.string.choice_no).setPositiveListener {
                            onNextClick()
                        }.build2().showDialog(childFragmentManager)
                } else {
                    onNextClick()
                }
            } else {
                if (wifiAdapter.data.isEmpty()) {
                    emtpySkipDialog.showDialog(childFragmentManager)
                } else {
                    showLoading()
                    homeWifiViewModel.setHomeWifi(pet, data)
                }
            }
        } else {
            onNextClick()
        }
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    /**
     * Takes no arguments; the pet comes from getPetRecord().
     */
    companion object {
        @JvmStatic
        fun newInstance() = NeoPetRegisterWifiFragment()
    }
}
