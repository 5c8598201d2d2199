/*
 * Hosts the app's main screen: a bottom bar that switches between five tab fragments (map,
 * activity, trip, walk, profile), plus the start-up flow that runs once the screen is created.
 * initContent starts app-wide holders and services and handles any pending link extras, then the
 * language check hands off to checkAboutDialog. That method queues prompts for version,
 * notification permission, device updates, unfinished pets and location. Results of the activities
 * it opens come back through onActivityResult, keyed by the request codes in the companion object.
 * onRecycle stops everything initContent started and disposes the presenters and subscriptions.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.isNearlyEqualFloat
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.CommonActivityResult
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.common.util.LocationChecker
import com.rallavex.pawfit.common.util.NotificationUtils
import com.rallavex.pawfit.databinding.ActivityMainKtBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.allowPermissions
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.startServiceSafely
import com.rallavex.pawfit.ext.stopServiceSafely
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.pawfit.mvp.contract.ExportTripsContract
import com.rallavex.pawfit.mvp.contract.GuideContract
import com.rallavex.pawfit.mvp.contract.PetInitCheckerContract
import com.rallavex.pawfit.mvp.contract.ReaderContract
import com.rallavex.pawfit.mvp.contract.ToggleContract
import com.rallavex.pawfit.mvp.holder.FeedbackAction
import com.rallavex.pawfit.mvp.holder.PreferenceAction
import com.rallavex.pawfit.mvp.holder.VersionCheck
import com.rallavex.pawfit.mvp.model.jsonbean.AdType
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileRoute
import com.rallavex.pawfit.mvp.model.jsonbean.PetRestoreResult
import com.rallavex.pawfit.mvp.model.jsonbean.ScanAction
import com.rallavex.pawfit.mvp.model.jsonbean.UrlExtras
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.OnBackPressCallback
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.FeedbackDialog
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import com.rallavex.pawfit.mvp.ui.dialog.RegisterSuccessDialog
import com.rallavex.pawfit.mvp.ui.dialog.RetryInitDialog
import com.rallavex.pawfit.mvp.ui.dialog.ShareLocationNoDialog
import com.rallavex.pawfit.mvp.ui.dialog.SwitchMapNoDialog
import com.rallavex.pawfit.mvp.ui.dialog.WalkMarkerNoDialog
import com.rallavex.pawfit.mvp.ui.fragment.BaseMainMapFragment
import com.rallavex.pawfit.mvp.ui.fragment.MainActivityKtFragment
import com.rallavex.pawfit.mvp.ui.fragment.MainColorfulTripFragment
import com.rallavex.pawfit.mvp.ui.fragment.MainMapFragment
import com.rallavex.pawfit.mvp.ui.fragment.NewMainProfileFragment
import com.rallavex.pawfit.mvp.ui.fragment.PawfitWalkMainFragment
import com.rallavex.pawfit.mvp.ui.holder.DoubleClickExitHolder
import com.rallavex.pawfit.mvp.ui.interfaces.RedPointShower
import com.rallavex.pawfit.mvp.ui.interfaces.TouchableView
import com.rallavex.pawfit.mvp.ui.messenger.HintRedPointMessage
import com.rallavex.pawfit.mvp.ui.messenger.message.NewMessageRecordMessage
import com.rallavex.pawfit.mvp.ui.module.AddFriendHolder
import com.rallavex.pawfit.mvp.ui.module.RequestSharingModuleHolder
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.ScanQrCodeView
import com.rallavex.pawfit.mvp.viewmodel.AdViewModel
import com.rallavex.pawfit.mvp.viewmodel.CheckAuthExpireViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeviceUpdateCheckViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3UploadOfflineLocationsViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint
import com.rallavex.pawfit.service.BaseAppMessageService
import com.rallavex.pawfit.service.HomeWifiUploadService
import com.rallavex.pawfit.service.LiveTrackDeviceLocationService
import com.rallavex.pawfit.service.MqttService
import com.rallavex.pawfit.service.PawfitWalkDeviceLocationService
import com.rallavex.pawfit.service.ShareLocationDeviceService
import com.rallavex.pawfit.service.TimeOutService
import com.rallavex.pawfit.value.ConstValue
import java.util.LinkedList
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Base activity for the main screen. It implements several presenter view contracts, so the
 * injected presenters call back into it with results, toasts and loading dialogs.
 */
