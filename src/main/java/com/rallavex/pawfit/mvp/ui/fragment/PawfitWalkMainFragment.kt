/*
 * Drives the walk screen on top of a map: it loads the current walk, lets the user pick pets and
 * start a walk, shows elapsed time, distance, speed and GPS warnings while the walk runs, and
 * stops it with a report. Results arrive as LiveData from PawfitWalkViewModel, observed once in
 * observeViewModel. Each handler sets status and calls setViewStatus, which rebuilds visibility
 * and click listeners for Loading, Pending or Started. A one-second Rx interval started in
 * initView refreshes the timer and the floating error, whose tag holds a PetsWithOnline snapshot
 * that checkFevError reads. Helpers tied to the map are attached in onMapCreated and onResume2 and
 * released in onDestroy2 and onCleanup.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.mvp.ui.view.FloatingErrorView
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.isPointInView
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.IOnCameraMoveListener
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.common.util.observable.BluetoothListenerObservable
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.FragmentPawfitWalkMainBinding
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.findPetByIdentity
import com.rallavex.pawfit.ext.isSupportPawfitVoice
import com.rallavex.pawfit.ext.isWalking
import com.rallavex.pawfit.ext.removeItemAnimator
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.isStarted
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.tbruyelle.rxpermissions2.RxPermissions
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.LowBatteryDialogHolder
import com.rallavex.pawfit.mvp.holder.PayMessageHolder
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderFragment
import com.rallavex.pawfit.mvp.mixmap.MixMapViewHelper
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMainStatus
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerGroup
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.jsonbean.ReUploadFileData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WalkAlmostOverInfo
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkSelectedPetRecord
import com.rallavex.pawfit.mvp.ui.activity.BaseMainActivity
import com.rallavex.pawfit.mvp.ui.activity.ShareWalkActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkFriendsListActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkPetHistoryActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkPetListActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkReportMapActivity
import com.rallavex.pawfit.mvp.ui.adapter.ReuploadFileAdapter
import com.rallavex.pawfit.mvp.ui.adapter.WalkStatusAdapter
import com.rallavex.pawfit.mvp.ui.dialog.AddWalkMarkerDialog
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.PawfitVoiceUnsupportedDialogCreator
import com.rallavex.pawfit.mvp.ui.dialog.WalkMarkerDialog
import com.rallavex.pawfit.mvp.ui.dialog.WalkNotLocationPetsDialog
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.holder.CompressHolder
import com.rallavex.pawfit.mvp.ui.holder.CompressViewMarker
import com.rallavex.pawfit.mvp.ui.holder.LottieLoadingHolder
import com.rallavex.pawfit.mvp.ui.holder.MapCheckBluetoothHolder
import com.rallavex.pawfit.mvp.ui.holder.UserCardView
import com.rallavex.pawfit.mvp.ui.holder.WalkPetCardHolder
import com.rallavex.pawfit.mvp.ui.messenger.message.NewLocationMessage
import com.rallavex.pawfit.mvp.ui.messenger.message.StopWalkMessage
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.rallavex.pawfit.mvp.ui.view.CircleFunctionView
import com.rallavex.pawfit.mvp.ui.view.CropPhotoView
import com.rallavex.pawfit.mvp.ui.view.PickPhotoView
import com.rallavex.pawfit.mvp.ui.view.RecordVideoView
import com.rallavex.pawfit.mvp.ui.view.TakePhotoView
import com.rallavex.pawfit.mvp.viewmodel.PawfitWalkBluetoothViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitWalkViewModel
import com.rallavex.pawfit.service.PawfitWalkDeviceLocationService
import com.sxu.shadowdrawable.ShadowDrawable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements (DeviceLocation) -> Unit so the fragment itself can be added to app.deviceListeners
 * in onMapCreated and removed in onCleanup; invoke forwards each location to onDeviceLocation.
 */
class PawfitWalkMainFragment : BaseMixMapHolderFragment(), (DeviceLocation) -> Unit {
    /**
     * Assigned in createContentView; reading binding before that throws, since it is lateinit.
     */
    private lateinit var binding: FragmentPawfitWalkMainBinding

    override fun getLayoutId(): Int = R.layout.fragment_pawfit_walk_main
    override val containerId: Int get() = R.id.fragment_google_map

    /**
     * Screen state read by setViewStatus and by guards such as checkBluetoothOpen, onReUpload,
     * onDeviceLocation and the marker button. It stays Loading until currentWalk delivers a
     * record, then becomes Pending or Started. A Started instance carries a mutable active flag
     * (the locked mode), which persists until status is replaced by a new object.
     */
    private var status: PawfitWalkMainStatus = PawfitWalkMainStatus.Loading
    /**
     * Holds the one-second ticker created in initView; onCleanup disposes it and stores the null
     * result back.
     */
    private var intervalDisposable: Disposable? = null
    private val walkViewModel: PawfitWalkViewModel by viewModel()
    private val bluetoothViewModel: PawfitWalkBluetoothViewModel by viewModel()
    /**
     * Lazy, so LoadingDialogHolder is built from act on first use rather than when the fragment
     * object is constructed; the same holds for the other lazy helpers below.
     */
    private val loadingDialog by lazy { LoadingDialogHolder(act) }
    /**
     * The current user record is read once and cached for the fragment's lifetime; every later
     * read of user.pawfitWalkStatus goes through this same object.
     */
    private val user by lazy { getCurrentUserRecord() }
    private val walkPetCard by lazy { WalkPetCardHolder(act) }
    private val takePhoto by lazy { TakePhotoView() }
    private val cropPhoto by lazy { CropPhotoView() }
    private val recordVideo by lazy { RecordVideoView() }
    private val pickPhoto by lazy { PickPhotoView() }
    private val userCardView by lazy { UserCardView() }
    private val walkStatusAdapter: WalkStatusAdapter by lazy {
        WalkStatusAdapter()
    }

    /**
     * Millisecond time of the last camera recentre done by the pet location listeners in
     * onWalkPetsSelected. It starts at 0, so the first update always passes the five-second
     * throttle.
     */
    private var lastLocationTime = 0L
    /**
     * Starts true so the first time the fragment is shown the guide layout is attached.
     * onHiddenChange sets it true when hidden with isHidden true and false otherwise, and
     * reattaches the guide on show only while it is true.
     */
    private var isInitFlag = true

    private val bluetoothObservable by lazy { BluetoothListenerObservable() }
    private val lottieLoadingHolder by lazy { LottieLoadingHolder() }

    private var walkStartPending = false
    /**
     * Guards startWalkReportMap so a second stop event while a report is being prepared does not
     * launch another coroutine. It is cleared in that coroutine's finally block and on
     * "SuccessStartWalk".
     */
    private var reportInProgress = false
    /**
     * Last value passed to setWalkButtonsEnabled. onInit replays it after a theme change so the
     * colours are redrawn with the same enabled state.
     */
    private var buttonsEnabled = false

    // dismiss actions of the dialogs that are still showing
    private val pendingDialogs = mutableSetOf<() -> Unit>()

    /**
     * Lists files waiting for upload. onReUpload adds to it only during a Started walk, and
     * setViewStatus calls takeFileList on it when entering Loading or Pending.
     */
    private val reuploadFileAdapter by lazy { ReuploadFileAdapter() }

    /**
     * Compass marker drawn at the user's position in query mode. startQueryMode attaches it and
     * stopQueryMode resets it; onResume2 restores it and onDestroy2 detaches it.
     */
    private val compressViewMarker = CompressViewMarker()
    /**
     * Supplies the current heading from sensors. Sensors are registered in onResume2 and when the
     * fragment is shown, and unregistered in onDestroy2 and when it is hidden.
     */
    private val compressHolder by lazy { CompressHolder(app) }
    /**
     * Each dependency is given as a lambda, so RxPermissions and childFragmentManager are obtained
     * at the moment they are needed. The third lambda lets the holder run checkBluetoothOpen
     * again.
     */
    private val mapCheckBluetoothHolder by lazy {
        MapCheckBluetoothHolder(
            { RxPermissions(this) },
            { childFragmentManager },
            { checkBluetoothOpen() })
    }
    /**
     * Created in initView(view, savedInstanceState) because it needs binding.ivSwitchMap;
     * onHiddenChange calls rebindMap on it, which requires initView to have run first.
     */
    private lateinit var mixMapViewHelper: MixMapViewHelper

