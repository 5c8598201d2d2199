/*
 * Activity screen for editing a pet tracker's home Wi-Fi list, with the pet id passed in the
 * launching intent. `initContent` looks the pet up before anything else, then builds the toolbar,
 * hosts a `P3ProfileWifiSettingsFragment` that holds the user's current selection, and subscribes
 * to the view model. Saving compares that selection with `pet.homeWifis`, asks
 * `LongBatteryCommandHelper` for the tracker's status, and only then calls
 * `viewModel.setWifiList`. The view model's tagged success or error events hide the dialogs, and
 * success closes the screen.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityP3ProfileWifiSettingsBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.canConnectWifi
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTopActivity
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.LongBatteryCommandShower
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.LongBatteryCommandHelper
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.InitWifiProvider
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.P3ProfileWifiSettingsFragment
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.view.FixLinearLayout
import com.rallavex.pawfit.mvp.viewmodel.P3SetHomeWiFiViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class P3ProfileWifiSettingsActivity : BaseSimpleActivity(), InitWifiProvider,
    HasEditListener, LongBatteryCommandShower {

    companion object {

        /**
         * Intent key written by `buildIntent` and read back by `pid`.
         */
        private const val EXTRA_PID = "PID"

        @JvmStatic
        fun buildIntent(context: Context, pid: Long) = Intent(context, P3ProfileWifiSettingsActivity::class.java).apply {
            putExtra(EXTRA_PID, pid)
        }
    }

    private val layoutId = R.layout.activity_p3_profile_wifi_settings
    private val binding by lazy {
        ActivityP3ProfileWifiSettingsBinding.inflate(layoutInflater)
    }
    private val viewModel: P3SetHomeWiFiViewModel by viewModel()
    /**
     * Assigned only in `initContent`, so `getWifiList`, `initView` and the save flow must run
     * after it; reading it earlier throws `UninitializedPropertyAccessException`.
     */
    private lateinit var pet: PetRecord
    private val user: UserRecord by lazy { getCurrentUserRecord() }
    /**
     * Set only once `pet` has been assigned, so `onRecycle` can skip the pet-based BLE release
     * when the lookup failed and the activity finished early.
     */
    private var petLoaded: Boolean = false
    /**
     * If the extra is missing the id is 0; `initContent` finishes the activity when no pet matches
     * the id.
     */
    private val pid by lazy { intent.getLongExtra(EXTRA_PID, 0) }
    override fun getLayoutResId(): Int = layoutId
    override fun createView(): FixLinearLayout = binding.root
    override val checkBleHolder: CheckBleHolder by lazy {
        CheckBleHolder(-1, supportFragmentManager)
    }
    private val exitDialogHolder by lazy { OnEditExitDialogHolder(this) }

    private val longBatteryCommandHelper by lazy {
        LongBatteryCommandHelper(app, supportFragmentManager, this)
    }
    private var longClicked: Boolean = false
    private var fragment: P3ProfileWifiSettingsFragment? = null
    private val loadingDialogHolder by lazy { LoadingDialogHolder(this) }
    /**
     * Serves the Wi-Fi list through `InitWifiProvider` straight from the loaded pet record.
     */
    override fun getWifiList(): List<WifiInfo> {
        return pet.allWifis()
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    /**
     * 初始化标题栏、WiFi 列表和保存按钮
     */
    private fun initView() {
        // The title depends on whether the pet's device can connect to Wi-Fi.
        if (pet.canConnectWifi()) {
            binding.tvTitle.text = getString2(R.string.Tracker_wifi)
        } else {
            binding.tvTitle.text = getString2(R.string.title_pet_settings_wifi)
        }
        binding.tbTitle.setupTitle()
        binding.tbTitle.setupNavigation()
        // The toolbar's navigation button behaves like the back key: both open the exit dialog
        // instead of closing the screen.
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }
        // The fragment is added at most once; a fragment restored by the fragment manager is reused.
        if (fragment == null) {
            fragment = supportFragmentManager.findFragmentById(R.id.fl_content) as? P3ProfileWifiSettingsFragment
        }
        if (fragment == null) {
            val newFragment = P3ProfileWifiSettingsFragment.newInstance(pet.pid)
            fragment = newFragment
            addFragment(R.id.fl_content, newFragment)
        }
        // Save flow: leave if nothing changed, then check the tracker's status, then send the new
        // list. The loading dialog stays up until an observer in `observeViewModel` hides it.
        binding.includeSave.tvSave.onClick {
            lifecycleScope.launch {
                // `isWifiUnchanged` also returns true when there is no fragment selection, so the
                // click does nothing in that case.
                if (isWifiUnchanged()) return@launch
                val wifis = fragment?.currentSelectedWifis ?: run {
                    finish()
                    return@launch
                }
                // A status error shows a toast only when `errorText` gives a message. A
                // last-active status shows the helper's popup and sends nothing. Any other status
                // starts the request.
                longBatteryCommandHelper.checkStatus(user, pet) { status, e ->
                    if (e != null) {
                        LongBatteryCommandHelper.errorText(e, false)?.let {
                            showToast(it)
                        }
                    } else if (status is TrackerActiveStatus.StatusLastActive) {
                        longBatteryCommandHelper.popLastActiveStatusThenShow(this@P3ProfileWifiSettingsActivity, false)
                    } else {
                        loadingDialogHolder.showLoadingDialog()
                        viewModel.setWifiList(
                            wifis,
                            pet.identity,
                            pet.deviceModel(),
                            pet.tid,
                            pet,
                            fragment?.currentScanLocations
                        )
                    }
                }
            }
        }
    }

    /**
     * 订阅网络接口相关响应
     */
    private fun observeViewModel() {
        // The `when` branches match tags by exact string, so each one must equal the tag the view
        // model sends, including letter case.
        viewModel.tagError.observe(this) { bean ->
            when (bean.tag) {
                "SetWifiListError" -> {
                    longBatteryCommandHelper.hideDialog()
                    loadingDialogHolder.hideLoadingDialog()
                    val cause = bean.throwable
                    showToast(cause.toErrorMessage())
                }
            }
        }
        viewModel.tagSuccess.observe(this) { bean ->
            when (bean.tag) {
                "SETWifiListSuccess" -> {
                    longBatteryCommandHelper.hideDialog()
                    loadingDialogHolder.hideLoadingDialog()
                    finish()
                }
            }
        }
    }

    /**
     * Finishing here returns before `initView` and the observers run, which keeps the rest of the
     * screen from touching an unset `pet`.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        pet = user.getPetsById(pid) ?: run {
            finish()
            return
        }
        petLoaded = true
        initView()
        observeViewModel()
        checkBleHolder.setActivity(this)
        dispatchUpdate(true)
    }

    override fun showLoading() {
        loadingDialogHolder.showLoadingDialog()
    }

    /**
     * Returning true consumes the back press, so leaving the screen is up to the exit dialog.
     */
    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        return true
    }

    override fun hideLoading() {
        loadingDialogHolder.hideLoadingDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        checkBleHolder.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        checkBleHolder.runCancelCallback()
    }

    /**
     * The BLE holder under `"TAG_WIFI_LIST"` is released only when the pet loaded, the device is
     * TR3 or above, the top activity is not another instance of this screen, and `longClicked` is
     * false. A null identity is passed as an empty string.
     */
    override fun onRecycle() {
        checkBleHolder.release()
        loadingDialogHolder.destroy()
        if (petLoaded) {
            if (pet.isTR3OrAbove() && !getTopActivity().let { it is P3ProfileWifiSettingsActivity } && !longClicked) {
                app.p3BleManager.releaseP3BleHolder(pet.identity ?: "", "TAG_WIFI_LIST")
            }
        }
        super.onRecycle()
    }
    /**
     * The comparison is by position, so a selection [A, B] against home Wi-Fis [B, A] counts as
     * changed, and so do lists of different sizes. A null entry in `homeWifis` makes the whole
     * check return false, meaning changed.
     */
    private fun isWifiUnchanged(): Boolean {
        val wifis = fragment?.currentSelectedWifis ?: return true
        return wifis.size == pet.homeWifis.size && wifis.indices.all { index ->
            wifis[index].equalsAll(pet.homeWifis[index]?.let { P3WifiData.fromWifiInfo(it) } ?: return false)
        }
    }

    /**
     * Enables the save button only while the selection differs from the saved home Wi-Fis.
     */
    fun updateSaveButton() {
        binding.includeSave.tvSave.setEnabled(!isWifiUnchanged())
    }

    private fun showExitDialog() {
        exitDialogHolder.showExitDialogFor(this)
    }

    /**
     * Reported to `HasEditListener` users: the screen counts as editing while the selection
     * differs from the pet's home Wi-Fis.
     */
    override val isEditing: Boolean get() {
        return !isWifiUnchanged()
    }
}
