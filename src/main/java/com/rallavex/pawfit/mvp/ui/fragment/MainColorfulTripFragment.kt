/*
 * Shows a pet's trips on a map, either for one chosen day or, when tripMode is 2 (heat-map mode),
 * for a chosen date range. Pet selection, the two date pickers and map readiness all lead into
 * refreshTrips and loadTripData, which ask the injected presenter for trips. The presenter answers
 * through showTrips, showSuccess, showFail and the loading hooks. ColorfulTripDrawHolder draws the
 * result and reports the selected trip back to the range bar, while hasLoadedTrips stops past days
 * from being fetched again until something clears it. A full-screen overlay blocks input during
 * loads and draws, and sharing either captures a map image after a delay or exports GPX/KML
 * through ExportTripViewModel.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.Manifest
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.applySchedulers
import com.rallavex.base.ext.onClick
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.Android_N_Utils
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.common.util.ShareUtils
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.FragmentMainColorfulTripBinding
import com.rallavex.pawfit.ext.allowPermissions
import com.rallavex.pawfit.ext.startOfDay
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDimenPixelSize
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.tripMode
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.ext.isTripModeSwitchEnabled
import com.rallavex.pawfit.ext.supportsTripExport
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.NeoTripContract
import com.rallavex.pawfit.mvp.holder.ColorfulTripDrawHolder
import com.rallavex.pawfit.mvp.holder.DayChangeHolder
import com.rallavex.pawfit.mvp.holder.SelectPetHolder
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderFragment
import com.rallavex.pawfit.mvp.mixmap.MixMapViewHelper
import com.rallavex.pawfit.mvp.model.FontConstant
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.BaseMainActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.ShareActivity
import com.rallavex.pawfit.mvp.ui.callback.OnBackPressCallback
import com.rallavex.pawfit.mvp.ui.callback.PetSelectedStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import com.rallavex.pawfit.mvp.ui.holder.LottieLoadingHolder
import com.rallavex.pawfit.mvp.ui.holder.PetTripShareView
import com.rallavex.pawfit.mvp.ui.interfaces.TouchableView
import com.rallavex.pawfit.mvp.ui.messenger.message.TripModeMessage
import com.rallavex.pawfit.mvp.ui.view.ShadowDrawable
import com.rallavex.pawfit.mvp.viewmodel.ExportTripViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.concurrent.TimeUnit

/**
 * Registers itself on the default EventBus in initView and unregisters in onDestroyView, so
 * TripModeMessage is received only while the view exists.
 */
class MainColorfulTripFragment : BaseMixMapHolderFragment(), OnBackPressCallback, UiPointor, NeoTripContract.IView, PetSelectedStatusRefreshListener {

    private lateinit var binding: FragmentMainColorfulTripBinding
    override val containerId: Int = R.id.fragment_google_map
    override fun getLayoutId(): Int =
        R.layout.fragment_main_colorful_trip
    /**
     * Draws the trips, holds the current draw mode and keeps the loaded trip list that sharing and
     * export read back. It gets the map in onMapReady and is unregistered in both onDestroyView
     * and onDestroy2.
     */
    private val tripDrawHolder by lazy {ColorfulTripDrawHolder(act)}