    /**
     * mapValueChangeListener keeps the map logo in step with mapType2 whenever the helper switches
     * the map type.
     */
    private fun createMixMapViewHelper() = MixMapViewHelper(
            this,
            user,
            binding.ivSwitchMap,
            user.mixMapHelper.walkMapType,
            mapValueChangeListener = { binding.mapLogo.setMapValue(mapType2) })

    /**
     * True once the camera has been placed on the user, either by whenMapReady in initView or by
     * onDeviceLocation after the map exists. The initial 15.5 zoom move runs only while it is
     * false, and onCleanup resets it so a recreated view zooms again.
     */
    private var cameraMoved = false

    /**
     * Keeps observeViewModel to one run per fragment instance even if initView runs again for a
     * new view. The observers use the fragment, not its view, as lifecycle owner.
     */
    private var observersAdded = false

    /**
     * Holds the single running title-bar animation. showTitleBar and hideTitleBar cancel it before
     * starting a new one, so the two animations never run at once.
     */
    private var titleAnimator: Animator? = null

    companion object {
        /**
         * These request codes tell onActivityResult which launched screen returned. Any other code
         * falls through to the Bluetooth, photo, pick and video handlers.
         */
        private const val SHARE_REQUEST_CODE_REFRESH = 1109
        private const val REQUEST_CODE_GUIDE_LAYOUT = 1108
        @JvmStatic
        fun newInstance(): PawfitWalkMainFragment {
            return PawfitWalkMainFragment()
        }
    }

    /**
     * The tag picks the feedback. "ErrorListWalk" replaces the Lottie loader with a floating
     * error, whose refresh button (set in initView) calls resetWalkSession. Any other tag only
     * hides the loading dialog and shows the error as a toast.
     */
    private fun onThrowable(throwable: TagThrowable) {
        val e = throwable.throwable
        when (throwable.tag) {
            "ErrorListWalk" -> {
                lottieLoadingHolder.hide()
                binding.fevError.show(e.toErrorMessage(), FloatingErrorView.LEVEL_ERROR)
            }
            else -> {
                loadingDialog.hideLoadingDialog()
                act.showToast(e.toErrorMessage())
            }
        }
    }

    /**
     * The marker is gone from its pet; the cards show the markers left.
     */
    private fun onMarkerRemoved(marker: WalkMarkerRecord) {
        loadingDialog.hideLoadingDialog()
        walkPetCard.refreshMarkers()
    }

    private fun onMarkersLoaded(list: List<WalkMarkerRecord>) {
        list.firstOrNull()?.type

        // The cards redraw their markers themselves; the delivered list is not handed on.
        walkPetCard.refreshMarkers()
    }

    private fun onTagChanged(l: Long) {
        walkPetCard.selectWalkMarker(l)
    }

