/*
 * Fragment for creating, editing and deleting a pet-tracker safe zone drawn over a map. The zone
 * record comes from the host activity at view creation, and its presence decides
 * new-versus-existing mode for the fragment's whole life. The four presenters report back through
 * the IView callbacks, which toast, set the activity result and finish. The zone overlay
 * (vSafeZoneTouch) stays invisible until both a delayed timer sets zoneReady and the map reports
 * loaded; it then fades in. Timers, dialogs, the fade animator and presenters are all released in
 * onDestroyView.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import com.rallavex.base.ext.applySchedulers
import com.rallavex.base.ext.onClick
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMarker
import com.rallavex.imap.IOnCameraMoveStartListener
import com.rallavex.imap.IOnMarkerClickListener
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.SizeFilterWithTextAndLetter
import com.rallavex.pawfit.common.base.IMapFragment
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.ext.useMetricRadius
import com.rallavex.pawfit.ext.filePath
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.currentLanguage
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.deviceHeight
import com.rallavex.pawfit.mvp.contract.SafeZoneAddContract
import com.rallavex.pawfit.mvp.contract.SafeZoneUpdateContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneDeleteContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneToggleContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.SafeZoneActivity
import com.rallavex.pawfit.mvp.ui.callback.HaveEditListener
import com.rallavex.pawfit.mvp.ui.callback.OnSaveClickListener
import com.rallavex.pawfit.mvp.ui.callback.SafeZoneRecordProvider
import com.rallavex.pawfit.mvp.ui.dialog.DeleteSafetyZoneWarningDialog
import com.rallavex.pawfit.mvp.ui.dialog.FailToDeletePetsDialog
import com.rallavex.pawfit.mvp.ui.holder.UserCardView
import com.rallavex.pawfit.mvp.ui.view.BottomItemDialog
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.OnZoomLevelChangeListener
import com.rallavex.pawfit.mvp.ui.view.SafeZoneTypeIconView
import com.rallavex.pawfit.mvp.ui.view.SafetyZoneTouchView
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.properties.Delegates
import com.rallavex.pawfit.databinding.FragmentSafetyZoneBinding
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SafetyZoneFragment : IMapFragment(), SafeZoneAddContract.IView, HaveEditListener,
    OnSaveClickListener, SafeZoneUpdateContract.IView, SafetyZoneToggleContract.IView,
    SafetyZoneDeleteContract.IView {
    /**
     * Binds anew on every access from requireView(), so it works only while the view exists;
     * callbacks that may run after the view is destroyed must be cancelled first.
     */
    private val binding: FragmentSafetyZoneBinding
        get() = FragmentSafetyZoneBinding.bind(requireView())

    /**
     * Backs hasUnsavedEdits; set by typing, type taps, overlay drags and the user-position button,
     * never reset to false here.
     */
    private var edited = false
    /**
     * One of two readiness flags checked by showTouchViewIfReady; it is set only from the delayed
     * timers in showExistingZone and moveToLocation.
     */
    private var zoneReady = false
    private var zoneRecord: SafeZoneRecord? = null
    private var fadeAnimator: ValueAnimator? = null

    override val containerId = cn.rallavex.pawfit.R.id.fragment_google_map
    override fun getLayoutId(): Int = R.layout.fragment_safety_zone
    /**
     * -1 means no type selected; findTypeIconView returns null for it, so the first selectZoneType
     * has nothing to uncheck.
     */
    private var selectedType = -1

    companion object {
        const val PID_KEY = "Pid"
        @JvmStatic
        fun newInstance(petId: Long? = null): SafetyZoneFragment {
            return SafetyZoneFragment().apply {
                arguments = Bundle().apply {
                    petId?.let {
                        putLong(PID_KEY, it)
                    }
                }
            }
        }
    }

    private val loadingDialog: ILoadingDialogView by lazy {
        LoadingDialogView(getBaseActivity())
    }
    private val user: UserRecord by lazy {
        AppUser.current()
    }
    private val dialogCompose = DialogCompose()
    private var firstLocation = true
    private var subscriptioner: ISubscriptioner = Subscriptioner()
    private val userCardView = UserCardView(false)
    /**
     * Lazy, so it is fixed on first read. initRecord assigns zoneRecord before its first
     * isNewZone() call, so this reflects the host's record; reading it earlier would lock in true.
     */
    private val isNew : Boolean by lazy {
        zoneRecord == null
    }
    private val petId : Long? by lazy {
        arguments?.getLong(PID_KEY)
    }
    private val pet : PetRecord? by lazy {
        petId?.run {
            user.getPetsById(this)
        }
    }

    private val addPresenter: SafeZoneAddContract.Presenter by inject {
        parametersOf(this@SafetyZoneFragment)
    }
    private val updatePresenter: SafeZoneUpdateContract.Presenter by inject {
        parametersOf(this@SafetyZoneFragment)
    }
    private val deletePresenter: SafetyZoneDeleteContract.Presenter by inject {
        parametersOf(this@SafetyZoneFragment)
    }
    private val togglePresenter: SafetyZoneToggleContract.Presenter by inject {
        parametersOf(this@SafetyZoneFragment)
    }


    /**
     * Maps a zone-type index to its icon view; the same index is stored as the record's icon and
     * restored by fillExistingRecord. Indexes outside 0..7 yield null.
     */
    private fun findTypeIconView(selection: Int): SafeZoneTypeIconView? {
        return when (selection) {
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

    @SuppressLint("CheckResult")
    private fun showExistingZone() {
        zoneRecord?.let { zone ->
            val latLng = ILatLng(zone.latitude, zone.longitude)
            // Frames the camera on at least 202 m unless useMetricRadius(). Example: a 50 m
            // zone is framed as if 202 m, while a 300 m zone stays 300 m.
            val radiusMeters = if (useMetricRadius()) {
                zone.radius
            } else {
                max(zone.radius, 202.0)
            }
            if (latLng.isValid()) {
                // Padding passed to the bounds update is 0.38200003 of the device height, halved.
                // Example: a 2000 px device gives 764.0 / 2 = 382 px.
                val symbolHeight = (getBaseActivity().deviceHeight * 0.38200003f) / 2

                val mapWidthPx = getBaseActivity().resources.displayMetrics.widthPixels
                val mapHeightPx = getBaseActivity().resources.displayMetrics.heightPixels
                val cameraUpdate = CameraUpdateFactory.newLatLngBoundsSized(
                    getMap().getBoundsAround(latLng, radiusMeters),
                    mapWidthPx,
                    mapHeightPx,
                    symbolHeight.toInt()
                )
                getMap().moveCamera(cameraUpdate)
                // The 500 ms delay runs on the schedulers set by applySchedulers before the
                // overlay is allowed to show; the disposable is kept so onDestroyView can cancel
                // it.
                Observable.just(0)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .applySchedulers()
                    .subscribe {
                        zoneReady = true
                        showTouchViewIfReady()
                        getMap().addCameraMoveStartListener(object : IOnCameraMoveStartListener {
                            override fun onCameraMoveStart() {
                            }
                        })
                    }
                    .also { subscriptioner.add(it) }
            }

            // Any warning the touch view already holds is shown once as the existing zone is
            // displayed.
            val warning = binding.vSafeZoneTouch.warning
            if (!warning.isNullOrEmpty()) {
                showInfoMessage(warning)
            }
        }
    }



    private fun fillExistingRecord() {
        // An existing zone is always shown as a circle, whatever shape the record had.
        setShape(SafetyZoneTouchView.SHAPE.CIRCLE)
        zoneRecord?.let {
            binding.etContentZone.apply {
                setText(it.name)
                moveCursorToEnd()
            }
            // Runs after initSafeZone selected type 0, so the record's icon replaces that default.
            selectZoneType(it.icon)
        }
    }


    private fun initFunctionButtons() {
        binding.ivZoneCircle.onClick {
            setShape(SafetyZoneTouchView.SHAPE.CIRCLE)
        }
        binding.ivZoneQuad.onClick {
            setShape(SafetyZoneTouchView.SHAPE.QUAD)
        }
        // Zoom buttons ignore taps until the map is ready; each tap animates one zoom level up or
        // down over 200 ms from the current camera zoom.
        binding.vMapZoom.onScaleUpListener = onClick@{
            if (!mapReady) {
                return@onClick
            }
            binding.vSafeZoneTouch.setMapMode(true)
            val preZoom = getMap().cameraPosition.zoom
            getMap().animateCamera(CameraUpdateFactory.zoomTo(preZoom + 1), 200L)
        }
        binding.vMapZoom.onScaleDownListener = onClick@{
            if (!mapReady) {
                return@onClick
            }
            binding.vSafeZoneTouch.setMapMode(true)
            val preZoom = getMap().cameraPosition.zoom
            getMap().animateCamera(CameraUpdateFactory.zoomTo(preZoom - 1), 200L)
        }
        // Unlike the other buttons this one has no mapReady check, and it marks the screen as
        // edited even if no location is known, in which case only a toast is shown.
        binding.ivIconPosition.onClick {
            binding.vSafeZoneTouch.setMapMode(true)
            setChanged(true)
            recordPoint("clk_safety_zone_user_pos")
            val dLocation: ILatLng? = AppLocationHolder.bestLatLng
            val isLocationReady = dLocation?.let {
                moveToLocation(it, true)
                true
            } ?: false
            if (!isLocationReady) {
                getBaseActivity().showToast(R.string.error_device_location)
            }

        }
        binding.ivZonePosition.onClick {
            if (!mapReady) {
                return@onClick
            }
            recordPoint("clk_safety_zone_zone_pos")
            binding.vSafeZoneTouch.setMapMode(true)
            binding.vSafeZoneTouch.moveCameraToZone()
        }
    }

    private fun initRecord() {
        // Builds a string of the chars 0..255; the result is not used.
        String((0..255).map { it.toChar() }.toCharArray())
        // Caps what the name field accepts to the limit given to SizeFilterWithTextAndLetter.
        binding.etContentZone.filters = arrayOf(
            SizeFilterWithTextAndLetter(20)
        )
        // The record is null, and the screen runs in new-zone mode, when the host activity is not
        // a SafeZoneRecordProvider or provides none.
        zoneRecord = (getBaseActivity() as? SafeZoneRecordProvider)?.getSafeZoneRecord()
        if (isNewZone()) {
            // Default name is numbered after the user's current zone count. Example: a user with 2
            // zones gets the format argument 3.
            binding.etContentZone.setText(
                String.format(
                    getString2(R.string.default_safe_zone_name),
                    user.safeZoneRecords.size + 1
                )
            )
            binding.etContentZone.moveCursorToEnd()
        }
        // Deleting is offered only for an existing zone.
        binding.tvDelete.apply {
            visibility = if (isNewZone()) View.GONE else View.VISIBLE
            onClick {
                zoneRecord?.let { showDeleteDialog(it) }
            }
        }
    }

    private fun initSafeZone() {
        // Binds a tap handler to each of the eight type icons; a tap marks the screen edited and
        // selects that index.
        for (i in 0..7) {
            val it = findTypeIconView(i) ?: continue
            it.onClick {
                setChanged(true)
                selectZoneType(i)
            }
        }
        binding.vSafeZoneTouch.apply {
            // Hidden until showTouchViewIfReady finds both the zone timer and the map load done.
            visibility = View.INVISIBLE
            onChangeFinishListener = { warning ->
                if (!warning.isNullOrEmpty()) {
                    showInfoMessage(warning)
                }
            }
            // Starting a drag on the overlay counts as an edit and clears any info message still
            // shown.
            onChangeStartListener = {
                setChanged(true)
                binding.fivInfo.hideAnimating()
            }
        }

        selectZoneType(0)
    }

    /**
     * Collects every pet of the user whose safe zones include this zone's sid. Example: if pets A
     * and B use it and the screen belongs to A, the warning dialog listing both is shown; if only
     * A uses it, or no pet does, a plain delete confirmation is shown instead.
     */
    private fun showDeleteDialog(c: SafeZoneRecord) {
        val safeZoneRecord = c
        val petRecord = petOrNull()
        val pets = ArrayList<PetRecord>()
        for (pet in user.pets) {
            if (pet.safeZones.contains(c.sid)) {
                pets.add(pet)
            }
        }

        // With one pet in the list, the any check reduces to whether that pet is the fragment's
        // own pet.
        if (pets.isNotEmpty() && !(pets.size == 1 && petRecord != null && pets.any {
                it.pid == petRecord.pid
            })) {
            DeleteSafetyZoneWarningDialog.newInstance().apply {
                setPets(pets)
                onConfirm = {
                    deletePresenter.deleteSafetyZone(safeZoneRecord)
                }
            }.showDialog(childFragmentManager)
            return
        }
        BottomItemDialog(
            getString2(R.string.delete_safety_zone_warning),
            listOf(
                getString2(R.string.Delete), getString2(R.string.choice_cancel)
            )
        ).apply {
            // Position 0 is the Delete item; Cancel at position 1 does nothing.
            setItemListener { position, _ ->
                if (position == 0) {
                    deletePresenter.deleteSafetyZone(safeZoneRecord)
                }
            }
            showDialog(createDialog(getBaseActivity()))
        }
    }

    private fun showInfoMessage(msg: String) {
        // Messages stay up for 5000 ms unless an overlay drag hides them sooner.
        binding.fivInfo.showMessage(msg, 5000L)
    }

    private fun showTouchViewIfReady() {
        // Called both from the delayed timers and from onMapLoaded, so whichever of the two
        // conditions comes true last reveals the overlay.
        val ok = zoneReady && mapLoaded
        if (ok) {
            binding.vSafeZoneTouch.apply {
                visibility = View.VISIBLE
            }
            playFadeAnimation()
        }
    }

    /**
     * Fades the viewTouch cover out linearly over 500 ms, e.g. alpha 0.5 at 250 ms, then removes
     * its background and takes it out of layout. The animator is stored so onDestroyView can
     * cancel it.
     */
    private fun playFadeAnimation() {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 500
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float
            binding.viewTouch.alpha = 1f - progress
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                binding.viewTouch.apply {
                    background = null
                    visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
        animator.start()
        fadeAnimator = animator
    }


    private fun selectZoneType(selection: Int) {
        // Re-selecting the current type is a no-op; otherwise the old icon is unchecked, and the
        // new icon's colour and drawable are pushed into the overlay before it redraws.
        if (selectedType != selection) {
            findTypeIconView(selectedType)?.setIsCheck(false)
            findTypeIconView(selection)?.also {
                it.setIsCheck(true)
                binding.vSafeZoneTouch.apply {
                    color = it.color
                    it.drawableIcon?.let { icon -> setIconDrawable(icon) }
                    refreshZone()
                }
            }
            // Updated even when the index has no icon view, in which case nothing ends up checked.
            selectedType = selection
        }
    }

    private fun checkNameNotEmpty() {
        // Skips the check when no type has been selected yet.
        if (selectedType == -1) {
            return
        }
        val empty = binding.etContentZone.text.isNullOrBlank()
        if (empty) {
            getBaseActivity().showToast(
                currentLanguage.bindText(
                    "TYPE_NOT_BE_EMPTY", getString2(R.string.name)
                )
            )
        }
    }

    private fun finishWithResult() {
        // RESULT_OK is set before finish so the caller receives it; nothing happens if the
        // fragment has no activity.
        activity?.run {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    override fun showSuccess(tag: String, msg: String?) {

    }

    /**
     * A failed toggle still finishes with RESULT_OK, since the zone itself was already added.
     */
    override fun showToggleError(isOpen: Boolean, sid: Long, err: String?) {
        dismissLoadingDialog()
        finishWithResult()
    }

    override fun showDeleteZoneSuccess(sid: Long) {
        (getBaseActivity() as? SafeZoneActivity)?.apply {
            setResultSafeZone()
            finish()
        }
    }

    override fun onSaveClick() {

    }

    /**
     * Always updates the user card's position. Only for a new zone and a moving request does it
     * schedule, once, the 900 ms timer that reveals and centres the overlay.
     */
    fun moveToLocation(latLng: ILatLng, isMove: Boolean) {
        userCardView.locateInMap(latLng, isMove)
        if (isMove && zoneRecord == null) {
            if (firstLocation) {
                Observable.just(0)
                    .delay(900, TimeUnit.MILLISECONDS)
                    .applySchedulers()
                    .subscribe({
                        zoneReady = true
                        showTouchViewIfReady()
                        // Waits for a layout pass of the touch view and then one of binding.vScreen, so
                        // binding.vScreen.height is measured before being handed to setViewHeight. The
                        // isDetached checks skip the work if the fragment left in between.
                        ViewGlobal.doOnGlobalLayout(binding.vSafeZoneTouch, object : ViewGlobal.OnViewGlobalOnceListener {
                            override fun onGlobalLayout() {
                                if (isDetached) {
                                    return
                                }
                                ViewGlobal.doOnGlobalLayout(binding.vScreen, object : ViewGlobal.OnViewGlobalOnceListener {
                                    override fun onGlobalLayout() {
                                        if (isDetached) {
                                            return
                                        }
                                        binding.vSafeZoneTouch.viewHeight = binding.vScreen.height
                                        binding.vSafeZoneTouch.centerZone(getBaseActivity())
                                    }
                                })
                            }
                        })
                    }, {

                    })
                    .also { subscriptioner.add(it) }
                // Cleared as soon as the timer is scheduled, not when it fires, so repeated calls
                // during the delay do not stack timers.
                firstLocation = false
            }
        }
    }

    override fun showUpdateFail(record: SafeZoneRecord, values: HashMap<String, Any>) {

    }

    /**
     * The activity stays open with a not-updated result while the dialog lists the pets the delete
     * failed for.
     */
    override fun showDeleteZoneFailPets(sid: Long, failPets: List<PetRecord>) {
        (getBaseActivity() as? SafeZoneActivity)?.apply {
            setResultWithUpdate(false)
        }
        FailToDeletePetsDialog.newInstance().apply {
            setPets(failPets)
        }.showDialog(childFragmentManager)
    }

    fun setChanged(b: Boolean) {
        edited = b
    }

    /**
     * The new record is put into app.shareBox under SAFE_ZONE_NEW_RECORD. With a pet, finishing
     * waits for the toggle presenter to enable the zone for that pet, and either toggle callback
     * then finishes.
     */
    override fun showAddedSafeZone(record: SafeZoneRecord) {
        app.shareBox.put("SAFE_ZONE_NEW_RECORD", record)
        val pet = petOrNull()
        if (pet == null) {
            dismissLoadingDialog()
            finishWithResult()
        } else {
            togglePresenter.enableSafetyZoneForPet(pet, record)
        }
    }

    override fun showUpdateSuccess(record: SafeZoneRecord, values: HashMap<String, Any>) {
        // Skips all work if the fragment is no longer attached; otherwise the file at the record's
        // filePath is removed when present before the activity finishes with an updated result.
        if (isAdded) {
            val file = File(record.filePath)
            if(file.exists()){
                file.delete()
            }
            (getBaseActivity() as? SafeZoneActivity)?.apply {
                setResultWithUpdate(true)
                finish()
            }
        }
    }

    override fun hasUnsavedEdits(): Boolean {
        return edited
    }


    /**
     * Highlights the chosen shape button, clears the other one, and switches the overlay's shape.
     */
    fun setShape(shape: SafetyZoneTouchView.SHAPE) {
        if (shape == SafetyZoneTouchView.SHAPE.CIRCLE) {
            binding.ivZoneCircle.setBackgroundResource(R.drawable.bg_safe_icon_circle)
            binding.ivZoneQuad.background = null
        } else {
            binding.ivZoneQuad.setBackgroundResource(R.drawable.bg_safe_icon_circle)
            binding.ivZoneCircle.background = null
        }
        binding.vSafeZoneTouch.switchShape(shape)
    }

    /**
     * A null error shows no toast; the result is set to not-updated and the activity stays open.
     */
    override fun showDeleteZoneError(sid: Long, err: String?) {
        err?.run {
            getBaseActivity().showToast(err)
        }
        (getBaseActivity() as? SafeZoneActivity)?.apply {
            setResultWithUpdate(false)
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Readiness flags are reset so a recreated view waits again for its own timers and map
        // load.
        zoneReady = false
        firstLocation = true
        // onDestroyView disposed the old one, which would drop every timer added to it.
        subscriptioner = Subscriptioner()
        // Runs before super.initView so zoneRecord, and with it isNew, is settled before the rest
        // of setup reads them.
        initRecord()
        super.initView(view, savedInstanceState)
        initSafeZone()
        initFunctionButtons()
        fillExistingRecord()
        // Registered last so the programmatic setText calls above do not mark the screen as
        // edited.
        binding.etContentZone.addTextChangedCallback { _, _, _, _ -> setChanged(true) }
    }

    override fun onMapReady() {
        super.onMapReady()
        // Tilt is turned off and the map capped at zoom level 19 before the overlay and user card
        // are bound to it.
        getMap().getUiSettings().isTiltGesturesEnabled = false
        binding.vSafeZoneTouch.attachMap(
            getMap()
        )
        getMap().setMaxZoomLevel(19f)
        userCardView.bindMap(getMap())
        // This first call uses isMove false, so it places the user card without consuming
        // firstLocation.
        AppLocationHolder.bestLatLng?.let {
            moveToLocation(it, false)
        }

        lastScaleLevel = getMap().cameraPosition.zoom
        // Each camera move redraws the overlay so the zone stays in step with the map.
        getMap().addCameraMoveListener(object : OnZoomLevelChangeListener(getMap()) {
            override fun onZoomLevelChange(zoomLevel: Float) {

            }

            override fun onCameraMove() {
                binding.vSafeZoneTouch.refreshZone()
            }
        })
        // Returns true for every marker click and does nothing else with it.
        getMap().setOnMarkerClickListener(object : IOnMarkerClickListener {
            override fun onMarkerClick(marker: IMarker?): Boolean {
                return true
            }
        })
        // For a new zone the camera is moved to the best known location, which starts the
        // first-location timer.
        if (isNewZone()) {
            AppLocationHolder.bestLatLng?.also { moveToLocation(it, isNewZone()) }
        }

        showExistingZone()

        binding.scaleView.visibility = View.VISIBLE

    }

    override fun onMapLoaded() {
        super.onMapLoaded()
        showTouchViewIfReady()
    }

    override fun hideLoadingDialog(): Dialog? {
        // Dialogs pass through dialogCompose so onDestroyView can dismiss any still showing.
        return loadingDialog.hideLoadingDialog().also {
            dialogCompose.removeDialog(it)
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return loadingDialog.showLoadingDialog(title, msg).also {
            dialogCompose.addDialog(it)
        }
    }

    override fun showFail(tag: String, msg: String?) {
        // Only the update and add failure tags produce a toast, and only with a non-null message;
        // other tags are ignored.
        when (tag) {
            "SafeZoneUpdateFail" -> {
                msg?.run {
                    getBaseActivity().showToast(msg)
                }
            }
            "AddSafeZoneFail" -> {
                msg?.run {
                    getBaseActivity().showToast(msg)
                }
            }
        }
    }

    /**
     * Ends the add flow for a pet-bound zone with RESULT_OK.
     */
    override fun showToggleSuccess(isOpen: Boolean, sid: Long) {
        dismissLoadingDialog()
        finishWithResult()
    }

    override fun onDestroyView() {
        binding.vSafeZoneTouch.detachMap()
        // Disposing cancels pending timers whose callbacks read binding, which calls requireView
        // and throws once the view is gone.
        subscriptioner.dispose()
        fadeAnimator?.cancel()
        dialogCompose.dismissAll()
        userCardView.unbindMap()
        addPresenter.dispose()
        deletePresenter.dispose()
        togglePresenter.dispose()
        updatePresenter.dispose()
        super.onDestroyView()
    }

    private fun isNewZone() : Boolean {
        return isNew
    }

    private fun petOrNull() : PetRecord? {
        return pet
    }

    /**
     * Assigned in onMapReady; reading it before then throws IllegalStateException.
     */
    private var lastScaleLevel: Float by Delegates.notNull()
}