    /**
     * Collects the dialogs shown by this page so onDestroyView can dismiss them all at once.
     */
    private val dialogCompose = DialogCompose()
    private val exportTripViewModel by viewModel<ExportTripViewModel>()
    /**
     * Lazy because it reads binding views, so it must not be touched before createContentView has
     * set binding. This fragment is passed as its listener.
     */
    private val selectPetHolder by lazy {
        SelectPetHolder(act, binding.flPetsWithArrow, binding.flCurrentPets, false).apply {
            setListener(this@MainColorfulTripFragment)
        }
    }
    /**
     * Forwards refreshes to selectPetHolder. onHiddenChange reports every hide to it, but on show
     * only when the page is not coming back from a share.
     */
    private val petRefreshUtils by lazy {
        PetRefreshUtils(true, false).apply {
            setListener(selectPetHolder)
        }
    }
    private val user by lazy { AppUser.currentUser() }
    /**
     * Set when a share starts. While it is set, hiding does not stop the presenter, and the next
     * show skips the mode-view update and pet refresh. That next show then clears it.
     */
    private var isSharing = false
    /**
     * 0 and 1 are day trip styles (1 uses the line logo, 0 the dot logo) and 2 is heat-map range
     * mode. -1 means not yet read: the getter fills it from user.tripMode on first access. Setting
     * -1, as onTripMessage does, therefore makes the next read pick up the stored mode.
     */
    private var tripMode = -1
        get() {
            if (field == -1) {
                field = user.tripMode
            }
            return field
        }
    /**
     * Subscription of a running share capture; it is disposed and nulled in onDestroyView.
     */
    private var shareDisposable: Disposable? = null
    /**
     * The presenter is given this fragment as its view through parametersOf, so results come back
     * through the NeoTripContract.IView overrides below.
     */
    private val tripPresenter by inject<NeoTripContract.Presenter> {
        parametersOf(this)
    }
    /**
     * True once the presenter reports success or an empty result for the current selection.
     * refreshTrips skips reloading a past day while it is true. It is cleared by a pet change, a
     * new load, a failure or a changed map accuracy.
     */
    private var hasLoadedTrips = false
    /**
     * Map accuracy setting seen at the last load. onPageReselected compares it with the current
     * setting to force a reload.
     */
    private var lastMapAccuracy = 0
    private val loadingBarHolder by lazy { LottieLoadingHolder() }
    private val disposables: IDisposables = IDisposablesImpl()
    /**
     * Starts from the user's saved trip map type, writes every change back to
     * user.mixMapHelper.tripMapType and logs the chosen type.
     */
    private val mixMapViewHelper by lazy {
        MixMapViewHelper(this,
            user,
            binding.ivIconMap,
            firstMapValue = user.mixMapHelper.tripMapType,
            mapValueChangeListener = {
                user.mixMapHelper.tripMapType = it
                recordPoint("clk_trip_maptype", mapOf(
                        "type" to it
                ))
            })
    }
    /**
     * Registered while the page is shown and unregistered while it is hidden. Its listener is set
     * in initView.
     */
    private val dayChangeHolder by lazy { DayChangeHolder(act) }

    // 分享菜单项
    private val shareMenuItems = listOf(
            getString2(R.string.screenshot),
            getString2(R.string.gpx_format),
            getString2(R.string.kml_format)
    )

    /**
     * Only logs the event; the reload comes through onSelectionChanged or onSelectAll.
     */
    override fun onOtherPetPicked() {
        recordPoint("clk_trip_one_pet")
    }

    companion object {
        @JvmStatic
        fun newInstance(): MainColorfulTripFragment {
            return MainColorfulTripFragment()
        }
    }

    /**
     * Delivered on the main thread. It only clears the cached mode. Views and drawing follow the
     * next time updateModeViews or onPageReselected reads tripMode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTripMessage(msg: TripModeMessage?) {
        if (msg == null) return
        tripMode = -1
    }

    override fun pointName(): String {
        return "trip"
    }

    /**
     * binding must be assigned here, before any lazy member that reads binding views is first
     * used.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentMainColorfulTripBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The map helper's logo padding and first map value are applied before the fragment's own view
     * setup. lastMapAccuracy and hasLoadedTrips are reset so the first load starts fresh. The
     * touch overlay left by initView stays up until a result or draw completion lifts it.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        binding.tbTitle.initStyle()
        mixMapViewHelper.logoPadding = getDimenPixelSize(R.dimen.circle_function_padding_smail)
        mixMapViewHelper.resetToFirstMapValue()
        initView()
        initViewModel()
        lastMapAccuracy = user.userSettingRecord.getMapAccuracy()
        hasLoadedTrips = false
        initShareButton()
        // 开启当前 Fragment 对于 Trip 模式切换消息的监听
        EventBus.getDefault().register(this)
    }


    /**
     * EventBus delivery stops first so no message reaches views being torn down. Then the share
     * and permission subscriptions, dialogs, presenter and draw holder are released before the
     * base class drops the view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        shareDisposable = shareDisposable.disposeAndNull()
        selectPetHolder.clearCardStack()
        disposables.dispose()
        dialogCompose.dismissAll()
        tripPresenter.dispose()
        tripDrawHolder.unregister()
        super.onDestroyView()
    }

    /**
     * Serves as the page's pause and resume. On hide, the guide, popups and floating info view are
     * closed, and the presenter is stopped unless a share is in progress.
     */
    override fun onHiddenChange(isHide: Boolean) {
        if (isHide) {
            dayChangeHolder.unregister()
            binding.guideTrip.dismissGuide()
            selectPetHolder.dismissPopup()
            binding.fevInfo.hideImmediately()
            if (!isSharing) {
                tripPresenter.stop()
            }
            petRefreshUtils.onHiddenChanged(isHide)
        } else {
            dayChangeHolder.register()
            mixMapViewHelper.rebindMap()
            // 移动到当前位置
            if (mapCreated) {
                // Recentres only when the camera target is not valid, so a position the user
                // panned to is kept.
                if (!getMap().cameraPosition.target.isValid()) {
                    moveToCurrentLocation()
                }
            }
            // When coming back from a share, only isSharing is cleared, so the drawing and
            // selection from before the share stay as they were.
            binding.guideTrip.showGuide(this, binding.ivMode)
            if (isSharing) {
                isSharing = false
            } else {
                updateModeViews()
                petRefreshUtils.onHiddenChanged(isHide)
            }
            (act as? BaseMainActivity)?.p3UploadViewModel?.checkOfflineLocations()
        }
    }

