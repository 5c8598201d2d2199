/*
 * Shows the tracker's current and latest firmware versions for the first pet in the argument id
 * array, and runs the firmware update through DeviceUpdateModuleHolder. A tap on the update button
 * locks the screen and starts the holder, which then reports back through the Shower callbacks:
 * start/stop, progress, download, success, failure, low power and up to date. A single fotaDialog
 * field is created by the progress or download callbacks and cleared when it is hidden or after
 * the success dismiss. Loading dialogs are tracked in dialogCompose so onDestroyView can close
 * them before the holder is stopped. Failure, success and up-to-date screens are handed to the
 * host activity when it is a BaseDeviceUpdateActivity.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.FragmentUpdateDeviceBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.versionText
import com.rallavex.pawfit.ext.isWorking
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.mvp.contract.DeviceUpdateModuleContract
import com.rallavex.pawfit.mvp.holder.DeviceUpdateModuleHolder
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.BaseDeviceUpdateActivity
import com.rallavex.pawfit.mvp.ui.dialog.FotaUpgradeDialog
import com.rallavex.pawfit.mvp.ui.dialog.PowerlessDialog
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.point.setClickListener

class UpdateDeviceFragment : BaseSimpleFragment(),
    ILoadingDialogView, DeviceUpdateModuleContract.Shower {
    private val layoutRes = R.layout.fragment_update_device

    /**
     * Reads index 0, so an empty pidArray throws on first access.
     */
    private val pid by lazy {
        pidArray[0]
    }

    /**
     * 这是一个重要的参数，代表着需要升级的设备
     */
    private val pidArray by lazy { arguments?.getLongArray(pidArrayKey)!! }

    /**
     * Looked up on first access, so it reflects AppUser's pets at that moment rather than at
     * construction.
     */
    private val pet by lazy {
        AppUser.getInstance().getPetsById(pid)
    }

    private val tracker by lazy {
        // Throws if the first pet has no tracker. It is first read in showVersions, during
        // initView.
        pet.tracker!!
    }

    private lateinit var binding: FragmentUpdateDeviceBinding

    /**
     * A null value means no upgrade dialog is current, and the next progress or download callback
     * builds a fresh one.
     */
    private var fotaDialog: FotaUpgradeDialog? = null

    /**
     * The dialog is removed from dialogCompose here so that onDestroyView does not try to dismiss
     * it a second time.
     */
    override fun hideLoadingDialog(): Dialog? {
        val dialog = loadingView.hideLoadingDialog()
        dialogCompose.removeDialog(dialog)
        return dialog
    }

    /**
     * Gets the whole pidArray, not just pid, and is lazy so it is first created in initView.
     */
    private val deviceUpdateModuleHolder: DeviceUpdateModuleHolder by lazy {
        DeviceUpdateModuleHolder(
            act2, app,this, this, pidArray
        )
    }

    /**
     * 除第一个以外的宠物 id
     */
    val nextPidArray: LongArray by lazy {
        // For example, [11, 22, 33] gives [22, 33], and a single-entry array gives an empty array.
        pidArray.asSequence().filterIndexed { index, _ -> index != 0 }.toList().toLongArray()
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    /**
     * Any update status already cached in trackDataRepository is handed to the holder right after
     * start; when nothing is cached, nothing is replayed.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initData()
        deviceUpdateModuleHolder.start()
        val data = app.trackDataRepository.getUpdateStatus(AppUser.getInstance())
        if (data != null) {
            deviceUpdateModuleHolder.onDeviceUpdateStatus(data)
        }
        dispatchInit(true)
    }

    /**
     * Each selectRes call picks one of the paired drawables according to darkUtils, so the theme
     * switches without separate layouts.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.svRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.includeUpdateDeviceNew.run {
            tvUpdateYourPawfit.setTextColor(darkUtils.getTextPrimaryColor())
            tvLatestVersion.setTextColor(darkUtils.getTextPrimaryColor())
            tvCurrentVersion.setTextColor(darkUtils.getTextAlpha80Color())
            vBgDevice.setBackgroundColor(darkUtils.getCardColor())
            tipTrackerUpdate.setBackgroundResource(darkUtils.selectRes(
                R.drawable.bg_white_round,
                R.drawable.bg_dark_round_dp_7_5
            ))
            tvUpdatePower.setTextColor(darkUtils.getTextPrimaryColor())
            tvUpdateSignal.setTextColor(darkUtils.getTextPrimaryColor())
            tvUpdateTouch.setTextColor(darkUtils.getTextPrimaryColor())
            tvInstructions.setTextColor(darkUtils.getTextPrimaryColor())
            with(darkUtils){
                tintImage(imageView4,null,getImageTint())
            }
            ivUpdatePower.setImageResource(darkUtils.selectRes(
                R.drawable.ic_update_power,
                R.drawable.ic_update_power_dark))
            ivUpdateSignal.setImageResource(darkUtils.selectRes(
                R.drawable.ic_update_signal,
                R.drawable.ic_update_signal_dark
            ))
            icUpdatePress.setImageResource(darkUtils.selectRes(
                R.drawable.ic_update_press,
                R.drawable.ic_update_press_dark
            ))
        }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        binding = FragmentUpdateDeviceBinding.inflate(
            inflater, container,
            false
        )
        return binding.root
    }

    /**
     * The isAdded guard makes holder callbacks that arrive after detach do nothing; a host of
     * another type also gets nothing.
     */
    override fun showFailed() {
        if (isAdded){
            (act2 as? BaseDeviceUpdateActivity)?.showFailDialog()
        }
    }

    private fun notifyActivityUpgradeDone() {
        if (isAdded){
            (act2 as? BaseDeviceUpdateActivity)?.showSuccessDialog()
        }
    }

    /**
     * When the upgrade dialog is still showing, it animates to 1.0 and closes first. Its dismiss
     * listener then clears the field and shows the success screen, so that screen only follows the
     * dialog's close. With no visible dialog, the success screen shows at once.
     */
    override fun showUpdateSuccess() {
        val w = fotaDialog
        if (w != null && w.dialog != null){
            w.setOnDismissListener {
                fotaDialog = null
                notifyActivityUpgradeDone()
            }
            w.quickToProgress(1.0){
                w.dismissAllowingStateLoss()
            }
        }else{
            notifyActivityUpgradeDone()
        }
    }

    /**
     * Tracked loading dialogs are closed before the holder stops and before the base teardown
     * runs.
     */
    override fun onDestroyView() {
        dialogCompose.dismissAll()
        deviceUpdateModuleHolder.stopIfStarted()
        super.onDestroyView()
    }

    /**
     * Disables the button and blocks the activity from finishing. It runs both from the click
     * handler and from the holder's start callback, and stopUpdating undoes both effects.
     */
    fun startUpdating(){
        if (isAdded){
            binding.includeUpdateDeviceNew.btnUpdate.isEnabled = false
            binding.includeUpdateDeviceNew.btnUpdate.setText(R.string.updating)
            (act2 as? BaseDeviceUpdateActivity)?.setCanFinished(false)
        }
    }

    fun stopUpdating(){
        if (isAdded){
            binding.includeUpdateDeviceNew.btnUpdate.isEnabled = true
            binding.includeUpdateDeviceNew.btnUpdate.setText(R.string.update_now)
            (act2 as? BaseDeviceUpdateActivity)?.setCanFinished(true)
        }
    }

    override fun showPowerLess() {
        powerLessDialog.showDialog(childFragmentManager)
    }

    /**
     * One lazily built instance is reused for every showPowerLess call. Closing it re-enables the
     * button.
     */
    private val powerLessDialog by lazy {
        // The 50 here is the same figure formatted into tvUpdatePower in initData.
        PowerlessDialog.newInstance(50).apply {
            setOnDismissListener {
                stopUpdating()
            }
        }
    }

    /**
     * Passes true to showVersionFragment on the host; it does nothing when the fragment is
     * detached.
     */
    override fun showUpToDate() {
        if (isAdded) {
            (act2 as? BaseDeviceUpdateActivity)?.showVersionFragment(true)
        }
    }

    override fun start() {
        startUpdating()
    }

    override fun stop() {
        stopUpdating()
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        val dialog = loadingView.showLoadingDialog(title,msg)
        dialogCompose.addDialog(dialog)
        return dialog
    }

    /**
     * Reuses or creates the upgrade dialog and shows it only if it is not already added, so
     * repeated calls do not add it twice. It then leaves the downloading state and animates to
     * 0.8, with no completion action.
     */
    override fun showDownloaded()  {
        if (fotaDialog == null) {
            fotaDialog = FotaUpgradeDialog.newInstance()
        }
        val w = fotaDialog?:return
        if (!w.isAdded) {
            w.showIn(childFragmentManager)
        }
        w.dispatchDownloadingState(false)
        w.quickToProgress(0.8){

        }
    }

    override fun showTrackerOffline() {
        act2.showToastRes(R.string.tracker_offline)
    }

    /**
     * Sets the power text, fills in the versions, and wires the button. A working pet gets only a
     * toast; otherwise the button is disabled before holder.startUpdate, so a second tap cannot
     * start another update.
     */
    private fun initData() {
        binding.includeUpdateDeviceNew.tvUpdatePower.text = String.format(
            getString2(R.string.content_update_power),
            50)
        showVersions()
            binding.includeUpdateDeviceNew.btnUpdate.setClickListener("clk_pet_device_update_now"){
                if (pet.isWorking()){
                    act2.showToastRes(R.string.pet_is_working)
                }else{
                    startUpdating()
                    deviceUpdateModuleHolder.startUpdate()
                }
            }
    }

    /**
     * A null current version is shown as an empty string.
     */
    override fun showVersions() {
        binding.includeUpdateDeviceNew.tvCurrentVersion.text = String.format(getString2(R.string.device_current_version_title),tracker.version?:"")
        binding.includeUpdateDeviceNew.tvLatestVersion.text = String.format(getString2(R.string.device_last_version_title),latestTrackerVersion)
    }

    /**
     * Uses the same create-or-reuse and show-once steps as showDownloaded, then animates to the
     * given value.
     */
    override fun showProgress(process: Double)  {
        if (fotaDialog == null){
            fotaDialog = FotaUpgradeDialog.newInstance()
        }
        val w = fotaDialog?:return
        if (!w.isAdded){
            w.showIn(childFragmentManager)
        }
        w.dispatchAnimatedProgress(process)
    }

    /**
     * dismissAllowingStateLoss still works after state is saved. Clearing the field makes the next
     * progress call build a new dialog.
     */
    override fun hideProgress()  {
        fotaDialog?.dismissAllowingStateLoss()
        fotaDialog = null
    }

    /**
     * Reads pet.tracker with safe calls, unlike tracker, and is worked out again on each access.
     */
    private val latestTrackerVersion : String? get() {
        return pet.tracker?.latestVersion?.versionText
    }

    companion object {
        /**
         * The arguments key shared by newInstance and the pidArray lazy.
         */
        private const val pidArrayKey = "PidArray"
        @JvmStatic
        fun newInstance(pidArray: LongArray) : UpdateDeviceFragment{
            val fragment = UpdateDeviceFragment()
            val bundle = Bundle()
            bundle.putLongArray(pidArrayKey,pidArray)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Built lazily with act2 on the first show or hide of a loading dialog.
     */
    private val loadingView : ILoadingDialogView by lazy {
        LoadingDialogView(act2)
    }

    /**
     * Holds loading dialogs: added in showLoadingDialog, removed in hideLoadingDialog, and all
     * dismissed in onDestroyView.
     */
    private val dialogCompose = DialogCompose()

}
