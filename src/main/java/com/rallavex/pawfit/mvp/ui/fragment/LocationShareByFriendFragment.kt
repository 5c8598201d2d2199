/*
 * Shows a friend's location-share request and lets the user accept or reject it. Agree asks the
 * presenter for location permission and then calls the view model's acceptSharing with the
 * checkbox state. Disagree and the toolbar navigation call rejectSharing. Both paths are refused
 * once the request is over three minutes old. The view model's success and error LiveData hide the
 * loading dialog and usually pop this fragment or finish the host. While shown, the fragment
 * listens on EventBus so that a removal message for the same host closes it.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.FragmentLocationShareByFriendBinding
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationMsg
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.UserLocateOptions
import com.rallavex.pawfit.mvp.ui.activity.LocationShareByFriendActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import com.rallavex.pawfit.mvp.ui.messenger.message.ShareLocationRemoveMessage
import com.rallavex.pawfit.mvp.viewmodel.AcceptLocationShareViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LocationShareByFriendFragment :
    BaseSimpleFragment(),
    DeviceLocationContract.IView {

    override fun getLayoutId(): Int = R.layout.fragment_location_share_by_friend

    /**
     * Read from the arguments set by newInstance; the !! throws on first access if they are
     * missing.
     */
    private val shareLocationMsg by lazy {
        arguments?.getParcelable<ShareLocationMsg>(locationShareKey)!!
    }

    /**
     * When true, initView picks the new-request text and onHiddenChange skips its status and
     * host-id check.
     */
    private val restart by lazy {
        arguments?.getBoolean(restartKey) ?: false
    }

    private val viewModel: AcceptLocationShareViewModel by viewModel()

    private lateinit var binding: FragmentLocationShareByFriendBinding

    /**
     * Koin builds the presenter with this fragment as view and a location request from iMapHolder,
     * resolved lazily on first use, so act2 must be reachable then.
     */
    private val presenter: DeviceLocationContract.Presenter by inject {
        parametersOf(this, iMapHolder.createLocationRequest(act2))
    }

    private val dialogHolder by lazy {
        LoadingDialogHolder(act2)
    }

    /**
     * Passed to acceptSharing; when true and permission is refused, a permission dialog appears
     * instead of accepting.
     */
    private var checked = true

    /**
     * Closers for dialogs this fragment opened, run by runDismissCallbacks during cleanup.
     */
    private val dismissCallbacks = LinkedHashSet<() -> Unit>()


    private fun getAcceptViewModel(): AcceptLocationShareViewModel {
        return this.viewModel
    }

    @JvmName("presenterValue")
    private fun getPresenter(): DeviceLocationContract.Presenter {
        return this.presenter
    }

    @JvmName("dialogHolderValue")
    private fun getDialogHolder(): LoadingDialogHolder {
        return this.dialogHolder
    }


    /**
     * 是否是重新请求
     */
    private fun isRestart(): Boolean {
        return this.restart
    }

    @JvmName("shareLocationMsgValue")
    private fun getShareLocationMsg(): ShareLocationMsg {
        return this.shareLocationMsg
    }

    // Share requests older than three minutes can no longer be answered
    private fun runIfNotExpired(block: () -> Unit) {
        // Example: a message time 200 000 ms before now exceeds 180 000, so the toast shows, the
        // screen closes and the block never runs.
        if (System.currentTimeMillis() - shareLocationMsg.time > 180000L) {
            act2.showToastRes(R.string.location_share_expired)
            finishHostActivity()
            return
        }
        block.invoke()
    }

    private fun onCheckClick(view: View) {
        setChecked(!checked)
    }

    private fun onTagSuccess(success: TagSuccess) {
        val tag = success.tag

        // Hidden before matching, so unknown tags also clear the loading dialog.
        getDialogHolder().hideLoadingDialog()
        when (tag) {
            "SuccessAcceptSharing" -> {
                finishHostActivity()
            }
            "SuccessAcceptSharingEnd" -> {
                val builder = AppInfoDialogFragment.Builder()
                val dialog =
                    builder
                        .setContentRes(R.string.dialog_friend_stop_location_content)
                        .setPositiveRes(R.string.choice_ok)
                        .setSignalMode(true)
                        .build2()
                // Removes the dismiss listener before dismissing, so closing from cleanup does not
                // call finishHostActivity a second time.
                val run = {
                    dialog.setOnDismissListener {}
                    dialog.dismissAllowingStateLoss()
                }
                dismissCallbacks.add(run)
                // The user dismissing the info dialog is what closes the screen after the share
                // ended.
                dialog.setOnDismissListener {
                    finishHostActivity()
                }
                dialog.showDialog(childFragmentManager)
            }
            "SuccessRejectSharing" -> {
                finishHostActivity()
            }
        }
    }

    private fun finishHostActivity() {
        // act2 is only used while attached; late LiveData or EventBus callbacks after removal
        // return here.
        if (!isAdded) {
            return
        }
        val act = act2
        // Under any other host activity nothing happens.
        if (act is LocationShareByFriendActivity) {
            act.popFragmentOrFinish()
        }
    }


    private fun onTagThrowable(throwable: TagThrowable) {
        val tag = throwable.tag
        val e = throwable.throwable

        getDialogHolder().hideLoadingDialog()
        // An accept failure keeps the screen open for another try, while a reject failure still
        // closes it; other tags only hide the loading dialog.
        if (tag == "ErrorAcceptSharing") {
            act2.showToastText(e.getErrorMessage())
            return
        }
        if (tag == "ErrorRejectSharing") {
            finishHostActivity()
            return
        }
    }

    /**
     * The permission and no-location view callbacks do nothing here; the two location callbacks
     * just forward to super.
     */
    override fun showLocationPermissionDialog() {

    }

    override fun hideLocationPermissionDialog() {

    }

    override fun showUserLocation(userLocation: ILatLng, options: UserLocateOptions) {
        super.showUserLocation(userLocation, options)
    }

    override fun showDeviceLocation(location: DeviceLocation) {
        super.showDeviceLocation(location)
    }

    override fun showNoLocation() {
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        updateToolbarTheme()
        binding.tbTitle.setNavigationOnClickListener {
            onNavigationClick(it)
        }
    }

    /**
     * Going back counts as a rejection, so it is also subject to the expiry check.
     */
    private fun onNavigationClick(view: View) {
        rejectShare()
    }

    private fun updateToolbarTheme() {
        val showsDark = getDarkUtils().isDark()
        if (showsDark) {
            binding.tbTitle.applyDarkStyle()
        } else {
            binding.tbTitle.applyLightStyle()
        }
    }

    fun rejectShare() {
        runIfNotExpired {
            // Stays visible until successData or errorData emits, where the handlers hide it.
            getDialogHolder().showLoadingDialog()

            getAcceptViewModel().rejectSharing(getShareLocationMsg())
        }
    }

    /**
     * Keeps the field and the icon in step; initView starts it at true.
     */
    private fun setChecked(check: Boolean) {
        this.checked = check
        if (check) {
            binding.ivCheck.setImageResource(R.drawable.ic_marker_pet_select)
        } else {
            binding.ivCheck.setImageResource(R.drawable.ic_marker_pet_unselect)

        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentLocationShareByFriendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initToolbar()
        // Drops closers left from an earlier view of the same instance.
        dismissCallbacks.clear()
        AppLog.debug("LocationShareByFriendFragment init")
        binding.tvSharePetText.text = if (isRestart()) {
            String.format(
                getString2(R.string.content_location_share_by_friend_new_request),
                shareLocationMsg.name
            )
        } else {
            String.format(
                getString2(R.string.content_location_share_by_friend),
                shareLocationMsg.name
            )
        }
        setChecked(true)
        binding.ivCheck.setOnClickListener {
            onCheckClick(it)
        }
        binding.btnAgree.onClick {
            runIfNotExpired {
                getPresenter().requestLocationPermissions(this@LocationShareByFriendFragment, true) {
                    // A null permission result is ignored and nothing happens.
                    it ?: return@requestLocationPermissions
                    // False with checked shows the dialog; false with unchecked, or true, accepts
                    // with the current checked value.
                    if (!it && checked) {
                        val dialog = PermissionDialog.createLocationDialog(act2)
                        dialog.show(childFragmentManager, "LocationPermissionDialog")
                    } else {
                        getDialogHolder().showLoadingDialog()
                        getAcceptViewModel().acceptSharing(getShareLocationMsg(), checked)
                    }
                }
            }
        }
        binding.btnDisagree.onClick {
            rejectShare()
        }
        // Observed on viewLifecycleOwner, so emissions stop once the view is destroyed.
        getAcceptViewModel().successData().observe(viewLifecycleOwner) {
            onTagSuccess(it)
        }
        getAcceptViewModel().errorData().observe(viewLifecycleOwner) {
            onTagThrowable(it)
        }
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // On the first init initToolbar has already styled the toolbar; later calls reapply the
        // theme.
        if (!isInit) {
            updateToolbarTheme()
        }
        binding.flRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvSharePetText.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvSharePetTip.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvShareLocationTip.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.ivCheck.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.bg_white_circle,
                R.drawable.bg_black_circle
            )
        )
    }

    /**
     * Receives only while registered in onHiddenChange, and always on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveShareLocation(msg: ShareLocationRemoveMessage?) {
        if (msg == null) {
            return
        }
        // Removal messages for other hosts are ignored.
        if (msg.hostId == getShareLocationMsg().hostId) {
            finishHostActivity()
        }
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        AppLog.debug("onFragmentShow LocationShareByFriendFragment ${getShareLocationMsg().hostId} $hide")
        if (!hide) {
            // A host that is not LocationShareByFriendActivity gives an empty set, so a
            // non-restart request closes.
            val sharedHostIds = (act2 as? LocationShareByFriendActivity)?.getSharedHostIds() ?: hashSetOf()
            val status = getCurrentUserRecord().shareLocationStatus
            // Example: status None with the host id in the set continues; any other status or a
            // missing id closes, unless this is a restart.
            if ((status.status != ShareLocationStatus.Status.None || !sharedHostIds.contains(getShareLocationMsg().hostId)) && !isRestart()) {
                finishHostActivity()
                return
            }
            // A Host status closes the screen even for a restart request.
            when (status.status) {
                is ShareLocationStatus.Status.Host -> {
                    finishHostActivity()
                    return
                }
                else -> {}
            }
            // Both early returns skip registration, and hiding always unregisters.
            EventBus.getDefault().register(this)
        } else {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Each closer clears its dialog's dismiss listener and then dismisses it.
     */
    fun runDismissCallbacks() {
        dismissCallbacks.forEach { it.invoke() }
    }

    /**
     * Hides the loading dialog and closes dialogs without triggering finish, then releases the
     * presenter.
     */
    override fun onCleanup() {
        getDialogHolder().hideLoadingDialog()
        runDismissCallbacks()
        dismissCallbacks.clear()
        getPresenter().dispose()
        super.onCleanup()
    }

    companion object {

        private const val locationShareKey = "LocationShare"

        private const val restartKey = "Restart"

        /**
         * restart defaults to false, which selects the standard prompt text.
         */
        @JvmStatic
        fun newInstance(message: ShareLocationMsg, restart: Boolean = false): LocationShareByFriendFragment {
            val fragment = LocationShareByFriendFragment()
            val bundle = Bundle()
            bundle.putParcelable(locationShareKey, message)
            bundle.putBoolean(restartKey, restart)
            fragment.arguments = bundle
            return fragment
        }
    }
}