    override fun onStatusRefresh() {
        redrawTrips()
    }

    /**
     * A pet can be selected only while this page is invisible.
     */
    override fun isSelectable(): Boolean = isInvisible()

    fun onTripRedraw() {
        tripDrawHolder.redraw()
    }

    /**
     * Same effect as onTripRedraw: the holder redraws the trips it already holds.
     */
    fun redrawTrips() {
        tripDrawHolder.redraw()
    }

    override fun onBackPressed(): Boolean {
        return handleBackPress()
    }

    /**
     * A back press is taken while a share image is being made, so the page is not left mid-share.
     */
    private fun handleBackPress(): Boolean = isLoadingState()

    /**
     * If the last shown day is no longer today (the date rolled over while away), both pickers
     * reset to today and the trips reload. A null lastDay does not count as expired. Otherwise
     * isTripModeChanged is true when the holder has a draw type that differs from tripMode, for
     * example drawn as 1 while tripMode is now 0. A changed map accuracy clears hasLoadedTrips so
     * refreshTrips reloads. The holder then receives the current mode before refreshTrips decides
     * between redraw and reload.
     */
    fun onPageReselected() {
        //当前切换回来的day时间已经过期，需要刷新
        if(binding.llDay.lastDay?.isToday == false){
            resetSelectToToday()
            onPetSelectedRefresh()
        }else {
            val isTripModeChanged = tripDrawHolder.getDrawType().let { it != null && it != tripMode }
            if (lastMapAccuracy != user.userSettingRecord.getMapAccuracy()) {
                lastMapAccuracy = user.userSettingRecord.getMapAccuracy()
                hasLoadedTrips = false
            }
            tripDrawHolder.setMode(tripMode)
            refreshTrips(isTripModeChanged)
        }
    }