    /**
     * Binds the walk's pets to the status strip and the map cards, centres the map on them, then
     * subscribes to each pet's location updates. It is called from onStartRecord and from
     * onMapCreated.
     */
    private fun onWalkPetsSelected(selectedPets: List<IWalkPet>) {
        walkStatusAdapter.setNewData(selectedPets)
        walkPetCard.bindPets(selectedPets)
        walkPetCard.locateInMap(true)

        // Every pet's listener shares lastLocationTime, so with several pets only the first update
        // in any five-second window recentres the map. For example, updates at 0 s, 3 s and 6 s
        // move the camera at 0 s and 6 s only.
        selectedPets.forEach { pet ->
            pet.walkExtras.locationListeners.addListener {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastLocationTime > 5000) {
                    // When an app-wide last device location exists, the user card is also moved
                    // there before the pet cards are centred.
                    app.lastDeviceLocation?.let { location ->
                        userCardView.locateInMap(location.latLng, false)
                    }
                    walkPetCard.locateInMap(true)
                    lastLocationTime = currentTime
                }
            }
        }
    }

    private fun resetWalkCards() {
        walkPetCard.clearPets()
    }

    /**
     * Pending dialogs are closed before anything else, then StopWalkMessage is posted, then the
     * report or auto-finish dialog is chosen, and only then does the screen drop back to Pending.
     * clear() empties the set at once; each dialog's own removal, which runs when it is destroyed,
     * then finds nothing to remove.
     */
    private fun onWalkStop(showReport: Boolean) {
        scheduleShowTitleBar()
        pendingDialogs.forEach { it.invoke() }
        pendingDialogs.clear()

        AppLog.debug("stopWalk onWalkStop $showReport")
        EventBus.getDefault().post(StopWalkMessage())
        if (showReport) {
            // No report is shown without lastRecord. When no activity is started, the auto-finish
            // dialog is shown instead of launching the report activity.
            user.pawfitWalkStatus.lastRecord?.let { c ->
                AppLog.debug("stopWalk startActivity")
                if (app.lifeCycleCallbacks.isAnyActivityStarted()) {
                    startWalkReportMap(c)
                } else {
                    showAutoFinishDialog(null)
                }
            }
        }

        binding.fevError.animateHide()
        resetWalkCards()
        status = PawfitWalkMainStatus.Pending
        setViewStatus()
        binding.guideLayout.resetLockAndLiveFlags()
        binding.guideLayout.addWalkHistoryCheck(binding.ivWalkHistory, false)
    }

    /**
     * Shows the Lottie loader and asks the view model for the walk. The answer arrives at
     * onStartRecord, or at onThrowable with "ErrorListWalk"; both hide the loader.
     */
    private fun resetWalkSession() {
        lottieLoadingHolder.show()
        walkViewModel.loadWalk()
    }

    /**
     * Does nothing until the map exists; onMapCreated calls it again so the first map gets the
     * current theme. onInit also calls it after a theme change.
     */
    private fun applyDarkMode() {
        if (mapCreated) {
            getMap().setDarkMode(getDarkUtils().isDark())
        }
    }

    /**
     * Skipped unless the app status is NORMAL and a walk record exists. Distance is
     * walkStat.avgDistance in kilometres, converted to the user's unit with 2 decimals. Speed
     * divides the same distance by the milliseconds since startTime, with 1 decimal. Each number
     * is drawn at size 20 and its unit at 14.
     */
    private fun updateDistanceDisplay() {
        if (App.instance.appStatus != AppStatus.NORMAL) {
            return
        }

        val record = user.pawfitWalkStatus.walkRecord ?: return
        val avgDistance = record.walkStat.avgDistance
        val unitConverter = UnitHolder.getUnit()
        val (distance, unit) = unitConverter.formatLengthWithoutUnit(Length(avgDistance, LengthUnit.KM), 2)

        binding.tvDistance.text = TextStyleBuilder()
            .append(distance)
            .textSize(20)
            .append(unit.nameResource.getString2())
            .textSize(14)
            .build()

        // The one-second ticker does not call this method, so speed changes only when it runs: on
        // a walk record, on a unit change, and when the fragment is shown.
        binding.tvSpeed.text = TextStyleBuilder()
            .append(unitConverter.formatSpeed(Length(avgDistance, LengthUnit.KM), (System.currentTimeMillis() - record.startTime), false, 1))
            .textSize(20)
            .append(unitConverter.speedUnitLabel)
            .textSize(14)
            .build()
    }

    /**
     * Acts only during a Started walk with a NORMAL app status. The Bluetooth pets are looked up
     * before the coroutine, again at its start, and again after mapCheckBluetoothHolder.check.
     * connectPets gets the list from the last lookup, and only if the adapter is enabled and that
     * list is not empty.
     */
    private fun checkBluetoothOpen() {
        if (status !is PawfitWalkMainStatus.Started) {
            return
        }
        if (App.instance.appStatus != AppStatus.NORMAL) {
            return
        }

        val pets = user.pawfitWalkStatus.walkRecord?.pets ?: listOf()
        if (bluetoothViewModel.findBluetoothPets(user, pets).isNotEmpty()) {
            // lifecycleScope ties the coroutine to the fragment's lifecycle, so it is cancelled
            // when the fragment is destroyed.
            this.lifecycleScope.launch {
                if (bluetoothViewModel.findBluetoothPets(user, pets).isEmpty()) {
                    return@launch
                }
                mapCheckBluetoothHolder.check(this@PawfitWalkMainFragment, "walk")
                val petList = bluetoothViewModel.findBluetoothPets(user, pets)
                AppLog.debug("MapCheckBluetoothHolder finish")
                if (App.instance.scanBluetoothHolder.isAdapterEnabled()) {
                    if (petList.isNotEmpty()) {
                        bluetoothViewModel.connectPets(bluetoothObservable, petList)
                    }
                }
            }
        }
    }

    /**
     * Whole seconds since startTime are split into hours, minutes and seconds. For example, 3,725
     * s gives sec 5 and min 62, which becomes hour 1 and min 2, shown as "01:02:05". Hours are not
     * wrapped: 100 hours prints as "100:…", because %02d only pads.
     */
    private fun updateElapsedTime() {
        val record = user.pawfitWalkStatus.walkRecord ?: return
        val time = (System.currentTimeMillis() - record.startTime) / 1000

        val sec = time % 60
        var min = time / 60
        val hour = min / 60

        min %= 60

        binding.tvTime.text = TextStyleBuilder()
            .append("${"%02d".format(hour)}:${"%02d".format(min)}:${"%02d".format(sec)}")
            .textSize(20)
            .build()
    }

    /**
     * Runs every second from the ticker against the snapshot stored on fevError. For an offline
     * snapshot, it keeps pets whose GPS is offline and names them. For an online snapshot, it
     * keeps pets whose GPS is weak and names them. An empty result hides the view. In both cases
     * the tag is replaced by the filtered pets, so the snapshot only shrinks until setOfflinePets
     * or mergePetsOnline fills it again.
     */
    private fun checkFevError() {
        val petsWithOnline = binding.fevError.tagClearOnShow as? PetsWithOnline ?: return
        if (!petsWithOnline.online) {
            val petList = petsWithOnline.pets.filter { it.walkExtras.isGpsOffline() }
            if (petList.isNotEmpty()) {
                var is10min = false
                // any stops at the first pet with check10MinOffline set, so is10min ends equal to
                // the condition and is used only in the log. Any such pet selects the ten-minute
                // text key.
                val name = if (petList.any {
                        if (it.walkExtras.check10MinOffline) {
                            is10min = true
                        }
                        it.walkExtras.check10MinOffline
                    }
                ) {
                    "WALK_PET_DEVICE_OFFLINE_TEN_MINUTE"
                } else {
                    "WALK_PET_DEVICE_OFFLINE_NAME"
                }
                AppLog.debug("is10min $is10min")
                val strName = LanguageBuilder.currentLanguage().bindText(name, petList).toString()
                // With an empty text, nothing is shown and the tag is left as it was, so the same
                // check repeats on the next tick.
                if (strName.isNotEmpty()) {
                    binding.fevError.show(
                        strName,
                        FloatingErrorView.LEVEL_ERROR,
                        mainListener = {
                            binding.fevError.animateHide()
                        })

                    binding.fevError.tagClearOnShow = PetsWithOnline(petList, false)
                }

            } else {
                binding.fevError.animateHide()
            }

        } else {
            val petList = petsWithOnline.pets.filter { it.walkExtras.isGpsNoNice() }
            if (petList.isEmpty()) {
                binding.fevError.animateHide()
            } else {
                // Weak-GPS pet names are joined with the default ", " separator into the tip's
                // format argument, for example "Max, Bella".
                val strFormat = R.string.pawfit_walk_gps_walk_tip.getString2()
                    .format(petList.joinToString { it.name })
                binding.fevError.show(
                    strFormat, FloatingErrorView.LEVEL_ERROR,
                    mainListener = {
                        binding.fevError.animateHide()
                    })

                binding.fevError.tagClearOnShow = PetsWithOnline(petList, true)
            }
        }
    }

    /**
     * Pushes the walk status into the selected-pets layout in every state. The start icon changes
     * only in Pending: the normal icon when pets are selected, the banned icon when none are.
     */
    private fun updateStartButton() {
        binding.layoutSelectedPets.pawfitWalkStatus = user.pawfitWalkStatus
        if (status == PawfitWalkMainStatus.Pending) {
            if (user.pawfitWalkStatus.selectedPets.isNotEmpty()) {
                binding.ivStartWalk.setImageResource(R.drawable.ic_start_pawfit_walk)
            } else {
                binding.ivStartWalk.setImageResource(R.drawable.ic_start_pawfit_walk_ban)
            }
        }
    }

    /**
     * Schedules the guide steps anchored to the buttons that are visible in each state: live share
     * and lock in Started; add pet, start and friends in Pending. Loading schedules nothing.
     */
    private fun updateGuideLayout() {
        when (status) {
            is PawfitWalkMainStatus.Started -> {
                binding.guideLayout.scheduleLiveShareCheck(binding.flButtonStart)
                binding.guideLayout.scheduleLockScreenCheck(binding.flButtonEnd)
            }
            is PawfitWalkMainStatus.Pending -> {
                binding.guideLayout.addAppendPetCheck(binding.layoutSelectedPets, binding.layoutSelectedPets.selectedPets.size)
                binding.guideLayout.scheduleStartWalkCheck(binding.ivStartWalk)
                binding.guideLayout.addFriendListCheck(binding.ivWalkFriends)
            }
            else -> {
            }
        }
    }

    /**
     * Drawn with the card colour from the current theme. onInit calls it again when the theme
     * changes.
     */
    private fun updateFunctionStatusShadow() {
        ShadowDrawable.setShadowDrawable(
            binding.llFunctionStatus,
            getDarkUtils().getCardColor(),
            7.5f.appDpToPx(),
            R.color.colorTripDay.getColor2(),
            5f.appDpToPx(),
            0,
            0
        )
    }

    /**
     * Maps status to the UI in one place. Each branch resets the click listeners it does not use,
     * so handlers from an earlier state are not left on hidden buttons. flTouch is hidden first
     * and shown again only in the locked Started state.
     */
    private fun setViewStatus() {
        AppLog.debug("stopWalk setViewStatus $status")
        binding.guideLayout.currentStatus = status
        binding.flTouch.visibility = View.GONE

        when (val b = status) {
            is PawfitWalkMainStatus.Loading -> {
                binding.layoutLockGuide.visibility = View.GONE
                reuploadFileAdapter.takeFileList()
                setWalkButtonsEnabled(false)
                walkStatusAdapter.setNewData(null)
                binding.vTouchStopWalk.visibility = View.GONE
                binding.llWalkMenu.visibility = View.VISIBLE
                binding.flButtonStart.visibility = View.GONE
                binding.flButtonEnd.visibility = View.GONE
                binding.layoutSelectedPets.visibility = View.GONE
                binding.llFunctionStatus.visibility = View.GONE
                binding.ivStartWalk.setImageResource(R.drawable.ic_start_pawfit_walk_ban)
                binding.cvButtonStart.setOnClickListener(null)
                binding.cvButtonEnd.setOnClickListener(null)
                stopQueryMode()
            }
            is PawfitWalkMainStatus.Pending -> {
                stopQueryMode()
                binding.layoutLockGuide.visibility = View.GONE
                reuploadFileAdapter.takeFileList()
                setWalkButtonsEnabled(false)
                walkStatusAdapter.setNewData(null)
                binding.vTouchStopWalk.visibility = View.GONE
                binding.llWalkMenu.visibility = View.VISIBLE
                binding.layoutSelectedPets.visibility = View.VISIBLE
                binding.llFunctionStatus.visibility = View.GONE
                binding.cvButtonStart.setOnClickListener(null)
                binding.cvButtonEnd.setOnClickListener(null)

                // A start tap needs at least one selected pet. While the start-walk guide is
                // showing, the tap is only consumed by the guide.
                binding.ivStartWalk.onClick {
                    val selectedPets = binding.layoutSelectedPets.selectedPets
                    if (selectedPets.isNotEmpty()) {
                        if (binding.guideLayout.checkStartWalkVisible(binding.ivStartWalk)) {
                            return@onClick
                        }

                        // Filled by the also block below with the selected pet's own name; it
                        // stays empty when no pet matches.
                        var firstLowBatteryPetName = ""
                        // first selected pet whose device doesn't support voice
                        val firstLowBatteryPet = selectedPets
                            .firstNotNullOfOrNull { walkPet ->
                                val deviceId = walkPet.walkExtras.deviceId
                                // Selected pets without a deviceId, or whose deviceId matches none
                                // of user.pets, never block the start.
                                if (deviceId.isNullOrEmpty()) {
                                    null
                                } else {
                                    user.pets.firstOrNull { it.deviceId == deviceId }
                                        ?.takeIf {
                                            !it.isSupportPawfitVoice()
                                        }
                                        ?.also {
                                            firstLowBatteryPetName = walkPet.name
                                        }
                                }
                            }
                        // The walk only starts from here when no selected pet with a device fails
                        // isSupportPawfitVoice. It then still goes through the low-battery check
                        // before startWalk. Otherwise only the voice-unsupported dialog is shown.
                        if (firstLowBatteryPet == null) {
                            // After the low-battery step, the loading dialog covers startWalk
                            // until onTagSuccess ("SuccessStartWalk") or onPetError hides it.
                            LowBatteryDialogHolder.show(selectedPets, childFragmentManager) {
                                loadingDialog.showDefaultLoadingDialog()
                                walkViewModel.startWalk(selectedPets)
                            }
                            return@onClick
                        }
                        val dialog = PawfitVoiceUnsupportedDialogCreator.createDialogWithName(
                            act,
                            firstLowBatteryPet,
                            firstLowBatteryPetName
                        )
                        PawfitVoiceUnsupportedDialogCreator.showDialog(childFragmentManager, dialog)
                    } else {
                        act.showToastRes(R.string.add_pet_to_continue_walk)
                    }
                }
                binding.flButtonStart.visibility = View.GONE
                binding.flButtonEnd.visibility = View.GONE

                // Both circle buttons go to their unselected look while no walk runs.
                setCircleButtonEnabled(binding.cvButtonStart, false)
                setCircleButtonEnabled(binding.cvButtonEnd, false)
                binding.ivStartWalk.setImageResource(R.drawable.ic_start_pawfit_walk_ban)

                // updateStartButton runs last so that, when pets are selected, it replaces the
                // banned icon set just above.
                updateStartButton()
                updateGuideLayout()
            }
            is PawfitWalkMainStatus.Started -> {
                // Query mode does nothing until the map exists.
                startQueryMode()
                setWalkButtonsEnabled(true)
                updateElapsedTime()
                binding.llFunctionStatus.visibility = View.VISIBLE
                binding.vTouchStopWalk.visibility = View.GONE
                binding.llWalkMenu.visibility = View.VISIBLE
                binding.layoutSelectedPets.visibility = View.GONE

                // Locked mode: the flTouch overlay covers the screen, the title bar hides, and the
                // only active control is ivStartWalk with the lock icon.
                if (b.active) {
                    binding.flTouch.visibility = View.VISIBLE
                    scheduleHideTitleBar()
                    binding.ivStartWalk.visibility = View.VISIBLE
                    binding.ivStartWalk.setImageResource(R.drawable.ic_pawfit_walk_locked)
                    binding.flButtonStart.visibility = View.GONE
                    binding.flButtonEnd.visibility = View.GONE

                    // Unlocking flips active on the same Started object and rebuilds the screen.
                    binding.ivStartWalk.onClick {
                        b.active = false
                        setViewStatus()
                    }
                } else {
                    binding.layoutLockGuide.visibility = View.GONE
                    scheduleShowTitleBar()
                    binding.ivStartWalk.visibility = View.VISIBLE
                    binding.ivStartWalk.setImageResource(R.drawable.ic_stop_pawfit_walk)
                    binding.flButtonStart.visibility = View.VISIBLE
                    setCircleButtonEnabled(binding.cvButtonStart, true)
                    binding.flButtonEnd.visibility = View.VISIBLE
                    setCircleButtonEnabled(binding.cvButtonEnd, true)

                    // The end button locks the screen. If the lock-screen guide is visible, the
                    // first tap only marks guide step three.
                    binding.cvButtonEnd.onClick {
                        if (binding.guideLayout.checkLockScreenVisible(binding.cvButtonEnd)) {
                            binding.guideLayout.markGuideStepThree()
                            return@onClick
                        }
                        binding.guideLayout.markGuideStepThree()
                        b.active = true
                        setViewStatus()
                    }

                    // In the unlocked state, ivStartWalk stops the walk, going through
                    // checkCanStopWalk's location checks.
                    binding.ivStartWalk.onClick { checkCanStopWalk() }
                    binding.cvButtonStart.onClick {
                        if (binding.guideLayout.checkLiveShareVisible(binding.cvButtonStart, true)) {
                            binding.guideLayout.markGuideStepTwo()
                            return@onClick
                        }
                        binding.guideLayout.markGuideStepTwo()
                        runOnce { openLiveShare() }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Pairs each marker with the walk pet whose selectedPetId matches; markers without a match are
     * dropped, and no dialog opens if none match. Choosing an item removes that marker under the
     * loading dialog, which onMarkerRemoved hides.
     */
    private fun showMarkerDialog(markers: List<WalkMarkerRecord>) {
        val record = user.pawfitWalkStatus.walkRecord ?: return
        val petAndMarker = markers.mapNotNull { marker ->
            record.pets?.firstOrNull { it.walkExtras.selectedPetId == marker.selectedPetId }
                ?.let { it to marker }
        }
        if (petAndMarker.isNotEmpty()) {
            WalkMarkerDialog.create().apply {
                itemClickListener = { pet, marker ->
                    loadingDialog.showDefaultLoadingDialog()
                    walkViewModel.removeMarker(pet, marker)
                }
                showDialog(this@PawfitWalkMainFragment.childFragmentManager)
                dispatchData(petAndMarker)
                // The dismiss action is kept in pendingDialogs so onWalkStop can close this
                // dialog. doOnDismiss removes the same lambda instance once the dialog is
                // destroyed.
                val toDismiss: () -> Unit = {
                    dismiss()
                }

                doOnDismiss {
                    pendingDialogs.remove(toDismiss)
                }
                pendingDialogs.add(toDismiss)
            }
        }
    }

    /**
     * The dialog is owned by the activity; the method returns when the activity or its dialog is
     * null. A dialog that is already showing keeps its current listener. A chosen type goes
     * through showAddMarkerDialog, then onPositiveClick and addMarker are called with the chosen
     * pets.
     */
    private fun showMarkerNoDialogSelected() {
        val dialog = (activity as BaseMainActivity?)?.obtainWalkMarkerNoDialog() ?: return
        if (!dialog.isShowing()) {
            dialog.setOnSelectListener { type, onPositiveClick ->
                showAddMarkerDialog(type) { chosenType, pets ->
                    onPositiveClick(chosenType, pets)
                    walkViewModel.addMarker(pets.toList(), chosenType)
                }
            }

            dialog.show()
        }
    }

    /**
     * With fewer than two pets on the cards, no dialog opens and the callback gets every pet; the
     * set may be empty. With two or more, the dialog opens with only the first pet preselected.
     * For example, with pets [A, B, C], A starts checked.
     */
    private fun showAddMarkerDialog(type: PawfitWalkMarkerType, onPositiveClick: (PawfitWalkMarkerType, HashSet<IWalkPet>) -> Unit) {
        val available = walkPetCard.pets.toList()
        if (available.size < 2) {
            onPositiveClick(type, HashSet(available))
            return
        }

        AddWalkMarkerDialog.newInstance(type).apply {
            onConfirm = onPositiveClick
            showDialog(this@PawfitWalkMainFragment.childFragmentManager)
            updatePetSelection(available, HashSet(available.take(1)))
            val toDismiss: () -> Unit = {
                dismiss()
            }
            doOnDismiss {
                pendingDialogs.remove(toDismiss)
            }
            pendingDialogs.add(toDismiss)
        }
    }

    /**
     * An offline warning takes precedence: while the tag holds an offline snapshot, online updates
     * are ignored. Otherwise pets in the new list replace tagged pets with the same pid, and the
     * rest are kept. For example, tag [A, B] and update [B', C] give [A, B', C].
     */
    private fun mergePetsOnline(pets: List<IWalkPet>) {
        val petsWithOnline = binding.fevError.tagClearOnShow as? PetsWithOnline
        if (petsWithOnline != null && !petsWithOnline.online) {
            return
        }
        val keepIds = pets.map { it.pid }.toSet()
        val keptOffline = petsWithOnline?.pets?.filter { !keepIds.contains(it.pid) } ?: listOf()
        val merged = (keptOffline + pets).toList()
        binding.fevError.tagClearOnShow = PetsWithOnline(merged, true)
        checkFevError()
    }

    /**
     * pets.size <= locationPets.size holds when no pet has located, including a walk with no pets;
     * a warning then asks whether to stop anyway. If every pet has located, a plain confirmation
     * follows. If only some have, those not located are listed first, and continuing leads to the
     * confirmation.
     */
    private fun checkCanStopWalk() {
        val pets = user.pawfitWalkStatus.walkRecord?.pets ?: listOf()
        val locationPets = pets.filter {
            !it.walkExtras.hasLocated
        }
        if (pets.size <= locationPets.size) {
            AppInfoDialogFragment.Builder()
                .setTitleRes(R.string.title_unable_stop_walk)
                .setContentRes(R.string.content_unable_stop_walk)
                .setPositiveRes(R.string.choice_yes)
                .setNegativeRes(R.string.choice_no)
                .setPositiveListener {
                    loadingDialog.showDefaultLoadingDialog()
                    walkViewModel.stopWalk()
                }
                .build2().apply {
                    val toDismiss: () -> Unit = {
                        dismiss()
                    }
                    doOnDismiss {
                        pendingDialogs.remove(toDismiss)
                    }
                    pendingDialogs.add(toDismiss)
                }.showDialog(childFragmentManager)
        } else if (locationPets.isEmpty()) {
            showStopDialog()
        } else {
            WalkNotLocationPetsDialog.newInstance().apply {
                setOnContinueClick {
                    showStopDialog()
                }
                show(this@PawfitWalkMainFragment.childFragmentManager)
                setPets(locationPets)
            }
        }
    }

    /**
     * Replaces the snapshot outright with an offline one. It is also called with a single pet when
     * that pet's card is tapped.
     */
    private fun setOfflinePets(offlinePets: List<IWalkPet>) {
        binding.fevError.tagClearOnShow = PetsWithOnline(offlinePets, false)
        checkFevError()
    }

    private fun showStopDialog() {
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.dialog_content_stop_walk)
            .setPositiveRes(R.string.choice_ok)
            .setPositiveListener {
                loadingDialog.showDefaultLoadingDialog()
                walkViewModel.stopWalk()
            }
            .setNegativeRes(R.string.choice_cancel)
            .build2().apply {
                val toDismiss: () -> Unit = {
                    dismiss()
                }
                doOnDismiss {
                    pendingDialogs.remove(toDismiss)
                }
                pendingDialogs.add(toDismiss)
            }.showDialog(childFragmentManager)
    }

    /**
     * The result comes back to onActivityResult under SHARE_REQUEST_CODE_REFRESH, and the markers
     * are refreshed only on RESULT_OK.
     */
    private fun openLiveShare() {
        startActivityForResult(ShareWalkActivity.createIntent(act), SHARE_REQUEST_CODE_REFRESH)
    }

    /**
     * Animates from the current hidden offset back to 0, with the duration scaled to the distance
     * left. For example, height 120 px and translationY -60 give start 60 and 250 × 60 / 120 = 125
     * ms. The map logo and bottom bar reappear at once.
     */
    private fun showTitleBar() {
        binding.mapLogo.visibility = View.VISIBLE
        (act as? BaseMainActivity)?.showBottomBar()
        titleAnimator?.cancel()
        val height = binding.tbTitle.measuredHeight.toFloat()
        val messageHeight = 28f.appDpToPx()
        val start = -binding.tbTitle.translationY
        val end = 0f
        val duration = 250L * start / height
        titleAnimator = ValueAnimator.ofFloat(start, end).apply {
            interpolator = LinearInterpolator()
            setDuration(duration.toLong())
            addUpdateListener {
                onTitleAnimationShow(height.toInt(), messageHeight, it)
            }
            this.start()
        }
    }

    /**
     * value is how far the toolbar sits above its place, and progress is that as a share of the
     * bar's height. Status views move half as far, the two side buttons slide right by up to 66
     * dp, and the scale and compass views drop by up to 28 dp. For example, height 120 and value
     * 60 give progress 0.5: title -60, status -30, buttons 33 dp.
     */
    private fun onTitleAnimationShow(i: Int, i1: Int, it: ValueAnimator) {
        val value = it.animatedValue as Float
        val progress = value / i
        binding.tbTitle.translationY = -value
        binding.llFunctionStatus.translationY = -value / 2
        binding.flWalkStatus.translationY = -value / 2

        binding.llMarkerButton.translationX = 66f.appDpToPx() * progress
        binding.ivSwitchMap.translationX = 66f.appDpToPx() * progress
        binding.scaleView.translationY = i1 * progress
        binding.compressview.translationY = i1 * progress
    }

    /**
     * The positive listener is attached only when one is given; with null, OK just closes the
     * dialog.
     */
    private fun showAutoFinishDialog(onPositiveClick: (() -> Unit)?) {
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.content_walk_auto_finish)
            .apply {
                if (onPositiveClick != null) {
                    setPositiveListener(onPositiveClick)
                }
            }
            .setSignalMode(true)
            .setPositiveRes(R.string.choice_ok)
            .build2().showDialog(childFragmentManager)
    }

    /**
     * Does nothing before the map exists. Once query mode opens, the compass marker is attached at
     * the user card's location in its compressed form. Every user-card callback then rotates it to
     * the current sensor heading.
     */
    private fun startQueryMode() {
        if (!mapCreated) {
            return
        }
        userCardView.openQueryMode {
            compressViewMarker.attach(getMap(), userCardView.location)
            compressViewMarker.setCompressed(true)
            userCardView.callback = {
                compressViewMarker.updateDegrees(compressHolder.getCurrentHeading())
            }
        }
    }

    /**
     * launchWhenCreated runs the block only while the lifecycle is at least CREATED. prepareReport
     * must finish before the report activity starts. The finally block clears the flag on success,
     * failure or cancellation.
     */
    private fun startWalkReportMap(c: PawfitWalkRecord) {
        if (reportInProgress) return
        reportInProgress = true
        this@PawfitWalkMainFragment.lifecycleScope.launchWhenCreated {
            try {
                loadingDialog.showDefaultLoadingDialog()
                walkViewModel.prepareReport(c)
                loadingDialog.hideLoadingDialog()
                act.startActivity(WalkReportMapActivity.createIntent(act))
            } finally {
                reportInProgress = false
            }
        }
    }

    /**
     * Reverses startQueryMode when closing: it resets the marker, drops the callbacks and heading
     * listeners, then adds the camera-move listener back to the map.
     */
    private fun stopQueryMode() {
        userCardView.closeQueryMode {
            compressViewMarker.reset()
            userCardView.callback = null
            compressHolder.setHeadingListener(null)
            compressHolder.setCompleteListener(null)
            getMap().addCameraMoveListener(getCameraMoveListener())
        }
    }

    /**
     * The type follows the file suffix, compared without case: "clip.MP4" becomes VIDEO, and any
     * other name becomes PHOTO. The add-marker step then decides which pets receive it.
     */
    private fun handlePhotoFile(b: File) {

        val type = if (b.name.endsWith("mp4", true)) {
            PawfitWalkMarkerType.VIDEO
        } else {
            PawfitWalkMarkerType.PHOTO
        }

        showAddMarkerDialog(type) { _, selected ->
            walkViewModel.addMediaMarker(selected.toList(), b)
        }
    }

    /**
     * Deferred to a global-layout callback on tbTitle; locked mode in setViewStatus calls it.
     */
    fun scheduleHideTitleBar() {
        ViewGlobal.doOnGlobalLayout(binding.tbTitle) {
            hideTitleBar()
        }
    }

    /**
     * Runs from the current offset to the full height, with the duration scaled to the distance
     * left. For example, height 120 and start 30 give 250 × 90 / 120 = 187.5, truncated to 187 ms.
     * The map logo and bottom bar hide at once.
     */
    private fun hideTitleBar() {
        binding.mapLogo.visibility = View.GONE
        (act as? BaseMainActivity)?.hideBottomBar()
        titleAnimator?.cancel()
        val height = binding.tbTitle.measuredHeight
        val messageHeight = 28f.appDpToPx()
        val start = -binding.tbTitle.translationY
        val end = height.toFloat()
        val duration = 250L * (end - start) / end
        titleAnimator = ValueAnimator.ofFloat(start, end).apply {
            interpolator = LinearInterpolator()
            setDuration(duration.toLong())
            addUpdateListener {
                onTitleAnimationHide(height, messageHeight, it)
            }
            this.start()
        }
    }

    /**
     * Hiding applies the animated value exactly as showing does; only the start and end values
     * differ.
     */
    private fun onTitleAnimationHide(height: Int, messageHeight: Int, it: ValueAnimator) {
        onTitleAnimationShow(height, messageHeight, it)
    }

    /**
     * Touch handler for the locked-mode overlay, using screen coordinates. A touch on ivStartWalk
     * returns false so the event reaches the unlock button, and hides the lock guide. A touch
     * anywhere else is consumed and shows the lock guide.
     */
    private fun onFlTouch(view: View, event: MotionEvent): Boolean {
        val invalid = if (binding.ivStartWalk.isPointInView(event.rawX, event.rawY)) {
            //Touch ivStartWalk
            binding.layoutLockGuide.visibility = View.GONE
            false
        } else {
            binding.layoutLockGuide.visibility = View.VISIBLE
            true
        }
        return invalid
    }

    private fun resetTitleBar() {
        binding.tbTitle.initStyle()
    }

    /**
     * setViewStatus runs before the adapters are bound, with status still at its current value,
     * usually Loading.
     */
    private fun initView() {
        resetTitleBar()
        setViewStatus()

        walkStatusAdapter.bindToRecyclerView(binding.flWalkStatus)
        binding.flWalkStatus.layoutManager =
            LinearLayoutManager(act, RecyclerView.HORIZONTAL, false)
        updateFunctionStatusShadow()

        binding.ivWalkFriends.onClick {
            runOnce { onWalkFriendsClicked() }
        }


        binding.ivWalkHistory.onClick {
            binding.guideLayout.markGuideStepFive()
            runOnce { onWalkHistoryClicked() }
        }

        binding.layoutSelectedPets.onDataChangeRefresh = {
            lifecycleScope.launch {
                updateStartButton()
            }
        }

        // While the add-pet guide step is showing, the click only marks guide step one. Otherwise
        // it marks the step and opens the pet list.
        binding.layoutSelectedPets.onAddClickListener = {
            if (!binding.guideLayout.addAppendPetCheck(binding.layoutSelectedPets, 0)) {
                binding.guideLayout.markGuideStepOne()
                runOnce { onAddPetClicked() }
            } else {
                binding.guideLayout.markGuideStepOne()
            }
        }

        // Markers can only be added during a Started walk.
        binding.cvMarker.onClick {
            if (status is PawfitWalkMainStatus.Started) {
                showMarkerNoDialogSelected()
            }
        }

        binding.cvPhoto.visibility = View.GONE
        binding.cvPhoto.onClick {
        }

        // The refresh button hides the error and loads the walk again.
        binding.fevError.setOnRefreshClickListener {
            binding.fevError.animateHide()
            resetWalkSession()
        }

        binding.rvReuploadFile.removeItemAnimator()
        reuploadFileAdapter.bindToRecyclerView(binding.rvReuploadFile)
        reuploadFileAdapter.listener = {
            showReuploadDialog(it)
        }

    }

    private fun onWalkFriendsClicked() {
        startActivity(WalkFriendsListActivity.createIntent(act))
    }

    private fun onWalkHistoryClicked() {
        startActivity(WalkPetHistoryActivity.newIntent(act))
    }

    private fun onAddPetClicked() {
        startActivity(WalkPetListActivity.createIntent(act))
    }

    /**
     * z picks the text: true shows the pending-upload message; false shows the "Uh oh" title with
     * the upload-again message.
     */
    private fun showReuploadDialog(z: Boolean) {
        val builder = AppInfoDialogFragment.Builder()
        if (z) {
            builder.setContentRes(R.string.walk_pending_upload)
                .setPositiveRes(R.string.Upload)
        } else {
            builder.setTitleRes(R.string.Uh_oh)
                .setContentRes(R.string.content_upload_media_again)
                .setPositiveRes(R.string.Upload)
        }
        builder
            .setPositiveListener {

            }
            .setNegativeRes(R.string.Discard)
            .setNegativeListener {

            }
            .build2()
            .apply {
                val toDismiss: () -> Unit = {
                    dismiss()
                }
                doOnDismiss {
                    pendingDialogs.remove(toDismiss)
                }
                pendingDialogs.add(toDismiss)
            }
            .showDialog(childFragmentManager)
    }

    /**
     * Each LiveData is routed to one handler. walkStopped goes to onShowReport, currentWalk to
     * onStartRecord, petsGpsState to onPairList, and selectedPetsChanged only refreshes the start
     * button. Because the owner is the fragment, delivery follows its lifecycle, which
     * onHiddenChanged drops to CREATED while hidden.
     */
    private fun observeViewModel() {
        if (observersAdded) return
        observersAdded = true
        walkViewModel.markerRemoved().observe(this) {
            onMarkerRemoved(it)
        }
        walkViewModel.reUploadFileData().observe(this) {
            onReUpload(it)
        }
        walkViewModel.selectedPetsChanged().observe(this) {
            onUnitMap()
        }
        walkViewModel.error().observe(this) {
            onThrowable(it)
        }
        walkViewModel.markers().observe(this) {
            onMarkersLoaded(it)
        }
        walkViewModel.markerTag().observe(this) {
            onTagChanged(it)
        }
        walkViewModel.walkAlmostOver().observe(this) {
            onWalkAlmostOver(it)
        }
        walkViewModel.success().observe(this) {
            onTagSuccess(it)
        }
        walkViewModel.walkStopped().observe(this) {
            onShowReport(it)
        }
        walkViewModel.currentWalk().observe(this) {
            onStartRecord(it)
        }
        walkViewModel.startWalkError().observe(this) {
            onPetError(it)
        }
        walkViewModel.unitChanged().observe(this) {
            onUnitRefresh()
        }
        walkViewModel.petsGpsState().observe(this) {
            onPairList(it)
        }
    }

    /**
     * timeLeft and endTime are used as they stand. In the background they go to a notification;
     * in the foreground a dialog shows them with walkDuration.
     */
    private fun onWalkAlmostOver(info: WalkAlmostOverInfo) {
        // The local endTime holds info.timeLeft and second holds info.endTime. The dialog formats
        // second with the hour-minute pattern.
        val endTime = info.timeLeft
        val second = info.endTime

        if (!app.lifeCycleCallbacks.isAnyActivityStarted()) {
            PawfitWalkDeviceLocationService.notifyTimeLeft(endTime, second, info.walkDuration)
        } else {
            val timeFormat = newFormat(getHourMinPattern())
            AppInfoDialogFragment.Builder()
                .setContent(String.format(R.string.content_walk_time_left.getString2(), "$endTime", timeFormat.format(second), info.walkDuration))
                .setSignalMode(true)
                .setPositiveRes(R.string.choice_ok)
                .build2().apply {
                    val toDismiss: () -> Unit = {
                        dismiss()
                    }
                    doOnDismiss {
                        pendingDialogs.remove(toDismiss)
                    }
                    pendingDialogs.add(toDismiss)
                }.showDialog(childFragmentManager)
        }
    }

    /**
     * The loading dialog is hidden after every tag, including ones not listed. "SuccessStartWalk"
     * replaces status with a fresh Started object, redraws the screen and restarts the clock
     * display.
     */
    private fun onTagSuccess(it: TagSuccess) {
        when (it.tag) {
            "SuccessStartWalk" -> {
                reportInProgress = false
                status = PawfitWalkMainStatus.Started()
                setViewStatus()
                binding.guideLayout.onWalkHistoryDone()
                binding.guideLayout.addWalkStartedCheck(binding.ivStartWalk)
                updateElapsedTime()
            }
            "SuccessAddMarker" -> {

            }
            "SuccessRemoveMarker" -> {
                walkPetCard.refreshMarkers()
            }
            "SuccessLastWalkFinish" -> {
                showAutoFinishDialog(null)
            }
        }
        loadingDialog.hideLoadingDialog()
    }

    private fun onShowReport(showReport: Boolean) {
        loadingDialog.hideLoadingDialog()
        onWalkStop(showReport)
    }

    /**
     * A null record, or one not started, gives Pending. A started record binds its pets, makes
     * sure the location service runs, schedules the guide and checks Bluetooth. The distance
     * update runs in both cases and returns early when there is no walk record.
     */
    private fun onStartRecord(record: PawfitWalkRecord?) {
        lottieLoadingHolder.hide()
        when {
            record != null && record.isStarted -> {
                AppLog.debug("stopWalk call start ")
                status = PawfitWalkMainStatus.Started()
                onWalkPetsSelected(record.pets)
                setViewStatus()
                PawfitWalkDeviceLocationService.checkRunning()
                updateGuideLayout()
                checkBluetoothOpen()
            }
            else -> {
                status = PawfitWalkMainStatus.Pending
                setViewStatus()
            }
        }
        updateDistanceDisplay()
    }

    /**
     * The loading dialog is hidden for every type; types other than the two listed show nothing
     * else.
     */
    private fun onPetError(pair: Pair<String, WalkSelectedPetRecord>) {
        val type = pair.first
        val petRecord = pair.second

        loadingDialog.hideLoadingDialog()
        when (type) {
            "ErrorStartWalkUsed" -> {
                AppInfoDialogFragment.Builder().setSignalMode(true)
                    .setPositiveRes(R.string.choice_ok)
                    .setContent(String.format(R.string.walk_device_in_used.getString2(), petRecord.name))
                    .build2()
                    .showDialog(childFragmentManager)
            }
            "ErrorStartWalkInactive" -> {
                // A fresh user record is read here instead of the cached user. A device owned by
                // this user leads to the expired-pet payment dialogs; otherwise an inactive notice
                // names the pet.
                val user = getCurrentUserRecord()
                val petOfUser = user.findPetByIdentity(petRecord.deviceId)
                if (petOfUser != null) {
                    //is owner
                    PayMessageHolder.showExpiredPetDialogs(act, listOf(petOfUser))
                } else {
                    val name = petRecord.name
                    AppInfoDialogFragment.Builder().setSignalMode(true)
                        .setPositiveRes(R.string.choice_ok)
                        .setContent(String.format(R.string.walk_device_inactive.getString2(), name))
                        .build2()
                        .showDialog(childFragmentManager)
                }
            }
        }
    }

    private fun onUnitRefresh() {
        checkBluetoothOpen()
        updateDistanceDisplay()
    }

    /**
     * true merges pets into the online weak-GPS warning; false replaces the warning with an
     * offline one for these pets.
     */
    private fun onPairList(pair: Pair<List<IWalkPet>, Boolean>) {
        if (pair.second) {
            mergePetsOnline(pair.first)
        } else {
            setOfflinePets(pair.first)
        }
    }

    /**
     * Files that arrive outside a Started walk are dropped.
     */
    private fun onReUpload(data: ReUploadFileData) {
        if (status is PawfitWalkMainStatus.Started) {
            reuploadFileAdapter.addFile(data)
        }
    }

    private fun onUnitMap() {
        updateStartButton()
    }

    /**
     * Only moves the user's marker when no walk is running; during a walk, the pet location
     * listeners move the camera. Setting cameraMoved once the map exists stops whenMapReady's
     * initial zoom from overriding this position.
     */
    fun onDeviceLocation(deviceLocation: DeviceLocation) {
        if (status !is PawfitWalkMainStatus.Started) {
            AppLog.debug("LocationMap user")
            if (mapCreated) {
                cameraMoved = true
            }
            userCardView.locateInMap(deviceLocation.latLng, true)
        }
    }

    /**
     * Re-attaches the map-bound helpers and sensors; onDestroy2 mirrors these steps.
     */
    override fun onResume2() {
        super.onResume2()
        userCardView.attachMap()
        compressViewMarker.restoreMap()
        walkPetCard.restoreMap()
        compressHolder.registerSensors()
        binding.mapLogo.setMapValue(mapType2)
    }

    /**
     * Caps zoom at 18, connects the pet cards' callbacks, and places the user card at the best
     * known position. It registers the fragment for device locations, which onCleanup removes. If
     * currentWalk already holds a started walk when the map arrives, its pets are bound again
     * here.
     */
    override fun onMapCreated() {
        super.onMapCreated()
        applyDarkMode()
        getMap().setMaxZoomLevel(18f)

        walkPetCard.attachMap(getMap())
        walkPetCard.onMarkerRecordsChanged = {
            onMarkersSelectedInMap(it)
        }
        walkPetCard.onPetClick = {
            setOfflinePets(listOf(it))
        }
        walkPetCard.onMarkerRecordsCleared = {
            //map marker callback
            onMapMarkersChanged(it)
        }

        userCardView.bindMap(getMap())
        AppLocationHolder.bestLatLng?.let {
            userCardView.locateInMap(it, false)
        }

        app.deviceListeners.addListener(this)

        walkViewModel.currentWalk().value?.let {
            if (it.isStarted) {
                onWalkPetsSelected(it.pets)
            }
        }

        binding.mapLogo.setMapValue(mapType2)
    }

    /**
     * Only the first marker in the list drives the guide checks.
     */
    private fun onMarkersSelectedInMap(it: List<WalkMarkerRecord>) {
        if (it.isNotEmpty()) {
            val marker = it.first()
            binding.guideLayout.addActivityMarkerCheck(binding.fragmentGoogleMap, marker)
            binding.guideLayout.addMediaMarkerCheck(binding.fragmentGoogleMap, marker)
            binding.guideLayout.addReactionMarkerCheck(binding.fragmentGoogleMap, marker)
        }
    }

    /**
     * Only the first marker's type decides what happens. REACTION and ACTIVITY groups open the
     * marker dialog with the whole list; other groups open nothing.
     */
    private fun onMapMarkersChanged(it: List<WalkMarkerRecord>) {
        if (it.isNotEmpty()) {
            val type = it.first().type
            when (type.group) {
                PawfitWalkMarkerGroup.MEDIA -> {
                    when (type) {
                        PawfitWalkMarkerType.VIDEO,
                        PawfitWalkMarkerType.PHOTO -> {
                            val showPairs = hashMapOf<Long?, Long>()
                            it.forEach { marker ->
                                showPairs[marker.selectedPetId] = marker.id
                            }
                            runOnce {

                            }
                        }
                        else -> {
                        }
                    }
                }
                PawfitWalkMarkerGroup.REACTION,
                PawfitWalkMarkerGroup.ACTIVITY -> {
                    showMarkerDialog(it)
                }
                else -> {
                }
            }
        }
    }

    /**
     * The enabled look uses the highlight background with primary-colour content; the disabled
     * look uses the theme's disabled grey with white content. isEnabled follows the same flag, so
     * disabled cards ignore clicks.
     */
    fun setWalkButtonsEnabled(isEnable: Boolean) {
        buttonsEnabled = isEnable
        val bgColor = if (isEnable) {
            getDarkUtils().highlightTextColor()
        } else {
            getDarkUtils().selectRes(R.color.colorWalkButtonDisable, R.color.colorButtonDisableDark).getColor2()
        }

        binding.cvPhoto.setCardBackgroundColor(bgColor)
        binding.cvMarker.setCardBackgroundColor(bgColor)

        val contentColor = if (isEnable) {
            getDarkUtils().getTextPrimaryColor()
        } else {
            R.color.white.getColor2()
        }

        binding.ivMarker.setTint(contentColor)
        binding.ivPhoto.setTint(contentColor)
        binding.tvMark.setTextColor(contentColor)
        binding.tvPhoto.setTextColor(contentColor)
        binding.cvMarker.isEnabled = isEnable
        binding.cvPhoto.isEnabled = isEnable
    }

    /**
     * Only switches the look; click listeners are handled in setViewStatus.
     */
    fun setCircleButtonEnabled(cardView: CircleFunctionView, enable: Boolean) {
        if (enable) {
            cardView.selectPrimary()
        } else {
            cardView.selectNone()
        }
    }

    /**
     * Always returns the same object. stopQueryMode adds it to the map, and every camera move then
     * rotates the compass marker to the current heading.
     */
    protected fun getCameraMoveListener(): IOnCameraMoveListener {
        return cameraMoveListener
    }

    private val cameraMoveListener = object : IOnCameraMoveListener {
        override fun onCameraMove() {
            compressViewMarker.updateDegrees(compressHolder.getCurrentHeading())
        }
    }

    /**
     * Detaches everything that onResume2 attached.
     */
    override fun onDestroy2() {
        super.onDestroy2()
        userCardView.detachMap()
        walkPetCard.detachMap()
        compressHolder.unregisterSensors()
        compressViewMarker.detachMap()
    }

    fun scheduleShowTitleBar() {
        ViewGlobal.doOnGlobalLayout(binding.tbTitle) {
            showTitleBar()
        }
    }

    /**
     * Lets the fragment serve as the (DeviceLocation) -> Unit listener registered in onMapCreated.
     */
    override fun invoke(p1: DeviceLocation) {
        onDeviceLocation(p1)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // Inflated without attaching to container; the caller adds the returned root.
        binding = FragmentPawfitWalkMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Runs for each new view. The Bluetooth holder and pendingDialogs are reset first, and the map
     * helper is rebuilt because it holds this view's switch button. observeViewModel runs after
     * initView, but its guard means it takes effect only on the first view.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        mapCheckBluetoothHolder.reset()
        pendingDialogs.clear()
        mixMapViewHelper = createMixMapViewHelper()
        mixMapViewHelper.resetToFirstMapValue()

        initView()
        observeViewModel()

        user.pawfitWalkStatus.reloadSelectedPets()
        // When the map first becomes ready, the camera moves to the best known location at zoom
        // 15.5, but only if nothing has positioned it yet.
        whenMapReady { map ->
            if (!cameraMoved) {
                AppLocationHolder.bestLatLng?.let { latLng ->
                    getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.5f))
                    cameraMoved = true
                }
            }
        }

        recordVideo.bind(this)
        takePhoto.attachFragment(this)
        pickPhoto.attachFragment(this)

        // Ticks once a second on the main thread to refresh the clock and the floating error.
        // Errors are ignored, and onCleanup disposes the subscription.
        intervalDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe({
                updateElapsedTime()
                checkFevError()
            }, {

            })
        binding.fragmentGoogleMap.onInnerTouchEventListener = {
            walkPetCard.handleTouch(it)
            null
        }

        // Only visible in locked mode; see onFlTouch for which touches pass through.
        binding.flTouch.setOnTouchListener { view, event ->
            onFlTouch(view, event)
        }

        lottieLoadingHolder.attach(binding.layoutLottieLoading.root)
        resetWalkSession()


        bluetoothObservable
            .register(broadcaster)
        // Registers for NewLocationMessage events; onCleanup unregisters the fragment.
        EventBus.getDefault().register(this)
        setInitFinished(true)
    }

    /**
     * The guide request code returns whatever the result. The share code returns only on
     * RESULT_OK, and a cancelled share falls through. Every other code is offered in turn to the
     * Bluetooth holder and to the photo, pick and video handlers; any file they return becomes a
     * media marker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GUIDE_LAYOUT) {
            binding.guideLayout.addTakePhotoCheck(binding.cvPhoto)
            return
        }
        if (requestCode == SHARE_REQUEST_CODE_REFRESH && resultCode == Activity.RESULT_OK) {
            walkPetCard.refreshMarkers()
            return
        }
        mapCheckBluetoothHolder.onActivityResult(requestCode, resultCode, data)

        takePhoto.getPhotoResult(requestCode, resultCode, data)?.let {
            handlePhotoFile(it.second)
        }

        pickPhoto.parseResultUri(requestCode, resultCode, data)?.let { uri ->
            StoreConstant.uriToFile(act, uri)?.let {
                handlePhotoFile(it)
            }
        }

        recordVideo.onActivityResult(requestCode, resultCode, data)?.let {
            handlePhotoFile(it)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Moves the fragment's own LifecycleRegistry to CREATED when hidden and RESUMED when
        // shown. LiveData observers are active only from STARTED upward, so updates wait while
        // hidden and the latest value is delivered on show.
        val appLifecycleRegistry = lifecycle as LifecycleRegistry
        if (hidden) {
            appLifecycleRegistry.currentState = Lifecycle.State.CREATED
        } else {
            appLifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onMapLoaded() {
        super.onMapLoaded()

    }
    /**
     * Delivered on the main thread, so the user card can be moved directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewLocationMessage(newLocationMessage: NewLocationMessage) {
        userCardView.locateInMap(newLocationMessage.latLng, false)
    }

    override fun onStart() {
        super.onStart()
        mapCheckBluetoothHolder.runPendingCallback()
    }

    /**
     * Hiding stops the sensors and tells the view model. The guide is dismissed and isInitFlag
     * raised only if isHidden is also true. Showing rebinds the map, restarts the sensors and
     * refreshes the lists, clock and distance. It reattaches the guide only while isInitFlag is
     * true, refreshes a Started walk and syncs selected pets when Pending.
     */
    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        walkPetCard.setPetCardsShown(!hide)
        when {
            hide -> {
                compressHolder.unregisterSensors()
                walkViewModel.setHidden(true)
                if (isHidden) {
                    binding.guideLayout.dismissGuide()
                    isInitFlag = true
                } else {
                    isInitFlag = false
                }
            }
            else -> {
                mixMapViewHelper.rebindMap()
                compressHolder.registerSensors()
                binding.layoutSelectedPets.refreshSelectedPets()
                walkStatusAdapter.notifyDataSetChanged()
                // for sync time
                updateElapsedTime()
                updateDistanceDisplay()
                if (isInitFlag) {
                    binding.guideLayout.attach(this)
                    binding.guideLayout.incrementGuideCount()
                    updateGuideLayout()
                }
                PawfitWalkDeviceLocationService.checkRunning()
                checkBluetoothOpen()
                walkViewModel.setHidden(false)
                if (status is PawfitWalkMainStatus.Started) {
                    walkViewModel.refreshWalk()
                }
                if (status is PawfitWalkMainStatus.Pending) {
                    user.pawfitWalkStatus.syncSelectedPets()
                }
            }
        }
    }

    /**
     * When isInit is false, theme-dependent drawing is redone: the shadow, map dark mode, list,
     * walk buttons using buttonsEnabled, and circle buttons. The text, toolbar and background
     * colours are applied in every case.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        if (!isInit) {
            updateFunctionStatusShadow()
            applyDarkMode()
            walkStatusAdapter.notifyDataSetChanged()
            setWalkButtonsEnabled(buttonsEnabled)
            binding.ivSwitchMap.applyTheme(isInit)

            setCircleButtonEnabled(binding.cvButtonStart, buttonsEnabled)
            setCircleButtonEnabled(binding.cvButtonEnd, buttonsEnabled)
        }

        binding.tvTitleTime.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvTitleSpeed.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvTitleDistance.setTextColor(getDarkUtils().getTextPrimaryColor())
        getDarkUtils().applyToolbarColor(binding.tbTitle)

        binding.layoutSelectedPets.applyTheme(isInit)

        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    /**
     * Undoes what initView and onMapCreated registered: EventBus, Bluetooth observers, device
     * listener, map binding, media views, ticker and pet cards. cameraMoved is reset so the next
     * view zooms to the user again.
     */
    override fun onCleanup() {
        cameraMoved = false
        EventBus.getDefault().unregister(this)
        mapCheckBluetoothHolder.clear()
        pendingDialogs.clear()
        bluetoothObservable.unregister()
        walkStatusAdapter.clear()
        app.deviceListeners.removeListener(this)
        userCardView.unbindMap()

        recordVideo.release()
        pickPhoto.detach()
        takePhoto.detach()

        intervalDisposable = intervalDisposable?.disposeAndNull()
        walkPetCard.release()
        binding.guideLayout.dismissGuide()
        super.onCleanup()
    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    /**
     * Snapshot kept on fevError's tag. online true means the pets are listed for weak GPS; false
     * means they are listed as offline.
     */
    private data class PetsWithOnline(val pets: List<IWalkPet>, val online: Boolean)

}

/**
 * Runs block once the dialog is gone: a dismissed DialogFragment is removed and destroyed.
 */
private fun DialogFragment.doOnDismiss(block: () -> Unit) {
    // ON_DESTROY also fires when the dialog is destroyed along with its host, so block runs in
    // that case too.
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            block()
        }
    })
}
