/*
 * Shows the report for a finished walk: a map of one pet's trail and markers sits above a pager of
 * per-pet report pages, and a bottom strip switches pets when there are several. The walk record
 * comes from the launching intent, and its pets list feeds both adapters, so pager and strip
 * positions share the same indices. Choosing a page binds that single pet into petCardHolder and
 * fits the camera to it. Three view models handle the path query, report updates and sharing, and
 * their observers hide the loading dialog. Tapping the map expands it by sliding the bottom panel
 * away, and back collapses it first.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.rallavex.base.ext.isNearlyEqualFloat
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ActivityWalkReportBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.findFriendByPet
import com.rallavex.pawfit.ext.findWalkRecordFromIntent
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isEditReport
import com.rallavex.pawfit.ext.putEditReport
import com.rallavex.pawfit.ext.putWalkId
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderActivity
import com.rallavex.pawfit.mvp.mixmap.MixMapViewHelper
import com.rallavex.pawfit.mvp.model.jsonbean.MediaMarkerInfo
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerGroup
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetCategory
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.WalkReportBottomAdapter
import com.rallavex.pawfit.mvp.ui.adapter.WalkReportPageAdapter
import com.rallavex.pawfit.mvp.ui.callback.WalkReportProvider
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.WalkMarkerDialog
import com.rallavex.pawfit.mvp.ui.holder.WalkPetCardHolder
import com.rallavex.pawfit.mvp.viewmodel.ShareWalkReportViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkPetReportViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkReportPathViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.max

/**
 * Serves as the WalkReportProvider by exposing the record resolved from the intent as walkRecord.
 */
class WalkReportMapActivity : BaseMixMapHolderActivity(), WalkReportProvider {

    private lateinit var binding: ActivityWalkReportBinding
    private val layoutRes = R.layout.activity_walk_report
    private val mapFragmentId = R.id.fragment_google_map
    /**
     * True while the map is expanded; it sets the zoom icon and its action, routes map touches to
     * petCardHolder and makes back collapse the map before anything else.
     */
    private var isFullScreen = false

