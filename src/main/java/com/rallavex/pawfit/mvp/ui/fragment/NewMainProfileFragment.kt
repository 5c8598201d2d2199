package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.databinding.FragmentNewMainProfileBinding
import com.rallavex.pawfit.databinding.HeaderAddPetBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.expireTime
import com.rallavex.pawfit.ext.findPetByIdentity
import com.rallavex.pawfit.ext.getBasePetByIdentity
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTrackerModel
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.removeItemAnimator
import com.rallavex.pawfit.ext.setOnItemMultiClickListener
import com.rallavex.pawfit.ext.stopGlideOnScroll
import com.rallavex.pawfit.mvp.contract.ActivityGoalContract
import com.rallavex.pawfit.mvp.holder.DayChangeHolder
import com.rallavex.pawfit.mvp.model.jsonbean.PropertyChangeEventWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.RevokeAuthMsg
import com.rallavex.pawfit.mvp.model.jsonbean.VersionSuccessInfo
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.BaseDeviceUpdateActivity
import com.rallavex.pawfit.mvp.ui.activity.BaseMainActivity
import com.rallavex.pawfit.mvp.ui.activity.BaseUserProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.MessageCenterActivity
import com.rallavex.pawfit.mvp.ui.activity.NeoPaySubscriptionActivity
import com.rallavex.pawfit.mvp.ui.activity.PetShareQrcodeActivity
import com.rallavex.pawfit.mvp.ui.adapter.BannerAdapter
import com.rallavex.pawfit.mvp.ui.adapter.NewRvPetsSwitchAdapter
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry
import com.rallavex.pawfit.mvp.ui.callback.OnBackPressCallback
import com.rallavex.pawfit.mvp.ui.dialog.DeviceUpdateSuccessInfoDialog
import com.rallavex.pawfit.mvp.ui.dialog.FotaUpdateDialog
import com.rallavex.pawfit.mvp.ui.interfaces.RedPointShower
import com.rallavex.pawfit.mvp.ui.messenger.message.AuthUpdateMsg
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.viewmodel.AdViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeviceUpdateCheckProfileViewModel
import com.rallavex.pawfit.mvp.viewmodel.RefreshBadgeViewModel
import com.rallavex.pawfit.point.UiPointor
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.beans.PropertyChangeEvent
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class NewMainProfileFragment : BaseSimpleFragment(), ILoadingDialogView, UiPointor,
    ActivityGoalContract.IView, OnBackPressCallback, RedPointShower {

    override fun getLayoutId(): Int = R.layout.fragment_new_main_profile

    override fun getPageName(): String = "profile"

    override fun createContentView(inflater: LayoutInflater, root: ViewGroup?): View {
        binding = FragmentNewMainProfileBinding.inflate(inflater, root, false)
        return binding.root
    }

    private var ready = false

    private lateinit var binding: FragmentNewMainProfileBinding
    private var showDisposable: Disposable? = null

    private var scrolling = false //是否在滚动,控制新手引导显示
    private val petsSwitchAdapter by lazy {
        NewRvPetsSwitchAdapter(act2)
    }
    private val user by lazy {
        AppUser.getUser()
    }
    private val subscriptioner: ISubscriptioner = Subscriptioner()
    private val userChangeListener = FieldChangeRxListener()
    private val userSettingChangeListener = FieldChangeRxListener()
    private val dialogCompose = DialogCompose()
    private val loadingDialog by lazy {
        LoadingDialogView(act2)
    }
    private val presenter: ActivityGoalContract.Presenter by inject { parametersOf(this) }
    private val refreshBadgeViewModel: RefreshBadgeViewModel by viewModel()
    private val deviceUpdateViewModel: DeviceUpdateCheckProfileViewModel by viewModel()
    private val adViewModel: AdViewModel by viewModel()
    private val yearDateFormat: SimpleDateFormat by lazy {
        getString2(R.string.cn_year_month_day_split).newFormat()
    }
    private val adAdapter: BannerAdapter by lazy {
        BannerAdapter(act2)
    }
    private val dayChangeHolder : DayChangeHolder by lazy {
        DayChangeHolder(act2)
    }

    companion object {

        @JvmStatic
        fun create(): NewMainProfileFragment {
            return NewMainProfileFragment()
        }
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        if (hide) {
            // The pending delayed share-guide check is disposed, so it cannot show a guide on a
            // hidden page.
            showDisposable = showDisposable?.disposeAndNull()
            binding.fevInfo.animateHide()
            binding.profileGuideLayout.dismissGuide()
            // Day-change callbacks are only registered while the page is shown. They are
            // registered again when it becomes visible.
            dayChangeHolder.unregister()
        } else {
            // The pet list and activity goal are refreshed each time the page becomes visible,
            // because changes can arrive while it is hidden.
            petsSwitchAdapter.setPets(user.allPets)
            presenter.queryActivityGoal()
            dayChangeHolder.register()
            // The device update check runs again once the guide finishes, because
            // showGuideIfNeeded skips it while a guide is on screen.
            binding.profileGuideLayout.setOnShowFinish { showGuideIfNeeded() }
            binding.profileGuideLayout.attach(this)
            binding.profileGuideLayout.showScanCodeGuide(binding.ivScanCode)
            refreshBadgeViewModel.refresh()
            // The share QR guide is shown one second later and only if the list is not scrolling
            // at that moment. If it is scrolling, the guide is skipped for this showing and not
            // retried.
            showDisposable =
                Observable.just(0)
                    .delay(1, TimeUnit.SECONDS)
                    .observeOnMainThread()
                    .subscribe({
                        if (!scrolling) { //如果在滚动不显示新手引导
                            findShareQrCodeView()?.let {
                                binding.profileGuideLayout.showShareQrCodeGuide(it)
                            }
                        }
                    }, {})
            // The ad card is hidden again on every showing.
            requireHeaderBinding().cardAd.visibility = View.GONE
            showExpireInfo()
            showGuideIfNeeded()
        }
    }

    fun showGuideIfNeeded() {
        if (!isAdded) {
            return
        }
        // Device updates are checked only after all guides are done, no guide is showing, and the
        // page is visible.
        if (binding.profileGuideLayout.isGuideFinished()
        ) {
            if (!binding.profileGuideLayout.showing && !isInvisible()) {
                deviceUpdateViewModel.checkUpdate()
            }
        }
    }

    override fun initView(root: View, savedInstanceState: Bundle?) {
        binding.tbTitle.initStyle()
        initRecyclerView()
        binding.ivProfileMessage.onClick {
            runOnce {
                act2.startActivityForResult(MessageCenterActivity.createIntent(act2), 4711)
            }
        }
        requireHeaderBinding().ivHeaderCard.onClick {
            runOnce {
                startActivity(BaseUserProfileActivity.createIntent(act2))
            }
        }
        requireHeaderBinding().avCenter.onClick {
            runOnce {
                startActivity(BaseUserProfileActivity.createIntent(act2))
            }
        }
        (act2 as? MainActivity)?.let {
            if (it.redPointShown) {
                showRedPoint()
            } else {
                hideRedPoint()
            }
        }
        userChangeListener.addRxListener("pets") {
            bindPetsChanges(it)
        }
        userChangeListener.addRxListener("invitee_tracker") {
            bindInviteeTracker(it)
        }
        userChangeListener.addRxInitListener("PawfitId") {
            bindPawfitIdChanges(it)
        }
        // The "pets" property gets a second, init-aware subscription. bindPetPropertyChanges
        // ignores its initial emission, so attaching it does not reset the adapter.
        userChangeListener.addRxInitListener("pets") {
            bindPetPropertyChanges(it)
        }
        userSettingChangeListener.addRxInitListener("customer") {
            bindCustomerChanges(it)
        }
        userSettingChangeListener.addRxInitListener("imageSignKey") {
            bindImageSignKeyChanges(it)
        }
        // The listeners are attached only after every key is registered. They are detached in
        // onDestroyView.
        user.userSettingRecord.addPropertyChangeListener(userSettingChangeListener)
        user.addPropertyChangeListener(userChangeListener)
        binding.ivScanCode.onClick {
            if (isAdded) {
                (act2 as? MainActivity)?.showScanQrCode()
            }
        }
        requireHeaderBinding().banner.setAdapter(adAdapter)
        requireHeaderBinding().banner.run {
            setAutoPlay(true)
            // The banner advances every 5000 ms, which is 5 seconds.
            setAutoTurningTime(5000L)
        }

        showExpireInfo()
        dayChangeHolder.setDayChangeListener {
            // The day-change callback may arrive after the fragment is detached, so the query is
            // skipped unless it is added.
            if (isAdded){
                presenter.queryActivityGoal()
            }
        }

        refreshBadgeViewModel.badgeData().observe(this) {
            petsSwitchAdapter.refreshPet(it)
        }
        // This is unregistered in onCleanup, which first checks isRegistered so a second cleanup
        // does not throw.
        EventBus.getDefault().register(this)
        observeViewModels()
        dispatchInit(true)
    }

    override fun onBackPressed(): Boolean {
        return ready
    }

    override fun showRedPoint() {
        if (isAdded) {
            binding.layoutMsgRedPoint.showText(" ")
        }
    }

    override fun hideRedPoint() {
        if (isAdded) {
            binding.layoutMsgRedPoint.hide()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthInfoUpdate(msg: AuthUpdateMsg?) {
        msg ?: return
        // Auth updates refresh the pet list only while the page is visible. A revoke always
        // refreshes it.
        if (!isInvisible()) {
            petsSwitchAdapter.setPets(user.allPets)
        }
    }

    override fun onDestroyView() {
        presenter.dispose()
        showDisposable = showDisposable?.disposeAndNull()
        // Every subscription added by the bind methods is released here together with the view.
        subscriptioner.dispose()
        dialogCompose.dismissAll()
        user.userSettingRecord.removePropertyChangeListener(userSettingChangeListener)
        user.removePropertyChangeListener(userChangeListener)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRevokeAuthMsg(msg: RevokeAuthMsg?) {
        msg ?: return
        petsSwitchAdapter.setPets(user.allPets)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.root.setBackgroundColor(getDarkUtils().getBackgroundColor())
        requireHeaderBinding().tvTitleMyPet.setTextColor(getDarkUtils().getTextPrimaryColor())
        // isInit is false when the theme is re-applied after the first init. Rows are rebound so
        // they pick up the new colors.
        if (!isInit) {
            petsSwitchAdapter.notifyDataSetChanged()
        }
    }

    private fun requireHeaderBinding(): HeaderAddPetBinding {
        return petsSwitchAdapter.headerBinding
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        val dialog = loadingDialog.showLoadingDialog(title, msg)
        dialogCompose.addDialog(dialog)
        return dialog
    }

    override fun hideLoadingDialog(): Dialog? {
        // A dialog fetched through this call is taken out of dialogCompose, so dismissAll in
        // onDestroyView no longer closes it.
        return loadingDialog.hideLoadingDialog().also {
            dialogCompose.removeDialog(it)
        }
    }

    override fun onCleanup() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onCleanup()
    }

    private fun findShareQrCodeView(): View? {
        val layoutManager = binding.rvPets.layoutManager as LinearLayoutManager
        // This looks only at the row at adapter position 1. It returns null when that row is not
        // laid out, is not a ViewGroup, or its share container is not visible.
        return layoutManager.findViewByPosition(1)
            ?.let {
                it as? ViewGroup
            }?.run {
                findViewById<View>(R.id.fl_share_qr_code)?.let {
                    if (it.visibility == View.VISIBLE) {
                        it.findViewById<View>(R.id.iv_share_qr_code)
                    } else {
                        null
                    }
                }
            }
    }

    private fun initRecyclerView() {
        binding.rvPets.removeItemAnimator()
        petsSwitchAdapter.authHistoryListener = {

        }
        petsSwitchAdapter.shareQrCodeListener = {
            runOnce {
                // Invitee pets never open the share QR screen.
                if (!it.isInviteePet()) {
                    act2.startActivity(
                        PetShareQrcodeActivity.buildIntent(
                            act2,
                            it.pid
                        )
                    )
                }
            }

        }
        binding.rvPets.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any non-idle state counts as scrolling, so both dragging and settling suppress
                // the share guide.
                scrolling = (newState != RecyclerView.SCROLL_STATE_IDLE)
            }
        })
        binding.rvPets.stopGlideOnScroll(this)
        petsSwitchAdapter.bindToRecyclerView(binding.rvPets)

        petsSwitchAdapter.setOnItemMultiClickListener { _, _, position ->
            val item = petsSwitchAdapter.data[position] as NormalItemEntry<BasePetRecord>
            val petRecord = item.data
            if (isAdded) {
                (act2 as? BaseMainActivity)?.startPetProfile(petRecord)
            }
        }
        petsSwitchAdapter.setAddPetListener {
            if (isAdded) {
                (act2 as? BaseMainActivity)?.startRegisterPet()
            }
        }
    }

    private fun observeViewModels() {
        deviceUpdateViewModel.updateSuccessData().observe(this) { list ->
            showDeviceUpdateSuccess(list)
        }
        deviceUpdateViewModel.devicesUpdateData().observe(this) { pets ->
            showPetDevicesUpdate(pets)
        }
    }

    private fun showDeviceUpdateSuccess(versionSuccessInfoList: List<VersionSuccessInfo>) {
        if (versionSuccessInfoList.isEmpty()) {
            return
        }
        lifecycleScope.launch {
            versionSuccessInfoList.forEach {
                // A tracker with no model name gets an empty device type rather than being
                // skipped.
                val deviceType = it.tracker.getTrackerModel() ?: ""
                val version = it.version.version
                // One dialog is shown for each successful update, in list order.
                DeviceUpdateSuccessInfoDialog.newInstance(deviceType, version, it.text)
                    .showDialog(childFragmentManager)
            }
        }
    }

    private fun showPetDevicesUpdate(pets: LinkedList<Pair<Long, Long>>) {
        // The dialog waits until the fragment is resumed, so it is not shown on a paused page.
        lifecycleScope.launchWhenResumed {
            AppLog.debug("showPetDevicesUpdate")
            //检查设备铺号是否一致，一致才弹Dialog
            var pids = pets.filter { user.getPetsById(it.first).tid == it.second }.map { it.first }
                .toLongArray()
            if (pids.isNotEmpty()) {
                FotaUpdateDialog.newInstance(pids).apply {
                    this.setUpdateListener {
                        this@NewMainProfileFragment.startActivityForResult(
                            BaseDeviceUpdateActivity.createIntent(this@NewMainProfileFragment.act2, it),
                            4720
                        )
                    }
                    // Cancelling reports the update as ignored to the view model.
                    this.setCancelAction {
                        deviceUpdateViewModel.ignoreUpdate()
                    }
                }.show(childFragmentManager)
            }
        }
    }

    private fun loadHeaderImage(imageUri: String) {
        val imageView = requireHeaderBinding().ivMyHeader
        val resource = GlideResource(imageUri)
        val options = GlideImageOptions(this)
        options.placeholder(R.drawable.ic_default_header_with_bg)
        // The transformations are applied in the order given, circle crop first.
        options.transform(CircleCrop(), CenterCrop())
        // The sign key is part of the cache signature. When the key changes, the header is fetched
        // again instead of reusing the cached image.
        options.signature(user.userSettingRecord.imageSignKey)
        GlideImageLoader.load(imageView, resource, options)
    }

    private fun bindCustomerChanges(observable: Observable<PropertyChangeEventWrapper>) {
        subscriptioner.add(observable.runRxUIThread { wrapper ->
            requireHeaderBinding().tvUserName.text =
                user.userSettingRecord.customer
        })
    }

    private fun bindImageSignKeyChanges(observable: Observable<PropertyChangeEventWrapper>) {
        subscriptioner.add(observable.runRxUIThread { wrapper ->
            loadHeaderImage(user.userSettingRecord.imageUri)
        })
    }

    private fun bindPetsChanges(observable: Observable<PropertyChangeEvent>) {
        subscriptioner.add(observable.runRxUIThread { pair ->
            petsSwitchAdapter.setPets(user.allPets)
        })
    }

    private fun bindPetPropertyChanges(observable: Observable<PropertyChangeEventWrapper>) {
        subscriptioner.add(observable.runRxUIThread { pair ->
            if (!pair.isInit) {
                petsSwitchAdapter.setPets(user.allPets)
            }
        })
    }

    private fun bindInviteeTracker(observable: Observable<PropertyChangeEvent>) {
        subscriptioner.add(observable.runRxUIThread { pair ->
            petsSwitchAdapter.setPets(user.allPets)
        })
    }

    private fun bindPawfitIdChanges(observable: Observable<PropertyChangeEventWrapper>) {
        subscriptioner.add(observable.runRxUIThread { pair ->
            if (isDebugBuild()) {
                requireHeaderBinding().tvPawfitId.text = String.format(
                    getString2(R.string.content_pawfit_id),
                    user.getPawfitIdMaxLengthText(20)
                )
            }
        })
    }

    override fun showActivityGoal(pid: Long) {
        petsSwitchAdapter.refreshPet(pid)
    }

    private fun showPawfitIdHeader() {
        requireHeaderBinding().tvPawfitId.visibility = View.VISIBLE
        requireHeaderBinding().llBadges.visibility = View.GONE
        binding.profileGuideLayout
            .showPawfitIdGuide(requireHeaderBinding().tvPawfitId)
    }

    private fun showExpireInfo() {
        if (isDebugBuild()) {
            showPawfitIdHeader()
        }

        // Only billing items whose identity still maps to one of the user's pets and that have an
        // expire time are kept. Of those, the earliest expiry is shown. For example, items
        // expiring in ten days and in three days show the three-day one.
        user.userFlavors.billingItems
            .mapNotNull {
                user.findPetByIdentity(it.identity) ?: return@mapNotNull null
                val expiredTime = it.expireTime ?: return@mapNotNull null
                it to expiredTime
            }
            .minByOrNull {
                it.second
            }?.takeIf {
                !isDebugBuild()
            }?.apply {
                val identity = first.identity
                requireHeaderBinding().llExpireDate.visibility = View.VISIBLE
                requireHeaderBinding().tvExpireOn.text = String.format(
                    getString2(R.string.expires_on_with_date),
                    yearDateFormat.format(second)
                )

                // While the next payment is active, the renew entry is hidden and its click
                // listener is cleared, so it cannot fire while hidden.
                val autoRenew = first.nextPayment?.isActive() == true
                if (autoRenew) {
                    requireHeaderBinding().tvRenew.visibility = View.GONE
                    requireHeaderBinding().tvRenew.setOnClickListener(null)
                } else {
                    requireHeaderBinding().tvRenew.visibility = View.VISIBLE
                    requireHeaderBinding().tvRenew.onClick {
                        // The pid is looked up at click time, not when the row is bound. If the
                        // pet is gone by then, pidValue is null and only the identity is passed
                        // on.
                        val pidValue = user.getBasePetByIdentity(identity)?.pid
                        runOnce {
                            val intent = NeoPaySubscriptionActivity.createIntent(
                                act2,
                                pidValue,
                                identity,
                                true
                            )
                            act2.startActivityForResult(intent, 1830)
                        }
                    }
                }
            } ?: kotlin.run {
            requireHeaderBinding().llExpireDate.visibility = View.GONE
            requireHeaderBinding().tvRenew.setOnClickListener(null)
        }

    }
}