    /**
     * Does nothing before the map exists or when no current location is known. Otherwise it jumps
     * to zoom 15.5 without animating.
     */
    private fun moveToCurrentLocation() {
        if (mapCreated) {
            val location = AppLocationHolder.currentLatLng
            location?.let {
                getMap().moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        it,
                        15.5f
                    )
                )
            }
        }
    }

    /**
     * 根据当前模式切换日期控件与按钮状态
     */
    private fun updateModeViews() {
        // Heat-map mode shows the range picker and hides the day picker and the trip range bar. If
        // the day picker was changed but the range was not, the range end is copied from the day,
        // so the range ends on the day the user was viewing. The else branch copies the other way
        // when only the range changed.
        if (tripMode == 2) {
            if (binding.llDay.isSelectionChanged()) {
                if (!binding.llSelectedDay.isRangeChanged()) {
                    binding.llSelectedDay.endIndex = binding.llDay.endIndex
                }
            }
            binding.ivTripMode.isEnabled = false
            binding.llSelectedDay.visibility = View.VISIBLE
            binding.llDay.isActive = false
            binding.llSelectedDay.isActive = true
            binding.llDay.visibility = View.GONE
            binding.vTripRange.visibility = View.GONE
            binding.ivMode.setImageResource(R.drawable.ic_heat_map_on)
        } else {
            if (!binding.llDay.isSelectionChanged()) {
                if (binding.llSelectedDay.isRangeChanged()) {
                    binding.llDay.endIndex = binding.llSelectedDay.endIndex
                }
            }
            // The mode button shows the line logo for mode 1 and the dot logo for any other
            // non-heat mode.
            binding.ivTripMode.setLogoRes(if (tripMode == 1) R.drawable.ic_trip_line_mode_logo else R.drawable.ic_trip_dot_mode_logo)
            binding.llDay.isActive = true
            binding.llSelectedDay.isActive = false
            binding.llSelectedDay.visibility = View.GONE
            binding.llDay.visibility = View.VISIBLE
            binding.vTripRange.visibility = View.VISIBLE
            binding.ivTripMode.isEnabled = true
            binding.ivMode.setImageResource(R.drawable.ic_heat_map_off)
        }
    }

    /**
     * 重置到今天的时间
     */
    private fun resetSelectToToday() {
        // Both pickers are given the same value, today at its start of day.
        val today = now()
        today.startOfDay()
        binding.llDay.lastDay = today
        binding.llSelectedDay.currentDay = today
    }

    /**
     * The range bar is disabled and reset before the drawn trips are cleared. No trip can be
     * picked from it until showTrips enables it again.
     */
    fun clearTrips() {
        binding.vTripRange.setTouchEnable(false)
        binding.vTripRange.resetSelection()
        tripDrawHolder.clearTrips()
    }

    /**
     * The logic is inverted: enabling hides the vEnableTouch overlay, and disabling shows it,
     * where consumeTouch swallows every touch.
     */
    private fun setTouchEnabled(enable: Boolean) {
        binding.vEnableTouch.visibility = if (enable) View.GONE else View.VISIBLE
    }

    override fun onSelectionChanged() {
        onPetSelectedRefresh()
    }

    override fun onSelectAll() {
        onPetSelectedRefresh()
    }

    /**
     * Does nothing while hidden. Otherwise it forgets the loaded state and clears the drawn trips,
     * so refreshTrips always goes on to loadTripData.
     */
    fun onPetSelectedRefresh() {
        if (isHidden) {
            return
        }
        hasLoadedTrips = false
        clearTrips()
        refreshTrips(false)
    }

    /**
     * @param needRedraw true:是否需要重绘一遍所有轨迹
     */
    private fun refreshTrips(
            needRedraw: Boolean = false
    ) {
        // With no selected pets, nothing is cleared or loaded.
        if (selectPetHolder.getSelectedPets().isEmpty()) {
            return
        }
        // In heat-map mode the range must end today; otherwise the selected day must be today. A
        // today selection, or anything not yet loaded, always goes to loadTripData.
        val isToday = if (tripMode == 2) {
            binding.llSelectedDay.startAndEnd.end.toCalendar().isToday
        } else {
            calendarFromMillis(binding.llDay.selectedDay.startTime).isToday
        }
        // A past day is already loaded here. With needRedraw the held trips are redrawn, and input
        // stays blocked until the completion callback. Example: yesterday is loaded and the style
        // was switched from 1 to 0 elsewhere; onPageReselected passes true and the holder redraws
        // with no new request.
        if (hasLoadedTrips && !isToday) {
            if (needRedraw) {
                setTouchEnabled(false)
                tripDrawHolder.redraw()
            } else {
                return
            }
        } else {
            loadTripData()
        }
    }

    /**
     * 加载数据
     */
    private fun loadTripData() {
        // Before the map is ready nothing loads; onMapReady calls this again once it is.
        if (!mapCreated) return
        binding.fevInfo.animateHide()
        val pets = selectPetHolder.getSelectedPets()
        binding.vTripRange.setTouchEnable(false)// 暂定不可触，等数据请求回来后才可触
        // With no selected pets the overlay is lifted so the page stays usable.
        if (pets.isEmpty()) {
            setTouchEnabled(true)
            return
        }
        setTouchEnabled(false)
        // Stays false until showSuccess reports a result for this request.
        hasLoadedTrips = false
        // Only the first selected pet is requested, even when several are selected. Heat-map mode
        // asks for the picker's start-to-end range, and the other modes ask for the single
        // selected day.
        if (tripMode == 2) {
            val (startDay, endDay) = binding.llSelectedDay.startAndEnd
            tripPresenter.loadTripsInRange(
                selectPetHolder.getSelectedPets()[0],
                startDay,
                endDay
            )
        } else {
            tripPresenter.loadTrips(
                    selectPetHolder.getSelectedPets()[0],
                    binding.llDay.selectedDay)
        }
    }

    /**
     * The theme and zoom cap are set first. The holder then gets the map and the mode before any
     * drawing starts. Last comes the camera move and the first load, which loadTripData skipped
     * while mapCreated was false.
     */
    override fun onMapReady() {
        super.onMapReady()
        applyMapTheme()
        binding.mapLogo.setMapValue(mapType2)
        getMap().setMaxZoomLevel(18f)
        tripDrawHolder.attachMap(getMap())
        tripDrawHolder.setMode(tripMode)
        moveToCurrentLocation()
        loadTripData()
    }

    /**
     * Trips are redrawn so their styling follows the new map type, and the logo shows the new map
     * value.
     */
    override fun setMapType(mapTypeValue: Int) {
        super.setMapType(mapTypeValue)
        tripDrawHolder.redraw()
        binding.mapLogo.setMapValue(mapType2)
    }

    override fun onDestroy2() {
        super.onDestroy2()
        tripDrawHolder.unregister()
    }

    private fun applyMapTheme() {
        if (mapCreated) {
            getMap().setDarkMode(getDarkUtils().isDark())
        }
    }

    /**
     * When isInit is false (the theme changed on an existing view), the map, pet holder and
     * buttons reapply their theme. The arrow tint, toolbar and day picker background are applied
     * on every call.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        if (!isInit) {
            applyMapTheme()
            selectPetHolder.applyTheme(isInit)
            binding.ivTripMode.applyTheme(isInit)
            binding.ivTripShare.applyTheme(isInit)
            binding.ivIconMap.applyTheme(isInit)
        }
        getDarkUtils().tintImage(
            binding.ivArrow,
            darkColor = getColor2(R.color.colorImageDarkModeTint)
        )
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llDay.applyTheme(isInit)
        binding.llDay.setBackgroundResource(
            getDarkUtils().selectRes(R.drawable.bg_colorful_trip_day, R.drawable.bg_colorful_trip_day_dark)
        )
    }

    /**
     * The range bar is enabled and given the trip count, even 0, but the holder draws only when
     * there are trips.
     */
    override fun showTrips(pet: BasePetRecord, trips: List<TripRecord>) {
        binding.vTripRange.setTouchEnable(true)
        binding.vTripRange.pawCount = trips.size
        if (trips.isNotEmpty()) {
            tripDrawHolder.drawTrips(pet, trips)
        }
    }

    /**
     * LoadTripEmpty marks the selection loaded, lifts the overlay, recentres, and shows a heat-map
     * or history toast depending on mode. LoadTripSuccess only marks the selection loaded; lifting
     * the overlay is left to the holder's completion callback set in initView.
     */
    override fun showSuccess(tag: String, msg: String?) {
        if ("LoadTripEmpty" == tag) {
            hasLoadedTrips = true
            setTouchEnabled(true)
            moveToCurrentLocation()
            if (tripMode == 2) {
                act.showToast(R.string.empty_heat_map_data)
            } else {
                act.showToast(R.string.no_history_data)
            }
        } else if ("LoadTripSuccess" == tag) {
            hasLoadedTrips = true
        }
    }

    /**
     * LoadTripFail leaves hasLoadedTrips false, so the next refresh tries again. LoadTripFailToast
     * only shows the message if there is one. With any tag, every path ends with the overlay
     * lifted.
     */
    override fun showFail(tag: String, msg: String?) {
        if ("LoadTripFail" == tag) {
            hasLoadedTrips = false
            moveToCurrentLocation()
            // With a null message, this branch lifts the overlay and returns without showing the
            // floating view.
            if (msg == null) {
                setTouchEnabled(true)
                return
            }
            // The reload button calls loadTripData, which uses whatever pets and dates are
            // selected at that moment.
            binding.fevInfo.icon.setImageResource(R.drawable.ic_float_reload)
            binding.fevInfo.setOnRefreshClickListener {
                loadTripData()
            }
            binding.fevInfo.show(msg)
        }else if("LoadTripFailToast" == tag){
            msg?.also { act.showToast(it) }
        }
        setTouchEnabled(true)
    }

    override fun showTripsLoading() {
        showLoading()
    }

    override fun clearShownTrips() {
        clearTrips()
    }

    override fun fitCameraToTrips() {
        tripDrawHolder.fitCamera()
    }

    override fun hideTripsLoading() {
        hideLoading()
    }

    /**
     * Uses the same loading bar as setLoadingState but leaves loadingState unchanged, so it does
     * not block sharing.
     */
    fun showLoading() {
        loadingBarHolder.show()
    }

    fun hideLoading() {
        loadingBarHolder.hide()
    }

    fun isAutoPoint(): Boolean {
        return false
    }

    /**
     * 切换Trip/热图模式
     */
    private fun changeTripMode(newMode: Int) {

        // Modes 0 and 1 are set directly and logged. Mode 2 works as a toggle: the holder's heat
        // map is switched off if it is already on, and on otherwise, and tripMode then copies
        // whatever mode the holder ends in.
        val isHeatMapMode = newMode == 2
        if (!isHeatMapMode) {
            tripMode = newMode
            tripDrawHolder.setMode(tripMode)
            recordPoint("clk_trip_track_style", mapOf(
                    "type" to tripMode
            ))
        } else {
            if (tripDrawHolder.mode == 2) {
                //之前就是处于热图模式
                tripDrawHolder.toggleHeatMap(false)
            } else {
                tripDrawHolder.toggleHeatMap(true)
            }
            tripMode = tripDrawHolder.mode
        }
        updateModeViews()
        // Heat-map mode always needs a range load. A style change between 0 and 1 only redraws the
        // held trips, with input blocked until the completion callback.
        if (isHeatMapMode) {
            loadTripData()
        } else {
            if (selectPetHolder.getSelectedPets().isEmpty()) {
                //未选择宠物
                return
            }
            setTouchEnabled(false)
            tripDrawHolder.redraw()
        }
    }

    /**
     * Observed with viewLifecycleOwner, so events stop with the view. Each exported file opens a
     * single-button dialog. It names the first selected pet (or the generic pet string) and the
     * selected day's end as "MMM dd", then gives the file path under tripsDirPath. Pressing OK
     * shares the file through its URI.
     */
    private fun initViewModel() {
        exportTripViewModel.getExportFileEvent().observe(viewLifecycleOwner) {
            /** 数据导出成功 */
            val format = newFormat("MMM dd")
            AppInfoDialogFragment.Builder()
                    .setContent(
                            TextStyleBuilder()
                                    .append(String.format(getString2(R.string.tip_export_trips), selectPetHolder
                                            .getSelectedPets().getOrNull(0)?.name
                                            ?: getString2(R.string.Pet),
                                            format.format(binding.llDay.selectedDay.endTime)))
                                    .append(StoreConstant.tripsDirPath() + it.name)
                                    .fontFamily(FontConstant.fontBold)
                                    .append(" .")
                                    .build()
                    )
                    .setSignalMode(true)
                    .setPositiveRes(R.string.choice_ok)
                    .build2().also { dialog ->
                        dialog.setPositiveListener { /* 点击确定后进行分享 */
                            ShareUtils.shareXml(act, Android_N_Utils.getFileUri(it))
                        }
                        dialog.showDialog(childFragmentManager)
                    }
        }
    }

    private fun initView() {
        resetSelectToToday()
        // Fires when the calendar day changes. It acts only while the fragment is added, resetting
        // both pickers to today and reloading.
        dayChangeHolder.setDayChangeListener {
            if (isAdded) {
                // 自动跳天，更新轨迹/PET时间
                resetSelectToToday()
                onPetSelectedRefresh()
            }
        }
        loadingBarHolder.attach(binding.layoutLottieLoading.root)
        // 设置日期背景
        ShadowDrawable.setShadowDrawable(binding.llBg, getColor2(R.color.transparent), 0,
                getColor2(R.color.colorTripDay),
                appDpToPx(17f),
                0,
                appDpToPx(10f),
                ShadowDrawable.Direct(false, false, false, true))
        // Ignored in heat-map mode. true means the user picked a new day, so the position is
        // logged and trips load. false goes through refreshTrips, which reloads only when nothing
        // is loaded or the day is today.
        binding.llDay.onSeletedRefreshListener = dayRefresh@{
            if (tripMode == 2) {
                return@dayRefresh
            }
            if (it) {
                recordPoint(
                    "clk_trip_position", mapOf(
                    "position" to binding.llDay.endIndex
                ))
                loadTripData()
            } else {
                refreshTrips(needRedraw = false)
            }
        }
        // Mirror of the day listener, active only in heat-map mode.
        binding.llSelectedDay.onSeletedRefreshListener = rangeRefresh@{
            if (tripMode != 2) {
                return@rangeRefresh
            }
            if (it) {
                loadTripData()
            } else {
                refreshTrips(needRedraw = false)
            }
        }
        binding.vTripRange.resetSelection()
        // Dragging the bar selects the trip at that count. The holder reports the index and info
        // text back through the two callbacks below, which keeps the bar and the map in step.
        binding.vTripRange.onCountSelectListener = {
            tripDrawHolder.selectTrip(it, true, true)
        }
        binding.vTripRange.onTouchFinishListenr = {
            // 滑动结束
            tripDrawHolder.closeInfoWindowsLater()
        }
        tripDrawHolder.setIndexCallback {
            binding.vTripRange.setToIndex(it)
        }
        tripDrawHolder.setInfoCallback {
            binding.vTripRange.setFloatText(it)
        }
        // Lifts the overlay and reselects the bar's last count, with both flags false unlike a
        // drag selection.
        tripDrawHolder.setCompleteCallback {
            setTouchEnabled(true)
            tripDrawHolder.selectTrip(binding.vTripRange.lastCount, false, false)
        }
        binding.vEnableTouch.setOnTouchListener { v, event -> consumeTouch(v, event) }
        // The button is shown only when switching is enabled. A tap moves 1 to 0 and any other
        // value to 1.
        binding.ivTripMode.visibility = if (isTripModeSwitchEnabled()) View.VISIBLE else View.GONE
        if (isTripModeSwitchEnabled()) {
            binding.ivTripMode.onClick {
                val newTripMode = if (tripMode == 1) 0 else 1
                changeTripMode(newTripMode)
            }
        }
        // Input starts blocked until the first result or draw completion lifts the overlay.
        setTouchEnabled(false)
        // Touches inside the map go to the draw holder once the map exists, and the listener
        // always returns null.
        binding.fragmentGoogleMap.onInnerTouchEventListener = {
            if (mapCreated) {
                tripDrawHolder.dispatchTouch(it)
            }
            null
        }
    }

    private fun consumeTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

    /**
     * ivMode is hidden here, so this screen offers no heat-map toggle button; only the share
     * button is wired.
     */
    private fun initShareButton() {
        binding.ivMode.visibility = View.GONE
        binding.ivTripShare.onClick {
            onShareClicked()
        }
    }

    /**
     * Guarded by loadingState, so repeated taps start only one capture. With no selected pet, both
     * flags are undone and a toast is shown.
     */
    private fun shareTrips() {
        if (isLoadingState()) return
        isSharing = true
        setLoadingState(true)
        tripDrawHolder.closeInfoWindows()
        val pets = selectPetHolder.getSelectedPets()
        if (pets.isEmpty()) {
            setLoadingState(false)
            isSharing = false
            act.showToast(R.string.share_when_pet_is_empty)
            return
        }
        recordPoint("clk_trip_share")
        setActivityTouchable(false)
        // Capture runs 800 ms after closeInfoWindows has closed the info windows, on the
        // schedulers from applySchedulers. The subscription is kept so onDestroyView can dispose
        // it.
        shareDisposable = Observable.just(0)
                .delay(800, TimeUnit.MILLISECONDS)
                .applySchedulers()
                .subscribe({
                    // The mode is captured when the capture runs, so the share type below matches
                    // what was drawn.
                    val currentMode = tripMode
                    // Heat-map mode spans from the range start to the range end. Otherwise it
                    // spans the earliest to latest updateTime of the held trips, or the selected
                    // day when none are held. Example: updateTimes 1000, 5000 and 3000 give the
                    // span 1000 to 5000. The empty check means minOrNull and maxOrNull both have
                    // values.
                    val (start, end) = if (currentMode == 2) {
                        val (start, end) = binding.llSelectedDay.startAndEnd
                        Pair(start.startTime, end.endTime)
                    } else {
                        val startEndTimeList: List<Long> = tripDrawHolder.getTrips().map { it.updateTime }
                        if (startEndTimeList.isEmpty()) {
                            val selectedDay = binding.llDay.selectedDay
                            Pair(selectedDay.startTime, selectedDay.endTime)
                        } else {
                            Pair((startEndTimeList.minOrNull()!!), (startEndTimeList.maxOrNull()!!))
                        }
                    }
                    // The image is generated only while resumed. Otherwise the share is dropped
                    // and the flags are cleared, and onComplete restores activity touch.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        PetTripShareView.generate(act, getMap(), mapType2, pets, calendarFromMillis(start), calendarFromMillis(end),
                            getMap().getMapType() == 1, tripMode) { bitmap: Bitmap ->
                            ShareUtils.saveShareCacheAsync(act, bitmap).applySchedulers()
                                .subscribe({ it ->
                                    lifecycleScope.launchWhenCreated {
                                        // Share type 4 is used for heat-map mode and 0 for all
                                        // others.
                                        val shareType = if (currentMode == 2) 4 else 0
                                        startActivity(
                                            ShareActivity.createIntent(
                                                act, "", shareType, it
                                            )
                                        )

                                        // isSharing is not cleared here; the next show in
                                        // onHiddenChange clears it.
                                        setActivityTouchable(true)
                                        setLoadingState(false)
                                    }
                                }, {
                                    // If saving the image fails, all share state is undone.
                                    isSharing = false
                                    setLoadingState(false)
                                    setActivityTouchable(true)
                                })
                        }
                    } else {
                        isSharing = false
                        setLoadingState(false)
                    }
                }, {
                    isSharing = false
                    setLoadingState(false)
                    setActivityTouchable(true)
                }, {
                    // onComplete restores activity touch once the delayed item has been handled.
                    setActivityTouchable(true)
                })
    }

    /**
     * 点击分享按钮
     */
    private fun onShareClicked() {
        // 在展示菜单前尝试获取当前选中的宠物
        val currentPetRecord = selectPetHolder.getSelectedPets().firstOrNull()
        // The export menu opens only when the first selected pet supports trip export. Otherwise
        // the button goes straight to the screenshot share.
        if (currentPetRecord != null && currentPetRecord.supportsTripExport()) {
            BottomSheetItemDialog.newInstance(
                    title = getString2(R.string.share_and_export),
                    items = shareMenuItems
            ).also { dialog ->
                dialog.setOnItemClickListener { index: Int, charSequence: CharSequence ->
                    when (index) {
                        0 -> {
                            shareTrips()
                        }

                        // Index 1 is GPX and 2 is KML, matching the order of shareMenuItems.
                        // Export uses the held trips and the day picker's selected day end.
                        1, 2 -> {
                            if (tripDrawHolder.getTrips().isEmpty()) {
                                act.showToast(getString2(R.string.no_history_data))
                                return@setOnItemClickListener
                            }
                            // From API 29 the export starts directly. Below that the read and
                            // write storage permissions are requested first, and a refusal shows
                            // PermissionDialog.
                            if (Build.VERSION.SDK_INT >= 29) {
                                exportTripViewModel.exportTrips(
                                        currentPetRecord,
                                        binding.llDay.selectedDay.endTime,
                                        tripDrawHolder.getTrips(),
                                        if (index == 1) "GPX" else "KML"
                                )
                            } else {
                                // Kept in disposables so onDestroyView disposes the permission
                                // request.
                                disposables.add(
                                        act.allowPermissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        ).applySchedulers()
                                                .subscribe({
                                                    if (it) {
                                                        exportTripViewModel.exportTrips(
                                                                currentPetRecord,
                                                                binding.llDay.selectedDay.endTime,
                                                                tripDrawHolder.getTrips(),
                                                                if (index == 1) "GPX" else "KML"
                                                        )
                                                    } else {
                                                        PermissionDialog.create(act).apply {
                                                            show(childFragmentManager, "CameraPermissionDialog")
                                                        }
                                                    }
                                                }, {
                                                    // Any error from the permission stream shows the
                                                    // save-failed toast.
                                                    act.showToast(R.string.save_file_fail)
                                                })
                                )
                            }
                        }
                    }
                }
                dialog.showDialog(childFragmentManager)
            }
        } else {
            shareTrips()
        }
    }

    /** True while the share image is being made; the loading bar shows meanwhile. */
    private var loadingState = false

    private fun isLoadingState(): Boolean = loadingState

    /**
     * Keeps the flag and the loading bar in step; shareTrips relies on the flag to refuse a second
     * capture.
     */
    private fun setLoadingState(loading: Boolean) {
        loadingState = loading
        if (loading) {
            loadingBarHolder.show()
        } else {
            loadingBarHolder.hide()
        }
    }

    /**
     * Has no effect unless the host activity implements TouchableView.
     */
    private fun setActivityTouchable(enable: Boolean) {
        (act as? TouchableView)?.setTouchable(enable)
    }

    private val isMainActivityFlag: Boolean
        get() = (act as? MainActivity)?.let { it.currentPage == it.TRIP_PAGE } ?: false
}