    companion object {
        /**
         * Matched in onActivityResult to recognise a successful return from the friend picker
         * opened by the share button.
         */
        private const val SHARE_REQUEST_CODE = 1379

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, WalkReportMapActivity::class.java).apply {
                this.putEditReport()
            }
        }

        @JvmStatic
        fun createIntentForWalk(context: Context, walkId: Long): Intent {
            return Intent(context, WalkReportMapActivity::class.java).apply {
                this.putWalkId(walkId)
            }
        }
    }

    /**
     * Read once. It picks which WalkMessageEditActivity intent a pet click builds and whether back
     * warns about an unshared report.
     */
    private val isEdit: Boolean by lazy {
        getCurrentUserRecord().isEditReport(intent)
    }

    /**
     * Resolved once from the intent; a null result makes initContent finish the activity before
     * any view setup.
     */
    private val pawfitWalkRecord: PawfitWalkRecord? by lazy {
        val record = getCurrentUserRecord().findWalkRecordFromIntent(intent)
        AppLog.debugDefaultTag("parseWalkReport result ${record != null}")
        record
    }

    override val walkRecord: PawfitWalkRecord?
        get() = pawfitWalkRecord

    private val user by lazy { AppUser.currentUser() }

    /**
     * Uses !! on walkRecord, so it must not be read before initContent's null check. onRecycle
     * checks walkRecord before touching pageAdapter, whose lazy init reads this list.
     */
    private val pets: List<IWalkPet> by lazy {
        walkRecord!!.pets
    }

    /**
     * Built from the same pets list as pageAdapter, so an index here is the same pet as that pager
     * page.
     */
    private val bottomAdapter: WalkReportBottomAdapter by lazy {
        WalkReportBottomAdapter(pets)
    }

    private val pathViewModel: WalkReportPathViewModel by viewModel()
    private val shareViewModel: ShareWalkReportViewModel by viewModel()
    private val petReportViewModel: WalkPetReportViewModel by viewModel()

    private val pageAdapter: WalkReportPageAdapter by lazy {
        WalkReportPageAdapter(pets)
    }

    /**
     * Set once a share succeeds through the picker or a direct share; it stops handleBack from
     * showing notSendDialog.
     */
    private var shareDone = false
    /**
     * Draws the bound pet's trail and markers: attached to the map in onMapCreated, detached in
     * onDestroy2 and released in onRecycle.
     */
    private val petCardHolder: WalkPetCardHolder by lazy { WalkPetCardHolder(this, true) }
    /**
     * Remembers which pet's report update is in flight, so the success observer knows which page
     * to uncheck.
     */
    private var currentPet: IWalkPet? = null
    private val loadingDialogHolder: LoadingDialogHolder by lazy {
        LoadingDialogHolder(this)
    }

    /**
     * Shown by handleBack only when editing and nothing has been shared; its positive button
     * finishes the activity.
     */
    private val notSendDialog: AppInfoDialogFragment by lazy {
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.content_go_back_walk_report)
            .setPositiveRes(R.string.choice_ok)
            .setNegative(getString2(R.string.Cancel))
            .setPositiveListener {
                finish()
            }.build2()
    }

    /**
     * Moves the map so its centre sits in the middle of the top 313dp band. Example: a 1000px-tall
     * map at density 3 gives -500 + 939/2 = -30.5px. The full-screen animators blend between this
     * value and 0.
     */
    private val mapTranslation: Float
        get() = (-binding.fragmentGoogleMap.height / 2f) + appDpToPx(313f) / 2f

    /**
     * The expand or collapse animation now running; each new one cancels the last, and onRecycle
     * cancels it too.
     */
    private var mapAnimator: Animator? = null

    /**
     * Starts from the stored map type and writes each new choice back to the user's
     * walkReportMapType.
     */
    private val mixMapViewHelper by lazy {
        MixMapViewHelper(this, user, binding.ivIconMap, user.mixMapHelper.walkReportMapType) {
            user.mixMapHelper.walkReportMapType = it
        }
    }

    override fun getLayoutResId(): Int = layoutRes
    override fun getFragmentContainerId(): Int = mapFragmentId

    override fun createView(): View {
        binding = ActivityWalkReportBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onResume2() {
        super.onResume2()
        // Restores the pet card map state each time the activity resumes, paired with detachMap in
        // onDestroy2.
        petCardHolder.restoreMap()
        binding.mapLogo.setMapValue(mapType2)
    }

    override fun onDestroy2() {
        super.onDestroy2()
        petCardHolder.detachMap()
    }

    override fun onRecycle() {
        petCardHolder.release()
        mixMapViewHelper.enableSkipBind()
        super.onRecycle()
        loadingDialogHolder.destroy()
        mapAnimator?.cancel()
        if (walkRecord != null) {
            pageAdapter.clear()
        }
    }

    override fun onMapCreated() {
        super.onMapCreated()
        updateMapTheme()
        // Caps zoom at 18, so the 15.5 single-point zoom in moveCameraToFit stays within range.
        iMap.setMaxZoomLevel(18f)
        petCardHolder.isShowTrail = true
        petCardHolder.attachMap(iMap)

        // Initial selection logic
        selectPage(binding.vpReport.currentItem)

        binding.mapLogo.setMapValue(mapType2)
        petCardHolder.expandable = false

        // Only the first record's type decides the handling, so the records are treated as one
        // group. An empty list does nothing.
        petCardHolder.onMarkerRecordsCleared = setOnMarkerRecordsCleared@{ records ->
            if (records.isEmpty()) return@setOnMarkerRecordsCleared
            val type = records.first().type
            val group = type.group

            when (group) {
                PawfitWalkMarkerGroup.ACTIVITY,
                PawfitWalkMarkerGroup.REACTION -> {
                    showMarkerDialog(records)
                }

                PawfitWalkMarkerGroup.MEDIA -> {
                    // Only VIDEO and PHOTO open the media viewer; other media types fall through
                    // with no action. Records whose selectedPetId matches no bound pet are
                    // dropped.
                    if (type == PawfitWalkMarkerType.VIDEO || type == PawfitWalkMarkerType.PHOTO) {
                        val infos = records.mapNotNull { record ->
                            petCardHolder.pets.find { pet ->
                                pet.walkExtras.selectedPetId == record.selectedPetId
                            }?.let { pet ->
                                // A marker without media content has nothing to show and is left out.
                                record.content?.let { url -> MediaMarkerInfo(url, pet.name, record.time) }
                            }
                        }.toTypedArray()
                        runOnce {
                            startActivity(LiveMarkerViewMediaActivity.createIntent(this, infos))
                        }
                    }
                }

                else -> {
                }
            }
        }
    }

    /**
     * On a later update (isCreate false), such as a theme change, it also reapplies dark mode to
     * the map, rethemes the map icon and rebinds every page. The background colours are applied on
     * every call.
     */
    override fun onPostUpdate(isCreate: Boolean) {
        super.onPostUpdate(isCreate)
        if (!isCreate) {
            updateMapTheme()
            binding.ivIconMap.applyTheme(isCreate)
            pageAdapter.notifyDataSetChanged()
        }
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.flBottom.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.vReportItemBg.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.vTop.setBackgroundResource(darkUtils.selectRes(R.drawable.bg_walk_report_mask, R.drawable.bg_walk_report_mask_dark))

        binding.vDecLine.setBackgroundColor(darkUtils.getDecLineColor())
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Marks the shown pet as shared, then moves to the next page. Example: with 3 pets at
        // index 2, min(3, 2) keeps the pager on the last page.
        if (requestCode == SHARE_REQUEST_CODE && resultCode == RESULT_OK) {
            shareDone = true
            val pet = pets[binding.vpReport.currentItem]
            bottomAdapter.addSharedPet(pet.pid)
            // Automatically scroll to the next page upon success
            val nextPos = (binding.vpReport.currentItem + 1).coerceAtMost(pets.size - 1)
            binding.vpReport.currentItem = nextPos
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed here so that handleBack can choose between collapsing the map,
        // warning and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // The guide layout is attached for each start and detached in onStop, and it points at the
        // share button and the pet strip.
        binding.guideLayout.attach(this)
        binding.guideLayout.setShareView(binding.includeSave.tvSave)
        binding.guideLayout.setPetListView(binding.flBottom, pets.size)
        petCardHolder.setPetCardsShown(true)
    }

    override fun onStop() {
        petCardHolder.setPetCardsShown(false)
        binding.guideLayout.detach()
        super.onStop()
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // Must run before initView and the rest, since pets and both adapters read walkRecord with
        // !!.
        if (walkRecord == null) {
            finish()
            return
        }
        mixMapViewHelper.resetToFirstMapValue()
        initView()
        observeViewModels()
        loadPathData()
        dispatchUpdate(true)
    }

    private fun initView() {
        initTitle()
        binding.vpReport.adapter = pageAdapter

        // A walk with no pets has no page to show.
        if (pets.isEmpty()) {
            finish()
            return
        }

        // A single pet needs no switcher, so the strip is hidden.
        if (pets.size <= 1) {
            binding.rvBottom.visibility = View.GONE
        } else {
            binding.rvBottom.visibility = View.VISIBLE
        }

        binding.rvBottom.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvBottom.adapter = bottomAdapter
        binding.rvBottom.disableChangeAnimations()

        bottomAdapter.itemClickListener = {
            binding.vpReport.setCurrentItem(it, true)
        }

        // Keeps the strip highlight and the map in step with the pager, whether the page changed
        // by swipe or by a strip click.
        binding.vpReport.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                bottomAdapter.selectPosition(position)
                selectPage(position)
            }
        })

        // Edit mode opens the message editor by pet id alone; otherwise it also passes the walk
        // id.
        pageAdapter.onPetClick = {
            runOnce {
                if (isEdit) {
                    startActivity(WalkMessageEditActivity.createIntent(this, it.pid))
                } else {
                    startActivity(WalkMessageEditActivity.createIntentForWalk(this, walkRecord!!.id, it.pid))
                }
            }
        }

        // The loading dialog and currentPet are cleared by the tagSuccess or tagError observer of
        // petReportViewModel.
        pageAdapter.onMarkersSelected = { pet, markerIds ->
            loadingDialogHolder.showLoadingDialog()
            currentPet = pet

            petReportViewModel.updatePetReport(pet, markerIds.map { it.id })
        }

        // When collapsed, the first touch expands the map and returns true; when expanded, touches
        // go to petCardHolder and null is returned.
        binding.fragmentGoogleMap.onInnerTouchEventListener = { event ->
            if (!isFullScreen) {
                showMapFullScreen()
                true
            } else {
                petCardHolder.handleTouch(event)
                null
            }
        }

        // Retries the path query, which shows the loading dialog again, and hides the error view.
        binding.fevError.setOnRefreshClickListener {
            loadPathData()
            binding.fevError.animateHide()
        }

        // The translation depends on the map's measured height, so it waits for layout.
        ViewGlobal.doOnGlobalLayout(binding.fragmentGoogleMap) {
            binding.fragmentGoogleMap.translationY = mapTranslation
        }
        refreshZoomView()
    }

    private fun observeViewModels() {
        // Each observer reacts only to its own tag string and hides the loading dialog shown
        // before its request.
        petReportViewModel.tagSuccess.observe(this) {
            if (it.tag == "UpdateWalkPetReportSuccess") {
                loadingDialogHolder.hideLoadingDialog()

                currentPet?.let {
                    pageAdapter.uncheckPet(it)
                }

            }
        }

        petReportViewModel.tagError.observe(this) {
            val tag = it.tag
            val e = it.throwable
            if (tag == "UpdateWalkPetReportError") {
                loadingDialogHolder.hideLoadingDialog()
                this.showToastText(e.getErrorMessage())
            }
        }

        shareViewModel.tagSuccess.observe(this) {
            if (it.tag == "ShareReportSuccess") {
                loadingDialogHolder.hideLoadingDialog()
                showShareSuccessfully()
            }
        }
        shareViewModel.tagError.observe(this) {
            val tag = it.tag
            val e = it.throwable
            if (tag == "ShareReportError") {
                loadingDialogHolder.hideLoadingDialog()
                this.showToastText(e.getErrorMessage())
            }
        }
        pathViewModel.tagSuccess.observe(this) {
            if (it.tag == "QueryWalkReportPetsPathSuccess") {
                loadingDialogHolder.hideLoadingDialog()

                // Once the path data has arrived, the current pet is bound again so its trail is
                // drawn.
                selectPage(binding.vpReport.currentItem)
            }
        }
        pathViewModel.tagError.observe(this) {
            val tag = it.tag
            val e = it.throwable
            if (tag == "QueryWalkReportPetsPathError") {
                loadingDialogHolder.hideLoadingDialog()
                // A failed path query shows the error view, whose refresh button calls
                // loadPathData again.
                binding.fevError.show(e.getErrorMessage())
            }
        }
    }

    /**
     * Fits the camera to the pet's trail points plus marker positions. With one point it centres
     * on it at zoom 15.5; with more it fits their bounds. With no points the camera stays put, and
     * it does nothing before the map exists.
     */
    private fun moveCameraToFit(pet: IWalkPet, withAni: Boolean) {
        if (!mapCreated)
            return

        val bounds: MutableList<ILatLng> = pet.walkExtras.walkCoords
            .map { it.latLng }
            .toMutableList()

        bounds += pet.walkExtras.markers
            .map { ILatLng(it.lat, it.lng) }

        val latLngList = bounds.toList()
        if (latLngList.isNotEmpty()) {
            if (latLngList.size == 1) {
                val ll = latLngList[0]
                val cu = CameraUpdateFactory.newLatLngZoom(
                    ILatLng(ll.latitudeValue, ll.longitudeValue),
                    15.5f
                )
                if (withAni) {
                    iMap.animateCamera(cu, 300)
                } else {
                    iMap.moveCamera(cu)
                }
            } else {
                val builder = BaseLatLngBounds.Builder()
                latLngList.forEach { builder.include(it) }
                // Horizontal padding is two thirds of the screen width, but at least 32dp.
                // Example: a 1080px screen at density 3 gives max(720, 96) = 720.
                val padH = max(2 * resources.displayMetrics.widthPixels / 3, appDpToPx(32f))
                val padV = appDpToPx(50f)
                val cu = CameraUpdateFactory.newLatLngBoundsSized(
                    builder.build(),
                    padH,
                    padV,
                    0
                )
                if (withAni) {
                    iMap.animateCamera(cu, 300)
                } else {
                    iMap.moveCamera(cu)
                }
            }
        }
    }

    /**
     * Positions outside pets are ignored. Only the chosen pet is bound, so the map shows one pet
     * at a time, and the camera jumps without animation.
     */
    private fun selectPage(pos: Int) {
        AppLog.debugWithTag("WalkReportMapActivity", "onPage $pos")
        if (pos < pets.size) {
            AppLog.debugWithTag(
                "WalkReportMapActivity",
                "onPage pets.size = ${pets.size} $mapCreated $mapLoaded"
            )
            val pet = pets[pos]

            petCardHolder.bindPets(listOf(pet))
            moveCameraToFit(pet, false)
        }
    }

    /**
     * The loading dialog shown here is hidden by either the success or the error observer of
     * pathViewModel.
     */
    private fun loadPathData() {
        loadingDialogHolder.showLoadingDialog()
        pathViewModel.queryPetsPath(pets)
    }

    private fun updateMapTheme() {
        if (mapCreated) iMap.setDarkMode(darkUtils.isDark())
    }

    /**
     * Sets the click action again on every call, so the button always does the opposite of the
     * current state.
     */
    private fun refreshZoomView() {
        if (isFullScreen) {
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
     * Sets the state and icon before the early return, so touch routing switches even when the
     * panel is already fully down. The animation runs from 0 to 1: the panel and zoom button slide
     * down by the panel height while the map moves from mapTranslation to 0.
     */
    private fun showMapFullScreen() {
        binding.mapLogo.visibility = View.GONE

        mapAnimator?.cancel()
        mapAnimator = null
        isFullScreen = true
        refreshZoomView()
        if ((binding.clBottomOfMap.translationY / binding.clBottomOfMap.height).isNearlyEqualFloat(1f)) {
            return
        }
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            animator.duration = 500
            val factor = it.animatedValue as Float
            binding.clBottomOfMap.translationY = factor * binding.clBottomOfMap.height
            binding.fragmentGoogleMap.translationY = (1f - factor) * mapTranslation
            binding.icZoomView.translationY = factor * binding.clBottomOfMap.height
            binding.mapLogo.visibility = View.GONE
        }
        animator.addOnEndCallback {
            binding.mapLogo.visibility = View.GONE
        }
        animator.start()
        mapAnimator = animator
    }

    /**
     * Fits the camera with animation, then slides the panel back from wherever it now is. Example:
     * a cancelled expand left at 0.4 animates from 0.4 to 0. If the panel is already up, it just
     * shows the logo.
     */
    private fun hideMapFullScreen() {
        val pet = pets[binding.vpReport.currentItem]
        moveCameraToFit(pet, true)
        mapAnimator?.cancel()
        mapAnimator = null
        isFullScreen = false
        refreshZoomView()
        val factor = binding.clBottomOfMap.translationY / binding.clBottomOfMap.height
        if (factor.isNearlyEqualFloat(0f)) {
            binding.mapLogo.visibility = View.VISIBLE
            return
        }
        binding.mapLogo.visibility = View.GONE
        val animator = ValueAnimator.ofFloat(factor, 0f)
        animator.addUpdateListener {
            animator.duration = 500
            val factor = it.animatedValue as Float
            binding.clBottomOfMap.translationY = factor * binding.clBottomOfMap.height
            binding.icZoomView.translationY = factor * binding.clBottomOfMap.height
            binding.fragmentGoogleMap.translationY = (1f - factor) * mapTranslation
        }
        animator.addOnEndCallback {
            binding.mapLogo.visibility = View.VISIBLE
        }
        animator.start()
        mapAnimator = animator
    }

    /**
     * Pairs each record with its bound pet and drops records that have none; the dialog is shown
     * only if at least one pair remains.
     */
    private fun showMarkerDialog(records: List<WalkMarkerRecord>) {
        val combinedList = records.mapNotNull { record ->
            val pet = petCardHolder.pets.find { it.walkExtras.selectedPetId == record.selectedPetId }
            if (pet != null) pet to record else null
        }
        if (combinedList.isNotEmpty()) {
            val dialog = WalkMarkerDialog.create()
            dialog.showDialog(supportFragmentManager)
            dialog.dispatchData(combinedList)
        }
    }

    /**
     * Does the same bookkeeping as a picker result, but moves to the next page only after the user
     * confirms the dialog.
     */
    private fun showShareSuccessfully() {
        shareDone = true
        val pet = pets[binding.vpReport.currentItem]
        bottomAdapter.addSharedPet(pet.pid)

        AppInfoDialogFragment.Builder()
            .setContent(
                String.format(
                    getString2(R.string.share_pet_walk_report_to_owner_successfully),
                    pet.name.orEmpty(), pet.ownerName.orEmpty()
                )
            )
            .setSignalMode(true)
            .setPositiveRes(R.string.choice_ok)
            .setPositiveListener {
                val nextPos = (binding.vpReport.currentItem + 1).coerceAtMost(pets.size - 1)
                binding.vpReport.currentItem = nextPos
            }
            .build2()
            .showDialog(supportFragmentManager)
    }

    /**
     * Back first collapses an expanded map, then warns if an edited report has not been shared,
     * and otherwise finishes.
     */
    private fun handleBack() {
        if (isFullScreen) {
            hideMapFullScreen()
        } else if (isEdit && !shareDone) {
            notSendDialog.showDialog(supportFragmentManager)
        } else {
            finish()
        }
    }

    /**
     * For a friend with a blank pawfitId it offers to open the friend's profile and returns false
     * without running success; otherwise it runs success and returns true.
     */
    private fun checkHasPawfitId(friend: WalkFriendRecord, success: () -> Unit): Boolean {
        if (friend.pawfitId.isNullOrBlank()) {
            AppInfoDialogFragment.Builder()
                .setContent(String.format(getString2(R.string.content_share_without_pawfit_id), friend.name.orEmpty()))
                .setPositiveRes(R.string.choice_yes)
                .setPositiveListener {
                    runOnce {
                        startActivity(WalkFriendProfileActivity.createIntentWithMerge(this, friend.id, true))
                    }
                }
                .setNegativeRes(R.string.choice_no)
                .build2()
                .showDialog(supportFragmentManager)
            return false
        }
        success()
        return true
    }

    private fun initTitle(
    ) {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { handleBack() }

        // The share target depends on the shown pet. Own or family pets open the multi-friend
        // picker for a result. Other pets are shared straight to the friend who owns them, and if
        // there is no such friend a notice is shown.
        binding.includeSave.tvSave.setText(R.string.Share)
        binding.includeSave.tvSave.onClick {
            val pet = pets[binding.vpReport.currentItem]
            binding.guideLayout.hideShareGuide()
            if (pet.category == WalkPetCategory.SELF || pet.category == WalkPetCategory.FAMILY) {
                val user = getCurrentUserRecord()
                // The pet goes into the user's walk status before the picker is launched.
                user.pawfitWalkStatus.selectedPet = pet
                runOnce {
                    startActivityForResult(
                        ShareSelectedMultiFriendActivity.createIntent(this),
                        SHARE_REQUEST_CODE
                    )
                }
            } else {
                val friend = getCurrentUserRecord().findFriendByPet(pet)
                if (friend != null) {
                    checkHasPawfitId(friend) {
                        loadingDialogHolder.showLoadingDialog()
                        shareViewModel.shareReport(pet, listOf(friend))
                    }
                } else {
                    AppInfoDialogFragment.Builder()
                        .setContentRes(R.string.share_no_friend)
                        .setPositiveRes(R.string.choice_ok)
                        .build2().showDialog(supportFragmentManager)
                }
            }
        }
    }
}
