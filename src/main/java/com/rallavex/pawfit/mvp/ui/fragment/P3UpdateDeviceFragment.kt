/*
 * Shows a pet tracker's current and latest firmware versions and lets the user start a firmware
 * update for the pets whose ids arrive in the argument array. A tap on the update button first
 * rejects a pet that is working, then asks LongBatteryCommandHelper for the tracker's active
 * status, and only when neither blocks does it lock the UI and call
 * P3DeviceUpdateModuleHolder.startUpdate. The holder reports back through the Shower callbacks,
 * which toggle the button, drive the FotaUpgradeDialog and tell a BaseDeviceUpdateActivity host
 * whether it may finish. The first id decides the pet, tracker and device image shown, while the
 * holder gets the whole array.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.ContentP3UpdateDeviceBinding
import com.rallavex.pawfit.databinding.FragmentP3UpdateDeviceBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.versionText
import com.rallavex.pawfit.ext.isWorking
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.LongBatteryCommandShower
import com.rallavex.pawfit.mvp.contract.P3DeviceUpdateModuleContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.LongBatteryCommandHelper
import com.rallavex.pawfit.mvp.holder.P3DeviceUpdateModuleHolder
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.BaseDeviceUpdateActivity
import com.rallavex.pawfit.mvp.ui.dialog.FotaUpgradeDialog
import com.rallavex.pawfit.mvp.ui.dialog.PowerlessDialog
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.point.setClickListener
import kotlinx.coroutines.launch

/**
 * 一些和三代固件升级有关的方法集中在P3DeviceUpdateModuleHolder
 * 在这里主要关注和fragment相关的ui
 */
