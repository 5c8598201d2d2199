/*
 * Creates or edits one safety zone on a map and saves it. The user sets a type icon, a name, a
 * circle or square shape, the zone's position, a list of wifi networks and, for trackers that
 * support it, a voice clip. The record comes from the host activity; when there is none, a new
 * zone is built at the device or tracker location. Saving checks the input, then hands an add or
 * update request to a view model. Results return through LiveData observers, and every successful
 * path ends in runWhenVoiceReady, which may push the voice choice and hold finishing in
 * pendingAction until that call succeeds. The save button and the zone stay hidden until
 * showMapContent sees both loadData and mapLoaded set.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.Manifest
import android.animation.Animator
import com.rallavex.base.ext.isNearlyEqualFloat
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.isPointInView
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.mockmap.MockMap
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.SizeFilterWithTextAndLetter
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.databinding.FragmentSafetyZoneBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getAttachedActivity
import com.rallavex.pawfit.ext.isSameWifiInfoList
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.allowPermissions
import com.rallavex.pawfit.ext.isSupportPawfitVoice
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.holder.GetTrackerLocationHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderFragment
import com.rallavex.pawfit.mvp.mixmap.MixMapViewHelper
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.mvp.ui.activity.SafeZoneActivity
import com.rallavex.pawfit.mvp.ui.activity.SafetyZonePawfitVoiceActivity
import com.rallavex.pawfit.mvp.ui.activity.SafetyZoneWifiSelectedActivity
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.OnSaveClickListener
import com.rallavex.pawfit.mvp.ui.callback.SafeZoneRecordProvider
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.DeleteSafetyZoneWarningDialog
import com.rallavex.pawfit.mvp.ui.dialog.FailToDeletePetsDialog
import com.rallavex.pawfit.mvp.ui.holder.CheckWiFiNeedUpdateUtils
import com.rallavex.pawfit.mvp.ui.holder.SafetyZoneWifiHolder
import com.rallavex.pawfit.mvp.ui.holder.UserCardView
import com.rallavex.pawfit.mvp.ui.view.SafeZoneTypeIconView
import com.rallavex.pawfit.mvp.ui.view.SafetyZoneTouchView
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneAddViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneDeleteViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneToggleViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneUpdateViewModel
import com.rallavex.pawfit.mvp.viewmodel.SafetyZoneVoiceViewModel
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.Observable
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.koin.androidx.viewmodel.ext.android.viewModel

@StabilityInferred(parameters = 0)
class NeoSafetyZoneFragment : BaseMixMapHolderFragment(), OnSaveClickListener, HasEditListener {

    /**
     * The map view with this id also receives the synthetic drags from startAutoMove and the
     * multi-touch events passed on by the zone view.
     */
    override val containerId get() = R.id.fragment_google_map

    override fun getLayoutId() = R.layout.fragment_safety_zone

    /**
     * Per-tick pixel offsets for edge auto-scrolling. onTouchingPointEvent sets each to +2dp, -2dp
     * or 0 on every touch event, and the running loop in startAutoMove reads them on each tick, so
     * sliding to another edge changes direction without restarting the loop.
     */
    var moveX: Float = 0f
    var moveY: Float = 0f
    /**
     * Null whenever no auto-scroll loop is running.
     */
    var autoMoveJob: Job? = null // 自动移动job
    /**
     * Becomes true only through showMapContent(true), once the zone has been placed or restored.
     * Together with mapLoaded it gates saving and the reveal of the map content.
     */
    private var loadData: Boolean = false

    /**
     * Ensures the first camera move and zone placement happen once. loadSafetyZone and
     * setDeviceLocation clear it. loadSafetyZone sets it back to true when the stored record
     * cannot be applied, so that setDeviceLocation places a fresh zone instead.
     */
    private var firstLoad: Boolean = true
    /**
     * True when the host gave no record; onAddSuccess clears it.
     */
    private var isNewZone:Boolean = false
    /**
     * Set by a wifi selection, by the start of a zone drag and by the user-position button, and
     * counted as an edit by isEditing. A successful add or update clears it.
     */
    private var wifiEdited = false
    /**
     * The completion held back while a voice update runs. Only runWhenVoiceReady sets it; it is
     * run and cleared on "UpdateSafetyZoneVoiceSuccess" and dropped on
     * "UpdateSafetyZoneVoiceFail".
     */
    private var pendingAction: (() -> Unit)? = null

    /** 标识当前是否正在保存，防止重复保存 */
    private var isSaving = false

    /** 地图遮罩淡出的动画 */
    private var animator: Animator? = null

    private val user: UserRecord by lazy { AppUser.currentUser() }

    private val loadingDialogHolder by lazy {
        LoadingDialogHolder(getBaseActivity())
    }

    /**
     * Looked up by the pid argument, with -1 used when the fragment has no arguments.
     */
    private val pet by lazy {
        user.getPetsById(arguments?.getLong(ARG_PID) ?: -1L)
    }

    private lateinit var binding:FragmentSafetyZoneBinding

    private val deleteViewModel:NeoSafetyZoneDeleteViewModel by viewModel()
    private val addViewModel:NeoSafetyZoneAddViewModel by viewModel()
    private val toggleViewModel:NeoSafetyZoneToggleViewModel by viewModel()
    private val updateViewModel:NeoSafetyZoneUpdateViewModel by viewModel()
    private val voiceViewModel:SafetyZoneVoiceViewModel by viewModel()
    /**
     * The audio id chosen for this zone. It is filled from the voice holder or from the voice
     * picker's result. hasVoiceChanged treats null and 0 as the same value.
     */
    private var voiceId:Long? = null

    private val userCardView = UserCardView(false)
    private val subscriptioner:ISubscriptioner = Subscriptioner()
    /**
     * The working wifi list, changed in place. It starts from the record, then is replaced by the
     * picker's result or by appendWifis, and is compared with the record's list to detect edits.
     */
    private val wifis = mutableListOf<WifiInfo>()

    private val safetyZoneWifiHolder by lazy {
        SafetyZoneWifiHolder()
    }

    private val getTrackerLocationHolder by lazy {
        GetTrackerLocationHolder(app,user,pet)
    }

    /**
     * Wifis passed in through newInstance; elements that are not WifiInfo are dropped.
     * setDeviceLocation applies them only to a new zone.
     */
    private val appendWifis: List<WifiInfo>? by lazy {
        arguments?.getParcelableArray(ARG_APPEND_WIFI_LIST)?.mapNotNull {
            it as? WifiInfo
        }?.toCollection(ArrayList())
    }

    /**
     * 0 centres a new zone on the given location; any other value asks for the tracker's location
     * first. The value 1 also skips opening the toggle after an add.
     */
    private val startType by lazy {
        arguments?.getInt(ARG_START_TYPE) ?: 0
    }

    /**
     * Its callback reveals the map content with loadData set to true.
     */
    private val mixMapViewHelper by lazy {
        MixMapViewHelper(this, user, binding.ivIconMap, user.getMixMapHelper().safeZoneMapType) {
            showMapContent(true)
        }
    }

    /**
     * The record being edited. It is null while a zone is being created and becomes the created
     * record after an add.
     */
    private var safeZone:SafeZoneRecord? = null

    /**
     * 是否是正在移动地图中心
     */
    var autoMoving = false

    /**
     * -1 means no type is selected, and checkAndSave then returns without saving. initView selects
     * 0 at once; values 0 to 7 map to the icon views in getTypeIconView.
     */
    private var selectedType = -1

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // Must run before anything that reads binding, including the lazy mixMapViewHelper.
        binding = FragmentSafetyZoneBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun initView(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.initView(view, savedInstanceState)
        // A host that does not implement SafeZoneRecordProvider gives null here, so the page opens
        // in create mode.
        safeZone = (getBaseActivity() as? SafeZoneRecordProvider)?.getSafeZoneRecord()
        isNewZone = safeZone == null
        mixMapViewHelper.resetToFirstMapValue()
        wifis.clear()
        wifis.addAll(safeZone?.wifis ?: emptyList())
        // initView runs before the observers are registered; it sets the name, shape and type from
        // the record.
        initView()
        initViewModel()

        val zone = safeZone
        // When the voice holder already knows this zone, the id is read at once. Otherwise a
        // loading dialog is shown and the list is requested; its result,
        // "ListSafetyZoneVoiceSuccess", hides the dialog and reads the id then.
        if (zone != null && pet != null) {
            pet.getTracker()?.let {
                if(voiceViewModel.hasVoiceFor(zone)){
                    updateVoiceId()
                    refreshVoiceName()
                }else{
                    loadingDialogHolder.showDefaultLoadingDialog()
                    voiceViewModel.getSafetyZoneVoiceByTrackerId(zone,it)
                }
            }
        }
        dispatchInit(true)
    }

    /**
     * A wifi picker result replaces the whole list, marks it edited, updates the count and
     * markers, and frames the wifis on the map. A voice result changes voiceId only when the
     * intent carries an id.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_SELECT_WIFI && resultCode == Activity.RESULT_OK){
            wifiEdited = true
            wifis.clear()
            wifis.addAll(SafetyZoneWifiSelectedActivity.parseWifis(data))
            refreshWifiCount()
            showWifiArea()
        }else if(requestCode == REQUEST_SELECT_VOICE && resultCode == Activity.RESULT_OK){
            SafetyZonePawfitVoiceActivity.getAudioIdFromIntent(data)?.let {
                voiceId = it
                refreshVoiceName()
            }
        }
    }

    /**
     * Calling showMapContent without an argument keeps loadData as it is, so content appears here
     * only if the zone was already placed.
     */
    override fun onMapLoaded() {
        super.onMapLoaded()
        showMapContent()
        loadSafetyZone()
    }

    /**
     * 仅加载一次安全区
     */
    private fun loadSafetyZone(){
        // New zones return here because setDeviceLocation places them. firstLoad is cleared
        // synchronously, so a second onMapLoaded before the 500 ms delay ends does not schedule a
        // second run.
        val safeZone = safeZone ?: return
        if(!firstLoad){
            return
        }
        delayWithOnce {
            AppLog.log("delayWithOnce initSafetyZone")
            // When applyRecord returns false, the page falls back to create-mode placement.
            // firstLoad is reset so that setDeviceLocation with overrideIsNew passes its guard and
            // centres a fresh zone. If bestLatLng is null, nothing is placed and loadData stays
            // false.
            if (binding.vSafeZoneTouch.applyRecord(
                    getBaseActivity(),
                    safeZone
                ) == false
            ) {
                firstLoad = true
                //移动视角到设备位置
                AppLocationHolder.bestLatLng?.let {
                    setDeviceLocation(it, true, true)
                }
            } else {
                // The record was applied: frame it, enable saving and show the zone view's warning
                // text, if there is any.
                binding.vSafeZoneTouch.moveCameraToZone(false)
                showMapContent(true)
                showInfoMessage(binding.vSafeZoneTouch.warning)
            }
        }
        firstLoad = false
    }

    override fun onMapReloaded() {
        super.onMapReloaded()
        binding.vSafeZoneTouch.refreshZone()
    }

    /**
     * Stops the tracker location request, the wifi markers and all Rx subscriptions, which include
     * a pending delayWithOnce and permission requests. It then stops the fade and detaches the
     * views from the map before the base class cleans up.
     */
    override fun onCleanup() {
        getTrackerLocationHolder.cancel()
        safetyZoneWifiHolder.release()
        subscriptioner.dispose()
        animator?.cancel()
        animator = null
        binding.vSafeZoneTouch.detachMap()
        userCardView.unbindMap()
        loadingDialogHolder.destroy()
        super.onCleanup()
    }

    /**
     * With isInit false, the map style, the button themes, the shape highlight and the checked
     * type icon are applied again. The tool backgrounds and the cover colour are set on every
     * call.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        if (!isInit){
            applyMapStyle()
            binding.ivIconMap.applyTheme(isInit)
            binding.ivZonePosition.applyTheme(isInit)
            binding.ivIconPosition.applyTheme(isInit)
            binding.vMapZoom.applyTheme(isInit)
            setShape(binding.vSafeZoneTouch.currentShape)
            getTypeIconView(selectedType)?.setIsCheck(true)
        }
        val toolsRes = getDarkUtils().selectRes(R.drawable.bg_safe_zone_tools, R.drawable.bg_safe_zone_tools_dark)
        binding.constraintLayout4.setBackgroundResource(toolsRes)
        binding.tvDelete.setBackgroundResource(toolsRes)
        binding.viewTouch.setBackgroundColor(getDarkUtils().getMapInitColor())
    }

    private fun applyMapStyle(){
        // Calling getMap is skipped until the map exists.
        if (!mapCreated) return
        getMap().setDarkMode(getDarkUtils().isDark())
    }

    /**
     * Disables tilt and caps zoom at 19. It attaches the user card and the zone view, and draws
     * the wifi markers through a MockMap laid over the non-touchable mapCover. Wifis are refreshed
     * now because refreshWifiCount draws markers only once mapCreated is set. The camera moves to
     * the best location only for a new zone.
     */
    override fun onMapReady() {
        super.onMapReady()
        applyMapStyle()
        getMap().getUiSettings().isTiltGesturesEnabled = false
        getMap().setMaxZoomLevel(19f)
        userCardView.bindMap(getMap())
        binding.vSafeZoneTouch.attachMap(getMap())
        binding.mapCover.setCanTouch(false)
        val mockMap = MockMap(getMap(), binding.mapCover, false)
        mockMap.init(null)
        safetyZoneWifiHolder.attachMap(mockMap)
        refreshWifiCount()
        AppLocationHolder.bestLatLng?.let {
            setDeviceLocation(it, isNewZone)
        }
    }

    /**
     * Waits 500 ms on the main thread, then two nested global-layout passes, so that
     * vSafeZoneTouch and vScreen are both measured. It copies vScreen's height into the zone view
     * before running b. Each call schedules its own run, and the disposable is registered so
     * onCleanup can cancel it.
     */
    private fun delayWithOnce(b: () -> Unit) {
        if(isNewZone){
            userCardView.isVisible = false
        }
        val disposable = Observable.just(0)
            .delay(500, TimeUnit.MILLISECONDS)
            .observeOnMainThread()
            .subscribe({
                ViewGlobal.doOnGlobalLayout(binding.vSafeZoneTouch) {
                    if(!isDetached){
                        ViewGlobal.doOnGlobalLayout(binding.vScreen) {
                            if(!isDetached){
                                binding.vSafeZoneTouch.viewHeight = binding.vScreen.height
                                b()
                            }
                        }
                    }
                }
            }, { it.printStackTrace() })
        subscriptioner.add(disposable)
    }

    override fun onSaveClick() {
        // Ignored until the map is loaded and the zone has been placed.
        if (!loadData || !mapLoaded) {
            return
        }
        lifecycleScope.launch {
            recordPoint("clk_safety_zone_user_save")
            // isSaving stops overlapping saves while checkAndSave is suspended in the wifi dialog.
            // It is cleared when checkAndSave returns, which happens once the request has been
            // dispatched, not once it completes.
            if (!isSaving) {
                isSaving = true
                checkAndSave()
                isSaving = false
            }
        }
    }

    /**
     * Checks the type and the name, asks about wifis outside the zone, then sends an add or update
     * request. When nothing changed, it only saves the voice and finishes.
     */
    private suspend fun checkAndSave(){
        if(selectedType == -1){
            return
        }
        if(binding.etContentZone.text.isNullOrBlank()){
            getBaseActivity().showToast(
                LanguageBuilder.currentLanguage().bindText(
                    "TYPE_NOT_BE_EMPTY",
                    getString2(R.string.name)
                )
            )
            return
        }
        //有wifi不在安全区内时询问用户
        val ok = if (binding.vSafeZoneTouch.containsLatLngs(wifis.mapNotNull {
                it.latLng
            })) {
            false
        } else {
            suspendCancellableCoroutine<Boolean> {
                val wrapper = ContinuationWrapper(it)
                AppInfoDialogFragment.Builder()
                    .setContentRes(R.string.tip_wifi_outsize_safety_zone)
                    .setPositiveRes(R.string.choice_yes)
                    .setNegativeRes(R.string.choice_no)
                    .setPositiveListener {
                        wrapper.resume(true)
                    }
                    .setNegativeListener {
                        wrapper.resume(false)
                    }.build2()
                    .showDialog(childFragmentManager)
            }
        }
        val request = binding.vSafeZoneTouch.buildRequest(
            binding.etContentZone.text?.toString()?.trim() ?: "",
            selectedType
        )
        val safeZone = safeZone
        if(safeZone == null){
            request.setNew(true)
            loadingDialogHolder.showDefaultLoadingDialog()
            addViewModel.addSafetyZone(request, wifis, ok)
        }else{
            // When the diff is empty, the wifi list matches the record and no wifi needs an
            // update, the server update is skipped. Only the voice may still need saving before
            // the page finishes.
            val updateMap = request.diff(safeZone)
            //编辑态若WIFI改变了,必须走update.
            if (updateMap.isEmpty()
                && wifis.isSameWifiInfoList(safeZone.wifis)
                && CheckWiFiNeedUpdateUtils.checkWifiNeedUpdate(user, wifis).isEmpty()
            ) {
                runWhenVoiceReady {
                    finishWithResult()
                }
                return
            }
            loadingDialogHolder.showDefaultLoadingDialog()
            updateViewModel.update(safeZone, updateMap, wifis, ok)
        }
    }

    /**
     * Clears any stale pendingAction. With no zone or no tracker, onSuccess runs at once. When the
     * voice holder knows the zone, voiceId is pushed and onSuccess is deferred until
     * "UpdateSafetyZoneVoiceSuccess"; this push happens even if voiceId is unchanged. Otherwise
     * onSuccess runs immediately.
     */
    private fun runWhenVoiceReady(onSuccess: () -> Unit) {
        val sz = safeZone
        val tracker = pet.getTracker()
        pendingAction = null
        if (sz == null || tracker == null) {
            onSuccess()
            return
        }
        if (user.getSafetyZoneVoiceHolder().hasZone(sz.sid)) {
            loadingDialogHolder.showDefaultLoadingDialog()
            pendingAction = onSuccess
            voiceViewModel.updateSafetyZoneVoice(sz, tracker, voiceId)
            return
        }
        onSuccess()
    }

    /**
     * "ListSafetyZoneVoiceUpdate" only marks the host result with setResultWithUpdate(false); the
     * page stays open.
     */
    private fun onVoiceTagSuccess(tagSuccess: TagSuccess) {
        when (tagSuccess.tag) {
            "ListSafetyZoneVoiceSuccess" -> {
                loadingDialogHolder.hideLoadingDialog()
                updateVoiceId()
                refreshVoiceName()
            }

            "ListSafetyZoneVoiceUpdate" -> {
                (this@NeoSafetyZoneFragment.getBaseActivity() as? SafeZoneActivity)?.setResultWithUpdate(
                    false
                )
            }

            "UpdateSafetyZoneVoiceSuccess" -> {
                loadingDialogHolder.hideLoadingDialog()
                pendingAction?.invoke()
                pendingAction = null
            }
        }
    }

    /**
     * A failed voice update shows the error and drops pendingAction, so the page stays open for
     * another save. A failed voice list only hides the loading dialog. refreshVoiceName then shows
     * an empty name, and tapping the voice row offers a retry.
     */
    private fun onVoiceTagThrowable(tagThrowable: TagThrowable) {
        val tag = tagThrowable.tag
        val e = tagThrowable.throwable
        when(tag){
            "UpdateSafetyZoneVoiceFail" -> {
                getBaseActivity().showToast(e.getErrorMessage())
                loadingDialogHolder.hideLoadingDialog()
                pendingAction = null
            }
            "ListSafetyZoneVoiceFail" -> {
                loadingDialogHolder.hideLoadingDialog()
            }
        }
    }

    /**
     * A failure to open the toggle still finishes the page, because the zone itself has already
     * been created.
     */
    private fun onToggleError(tagThrowable: TagThrowable){
        val tag = tagThrowable.tag
        when(tag){
            "ErrorOpenToggle" -> {
                runWhenVoiceReady {
                    finishWithResult()
                }
            }
        }
    }

    private fun onUpdateSuccess(tagSuccess: TagSuccess){
        when (tagSuccess.tag) {
            "SuccessUpdateSafetyZone" -> {
                wifiEdited = false
                // isAdded guards against result events that arrive after the fragment left its
                // activity.
                if (safeZone == null) return
                if(isAdded){
                    runWhenVoiceReady {
                        finishWithResult()
                    }
                }
            }
        }
    }

    private fun onUpdateThrowable(tagThrowable: TagThrowable){
        val tag = tagThrowable.tag
        val e = tagThrowable.throwable
        when(tag){
            "ErrorUpdateSafetyZone" -> {
                loadingDialogHolder.hideLoadingDialog()
                getBaseActivity().showToast(e.getErrorMessage())
            }
        }
    }
    /**
     * The tag is not used. The result is set and the host finishes only when the host is a
     * SafeZoneActivity.
     */
    private fun onDeleteSuccess(tag:Long?){
        loadingDialogHolder.hideLoadingDialog()
        ((getBaseActivity() as? SafeZoneActivity)?.also {
            it.setResultSafeZone()
        })?.finish()
    }
    /**
     * The page stays open; the host result is marked with setResultWithUpdate(false).
     */
    private fun onDeleteFailed(pair:Pair<Long?, Throwable>){
        val e = pair.second
        loadingDialogHolder.hideLoadingDialog()
        getBaseActivity().showToast(e.getErrorMessage())
        ((getBaseActivity() as? SafeZoneActivity)?.also {
            it.setResultWithUpdate(false)
        })
    }
    /**
     * The delete was refused because of the pets in the list, which the dialog shows to the user.
     */
    private fun onDeleteFailedPets(pair:Pair<Long?, MutableList<PetRecord>>){
        val list = pair.second
        loadingDialogHolder.hideLoadingDialog()
        ((getBaseActivity() as? SafeZoneActivity)?.also {
            it.setResultWithUpdate(false)
        })
        FailToDeletePetsDialog.newInstance().also {
            it.setPets(list)
            it.showDialog(childFragmentManager)
        }
    }

    /**
     * Adopts the new record, so later voice and update code treats the zone as existing. It also
     * stores the record in shareBox and on the host provider. It then opens the toggle for this
     * pet, unless there is no pet or startType is 1. Both the toggle's success and its error end
     * in finishWithResult.
     */
    private fun onAddSuccess(zone: SafeZoneRecord){
        wifiEdited = false
        safeZone = zone
        isNewZone = false
        app.shareBox
            .put("SAFE_ZONE_NEW_RECORD", zone)
        (getBaseActivity() as? SafeZoneRecordProvider)?.setSafeZoneRecord(zone)
        val record = pet
        if (record != null && startType != 1) {
            toggleViewModel.openToggle(record, zone)
        } else {
            runWhenVoiceReady {
                finishWithResult()
            }
        }
    }
    private fun onAddThrowable(tagThrowable: TagThrowable){
        val tag = tagThrowable.tag
        val e = tagThrowable.throwable
        when(tag){
            "ErrorAddSafeZone" ->{
                loadingDialogHolder.hideLoadingDialog()
                getBaseActivity().showToast(e.getErrorMessage())
            }
        }
    }
    private fun onToggleSuccess(tagSuccess: TagSuccess){
        when (tagSuccess.tag) {
            "SuccessOpenToggle" -> {
                runWhenVoiceReady {
                    finishWithResult()
                }
            }
        }
    }
    /**
     * All observers use this fragment as lifecycle owner, so no events are delivered after it is
     * destroyed.
     */
    private fun initViewModel(){
        voiceViewModel.tagSuccess.observe(this){ onVoiceTagSuccess(it) }
        voiceViewModel.tagError.observe(this){ onVoiceTagThrowable(it) }
        deleteViewModel.deletedEvent().observe(this){ onDeleteSuccess(it) }
        deleteViewModel.failedEvent().observe(this){ onDeleteFailed(it) }
        deleteViewModel.failedPetsEvent().observe(this){ onDeleteFailedPets(it) }
        addViewModel.addedSafeZone.observe(this){ onAddSuccess(it) }
        addViewModel.tagError.observe(this){ onAddThrowable(it) }
        toggleViewModel.tagSuccess.observe(this){ onToggleSuccess(it) }
        toggleViewModel.tagError.observe(this){ onToggleError(it) }
        updateViewModel.tagSuccess.observe(this){ onUpdateSuccess(it) }
        updateViewModel.tagError.observe(this){ onUpdateThrowable(it) }
    }

    /**
     * The wifi row is always shown. Without a tracker, a tap only shows a toast with the pet's
     * name. With a tracker, the picker opens once the location permission is granted, seeded with
     * the current list.
     */
    private fun initWifiNetworks(){
        if(!pet.hasTracker()){
            binding.llWifis.visibility = View.VISIBLE
            binding.vLineWifis.visibility = View.VISIBLE
            binding.llWifis.onClick {
                getBaseActivity().showToast(String.format(getString2(R.string.pet_without_tracker),pet.getName()))
            }
            return
        }
        binding.llWifis.visibility = View.VISIBLE
        binding.vLineWifis.visibility = View.VISIBLE
        binding.llWifis.onClick {
            runWithPermission {
                startActivityForResult(
                    SafetyZoneWifiSelectedActivity.createIntent(requireContext(), pet.pid, wifis),
                    REQUEST_SELECT_WIFI
                )
            }
        }
    }

    private fun finishWithResult(){
        // with the zone's id: the list redraws the edited zone's row from it
        (activity as? SafeZoneActivity)?.setResultWithUpdate(true)
        activity?.finish()
    }

    /**
     * 若wifi有改动,显示wifi所在区域
     */
    private fun showWifiArea(){
        // Frames the zone together with every wifi that has a position; wifis without a latLng are
        // skipped, and with none left the camera does not move.
        if(!mapCreated){
            return
        }
        val positions = wifis.mapNotNull {
            it.latLng
        }
        if(positions.isEmpty()){
            return
        }
        binding.vSafeZoneTouch.setMapMode(true)
        binding.vSafeZoneTouch.moveCameraToZone(otherLatlngs = positions)
    }

    /**
     * 显示地图上的安全区
     */
    private fun showMapContent(needLoad:Boolean? = null){
        // A null argument keeps loadData as it is. When both flags are set, saving is enabled, the
        // views are shown and the cover fades out. Calling this again restarts the fade, since
        // startFadeOutAnimation cancels the previous animator.
        if(needLoad != null){
            loadData = needLoad
        }
        if(loadData && mapLoaded){
            getAttachedActivity<SafeZoneActivity>()?.enableSaveButton()
            binding.scaleView.visibility = View.VISIBLE
            binding.vSafeZoneTouch.visibility = View.VISIBLE
            binding.mapCover.visibility = View.VISIBLE
            startFadeOutAnimation()
        }
    }

    private fun showInfoMessage(msg:String?){
        if(msg.isNullOrEmpty()){
            return
        }
        // The message stays visible for 5000 ms.
        binding.fivInfo.showMessage(msg, 5000L)
    }

    private fun setDeviceLocation(latLng:ILatLng, isMove:Boolean, overrideIsNew:Boolean = false){
        // The user card always moves. Only the first placement of a new zone, or a forced one,
        // goes further. It centres the camera at zoom 15.5 on latLng when startType is 0, and
        // otherwise on the tracker's location. It falls back to latLng unless the response is
        // Content holding a Pair whose first value is an ILatLng.
        userCardView.locateInMap(latLng, isMove)
        if(firstLoad && (isNewZone || overrideIsNew)){
            lifecycleScope.launch {
                val location = if (startType == 0) {
                    latLng
                } else {
                    loadingDialogHolder.showDefaultLoadingDialog()
                    val response = getTrackerLocationHolder.requestLocation(true)
                    val trackerLocation = ((response as? HttpResponse.Content<*>)?.value as? Pair<*, *>)
                        ?.first as? ILatLng ?: latLng
                    loadingDialogHolder.hideLoadingDialog()
                    trackerLocation
                }
                getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(location,15.5f))
                //仅新增安全区时才填入传入的wifi
                val append = appendWifis
                // Each appended wifi takes the zone centre's coordinates. For example, two
                // appended wifis both get location's latitude and longitude.
                if(isNewZone && append != null){
                    wifis.clear()
                    wifis.addAll(append)
                    wifis.forEach {
                        it.latitude = location.latitudeValue
                        it.longitude = location.longitudeValue
                    }
                    refreshWifiCount()
                }
                // the zone starts centred on the view, sized to it
                delayWithOnce {
                    binding.vSafeZoneTouch.centerZone(getBaseActivity())
                    showMapContent(true)
                }
            }
            // Cleared synchronously, so a second call made before the coroutine ends does nothing
            // beyond moving the user card.
            firstLoad = false
        }
    }

    /**
     * Does nothing when the type is unchanged. For example, going from 0 to 3 unchecks ivSafeHome,
     * checks ivSafePag and copies its colour and icon to the zone. selectedType is updated even
     * when no icon view matches.
     */
    private fun selectZoneType(selection:Int){
        if(selectedType != selection){
            getTypeIconView(selectedType)?.setIsCheck(false)
            getTypeIconView(selection)?.let {
                it.setIsCheck(true)
                binding.vSafeZoneTouch.color = it.color
                it.drawableIcon?.let { icon -> binding.vSafeZoneTouch.setIconDrawable(icon) }
                binding.vSafeZoneTouch.refreshZone()
            }
            selectedType = selection
        }
    }


    private fun initFunctionButton(){
        // step is 2dp. Each strip check can override an earlier one, so a point matching both the
        // left and right strips scrolls by -step. The top, left and right checks clamp the
        // coordinate 1dp inside the strip's outer edge, so a finger past the screen edge still
        // counts.
        val step = appDpToPx(2f)
        binding.vSafeZoneTouch.onTouchingPointEvent = { event ->
            if(event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL){
                moveX = 0f
                moveY = 0f
                stopAutoMove()
            }else{
                moveX = 0f
                moveY = 0f
                if(binding.vAutoMoveTop.isPointInView(event.rawX,max(event.rawY,(binding.vAutoMoveTop.getScreenLocation().y + appDpToPx(1f)).toFloat()))){
                    moveY = 1f*step
                }
                if(binding.vAutoMoveLeft.isPointInView(max(event.rawX,(binding.vAutoMoveLeft.getScreenLocation().x + appDpToPx(1f)).toFloat()),event.rawY)){
                    moveX = 1f*step
                }
                if(binding.vAutoMoveRight.isPointInView(min(event.rawX, binding.vAutoMoveRight.getScreenLocation().x.toFloat() + binding.vAutoMoveRight.width - appDpToPx(1f)),event.rawY)){
                    moveX = -1f*step
                }
                if(binding.vAutoMoveBottom.isPointInView(event.rawX,event.rawY)){
                    moveY = -1f*step
                }
                // Auto-scroll starts only when some offset is non-zero and the map has finished
                // loading.
                if(moveX.isNearlyEqualFloat(0f) && moveY.isNearlyEqualFloat(0f)){
                    stopAutoMove()
                }else if(getMap().isMapLoaded()){
                    startAutoMove(event)
                }
            }
        }

        binding.ivZoneCircle.onClick {
            setShape(SafetyZoneTouchView.SHAPE.CIRCLE)
        }
        binding.ivZoneQuad.onClick {
            setShape(SafetyZoneTouchView.SHAPE.QUAD)
        }

        // The zoom buttons change the zoom by one level with a 200 ms animation, and only after
        // the map has loaded.
        binding.vMapZoom.onScaleUpListener = {
            if(mapLoaded){
                binding.vSafeZoneTouch.setMapMode(true)
                val cameraPosition = getMap().cameraPosition
                getMap().animateCamera(
                    CameraUpdateFactory.zoomTo(
                        cameraPosition.zoom + 1f
                    ), 200L
                )
            }
        }
        binding.vMapZoom.onScaleDownListener = {
            if(mapLoaded){
                binding.vSafeZoneTouch.setMapMode(true)
                val cameraPosition = getMap().cameraPosition
                getMap().animateCamera(
                    CameraUpdateFactory.zoomTo(
                        cameraPosition.zoom - 1f
                    ), 200L
                )
            }
        }
        // Counts as an edit through wifiEdited. Once firstLoad is cleared, setDeviceLocation only
        // moves the user card. The toast depends on currentLocation, while the move uses
        // currentLatLng.
        binding.ivIconPosition.onClick {
            if(!mapLoaded){
                return@onClick
            }
            binding.vSafeZoneTouch.setMapMode(true)
            wifiEdited = true
            recordPoint("clk_safety_zone_user_pos")
            val location = AppLocationHolder.currentLatLng
            if(location != null){
                setDeviceLocation(location, true)
            }
            if(AppLocationHolder.currentLocation == null){
                getBaseActivity().showToast(R.string.error_device_location)
            }
        }
        binding.ivZonePosition.onClick {
            if(!mapLoaded){
                return@onClick
            }
            recordPoint("clk_safety_zone_zone_pos")
            binding.vSafeZoneTouch.setMapMode(true)
            binding.vSafeZoneTouch.moveCameraToZone()
        }
    }

    /**
     * autoMoving allows only one loop at a time. A synthetic DOWN at the touch's view coordinates
     * goes to the map view. Then, every 8 ms, a MOVE is sent at x and y, which grow by moveX and
     * moveY, while handleTouch gets the negated offset. Event time advances by 20 per tick. A
     * false return from handleTouch stops the loop.
     */
    private fun startAutoMove(g:MotionEvent) {
        if(autoMoving){
            return
        }
        autoMoving = true
        var x = g.x
        var y = g.y
        var dTime = SystemClock.uptimeMillis()
        val downEvent = MotionEvent.obtain(
            dTime, dTime, MotionEvent.ACTION_DOWN, x, y,
            0
        )
        binding.fragmentGoogleMap.dispatchTouchEvent(downEvent)
        autoMoveJob = lifecycleScope.launch {
            while (isActive) {
                try {
                    delay(8)

                    binding.fragmentGoogleMap.dispatchTouchEvent(
                        MotionEvent.obtain(
                            dTime, dTime, MotionEvent.ACTION_MOVE, x, y,
                            0
                        )
                    )
                    x += moveX
                    y += moveY
                    if(!binding.vSafeZoneTouch.handleTouch(-moveX,-moveY)){
                        stopAutoMove()
                    }
                    dTime += 20
                } catch (e: CancellationException) {
                    // 取消时补发抬起事件
                    binding.fragmentGoogleMap.dispatchTouchEvent(
                        MotionEvent.obtain(
                            dTime, dTime, MotionEvent.ACTION_UP, g.x, y,
                            0
                        )
                    )
                }
            }
        }
    }

    /**
     * Resetting autoMoving lets the next edge touch start a new loop. Cancelling the job makes the
     * loop send its UP event.
     */
    private fun stopAutoMove(){
        autoMoving = false
        autoMoveJob?.cancel()
        autoMoveJob = null
    }

    /**
     * 首次显示地图,遮罩透明度由1变为0
     */
    private fun startFadeOutAnimation(){
        // Animates 0 to 1 linearly over 500 ms. onFadeUpdate turns that into falling alpha, and at
        // the end the cover is removed from layout.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f,1f).apply {
            duration = 500
            interpolator = LinearInterpolator()
            addUpdateListener {
                onFadeUpdate(it)
            }
            addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    binding.viewTouch.background = null
                    binding.viewTouch.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
            start()
        }
    }

    private fun onFadeUpdate(it:ValueAnimator){
        // For example, an animated value of 0.25 gives an alpha of 0.75.
        binding.viewTouch.alpha = 1f - (it.animatedValue as Float)
    }

    override val isEditing: Boolean get() {
        // A stored shape of 1 means QUAD and any other value means CIRCLE. A new zone always
        // counts as edited. For example, switching an existing circle zone to a square returns
        // true even if nothing else changed.
        val shape = if (safeZone?.shape == 1) SafetyZoneTouchView.SHAPE.QUAD else SafetyZoneTouchView.SHAPE.CIRCLE
        return isNewZone
                || wifiEdited
                || shape != binding.vSafeZoneTouch.currentShape
                || safeZone?.icon != selectedType
                || safeZone?.name != binding.etContentZone.text.toString()
                || (safeZone?.wifis ?: emptyList<WifiInfo>()).isSameWifiInfoList(wifis).not()
                || hasVoiceChanged()
    }

    /**
     * True only when the zone's voice has been loaded for this tracker and the stored id differs
     * from voiceId, with null read as 0.
     */
    private fun hasVoiceChanged():Boolean{
        val sz = safeZone
        val tracker = pet.getTracker()
        return sz != null
                && tracker != null
                && user.getSafetyZoneVoiceHolder().hasZone(sz.sid)
                && (user.getSafetyZoneVoiceHolder().getVoiceId(sz.sid,tracker.getTid()) ?: 0L) != (voiceId ?: 0L)
    }

    /**
     * Highlights the chosen button with the themed background, clears the other button and redraws
     * the zone in the new shape.
     */
    fun setShape(shape:SafetyZoneTouchView.SHAPE){
        if(shape == SafetyZoneTouchView.SHAPE.CIRCLE){
            binding.ivZoneCircle.setBackgroundResource(getDarkUtils().selectRes(R.drawable.bg_safe_icon_circle, R.drawable.bg_safe_icon_circle_dark))
            binding.ivZoneQuad.background = null
        }else{
            binding.ivZoneQuad.setBackgroundResource(getDarkUtils().selectRes(R.drawable.bg_safe_icon_circle, R.drawable.bg_safe_icon_circle_dark))
            binding.ivZoneCircle.background = null
        }
        binding.vSafeZoneTouch.switchShape(shape)
    }

    /**
     * Returns null outside 0..7, and callers use ?. on the result.
     */
    private fun getTypeIconView(selection:Int):SafeZoneTypeIconView?{
        return when(selection){
            0 -> binding.ivSafeHome
            1 -> binding.ivSafePet
            2 -> binding.ivSafeFriend
            3 -> binding.ivSafePag
            4 -> binding.ivSafeForest
            5 -> binding.ivSafeCoffee
            6 -> binding.ivSafeShopping
            7 -> binding.ivSafeVacation
            else -> null
        }
    }

    private fun initView(){
        // Type 0 is selected first so a new zone has a valid type. An existing zone then switches
        // to its own icon.
        selectZoneType(0)
        for(i in 0..7){
            getTypeIconView(i)?.onClick {
                selectZoneType(i)
            }
        }
        safeZone.let {
            binding.etContentZone.filters = arrayOf(SizeFilterWithTextAndLetter(20))
            if(it == null){
                // The default name is numbered one past the user's zone count; for example, a user
                // with 2 zones gets the name formatted with 3.
                binding.etContentZone.setText(String.format(
                    getString2(R.string.default_safe_zone_name),user.getSafeZoneRecords().size + 1)
                )
                binding.etContentZone.moveCursorToEnd()
                binding.tvDelete.visibility = View.GONE
                setShape(SafetyZoneTouchView.SHAPE.CIRCLE)
            }else{
                binding.etContentZone.setText(it.name)
                binding.etContentZone.moveCursorToEnd()
                binding.tvDelete.visibility = View.VISIBLE
                binding.tvDelete.onClick { _ ->
                    showDeleteItemDialog(it)
                }
                setShape(if(it.shape == 1) SafetyZoneTouchView.SHAPE.QUAD else SafetyZoneTouchView.SHAPE.CIRCLE)
                selectZoneType(it.icon)
            }
        }

        binding.etContentZone.addTextChangedCallback { _, _, _, _ ->

        }

        // Hidden until showMapContent reveals it, once the zone has been placed.
        binding.vSafeZoneTouch.visibility = View.INVISIBLE
        //安全区改变结束后显示提示信息
        binding.vSafeZoneTouch.onChangeFinishListener = {
            showInfoMessage(it)
        }
        binding.vSafeZoneTouch.onChangeStartListener = {
            wifiEdited = true
            binding.fivInfo.hideAnimating()
        }
        // Forwarding multi-touch lets pinch gestures on the zone view reach the map.
        binding.vSafeZoneTouch.onMultiTouchListener = {
            binding.fragmentGoogleMap.dispatchTouchEvent(it)
        }
        initFunctionButton()
        initWifiNetworks()

        //仅存在追踪器且支持语音时才显示语音设置.
        val tracker = pet.getTracker()
        // The voice row appears only for a pet with a tracker that supports voice.
        if(tracker == null || pet.isSupportPawfitVoice().not()){
            binding.vLineVoice.visibility = View.GONE
            binding.llSafetyZoneVoice.visibility = View.GONE
        }else{
            binding.vLineVoice.visibility = View.VISIBLE
            binding.llSafetyZoneVoice.visibility = View.VISIBLE
            binding.llSafetyZoneVoice.onClick {
                val zone = safeZone
                // If the voice list for an existing zone has not loaded, the user is offered a
                // retry instead of the picker.
                if(zone != null && !user.getSafetyZoneVoiceHolder().hasZone(zone.sid)){
                    AppInfoDialogFragment.Builder()
                        .setContentRes(R.string.fail_to_load_safety_zone_pawfit_voice)
                        .setPositiveRes(R.string.choice_retry)
                        .setPositiveListener {
                            loadingDialogHolder.showDefaultLoadingDialog()
                            voiceViewModel.getSafetyZoneVoiceByTrackerId(zone, tracker)
                        }
                        .setNegativeRes(R.string.choice_cancel)
                        .build2().showDialog(childFragmentManager)
                    return@onClick
                }
                runWithPermission {
                    startActivityForResult(
                        SafetyZonePawfitVoiceActivity.createIntent(requireContext(), pet.pid, voiceId ?: 0L),
                        REQUEST_SELECT_VOICE
                    )
                }
            }

            refreshWifiCount()
            return
        }

        refreshWifiCount()
    }

    /**
     * One wifi shows its ssid, or an empty text if the ssid is null; any other count shows the
     * number, for example "0" or "3". Markers are redrawn only once the map exists.
     */
    private fun refreshWifiCount(){
        if(wifis.size == 1){
            binding.tvWifiCount.text = wifis.firstOrNull()?.ssid ?: ""
        }else{
            binding.tvWifiCount.text = wifis.size.toString()
        }
        if(mapCreated){
            safetyZoneWifiHolder.refresh(wifis)
        }
    }

    /**
     * For a new zone, or one whose voice has loaded, it shows the matching audio's name, or None
     * when voiceId matches no audio. It clears the text when the voice list has not loaded.
     */
    private fun refreshVoiceName(){
        if(!pet.hasTracker()){
            return
        }
        val voice = pet.getAudios() ?: emptyList()
        val sz = safeZone
        if(sz == null || user.getSafetyZoneVoiceHolder().hasZone(sz.sid)){
            voice.firstOrNull {
                val id = voiceId
                id != null && it.audioId == id
            }?.let {
                binding.tvVoiceName.text = it.name
                return
            }
            binding.tvVoiceName.text = getString2(R.string.None)
            return
        }
        binding.tvVoiceName.setText("")
    }

    /**
     * voiceId can become null here when the holder has no id for this zone and tracker.
     */
    private fun updateVoiceId(){
        val sz = safeZone
        val tracker = pet.getTracker()
        if(sz == null || tracker == null){
            return
        }
        voiceId = user.getSafetyZoneVoiceHolder().getVoiceId(sz.sid, tracker.getTid())
    }

    /**
     * 宠物不存在时关闭页面
     */
    private fun requirePet(callback: ((PetRecord?) -> Unit)? = null): Boolean {
        if (pet == null) {
            getBaseActivity().finish()
            return false
        }
        callback?.invoke(pet)
        return true
    }

    /**
     * 显示删除安全区的确认框
     */
    private fun showDeleteItemDialog(item:SafeZoneRecord) {
        // Collects every pet that uses the zone. When any pet other than the current one uses it,
        // a warning listing the pets is shown. For example, the current pet plus one other pet
        // gives 2 entries and the warning. Otherwise a plain confirmation is shown. Both paths
        // show the loading dialog and call delete.
        requirePet { currentPet ->
            val usePets = user.getPets().filter {
                it.getSafeZones().contains(item.sid)
            }.toCollection(java.util.ArrayList())
            val onlyCurrentPet = usePets.size == 1 && currentPet != null && usePets.find {
                it.getPid() == currentPet.getPid()
            } != null
            if(usePets.isNotEmpty() && !onlyCurrentPet){
                DeleteSafetyZoneWarningDialog.newInstance().also {
                    it.setPets(usePets)
                    it.onConfirm = {
                        loadingDialogHolder.showDefaultLoadingDialog()
                        deleteViewModel.delete(item)
                    }
                    it.showDialog(childFragmentManager)
                }
                return@requirePet
            }
            AppInfoDialogFragment.Builder()
                .setContentRes(R.string.delete_safety_zone_warning)
                .setPositiveRes(R.string.Delete)
                .setNegativeRes(R.string.choice_cancel)
                .setPositiveListener {
                    loadingDialogHolder.showDefaultLoadingDialog()
                    deleteViewModel.delete(item)
                }
                .build2().showDialog(childFragmentManager)
        }
    }

    /**
     * Runs block once the location permission, which the wifi list needs, is granted; a refusal
     * runs nothing.
     */
    private fun runWithPermission(block: () -> Unit) {
        // The subscription is registered with subscriptioner, so onCleanup disposes a request that
        // has not answered yet.
        subscriptioner.add(
            getBaseActivity().allowPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ).subscribe({ granted ->
                if (granted) {
                    block()
                }
            }, { it.printStackTrace() })
        )
    }

    companion object {
        const val ARG_PID: String = "Pid"
        private const val ARG_APPEND_WIFI_LIST: String = "AppendWifiList"
        private const val ARG_START_TYPE: String = "StartType"
        const val TAG: String = "NeoSafetyZoneFragment"
        /**
         * These request codes tell the wifi and voice results apart in onActivityResult.
         */
        const val REQUEST_SELECT_WIFI = 801

        const val REQUEST_SELECT_VOICE = 802
        @JvmStatic
        fun newInstance(pid: Long, startType: Int = 0, appendWifi:Array<WifiInfo>? = null): NeoSafetyZoneFragment {
            val args: Bundle = Bundle()
            args.putLong(ARG_PID, pid)
            args.putInt(ARG_START_TYPE, startType)
            appendWifi?.also {
                args.putParcelableArray(ARG_APPEND_WIFI_LIST,it)
            }
            val fragment: NeoSafetyZoneFragment = NeoSafetyZoneFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