abstract class BaseMainActivity : BaseSimpleActivity(),
    ReaderContract.IView,
    PetInitCheckerContract.IView,
    GuideContract.IView,
    ILoadingDialogView,
    RequestSharingModuleHolder.Shower,
    ToggleContract.IView,
    ExportTripsContract.IView,
    DeviceLocationContract.IView,
    UiPointor, TouchableView {

    override fun getLayoutResId() = R.layout.activity_main_kt
    /**
     * Collects every loading dialog shown through showLoadingDialog, so onRecycle can dismiss any
     * that are still open.
     */
    private val dialogCompose: DialogCompose = DialogCompose()
    /**
     * Koin resolves each "by inject" presenter lazily on first access, passing this activity as
     * its view.
     */
    private val guidePresenter: GuideContract.Presenter by inject { parametersOf(this) }
    private val deviceUpdateViewModel: DeviceUpdateCheckViewModel by viewModel()

    /**
     * Lazy, so the holder is built on first use; initContent calls onViewReady on it before any
     * sharing request is sent.
     */
    private val requestSharingModuleHolder by lazy {
        RequestSharingModuleHolder(app, this, this)
    }
    private val requestSharingSuccessDialog by lazy {
        AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.title_information)
            .setPositiveRes(R.string.choice_ok)
            .build2()
    }
    private val addFriendHolder by lazy {
        AddFriendHolder(this, loadingDialogView)
    }

    /**
     * The positive button starts the trip export. The presenter reports back through showSuccess
     * or showFail with the Export tags.
     */
    private val exportTripDialog by lazy {
        AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.title_information)
            .setContent(LanguageBuilder.currentLanguage().bindText("TYPE_EXPORT_CSV"))
            .setPositiveRes(R.string.choice_yes)
            .setPositiveListener { exportTripsPresenter.exportTrips() }
            .setNegativeRes(R.string.choice_no)
            .build2()
    }
    /**
     * Holds the permission-request subscription from showToggle; it is disposed in onRecycle.
     */
    private val subscriptioner: ISubscriptioner = Subscriptioner()
    private val checkAuthExpireViewModel: CheckAuthExpireViewModel by viewModel()
    val p3UploadViewModel: P3UploadOfflineLocationsViewModel by viewModel()
    private val loadingDialogView: ILoadingDialogView by lazy {
        LoadingDialogView(this)
    }
    private val doubleClickExitHolder by lazy { DoubleClickExitHolder(this) }
    private val adViewModel: AdViewModel by viewModel()
    /**
     * Page constants are indexes into fragments (size 5) and the bottom bar's current item, so
     * each must stay within 0..4.
     */
    val MAIN_PAGE = 1
    val TRIP_PAGE = 2
    val WALK_PAGE = 3
    val PROFILE_PAGE = 4
    /**
     * The map tab is index 0. It has a private setter, and this class never changes it after this
     * declaration.
     */
    var MAP_PAGE = 0
        private set
    private lateinit var binding: ActivityMainKtBinding
    /**
     * Set when a tracker update check or device update finishes. initContent clears it on each
     * creation.
     */
    var mapRefreshPending = false
    /**
     * Set once the location permission step has run or been skipped; refreshMapIfVisible then lets
     * the map re-check its guides.
     */
    var mapPending = false
        private set
    /**
     * Tracks the profile red point; showReaderPage sets it and clearProfileRedPoint clears it.
     */
    var redPointShown = false
        private set
    private var langResetHolder: LangResetModuleHolder? = null
    /**
     * False after creation and after onRecycle, so onResume starts the message service only on the
     * first resume of each instance.
     */
    private var resumeReady = false

    /**
     * Declared after MAP_PAGE so that it starts at 0; only setPage changes it.
     */
    var currentPage = MAP_PAGE
        private set

    /**
     * Registered with this activity as lifecycle owner, so the observers stop when it is
     * destroyed.
     */
    private fun observeViewModels() {
        // Only the tag "CheckTrackerListUpdateSuccess" triggers a map refresh; other success tags
        // are ignored here.
        deviceUpdateViewModel.tagSuccess.observe(this) { success ->
            if (success.tag == "CheckTrackerListUpdateSuccess") {
                requestMapRefreshAfterUpdate()
            }
        }
        // The profile guide is re-checked only while the profile tab is the current page.
        deviceUpdateViewModel.updateCheckLiveData.observe(this) {
            if (currentPage == PROFILE_PAGE) {
                (fragments[PROFILE_PAGE] as? NewMainProfileFragment)?.showGuideIfNeeded()
            }
        }
    }

    private fun openBusinessLink(uid: String?, pawfitId: String?, name: String) {
    }

    override fun createView(): View {
        // The binding must exist before initContent runs, because nearly every later step reads
        // views from it.
        binding = ActivityMainKtBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // When a walk is in progress, the launch intent is passed to the shortcuts manager before
        // anything else starts.
        if (user.currentWalkId != 0L) {
            app.shortcutsManager.applyIntent(intent)
        }
        // Observers are attached before the update checks that later post to them.
        observeViewModels()
        app.currentUser = user
        app.keepBleScanner.startScan()
        app.shouldFetchAd = false
        app.onMainStarted()
        mapRefreshPending = false
        app.recordRepository.hasOpenedMain = true
        versionCheck.startCheck()
        // A tab tapped on the bar switches the page. The second argument, false, marks that the
        // change came from the bar.
        binding.bottomBar.setOnTabChangedListener = {
            setPage(it, false)
            AppLog.d("setOnTabChangedListner $it")
        }
        App.instance.bugReportTools.setUserId(user.uid)
        loadReaderData()
        // Paired with the unregister call at the end of onRecycle. Both onMessage handlers below
        // depend on this registration.
        EventBus.getDefault().register(this)
        app.isInSession = true
        requestSharingModuleHolder.onViewReady()
        // Reset so that the next onResume counts as the first one for this instance.
        resumeReady = false
        // checkAboutDialog runs only through this holder's callback, so the start-up prompts come
        // after the language check.
        createLangCheck(savedInstanceState)
        // After a re-creation the saved tab is restored; on a fresh start this is the map.
        setPage(savedInstanceState?.getInt(PAGE_KEY, MAP_PAGE) ?: MAP_PAGE)
        MqttService.startIfNeeded()
        scanQrCodeView.attachActivity(this)
        binding.atvWalk.visibility = View.VISIBLE
        AppLog.d("user.currentWalkId = " + user.currentWalkId)
        // An active walk overrides the restored or default page, so the walk tab is shown on
        // start.
        if (user.currentWalkId != 0L) {
            setPage(WALK_PAGE)
        }
        // Link extras stored on the app are handled exactly once: one branch runs, and the field
        // is then set to null.
        when (val extras = app.urlExtras) {
            is UrlExtras.SharePetExtras -> {
                requestSharingModuleHolder.sendSharingRequest(extras.token)
            }
            is UrlExtras.AddFriendExtras -> {
                addFriendHolder.searchByPawfitId(extras.pawfitId)
            }
            is UrlExtras.BusinessExtra -> {
                openBusinessLink(extras.uid, extras.id, extras.name ?: "")
            }
            else -> {
                // A dialog ad is tried only when no URL extras arrived. Its result comes back as
                // REQUEST_AD, which calls recordDialogShown.
                adViewModel.loadAd(AdType.DIALOG, false, { _ ->
                    runOnce {
                        startActivityForResult(AdDialogActivity.createIntent(this), REQUEST_AD)
                    }
                }, {
                    adViewModel.recordDialogShown()
                })
            }
        }
        // Cleared so that a later re-creation of this screen does not replay the same link.
        app.urlExtras = null
        app.mainEnterTime = System.currentTimeMillis()
        // The holders and managers started from here are stopped again in onRecycle.
        app.appHolder.onMainActivityCreated(this)
        app.companionUserHolder.start()
        app.p3UpgradeSuccessManager.start()
        app.p3PowerSaveModeNotificationManager.start()
        app.blueToothLocationHolder.start()
        app.uploadMobileLocHolder.start()
        app.pointRecordPushHolder.startUploader()
        app.connectivityMonitor.start()
        LiveTrackDeviceLocationService.checkRunning()
        AppLog.d("AlexAuthActivity alexAuthData = " + (app.authData != null))
        // The feedback dialog is shown only when the repository allows it; showFeedback records
        // the time.
        if (app.feedbackRepository.shouldShowFeedback()) {
            showFeedback(this)
        }
        // Trackers are refreshed only when at least one pet has a tracker.
        if (user.allPets.firstOrNull { it.hasTracker() } != null) {
            app.trackDataRepository.refreshTrackers()
        }
        // Called last, with true, once the views, holders and listeners above are in place.
        dispatchUpdate(true)
    }

    /**
     * Only the export-failure tag is handled here. It closes the export loading dialog and shows
     * the message, if there is one.
     */
    override fun showFail(tag: String, msg: String?) {
        if (tag == "ExportTripFail") {
            dismissLoadingDialog()
            if (msg != null) {
                showToast(msg)
            }
        }
    }

    /**
     * Mirrors showFail for a successful export.
     */
    override fun showSuccess(tag: String, msg: String?) {
        if (tag == "ExportTripSuccess") {
            dismissLoadingDialog()
            if (msg != null) {
                showToast(msg)
            }
        }
    }

    /**
     * Each dialog shown is also added to dialogCompose, so onRecycle can close it if it is still
     * open.
     */
    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        val dialog = loadingDialogView.showLoadingDialog(title, msg)
        dialogCompose.addDialog(dialog)
        return dialog
    }

    /**
     * Hides the dialog without taking it out of dialogCompose; only dismissLoadingDialog removes
     * it.
     */
    override fun hideLoadingDialog(): Dialog? = loadingDialogView.hideLoadingDialog()

    override fun dismissLoadingDialog(): Dialog? {
        val dialog = loadingDialogView.dismissLoadingDialog()
        dialogCompose.removeDialog(dialog)
        return dialog
    }

    /**
     * Used on the location-permission path. requestMapRefreshAfterUpdate sets the other flag for
     * the update path.
     */
    private fun setMapPendingRefresh() {
        mapPending = true
        refreshMapIfVisible()
    }

    /**
     * Does nothing unless the map tab is showing and its fragment is a MainMapFragment that is
     * already added. Otherwise the flags wait for the fragment.
     */
    private fun refreshMapIfVisible() {
        if (currentPage == MAP_PAGE) {
            (fragments[MAP_PAGE] as? MainMapFragment)?.let { if (it.isAdded) it.checkGuides() }
        }
    }

    val shareLocationNoDialog by lazy {
        ShareLocationNoDialog(this, binding.clShareLocation)
    }
    val switchMapNoDialog by lazy {
        SwitchMapNoDialog(this, binding.clSwitchMap)
    }
    val walkMarkerNoDialog by lazy {
        WalkMarkerNoDialog(this, binding.clWalkMarker)
    }

    fun obtainWalkMarkerNoDialog(): WalkMarkerNoDialog = walkMarkerNoDialog

    protected open val fragments: Array<Fragment?> by lazy { arrayOfNulls<Fragment>(5) }

    /**
     * Builds all show and hide actions in one transaction, so only the chosen tab is visible after
     * commit.
     */
    private fun showFragment(position: Int) {
        // The share-location and switch-map overlays belong to the map tab, and the walk-marker
        // overlay to the walk tab. Each is hidden when its tab is left.
        if (position != MAP_PAGE) {
            shareLocationNoDialog.hide()
            switchMapNoDialog.hide()
        }
        if (position != WALK_PAGE) {
            walkMarkerNoDialog.hide()
        }
        app.isInSession = true
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { index, _ ->
            if (position == index) {
                var fragment = fragments[index]
                // A tab's fragment is created and added on its first visit only. Later visits just
                // show it, so its state is kept.
                if (fragment == null) {
                    //去根据业务需要实例化对应相关的Fragment子页面
                    fragment = createFragment(index)
                    transaction.add(R.id.fl_main, fragment)
                    fragments[index] = fragment
                }
                transaction.show(fragment)
            } else fragments[index]?.let { transaction.hide(it) }
        }
        transaction.commit()

    }

    /**
     * A stored prompt time (recordRepository.lastLocationPermissionRequestTime) of 0 means the location-permission prompt has not
     * been shown yet. Saving the time means it is shown once; later starts go straight to the map
     * refresh.
     */
    private fun initLocationOrMap() {
        // The prompt runs only when location features exist and no prompt time has been stored
        // yet.
        if (app.recordRepository.lastLocationPermissionRequestTime == 0L && ConstValue.hasLocationFeature()) {
            deviceLocationPresenter.checkLocationPermissions(this)
            app.recordRepository.lastLocationPermissionRequestTime = System.currentTimeMillis()
        } else setMapPendingRefresh()
    }

    /**
     * Handles link extras that arrive through onNewIntent, while this activity is already running.
     */
    private fun handleUrlExtras(intent: Intent?) {
        if (intent != null && intent.hasExtra(URL_EXTRAS_KEY)) {
            intent.getParcelableExtra<UrlExtras>(URL_EXTRAS_KEY)?.let {
                // AddFriend needs a non-empty id and SharePet a non-blank token. SharePet first
                // moves to the profile tab, even when there is no token.
                when (it) {
                    is UrlExtras.BusinessExtra -> {
                        openBusinessLink(it.uid, it.id, it.name ?: "")
                    }
                    is UrlExtras.AddFriendExtras -> {
                        val pawfitId = it.pawfitId
                        if (!pawfitId.isNullOrEmpty()) {
                            addFriendHolder.searchByPawfitId(pawfitId)
                        }
                    }
                    is UrlExtras.SharePetExtras -> {
                        val token = it.token
                        setPage(PROFILE_PAGE)
                        if (!token.isNullOrBlank()) {
                            requestSharingModuleHolder.sendSharingRequest(token)
                        }
                    }
                }
            }
            // Removed after handling, so the same intent is not acted on twice.
            intent.removeExtra(URL_EXTRAS_KEY)
        }
    }


    /**
     * Clears the red point in three places: the flag, the profile tab icon and the profile
     * fragment, if it shows red points.
     */
    private fun clearProfileRedPoint() {
        redPointShown = false
        if (binding.atvProfile.isRedPointShow) {
            binding.atvProfile.setRedPointShow(false)
        }
        (fragments[PROFILE_PAGE] as? RedPointShower)?.hideRedPoint()
    }


    /**
     * Updates currentPage first, because showFragment and the bottom bar both read it. withSetTab
     * does not change what this method does.
     */
    protected fun setPage(page: Int, withSetTab: Boolean = true) {
        currentPage = page
        showFragment(page)
        binding.bottomBar.currentItem = currentPage
    }


    /**
     * Any earlier holder is released first, so only one language check is ever pending. The
     * callback releases the holder before running checkAboutDialog.
     */
    private fun createLangCheck(savedInstanceState: Bundle?) {
        releaseLangResetHolder()
        val holder = LangResetModuleHolder(app, this) {
            releaseLangResetHolder()
            checkAboutDialog(savedInstanceState)
        }
        langResetHolder = holder
        holder.continueIfUnchanged()
    }

    private fun releaseLangResetHolder() {
        langResetHolder?.release()
        langResetHolder = null
    }

    private fun requestMapRefreshAfterUpdate() {
        mapRefreshPending = true
        refreshMapIfVisible()
    }

    /**
     * Subclasses may override this to supply other fragments. Any index outside 0..4 throws.
     */
    open fun createFragment(position: Int): Fragment {
        return when (position) {
            MAP_PAGE -> BaseMainMapFragment.newInstance()
            MAIN_PAGE -> MainActivityKtFragment.getInstance()
            TRIP_PAGE -> MainColorfulTripFragment.newInstance()
            WALK_PAGE -> PawfitWalkMainFragment.newInstance()
            PROFILE_PAGE -> NewMainProfileFragment.create()
            else -> throw IndexOutOfBoundsException("Index out of bounds")
        }
    }


    /**
     * Holds the running bar animation, so a new hide or show can cancel it and continue from the
     * current offset.
     */
    private var bottomBarAnimator: Animator? = null

    /**
     * Touch is turned off at once and stays off until showBottomBar finishes.
     */
    fun hideBottomBar() {
        binding.bottomBar.setTouchable(false)
        bottomBarAnimator?.cancel()
        val translationY = binding.bottomBar.translationY
        // The bar and its shadow slide down by their combined height.
        val target = (binding.bottomBar.measuredHeight + binding.shadow.measuredHeight).toFloat()
        val animator = ValueAnimator.ofFloat(translationY, target)
        animator.interpolator = LinearInterpolator()
        // The duration scales with the distance left. For example, target 200 and a current offset
        // of 50 give 250 × 150 / 200 = 187 ms.
        animator.duration = (250L * (target - translationY) / target).toLong()
        animator.addUpdateListener {
            binding.bottomBar.translationY = it.animatedValue as Float
            binding.shadow.translationY = it.animatedValue as Float
        }
        animator.start()
        bottomBarAnimator = animator
    }

    /**
     * Touch stays off until the bar is back at 0. If it is already there, touch is turned back on
     * at once.
     */
    fun showBottomBar() {
        binding.bottomBar.setTouchable(false)
        bottomBarAnimator?.cancel()
        val translationY = binding.bottomBar.translationY
        val total = binding.bottomBar.measuredHeight + binding.shadow.measuredHeight
        if (translationY.isNearlyEqualFloat(0f)) {
            binding.bottomBar.setTouchable(true)
            return
        }
        val animator = ValueAnimator.ofFloat(translationY, 0f).apply {
            interpolator = LinearInterpolator()
            // The duration is proportional to the current offset. For example, offset 100 of a
            // total of 200 gives 250 × 100 / 200 = 125 ms.
            duration = (250L * translationY / total).toLong()
            addUpdateListener {
                binding.bottomBar.translationY = it.animatedValue as Float
                binding.shadow.translationY = it.animatedValue as Float
            }
            addOnEndCallback {
                binding.bottomBar.setTouchable(true)
            }
        }
        animator.start()
        bottomBarAnimator = animator
    }

    /**
     * On the initial call only the backgrounds and the switch-map overlay are themed. Later calls
     * also recolor the tab icons and the other two overlays.
     */
    override fun onPostUpdate(isInit: Boolean) {
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.bottomBar.setBackgroundColor(darkUtils.getBackgroundColor())
        switchMapNoDialog.applyTheme(isInit)
        if (!isInit) {
            binding.atvActivity.applyColors()
            binding.atvMap.applyColors()
            binding.atvWalk.applyColors()
            binding.atvTrip.applyColors()
            binding.atvProfile.applyColors()

            shareLocationNoDialog.applyTheme(isInit)
            walkMarkerNoDialog.applyTheme(isInit)
        }
    }

    /**
     * The showing is recorded, so the dialog is not offered again for three months.
     */
    private fun showFeedback(activity: Activity) {
        val feedbackDialog = FeedbackDialog()
        // "Feedback to" opens the version action with the stored app version; "feedback" opens the
        // feedback type screen.
        feedbackDialog.feedbackToListener = {
            FeedbackAction.showVersion(this, App.instance.recordRepository.version)
        }
        feedbackDialog.feedbackListener = {
            startActivity(FeedbackTypeActivity.createIntent(activity))
        }
        feedbackDialog.notNowListener = { }
        feedbackDialog.showDialog(supportFragmentManager)
        // The time is recorded as soon as the dialog is shown, whatever button the user later
        // picks.
        app.feedbackRepository.recordLastShowFeedbackTime()

    }

    /**
     * Queue of pet ids still to be offered a retry dialog. It is saved in onSaveInstanceState and
     * restored in checkAboutDialog.
     */
    private var uninitPetIds: LinkedList<Long>? = null

    private val readerPresenter: ReaderContract.Presenter by inject { parametersOf(this) }

    fun loadReaderData() {
        readerPresenter.startReader()
    }

    /**
     * Shows at most one retry dialog per call. Ids whose pet no longer exists are dropped.
     * Example: queue [7, 9, 12] with pet 7 gone drops 7, shows the dialog for 9 and leaves [12].
     */
    private fun showPetUnitDialog() {
        uninitPetIds?.let {
            while (it.isNotEmpty()) {
                val pid = it.poll() ?: continue
                val pet = user.getPetsById(pid) ?: continue
                val retryInitDialog = RetryInitDialog.newInstance(pet.pid)
                // A successful retry returns as REQUEST_RETRY_INIT_PET, which calls this method
                // again for the next id in the queue.
                retryInitDialog.setRetryListener {
                    startActivityForResult(
                        PetTrackerBindingKtActivity.newIntent(this, pet.pid),
                        REQUEST_RETRY_INIT_PET
                    )
                }
                retryInitDialog.show(supportFragmentManager)
                break
            }
        }

    }

    /**
     * The register prompt is offered only to a user with no pets while the map tab is showing.
     */
    fun checkFirstRegister() {
        if (user.allPets.isEmpty() && currentPage == MAP_PAGE) {
            val dialog = RegisterSuccessDialog.newInstance()
            dialog.setOnRegisterListener {
                runOnce {
                    startActivityForResult(BaseNeoPetRegisterActivity.newIntent(this), REQUEST_REGISTER_PET)
                }
            }
            dialog.setOnLookUpListener { setPage(PROFILE_PAGE) }
            dialog.showDialog(supportFragmentManager)
        }

    }

    /**
     * Runs after the language check. Ordering matters: pets and prompts are queued before
     * initLocationOrMap, and TimeOutService starts last.
     */
    protected open fun checkAboutDialog(savedInstanceState: Bundle?) {
        checkFirstRegister()
        // Both launches use lifecycleScope, so they are cancelled when the activity is destroyed.
        // Any throwable is swallowed.
        lifecycleScope.launch {
            try {
                versionCheck.checkVersion()
            } catch (throwable: Throwable) {
                //保障不传错误一定不崩
            }
        }
        lifecycleScope.launch {
            try {
                preferenceAction.execute()
            } catch (throwable: Throwable) {
                //保障不传错误一定不崩
            }
        }
        //展示定位授权引导
        LocationChecker.showLocationPermissionDialog(this, supportFragmentManager)
        //检查通知授权
        if (!NotificationUtils.areNotificationsEnabled(null, "app_msg_channel")) {
            val dialogFragment = PermissionDialog.notificationDialog(this)
            dialogFragment.show(supportFragmentManager, "NotificationPermissionDialog")
        }
        // A pending update opens the update screen for those pet ids, and its result refreshes the
        // map. Otherwise every device is queried.
        deviceUpdateViewModel.syncUpdateStatus {
            if (it != null) {
                app.shortcutsManager.applyIntent(intent)
                startActivityForResult(
                    BaseDeviceUpdateActivity.createIntent(this, it.pidArray.toLongArray()), REQUEST_UPDATE_DEVICE
                )
            } else {
                deviceUpdateViewModel.queryAllUpdate()
            }
        }
        // After a re-creation, the saved queue is reused instead of asking the presenter to check
        // pets again.
        if (savedInstanceState != null) {
            savedInstanceState.getLongArray(UNINIT_PETS_KEY)?.let {
                uninitPetIds = it.toCollection(LinkedList())
                showPetUnitDialog()
            }
        } else {
            petInitCheckerPresenter.checkPetInit()
        }
        initLocationOrMap()
        startServiceSafely(TimeOutService.newIntent(this))
    }

    /**
     * Called by the pet-init presenter. The first retry dialog is shown before any restore screen
     * or dialog opens.
     */
    override fun showPetsUpdate(petRestoreResult: PetRestoreResult, uninitPets: LinkedList<Long>) {
        this.uninitPetIds = uninitPets
        showPetUnitDialog()
        val action = petRestoreResult.resolveRestoreAction()
        // Bind actions open a screen directly. The dialog actions ask first, and "no" restores the
        // unfinished pets through the presenter.
        when (action) {
            // No store to restore from: nothing to open.
            null -> {}
            is PetRestoreResult.RestoreAction.ToRegisterBindAction -> {
                startActivityForResult(
                    BaseNeoPetRegisterActivity.newIntent(
                        this,
                        action.pid
                    ), REQUEST_REGISTER_PET
                )
            }
            is PetRestoreResult.RestoreAction.ToProfileBindAction -> {
                startActivityForResult(
                    PetProfileActivity.newIntent(
                        this,
                        action.pid,
                        PetProfileRoute.PetSetting.BindTracker()
                    ), REQUEST_PET_PROFILE
                )
            }
            is PetRestoreResult.RestoreAction.ShowProfileDialogAction -> {
                val dialog = AppInfoDialogFragment.Builder()
                    .setContentRes(R.string.content_pet_register_exit_on_exception)
                    .setPositiveRes(R.string.choice_ok)
                    .setNegativeRes(R.string.choice_no)
                    .setPositiveListener {
                        startActivityForResult(
                            PetProfileActivity.newIntent(
                                this,
                                action.pid,
                                PetProfileRoute.PetSetting.BindTracker()
                            ), REQUEST_PET_PROFILE
                        )
                    }
                    .setNegativeListener { petInitCheckerPresenter.restoreUninitPets() }
                    .build2()
                dialog.showDialog(supportFragmentManager)
            }
            is PetRestoreResult.RestoreAction.ShowRegisterDialogAction -> {
                val dialog = AppInfoDialogFragment.Builder()
                    .setContentRes(R.string.content_pet_register_exit_on_exception)
                    .setPositiveRes(R.string.choice_ok)
                    .setNegativeRes(R.string.choice_no)
                    .setPositiveListener {
                        startActivityForResult(
                            BaseNeoPetRegisterActivity.newIntent(this, action.pid),
                            REQUEST_REGISTER_PET
                        )
                    }
                    .setNegativeListener { petInitCheckerPresenter.restoreUninitPets() }
                    .build2()
                dialog.showDialog(supportFragmentManager)
            }
        }
    }

    /**
     * When the permission dialog is dismissed, the map refresh still runs, whether or not
     * permission was granted.
     */
    fun showPermissionsMissing() {
        PermissionDialog.locationDialog(this).apply {
            show(supportFragmentManager, "LocationPermissionDialog")
            setOnDismissCallback { setMapPendingRefresh() }
        }
    }

    fun onLocationChecked() {
        setMapPendingRefresh()
    }

    private val versionCheck by lazy { VersionCheck(this) }

    private val preferenceAction by lazy { PreferenceAction() }

    private val togglePresenter: ToggleContract.Presenter by inject { parametersOf(this) }

    /**
     * On failure, a String payload is shown as a toast. The ExportCoord tag then continues to the
     * export flow below.
     */
    override fun showToggle(tag: String, success: Boolean, `object`: Any?) {
        if (!success) {
            (`object` as? String)?.let {
                showToast(it)
            }
        }
        if (tag == "ExportCoord") {
            // From Android Q on, no storage permission is requested before export; older versions
            // must be granted WRITE_EXTERNAL_STORAGE first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                exportTripDialog.showDialog(supportFragmentManager)
            } else {
                //申请权限
                allowPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .observeOnMainThread()
                    .subscribe({
                        if (it) {
                            //允许权限
                            exportTripDialog.showDialog(supportFragmentManager)
                        } else {
                            //拒绝权限申请
                            val dialogFragment = PermissionDialog.photoDialog(this)
                            dialogFragment.show(
                                supportFragmentManager,
                                "PhotoPermissionDialog"
                            )
                        }
                    }, {
                        // A failed request shows the same dialog as a denial.
                        val dialogFragment = PermissionDialog.photoDialog(this)
                        dialogFragment.show(supportFragmentManager, "PhotoPermissionDialog")
                    })
                    .apply {
                        // Kept so that onRecycle can dispose the subscription if the screen closes
                        // before the result arrives.
                        subscriptioner.add(this)
                    }
            }
        }
    }

    private val exportTripsPresenter: ExportTripsContract.Presenter by inject { parametersOf(this) }


    fun showScanQrCode() {
        // Starts a scan with permission handling. The result comes back through onActivityResult
        // and the final branch there.
        scanQrCodeView.startScanWithPermission(1)
    }

    private val scanQrCodeView by lazy {
        ScanQrCodeView()
    }


    private val petInitCheckerPresenter: PetInitCheckerContract.Presenter by inject { parametersOf(this) }


    /**
     * Lazy like the other injections, so the location request from mapHolder is built only on
     * first use.
     */
    private val deviceLocationPresenter: DeviceLocationContract.Presenter by inject {
        parametersOf(this, mapHolder.createLocationRequest(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The version check sees every result before the request-code branches below.
        versionCheck.onActivityResult(requestCode, resultCode)
        // Only RESULT_BIND from the pet profile switches to the map.
        if (requestCode == REQUEST_PET_PROFILE && resultCode == CommonActivityResult.RESULT_BIND) {
            setPage(MAP_PAGE)
        } else if (requestCode == REQUEST_AD) {
            adViewModel.recordDialogShown()
        } else if (requestCode == REQUEST_UPDATE_DEVICE) {
            requestMapRefreshAfterUpdate()
        } else if (requestCode == REQUEST_MAP_RESULT && resultCode == Activity.RESULT_OK) {
            readerPresenter.startReader()
            (fragments[0] as? MainMapFragment)?.hideRedPoint()
            clearProfileRedPoint()
        } else if (requestCode == REQUEST_RETRY_INIT_PET && (resultCode == Activity.RESULT_OK || resultCode == CommonActivityResult.RESULT_BIND)) {
            showPetUnitDialog()
        } else if (requestCode == REQUEST_BIND_TRACKER) {
            if (resultCode == Activity.RESULT_OK) {
                // A result that cannot be parsed ends handling here.
                val (pid, code) = ActivateTrackerActivity.parseResult(data) ?: return
                if (!code.isNullOrEmpty()) {
                    if (pid != null) {
                        startActivity(PetTrackerBindingKtActivity.newIntent(this, pid, code))
                    } else {
                        startActivity(BaseNeoPetRegisterActivity.newIntent(this, deviceId = code))
                    }
                }
            }
        } else {
            val action = scanQrCodeView.parseScanResult(requestCode, resultCode, data)
            if (action != null) {
                when (action) {
                    is ScanAction.ToRegisterAndBind -> {
                        startActivity(BaseNeoPetRegisterActivity.newIntent(this, deviceId = action.deviceId))
                    }
                    is ScanAction.ToSelectBind -> {
                        startActivityForResult(
                            ActivateTrackerActivity.newIntent(this, action.deviceId),
                            REQUEST_BIND_TRACKER
                        )
                    }
                    is ScanAction.ToUnbind -> {
                        startActivity(PetTrackerBindingKtActivity.newIntent(this, action.pid))
                    }
                }
            } else {
                val result = scanQrCodeView.parseScanResultWithType(requestCode, resultCode, data) ?: return
                val (status, content) = result
                // Status 0 means decoding failed. Status 1 with content is a link. Any other
                // status is ignored.
                if (status != 0) {
                    if (status == 1 && !content.isNullOrBlank()) {
                        // Three fixed links act as commands: export coordinates, switch to one map
                        // provider, or switch to the other.
                        when (content) {
                            "https://www.vendor.example/scode/coord.html" -> {
                                togglePresenter.exportCoord()
                                return
                            }
                            "https://www.vendor.example/scode/map1.html" -> {
                                togglePresenter.switchGMap()
                                return
                            }
                            "https://www.vendor.example/scode/map0.html" -> {
                                togglePresenter.switchAMap()
                                return
                            }
                        }
                        // Other links are read by their "type" query parameter, compared against
                        // the localized type strings.
                        val uri = Uri.parse(content)
                        val type = uri.getQueryParameter("type")
                        if (type == getString2(R.string.type_add_friend)) {
                            val id = uri.getQueryParameter("id")
                            if (!id.isNullOrEmpty()) {
                                addFriendHolder.searchByPawfitId(id)
                                return
                            }
                        }
                        // The business branch does not return, so a token in the same link is
                        // still sent as a sharing request.
                        if (type == getString2(R.string.type_business)) {
                            openBusinessLink(
                                uri.getQueryParameter("uid"),
                                uri.getQueryParameter("id") ?: "",
                                uri.getQueryParameter("name") ?: ""
                            )
                        }
                        Uri.parse(content).getQueryParameter("token")?.let {
                            requestSharingModuleHolder.sendSharingRequest(it)
                        }
                    }
                } else {
                    showToast(R.string.decode_qr_code_fail)
                }
            }
        }
    }

    /**
     * The current tab's fragment gets the back key first. If it does not consume it, the
     * double-click holder decides, and a null result falls back to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = fragments[currentPage]
        if (fragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
            val callback = fragment as? OnBackPressCallback
            if (callback != null && callback.onBackPressed()) {
                return true
            }
        }
        return doubleClickExitHolder.handleOnKeyDown(keyCode, event) ?: super.onKeyDown(keyCode, event)
    }

    /**
     * Activities started with the singleTop and clearTop flags reach an existing instance here. So
     * link extras are handled in this method, not in initContent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppLog.d("MainActivity onNewIntent")
        handleUrlExtras(intent)
    }

    override fun onResume() {
        super.onResume()
        // Example: create, resume, pause, resume starts the service only on the first resume,
        // because resumeReady stays true until onRecycle.
        if (!resumeReady) {
            startServiceSafely(BaseAppMessageService.createIntent(this))
        }
        resumeReady = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in initContent and checkAboutDialog on re-creation. A null
        // queue saves a null array.
        outState.putInt(PAGE_KEY, currentPage)
        outState.putLongArray(UNINIT_PETS_KEY, uninitPetIds?.toLongArray())
    }

    override fun onStart() {
        super.onStart()
    }

    override fun setTouchable(touchable: Boolean) {
        // Touch is turned off by letting the root view intercept all events.
        binding.clRoot.setInterceptTouch(!touchable)
    }

    fun showGuide() {}

    fun showMessage(msg: String?) {
        if (msg != null) {
            showToast(msg)
        }
    }

    /**
     * Stops what initContent started. The EventBus unregister, which balances the register in
     * initContent, comes last.
     */
    override fun onRecycle() {
        app.connectivityMonitor.stop()
        app.pointRecordPushHolder.stop()
        app.uploadMobileLocHolder.stop()
        app.blueToothLocationHolder.stop()
        app.companionUserHolder.stop()
        app.p3PowerSaveModeNotificationManager.stop()
        app.p3UpgradeSuccessManager.stop()
        app.keepBleScanner.stopScan()
        App.instance.clearMainState()
        switchMapNoDialog.release()
        walkMarkerNoDialog.release()
        shareLocationNoDialog.reset()
        stopServiceSafely(PawfitWalkDeviceLocationService.createIntent(this))
        scanQrCodeView.release()
        app.stopMqtt()
        resumeReady = false
        releaseLangResetHolder()
        PawfitWalkDeviceLocationService.stopService()
        ShareLocationDeviceService.stop()
        LiveTrackDeviceLocationService.stop()
        stopService(HomeWifiUploadService.createIntent(this))
        deviceLocationPresenter.dispose()
        exportTripsPresenter.dispose()
        togglePresenter.dispose()
        subscriptioner.dispose()
        requestSharingModuleHolder.destroy()
        dialogCompose.dismissAll()
        readerPresenter.dispose()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Defaults to true; other code can change it through setMqttRequired.
     */
    private var mqttRequired: Boolean = true
    override fun isMqttRequired() = mqttRequired

    override fun setMqttRequired(isMqttRequired: Boolean) {
        mqttRequired = isMqttRequired
    }

    override fun getPageName(): String = "main"

    /**
     * Invitee pets open their own profile screen; all other pets open the regular profile.
     */
    fun startPetProfile(pet: BasePetRecord) {
        runOnce {
            startActivity(if (pet is InviteePetRecord) InviteePetProfileActivity.createIntent(this, pet.pid) else PetProfileActivity.newIntent(this, pet.pid))
        }
    }

    fun startRegisterPet() {
        runOnce {
            recordPoint("clk_pro_petadd")
            startActivityForResult(BaseNeoPetRegisterActivity.newIntent(this), REQUEST_REGISTER_PET)
        }
    }

    /**
     * Read from AppUser on every access, never cached in this activity.
     */
    protected val user: UserRecord
        get() = AppUser.getInstance()

    /**
     * EventBus delivers on the main thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: HintRedPointMessage) {
        clearProfileRedPoint()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: NewMessageRecordMessage?) {
        // Only messages that carry a record turn the red point on.
        if (msg == null || msg.record == null) return
        showReaderPage()
    }

    /**
     * The counterpart of clearProfileRedPoint: it sets the flag, the fragment's red point and the
     * tab icon.
     */
    override fun showReaderPage() {
        redPointShown = true
        (fragments[PROFILE_PAGE] as? RedPointShower)?.showRedPoint()
        if (!binding.atvProfile.isRedPointShow) {
            binding.atvProfile.setRedPointShow(true)
        }
    }

    /**
     * Null messages are ignored.
     */
    override fun showToast(msg: String?) {
        msg?.let { showToastText(it) }
    }

    override fun onRequestSuccess() {
        requestSharingSuccessDialog.showDialog(supportFragmentManager)
    }

    /**
     * The request codes must be unique, because onActivityResult picks its branch by code alone.
     */
    companion object {
        const val URL_EXTRAS_KEY = "UrlExtras"
        const val REQUEST_MAP_RESULT = 4711
        const val REQUEST_REGISTER_PET = 4712
        const val REQUEST_RETRY_INIT_PET = 4713
        const val REQUEST_UPDATE_DEVICE = 4720
        const val REQUEST_AD = 4721
        const val REQUEST_PET_PROFILE = 4722
        const val REQUEST_BIND_TRACKER = 4723
        const val PAGE_KEY = "page"
        const val UNINIT_PETS_KEY = "uninitPets"
        const val PAWFIT_ID_KEY = "PawfitId"
        private const val REGISTER_PET_KEY = "registerPet"

        @JvmStatic
        @JvmOverloads
        fun createIntent(
            context: Context,
            registerPet: Boolean = false,
            handleIntent: ((Intent) -> Unit)? = null
        ): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // With clearTop and singleTop, an existing main screen is reused and receives the
            // intent in onNewIntent.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra(REGISTER_PET_KEY, registerPet)

            // Lets callers add extras to the intent before it is returned.
            handleIntent?.invoke(intent)
            return intent
        }

        @JvmStatic
        fun createUrlIntent(context: Context, urlExtras: UrlExtras): Intent {
            val intent = createIntent(context)
            intent.putExtra(URL_EXTRAS_KEY, urlExtras)
            return intent
        }
    }


}