class P3UpdateDeviceFragment : BaseSimpleFragment(), ILoadingDialogView,
    P3DeviceUpdateModuleContract.Shower, LongBatteryCommandShower{

    private lateinit var binding: FragmentP3UpdateDeviceBinding

    companion object{

        private const val ARG_PID_ARRAY = "PidArray"

        @JvmStatic
        fun newInstance(
            pidArray: LongArray
        ) =
            P3UpdateDeviceFragment().apply {
                // The id array is the fragment's only argument, so the fragment must be built
                // through newInstance.
                arguments = Bundle().apply {
                    putLongArray(ARG_PID_ARRAY, pidArray)
                }
            }
    }

    private val pidArray: LongArray by lazy {
        // Without the argument this throws on first access, because of the non-null assertion.
        arguments?.getLongArray(ARG_PID_ARRAY)!!
    }

    private val pid: Long by lazy {
        // Only the first id drives what is displayed; an empty array throws here.
        pidArray.get(0)
    }
    private val pet: PetRecord by lazy {
        AppUser.getInstance().getPetsById(pid)
    }

    /**
     * Re-read on every access instead of being cached, so it follows the pet's current tracker; it
     * throws if the pet has none.
     */
    private val tracker: TrackerRecord
        get() {
            return pet.getTracker()!!
        }

    private val layoutId: Int = R.layout.fragment_p3_update_device


    private val loadingDialogHolder: LoadingDialogHolder by lazy {
        LoadingDialogHolder(act)
    }
    private val user by lazy {
        getCurrentUserRecord()
    }

    private val deviceUpdateModuleHolder by lazy {
        // The holder receives the full id array, not just pid.
        P3DeviceUpdateModuleHolder(act,app,this,this, pidArray)
    }

    private val longBatteryCommandHelper : LongBatteryCommandHelper by lazy {
        LongBatteryCommandHelper(app,childFragmentManager,this)
    }

    private val bleHolder: CheckBleHolder by lazy {
        CheckBleHolder(-1, childFragmentManager)
    }

    override val checkBleHolder: CheckBleHolder get() = bleHolder

    private val contentBinding: ContentP3UpdateDeviceBinding
        get() = binding.includeContentP3UpdateDevice


    /**
     * Created on the first progress report and set back to null by hideProgress or once the
     * success dismissal finishes.
     */
    private var upgradeDialog: FotaUpgradeDialog? = null

    /**
     * Returns null when the pet has no tracker or the tracker has no latest version.
     */
    private fun getLatestVersionName(): String? {
        val pet = this.pet
        val ver = pet.getTracker()?.latestVersion
        return ver?.versionText
    }

    /**
     * The same value 40 is used in the power text of initView. Dismissing this dialog restores the
     * idle button state through onUpdateStopped.
     */
    private val powerlessDialog: PowerlessDialog by lazy {
        PowerlessDialog.newInstance(40).apply {
            setOnDismissListener {
                onUpdateStopped()
            }
        }
    }

    private fun initView() {
        // Resets the guard whenever the views are rebuilt.
        clickable = true
        val content = String.format(getString2(R.string.content_update_power),40)
        contentBinding.tvUpdatePower.text = content
        showVersions()
        contentBinding.btnUpdate.setClickListener("clk_pet_device_update_now"){

            if (!clickable){
                return@setClickListener
            }
            // The guard is set before the coroutine starts, and every path that ends without
            // starting the update sets it back to true: a working pet, and each result of
            // checkStatus.
            clickable = false
            this.lifecycleScope.launch {
                val pet = pet
                if (pet.isWorking()){
                    act.showToast(R.string.pet_is_working)
                    clickable = true
                    return@launch
                }
                // On an error, a toast appears only if errorText yields a message. A
                // StatusLastActive result only shows the status and starts no update. Any other
                // status starts the update.
                longBatteryCommandHelper.checkStatus(user,pet){ status,e ->
                    clickable = true
                    if (e != null){
                        val error = LongBatteryCommandHelper.errorText(e, false)
                        if (error != null){
                            act.showToast(error)
                        }
                    }else{
                        if (status is TrackerActiveStatus.StatusLastActive){
                            longBatteryCommandHelper.showStatus(act,status,false)
                        }else{
                            // The UI is locked before startUpdate, so the button is disabled and
                            // the activity cannot finish before the holder reports anything.
                            onUpdateStarted()
                            deviceUpdateModuleHolder.startUpdate()
                        }
                    }
                }
            }
        }
        // The device image depends only on whether the pet's model is TR5.
        if (DeviceModel.isTr5(pet.deviceModel())){
            binding.includeContentP3UpdateDevice.ivDevice.setImageResource(R.drawable.ic_device_p3c)
        }else{
            binding.includeContentP3UpdateDevice.ivDevice.setImageResource(R.drawable.ic_device_p3)
        }
    }

    private fun initEmpty() {

    }


    /**
     * 防止快速重复点击升级按钮
     */
    private var clickable = true

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentP3UpdateDeviceBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun showVersions() {
        // A tracker with no version shows an empty string in the current-version text.
        contentBinding.tvCurrentVersion.text = String.format(getString2(R.string.device_current_version_title),tracker.version ?: "")
        contentBinding.tvLatestVersion.text = String.format(getString2(R.string.device_last_version_title),getLatestVersionName())
    }

    /**
     * Order matters here: the views and the BLE holder are set up before the update holder starts.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initView()
        initEmpty()
        bleHolder.setFragment(this)
        deviceUpdateModuleHolder.start()
        //获取当前的状态
        val status = app.trackDataRepository.getUpdateStatus(AppUser.getInstance())
        // When the repository already holds an update status, it is passed to the holder, so the
        // screen reflects that status rather than the idle default.
        status?.let {
            deviceUpdateModuleHolder.onUpdateStatus(it)
        }
        dispatchInit(true)
    }

    /**
     * Repeated progress reports reuse one dialog. It is shown only when not yet added, and each
     * call then animates it to the new progress.
     */
    override fun updateProgress(progress: Double) {
        if (upgradeDialog == null) {
            upgradeDialog = FotaUpgradeDialog.newInstance()
        }
        upgradeDialog?.let { dlg ->
            if (!dlg.isAdded) {
                dlg.showIn(childFragmentManager)
            }
            dlg.dispatchAnimatedProgress(progress)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        bleHolder.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        bleHolder.runCancelCallback()
    }

    /**
     * Update start and stop reported by the holder use the same UI helpers as the button path.
     */
    override fun start() {
        onUpdateStarted()
    }

    override fun stop() {
        onUpdateStopped()
    }

    /**
     * Skipped when the fragment is not attached, because the holder may report after detachment.
     * It disables the button and stops a BaseDeviceUpdateActivity host from finishing while the
     * update runs.
     */
    fun onUpdateStarted(){
        if (isAdded){
            contentBinding.btnUpdate.isEnabled = false
            contentBinding.btnUpdate.setText(R.string.updating)

            act.let {
                if (it is BaseDeviceUpdateActivity){
                    it.setCanFinished(false)
                }
            }

        }
    }

    /**
     * Mirror of onUpdateStarted: it re-enables the button and lets a BaseDeviceUpdateActivity host
     * finish again.
     */
    fun onUpdateStopped(){
        if (isAdded){

            contentBinding.btnUpdate.isEnabled = true
            contentBinding.btnUpdate.setText(R.string.update_now)

            act.let {
                if (it is BaseDeviceUpdateActivity){
                    it.setCanFinished(true)
                }
            }

        }
    }

    /**
     * Applies theme colours and picks, for each drawable, one of two given resources through
     * darkUtils.selectRes.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        val binding = this.binding.includeContentP3UpdateDevice
        binding.run {
            clUpdateContent.setBackgroundColor(darkUtils.getCardColor())
            tvLatestVersion.setTextColor(darkUtils.getTextPrimaryColor())
            tvCurrentVersion.setTextColor(darkUtils.getTextAlpha80Color())
            tipTrackerUpdate.setBackgroundResource(darkUtils.selectRes(R.drawable.bg_white_round,R.drawable.bg_black_round_dp_7_5))
            tvUpdatePower.setTextColor(darkUtils.getTextPrimaryColor())
            tvUpdateSignal.setTextColor(darkUtils.getTextPrimaryColor())
            tvUpdateTouch.setTextColor(darkUtils.getTextPrimaryColor())
            tvInstructions.setTextColor(darkUtils.getTextPrimaryColor())
            darkUtils.tintImage(imageView4, darkColor = darkUtils.getImageTint())
            ivUpdatePower.setImageResource(darkUtils.selectRes(R.drawable.ic_update_power,R.drawable.ic_update_power_dark))
            ivUpdateSignal.setImageResource(darkUtils.selectRes(R.drawable.ic_update_signal,R.drawable.ic_update_signal_dark))
            icUpdatePress.setImageResource(darkUtils.selectRes(R.drawable.ic_update_press,R.drawable.ic_update_press_dark))
        }
    }

    override fun showLoadingDialog(
        title: String?,
        msg: String?
    ): Dialog? {
        return loadingDialogHolder.showLoadingDialog(title,msg)
    }

    override fun hideLoadingDialog(): Dialog? = loadingDialogHolder.hideLoadingDialog()

    /**
     * Only a BaseDeviceUpdateActivity host reacts; with any other host nothing happens.
     */
    override fun showUpdateFail() {
        if (isAdded){
            act.let { act ->
                if (act is BaseDeviceUpdateActivity){
                    act.showFailDialog()
                }
            }
        }
    }

    override fun showUpToDate() {
        if (isAdded){
            act.let { act ->
                if (act is BaseDeviceUpdateActivity){
                    act.showVersionFragment(true)
                }
            }
        }
    }

    override fun showLoading() {
        loadingDialogHolder.showDefaultLoadingDialog()
    }

    override fun hideLoading() {
        loadingDialogHolder.hideLoadingDialog()
    }

    /**
     * If the progress dialog was never created or has no live dialog, the activity is told at
     * once. Otherwise the dismiss listener is set first, the progress animates to 1.0, and the
     * dialog is dismissed. The listener then clears the reference and notifies the activity, so
     * success shows only after the bar is full.
     */
    override fun showUpdateSuccess() {
        val dlg = upgradeDialog
        if (dlg == null || dlg.dialog == null) {
            notifyActivityUpgradeDone()
            return
        }
        dlg.setOnDismissListener {
            upgradeDialog = null
            notifyActivityUpgradeDone()
        }
        dlg.quickToProgress(1.0) {
            dlg.dismissAllowingStateLoss()
        }
    }

    private fun notifyActivityUpgradeDone() {
        if (isAdded) {
            val activity = act
            if (activity is BaseDeviceUpdateActivity) {
                activity.showSuccessDialog()
            }
        }
    }

    /**
     * Releases BLE and stops the update holder before the base cleanup runs.
     */
    override fun onCleanup() {
        bleHolder.release()
        deviceUpdateModuleHolder.stop3()
        super.onCleanup()
    }

    override fun showTrackerOffline() {
        act.showToast(R.string.tracker_offline)
    }

    override fun showPowerLess() {
        powerlessDialog.showDialog(childFragmentManager)
    }

    /**
     * Clearing the reference makes the next progress report create a fresh dialog.
     */
    override fun hideProgress() {
        upgradeDialog?.dismissAllowingStateLoss()
        upgradeDialog = null
    }

}
