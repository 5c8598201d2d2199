/*
 * Shows one pet's walk report with its trail on a map, for sharing. The report is loaded through
 * ShareReportViewModel first. When petLiveData delivers the pet, the path is queried through
 * WalkReportPathViewModel, and WalkPetCardHolder then draws the trail and the camera is fitted to
 * it. The map can be expanded to full screen, which slides the bottom panel off screen and clears
 * the map's vertical offset. Back collapses full screen before closing. The pet and petLoaded must
 * be set before any path query, camera move or share action uses them.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.isNearlyEqualFloat
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ActivityShareWalkReportBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderActivity
import com.rallavex.pawfit.mvp.mixmap.MixMapViewHelper
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.adapter.WalkReportPageAdapter
import com.rallavex.pawfit.mvp.ui.holder.WalkPetCardHolder
import com.rallavex.pawfit.mvp.viewmodel.ShareReportViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkReportPathViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@StabilityInferred(parameters = 0)
class ShareReportMapActivity : BaseMixMapHolderActivity() {

    /**
     * Each id extra defaults to -1 when absent; initContent finishes the activity if the selected
     * pet id or mid is -1, while the origin pet id is passed on unchecked.
     */
    private val selectedPetIdLazy = lazy {
        intent.getLongExtra(EXTRA_SELECTED_PET_ID, -1L)
    }
    private val originPetIdLazy = lazy {
        intent.getLongExtra(EXTRA_ORIGIN_PET_ID, -1L)
    }
    private val midLazy = lazy {
        intent.getLongExtra(EXTRA_MID, -1L)
    }

    private val shareViewModelLazy = viewModel<ShareReportViewModel>()
    private val loadingDialogLazy = lazy {
        LoadingDialogHolder(this)
    }
    private val pathViewModelLazy = viewModel<WalkReportPathViewModel>()
    private val walkPetCardHolderLazy = lazy {
        WalkPetCardHolder(this, true)
    }
    private val userLazy = lazy {
        getCurrentUserRecord()
    }
    /**
     * Starts from the user record's shareWalkReportMapType and writes every map-type change back
     * to that field.
     */
    private val mixMapViewHelperLazy = lazy {
        MixMapViewHelper(
            this, getUserRecord(), binding.ivIconMap, getUserRecord().mixMapHelper.shareWalkReportMapType,
            mapValueChangeListener = { it: Int ->
                getUserRecord().mixMapHelper.shareWalkReportMapType = it
            }
        )
    }
    private val layoutId = R.layout.activity_share_walk_report
    private val mapViewId = R.id.fragment_google_map
    /**
     * Decides the zoom button's icon and action and whether back collapses the map or finishes.
     */
    private var mapFullScreen = false
    /**
     * Holds the running expand or collapse animation so that a new transition can cancel it before
     * starting its own.
     */
    private var mapAnimator: Animator? = null
    /**
     * Set only by the petLiveData observer; it switches loadWalkReport from the report query to
     * the path query and gates touch-to-expand and the camera re-fit on collapse.
     */
    private var petLoaded = false
    private lateinit var binding: ActivityShareWalkReportBinding
    /**
     * Assigned together with petLoaded; the share click checks isInitialized before reading it.
     */
    private lateinit var pet: IWalkPet

    companion object {
        private const val EXTRA_SELECTED_PET_ID = "SelectedPetId"
        private const val EXTRA_ORIGIN_PET_ID = "OriginPetId"
        private const val EXTRA_MID = "Mid"

        @JvmStatic
        fun createIntent(context: Context, mid: Long, selectedPetId: Long, originPetId: Long): Intent {
            return Intent(context, ShareReportMapActivity::class.java).apply {
                putExtra(EXTRA_MID, mid)
                putExtra(EXTRA_SELECTED_PET_ID, selectedPetId)
                putExtra(EXTRA_ORIGIN_PET_ID, originPetId)
            }
        }
    }

    private fun getSelectedPetId(): Long {
        return selectedPetIdLazy.value
    }

    private fun getOriginPetId(): Long {
        return originPetIdLazy.value
    }

    private fun getMid(): Long {
        return midLazy.value
    }

    private fun getShareReportViewModel(): ShareReportViewModel {
        return shareViewModelLazy.value
    }

    private fun getLoadingDialog(): LoadingDialogHolder {
        return loadingDialogLazy.value
    }

    private fun getWalkReportPathViewModel(): WalkReportPathViewModel {
        return pathViewModelLazy.value
    }

    private fun getWalkPetCardHolder(): WalkPetCardHolder {
        return walkPetCardHolderLazy.value
    }

    private fun getUserRecord(): UserRecord {
        return userLazy.value
    }

    private fun getMixMapViewHelper(): MixMapViewHelper {
        return mixMapViewHelperLazy.value
    }

    /**
     * Works in two stages. Before the pet arrives, it shows the loading dialog and queries the
     * report; the petLiveData observer then calls it again to query the path. The error view's
     * refresh button also calls it, so a retry repeats whichever stage failed.
     */
    private fun loadWalkReport() {
        if (petLoaded) {
            getWalkReportPathViewModel().queryPetsPath(listOf(pet))
        } else {
            getLoadingDialog().showLoadingDialog()
            getShareReportViewModel().queryPetReport(
                getMid(),
                getSelectedPetId(),
                getOriginPetId()
            )
        }

    }

    /**
     * Safe to call before the map exists; onMapCreated calls it again so the dark-mode setting
     * still reaches the map.
     */
    private fun applyMapStyle() {
        if (mapCreated) {
            iMap.setDarkMode(getDarkUtils().isDark())
        }
    }

    /**
     * Rebinds icZoomView's click action on every call, so it must run after each change to
     * mapFullScreen.
     */
    private fun updateZoomButton() {
        if (mapFullScreen) {
            binding.ivZoomView.setImageResource(R.drawable.ic_report_zoom_out)
            binding.icZoomView.onClick {
                hideMapFullScreen()
            }
        } else {
            binding.ivZoomView.setImageResource(R.drawable.ic_report_zoom_in)
            binding.icZoomView.onClick {
                showMapFullScreen()
            }
        }
    }

    /**
     * The state flag and button are updated before the ratio check, so they are correct even when
     * no animation runs.
     */
    private fun showMapFullScreen() {
        binding.mapLogo.visibility = View.GONE
        mapAnimator?.cancel()
        mapAnimator = null
        mapFullScreen = true
        updateZoomButton()

        // A ratio of 1 means the panel is already fully off screen; for example, a 600 px panel at
        // translationY 600 gives 1 and returns early.
        val ratio = binding.clBottomOfMap.translationY / binding.clBottomOfMap.height
        if (ratio.isNearlyEqualFloat(1f)) return

        // Progress 0 to 1 moves the panel down by its own height and eases the map from
        // getBottomOffset() to 0, so the map fills the space that the panel leaves.
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                duration = 500
                val progress = it.animatedValue as Float
                binding.clBottomOfMap.translationY =
                    binding.clBottomOfMap.height * progress
                binding.fragmentGoogleMap.translationY =
                    getBottomOffset() * (1 - progress)
                binding.icZoomView.translationY =
                    binding.clBottomOfMap.height * progress // 与底部同行进出屏
                binding.mapLogo.visibility = View.GONE
            }
            addOnEndCallback {
                binding.mapLogo.visibility = View.GONE
            }
            start()
            mapAnimator = this
        }
    }

    /**
     * Shifts the map up by half the difference between its height and a 313 dp sheet. For example,
     * a 1600 px map at 3x density has a 939 px sheet, giving -800 + 469.5 = -330.5 px.
     */
    private fun getBottomOffset(): Float {
        val mapHeight = binding.fragmentGoogleMap.height.toFloat()
        val sheetHeight = 313f.appDpToPx().toFloat()
        return -mapHeight / 2 + sheetHeight / 2
    }

    /**
     * The camera is re-fitted with animation before collapsing, and only when the pet is loaded.
     */
    private fun hideMapFullScreen() {
        if (petLoaded) moveCamera(pet, true)
        mapAnimator?.cancel()
        mapAnimator = null
        mapFullScreen = false
        updateZoomButton()

        // The ratio is read from the panel's current position, so an expand that was cut short
        // reverses from where it stopped instead of from 1.
        val ratio = binding.clBottomOfMap.translationY / binding.clBottomOfMap.height
        // If the panel is already in place, the logo is shown at once; otherwise it stays hidden
        // until the animation ends.
        if (ratio.isNearlyEqualFloat(0f)) {
            binding.mapLogo.visibility = View.VISIBLE
            return
        }
        binding.mapLogo.visibility = View.GONE

        ValueAnimator.ofFloat(ratio, 0f).apply {
            addUpdateListener {
                duration = 500
                val progress = it.animatedValue as Float
                binding.icZoomView.translationY =
                    binding.clBottomOfMap.height * progress
                binding.clBottomOfMap.translationY =
                    binding.clBottomOfMap.height * progress
                binding.fragmentGoogleMap.translationY =
                    getBottomOffset() * (1 - progress)
            }
            addOnEndCallback {
                binding.mapLogo.visibility = View.VISIBLE
            }
            start()
            mapAnimator = this
        }
    }

    /**
     * The map's height is only known after layout, so the initial offset is applied in the
     * global-layout callback.
     */
    private fun initMap() {
        initTitle()
        ViewGlobal.doOnGlobalLayout(binding.fragmentGoogleMap) {
            binding.fragmentGoogleMap.translationY = getBottomOffset()
        }
        updateZoomButton()
    }

    /**
     * Each observer reacts only to the tag strings listed; other tags are ignored.
     */
    private fun initViewModel() {
        getShareReportViewModel().tagSuccess.observe(this) { success: TagSuccess ->
            when (success.tag) {

                "QueryShareReportPetSuccess" -> {
                    // A successful report query only closes the dialog; the pet itself arrives
                    // through petLiveData.
                    getLoadingDialog().hideLoadingDialog()
                }
            }
        }

        getShareReportViewModel().tagError.observe(this) { tagThrowable: TagThrowable ->
            val tag = tagThrowable.tag
            val throwable = tagThrowable.throwable
            when (tag) {

                "QueryShareReportPetError" -> {
                    // A report failure shows the error view and closes the loading dialog opened
                    // by loadWalkReport.
                    binding.fevError.show(throwable.getErrorMessage())
                    getLoadingDialog().hideLoadingDialog()
                }
            }
        }

        getWalkReportPathViewModel().tagSuccess.observe(this) { success: TagSuccess ->
            when (success.tag) {
                "QueryWalkReportPetsPathSuccess" -> {
                    // The block uses iMap, so it is handed to runOrQueue rather than run directly.
                    // It enables the trail, attaches the map, binds the single pet and fits the
                    // camera without animation.
                    runOrQueue {
                        getWalkPetCardHolder().isShowTrail = true
                        getWalkPetCardHolder().attachMap(iMap)
                        getWalkPetCardHolder().bindPets(listOf(pet))
                        moveCamera(pet, false)
                    }
                }
            }
        }

        getWalkReportPathViewModel().tagError.observe(this) { tagThrowable: TagThrowable ->
            val tag = tagThrowable.tag
            val throwable = tagThrowable.throwable
            when (tag) {
                "QueryWalkReportPetsPathError" -> {
                    // The path stage opens no loading dialog, so only the error view is shown
                    // here.
                    binding.fevError.show(throwable.getErrorMessage())
                }
            }
        }
    }

    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            onBackRequested()
        }
        // The toolbar's save button is relabelled as Share.
        binding.includeSave.tvSave.setText(R.string.Share)
        val tvSave = binding.includeSave.tvSave
        tvSave.onClick {
            // Clicks are ignored until the pet has been delivered.
            if (!::pet.isInitialized) {
                return@onClick
            }
            // The next screen receives the pet through the current user record's walk status, not
            // through the intent.
            getCurrentUserRecord().pawfitWalkStatus.selectedPet = pet
            runOnce {
                startActivity(ShareSelectedMultiFriendActivity.createIntent(this@ShareReportMapActivity))
            }
        }
    }

    override fun createView(): View {
        binding = ActivityShareWalkReportBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * With isInit true, the map style and map icon theme are skipped; onMapCreated applies the
     * style once the map exists. Colours and backgrounds follow getDarkUtils on every call.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        if (!isInit) {
            applyMapStyle()
            binding.ivIconMap.applyTheme(isInit)
        }
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.vReportItemBg.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.vTop.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.bg_walk_report_mask,
                R.drawable.bg_walk_report_mask_dark
            )
        )
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun onDestroy2() {
        super.onDestroy2()
        // Releases the map from the card holder when the activity is destroyed.
        getWalkPetCardHolder().detachMap()
    }

    /**
     * Order matters: the ids are validated first, observers are registered before the first
     * loadWalkReport, and dispatchUpdate(true) applies the initial theme last.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        if (getSelectedPetId() == -1L || getMid() == -1L) {
            finish()
            return
        }
        getMixMapViewHelper().resetToFirstMapValue()
        initMap()
        initViewModel()
        getShareReportViewModel().petLiveData.observe(this) {
            petLoaded = true
            pet = it
            binding.vpReport.adapter = WalkReportPageAdapter(listOf(it), false)
            binding.vpReport.setCurrentItem(0)
            loadWalkReport()
        }

        // A touch on the collapsed map after the pet loads expands it and returns true; otherwise
        // null is returned.
        binding.fragmentGoogleMap.onInnerTouchEventListener = setOnInnerTouchEventListener@{
            if (!mapFullScreen && petLoaded) {
                showMapFullScreen()
                return@setOnInnerTouchEventListener true
            }
            null
        }

        binding.fevError.setOnRefreshClickListener {
            binding.fevError.animateHide()
            loadWalkReport()
        }

        loadWalkReport()
        dispatchUpdate(true)
    }


    override fun getFragmentContainerId(): Int {
        return mapViewId
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, which hides the pet cards and dismisses the guide in reverse order.
        binding.guideLayout.attach(this)
        getWalkPetCardHolder().setPetCardsShown(true)
    }

    override fun onStop() {
        getWalkPetCardHolder().setPetCardsShown(false)
        binding.guideLayout.dismissGuide()
        super.onStop()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware back key goes through onBackRequested and is always reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRecycle() {
        // Detaches the map and tells the map helper to skip binding before the base class
        // recycles.
        getWalkPetCardHolder().detachMap()
        getMixMapViewHelper().enableSkipBind()
        super.onRecycle()
    }

    /**
     * 地图全屏时不退出页面，
     * 直接缩小地图
     */
    private fun onBackRequested() {
        // The zoom button can enter full screen before the pet loads; in that case back finishes
        // instead of collapsing.
        if (mapFullScreen && petLoaded) {
            hideMapFullScreen()
        } else {
            finish()
        }
    }

    override fun onResume2() {
        super.onResume2()
        // Re-applies the card holder's map state and the logo's map type each time the activity
        // resumes.
        getWalkPetCardHolder().restoreMap()
        binding.mapLogo.setMapValue(mapType2)
    }

    override fun onMapCreated() {
        super.onMapCreated()
        applyMapStyle()
        // Caps zoom at 18 so that a tightly clustered trail is not over-magnified.
        iMap.setMaxZoomLevel(18f)
        binding.mapLogo.setMapValue(mapType2)
    }

    private fun moveCamera(pet: IWalkPet, withAni: Boolean) {
        if (!mapCreated) {
            return
        }
        // Both the trail coordinates and the markers are included, so every marker stays in view.
        val all = mutableListOf<ILatLng>()
        all += pet.walkExtras.walkCoords.map { it.latLng }
        all += pet.walkExtras.markers.map {
            ILatLng(it.lat, it.lng)
        }
        when {
            all.isEmpty() -> return
            // A single point has no bounds, so the camera centres on it at zoom 15.5.
            all.size == 1 -> {
                val latlng = all[0]
                val update = CameraUpdateFactory.newLatLngZoom(
                    ILatLng(latlng.latitudeValue, latlng.longitudeValue),
                    15.5f
                )
                if (withAni) iMap.animateCamera(update, 300) else iMap.moveCamera(update)
            }

            else -> {
                val builder = BaseLatLngBounds.Builder()
                all.forEach {
                    builder.include(it)
                }
                // The bounds are fitted into a box two thirds of the screen wide, but at least 32
                // dp, and 50 dp tall. For example, a 1080 px screen gives 720 px, which beats 96
                // px at 3x density. Padding is 0, and the move is animated over 300 ms when
                // withAni is true.
                val displayWidth = resources.displayMetrics.widthPixels * 2 / 3
                val padding = 32f.appDpToPx()
                val width = displayWidth.coerceAtLeast(padding)
                val height = 50f.appDpToPx()
                val update = CameraUpdateFactory.newLatLngBoundsSized(
                    builder.build(),
                    width,
                    height,
                    0
                )
                if (withAni) iMap.animateCamera(
                    update,
                    300
                ) else iMap.moveCamera(update)
            }
        }
    }
}
