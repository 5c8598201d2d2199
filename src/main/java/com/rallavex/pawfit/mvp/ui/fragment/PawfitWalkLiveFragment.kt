/*
 * Shows a live shared walk: a map with pet cards and markers, a pet list, and a strip with elapsed
 * time, average distance and speed. initView subscribes to LiveShareViewModel results, queries the
 * share for walkId, starts a one-second clock and registers on EventBus, and onCleanup undoes all
 * of these. Pet lists go from onPetsLoaded into updateSelectedPets, which stores them in
 * _selectedPets, binds them to WalkPetCardHolder once the map exists and refreshes the strip.
 * onMapCreated replays _selectedPets for lists that came before the map. An empty pet list or the
 * "ErrorQueryShare" error ends the share: open marker dialogs are closed through dismissActions
 * and an end dialog offers to finish the activity.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.databinding.FragmentPawfitWalkLiveBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderFragment
import com.rallavex.pawfit.mvp.mixmap.MixMapViewHelper
import com.rallavex.pawfit.mvp.model.jsonbean.MediaMarkerInfo
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerGroup
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.jsonbean.ShareWalkPetMessage
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.activity.LiveMarkerViewMediaActivity
import com.rallavex.pawfit.mvp.ui.activity.PawfitWalkLiveActivity
import com.rallavex.pawfit.mvp.ui.adapter.RvLivePetAdapter
import com.rallavex.pawfit.mvp.ui.adapter.WalkStatusAdapter
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.WalkMarkerDialog
import com.rallavex.pawfit.mvp.ui.holder.WalkPetCardHolder
import com.rallavex.pawfit.mvp.ui.messenger.message.LiveStopWalkMessage
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.rallavex.pawfit.mvp.viewmodel.LiveShareViewModel
import com.sxu.shadowdrawable.ShadowDrawable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class PawfitWalkLiveFragment : BaseMixMapHolderFragment() {
    override val containerId: Int = R.id.fragment_google_map

    override fun onResume2() {
        super.onResume2()
        walkPetCardHolder.restoreMap()
    }

    override fun onMapCreated() {
        super.onMapCreated()
        updateMapStyle()
        // Zoom is capped at level 18 before the card holder takes the map.
        iMap.setMaxZoomLevel(18f)
        walkPetCardHolder.attachMap(iMap)
        // The callback gets a batch of marker records and handles the whole batch by the group and
        // type of its first record, so a mixed batch follows its first entry; an empty batch is
        // ignored.
        walkPetCardHolder.onMarkerRecordsCleared = setOnMarkerRecordsCleared@{ records ->
            val first = records.firstOrNull() ?: return@setOnMarkerRecordsCleared
            when (first.type.group) {
                PawfitWalkMarkerGroup.ACTIVITY,
                PawfitWalkMarkerGroup.REACTION -> {
                    showMarkerDialog(records)
                }
                PawfitWalkMarkerGroup.MEDIA -> {
                    when (first.type) {
                        PawfitWalkMarkerType.PHOTO,
                        PawfitWalkMarkerType.VIDEO -> {
                            // A record is skipped when no loaded pet has its selectedPetId or its
                            // content is null, so the media screen can get fewer items than
                            // records, or none at all.
                            val infos = arrayListOf<MediaMarkerInfo>()
                            for (marker in records) {
                                val pet = walkPetCardHolder.pets
                                    .firstOrNull { it.walkExtras.selectedPetId == marker.selectedPetId }
                                    ?: continue
                                infos.add(MediaMarkerInfo(marker.content ?: continue, pet.name, marker.time))
                            }
                            runOnce {
                                startActivity(
                                    LiveMarkerViewMediaActivity.createIntent(
                                        act,
                                        infos.toTypedArray()
                                    )
                                )
                            }
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        }
        // This is subscribed here rather than in initView, so marker refreshes reach the card
        // holder only after the map has been created.
        liveShareViewModel.markersChangedEvent().observe(this) { onMarkersChanged(it) }
        // updateSelectedPets skips binding while mapCreated is false, so pets that arrived before
        // the map are bound now.
        updateSelectedPets(_selectedPets)
    }

    override fun onDestroy2() {
        super.onDestroy2()
        // This pairs with attachMap in onMapCreated.
        walkPetCardHolder.detachMap()
    }

    override fun getLayoutId(): Int = R.layout.fragment_pawfit_walk_live

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentPawfitWalkLiveBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        mixMapViewHelper.resetToFirstMapValue()
        // Dismiss actions left from an earlier view would point at dialogs that are gone, so the
        // set starts empty.
        dismissActions.clear()
        initView()
        liveShareViewModel.tagError.observe(this) { onTagThrowable(it) }
        liveShareViewModel.tagSuccess.observe(this) { onTagSuccess(it) }
        liveShareViewModel.petsEvent()
            .observe(this) { onPetsLoaded(it) }
        // Results come back through the petsEvent, tagError and tagSuccess observers above. walkId
        // is -1 when the fragment has no arguments.
        liveShareViewModel.queryShare(walkId)
        // The clock ticks every second on the main thread. Its error handler is empty, so a
        // failure stops the ticking without notice. It is disposed in onCleanup.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe({ updateWalkTime() }, {})
        // Registration lets onShareWalkpet receive messages; it is undone in onCleanup.
        EventBus.getDefault().register(this)
        dispatchInit(true)
    }

    /**
     * This is empty once the fragment is no longer added, so callers outside never get the list of
     * a removed fragment.
     */
    val selectedPets: List<IWalkPet>
        get() = if (isAdded) _selectedPets else emptyList()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareWalkpet(message: ShareWalkPetMessage) {
        val shareWalkPet = message.response
        // Updates for other walks are dropped, so only this share is refreshed.
        if (shareWalkPet.walk == walkId) {
            liveShareViewModel.updateShare(shareWalkPet)
        }
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        // Pet cards are shown only while the fragment is visible.
        walkPetCardHolder.setPetCardsShown(!hide)
    }

    /**
     * Colors from darkUtils are applied on every call. The map style, adapter redraw, card shadow
     * and map icon theme are reapplied only when isInit is false, because initView and
     * onMapCreated set them up the first time.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitleDuration.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvTitleSpeed.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvTitleDistance.setTextColor(darkUtils.getTextPrimaryColor())
        if (!isInit) {
            updateMapStyle()
            walkStatusAdapter.notifyDataSetChanged()
            updateFunctionStatusBackground()
            binding.ivIconMap.applyTheme(isInit)
        }
    }

    override fun onCleanup() {
        walkPetCardHolder.release()
        dismissActions.clear()
        EventBus.getDefault().unregister(this)
        walkStatusAdapter.clear()
        rvPetAdapter.clear()
        // Stops the one-second clock and clears the reference.
        timerDisposable = timerDisposable.disposeAndNull()
        super.onCleanup()
    }

    private val liveShareViewModel: LiveShareViewModel by viewModel()
    private lateinit var binding: FragmentPawfitWalkLiveBinding
    /**
     * newInstance always stores the id, so -1 appears only for a fragment created without it.
     */
    val walkId by lazy { arguments?.getLong(WALK_ID_KEY) ?: -1L }
    private val walkPetCardHolder by lazy { WalkPetCardHolder(act) }
    private val rvPetAdapter by lazy { RvLivePetAdapter() }
    private val walkStatusAdapter by lazy { WalkStatusAdapter() }
    private var timerDisposable: Disposable? = null
    private var shareEndDialog: DialogFragment? = null
    /**
     * Each open marker dialog adds one closing lambda here and removes it when the dialog is
     * destroyed. showLiveShareEnd runs and clears them all.
     */
    private val dismissActions = mutableSetOf<(() -> Unit)>()
    /**
     * Holds the last pet list so onMapCreated can bind it if it arrived before the map.
     */
    private var _selectedPets = emptyList<IWalkPet>()
    private val user by lazy { getCurrentUserRecord() }
    /**
     * This is lazy because it reads binding. It must not be used before createContentView. The map
     * type is read from user.mixMapHelper.liveShareMapType, and each change is written back there.
     */
    private val mixMapViewHelper by lazy {
        MixMapViewHelper(
            this,
            user,
            binding.ivIconMap,
            user.mixMapHelper.liveShareMapType,
            mapValueChangeListener = { user.mixMapHelper.liveShareMapType = it })
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            // Back asks for confirmation only when the host is PawfitWalkLiveActivity; any other
            // host ignores the tap.
            val activity = act as? PawfitWalkLiveActivity ?: return@setNavigationOnClickListener
            activity.finishWithConfirm()
        }
    }

    private fun initView() {
        initToolbar()
        updateFunctionStatusBackground()
        rvPetAdapter.bindToRecyclerView(binding.rvPetInfo)
        walkStatusAdapter.bindToRecyclerView(binding.flWalkStatus)
        binding.flWalkStatus.setLayoutManager(
            LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false)
        )
        // Touches inside the map container go to the card holder, and the listener itself returns
        // null.
        binding.fragmentGoogleMap.onInnerTouchEventListener = {
            walkPetCardHolder.handleTouch(it)
            null
        }
    }

    private fun onMarkersChanged(unit: Unit) {
        walkPetCardHolder.refreshMarkers()
    }

    private fun updateMapStyle() {
        if (mapCreated) {
            iMap.setDarkMode(darkUtils.isDark())
        }
    }

    private fun updateDistanceAndSpeed() {
        val pets = walkPetCardHolder.pets
        var distance = 0.0
        var startTime = 0L
        if (pets.isNotEmpty()) {
            // The distance is the mean of the pets' stat distances in km: two pets at 1.0 and 2.0
            // km show 1.5 km. The start time comes from the first pet only.
            distance = pets.map { it.walkExtras.stat.distance }.sum() / pets.size
            startTime = pets[0].walkExtras.stat.startTime
        }
        // distance和speed统一为公制英制
        val unitHolder = UnitHolder.getUnit()
        // The distance is converted to the user's unit with 2 decimals. The number is drawn at 20
        // and the unit label at 14.
        val (distanceValue, distanceUnit) = unitHolder.formatLengthWithoutUnit(
            Length(distance, LengthUnit.KM),
            2
        )
        binding.tvDistance.text = TextStyleBuilder()
            .append(distanceValue)
            .textSize(20)
            .append(getString2(distanceUnit.nameResource))
            .textSize(14)
            .build()
        // The speed is the same mean distance over the milliseconds elapsed since the first pet's
        // start time, with 1 decimal.
        binding.tvSpeed.text = TextStyleBuilder()
            .append(
                unitHolder.formatSpeed(
                    Length(distance, LengthUnit.KM), System.currentTimeMillis() - startTime, false, 1
                )
            )
            .textSize(20)
            .append(unitHolder.speedUnitLabel)
            .textSize(14)
            .build()
    }

    private fun updateWalkTime() {
        val pets = walkPetCardHolder.pets
        var h = 0L
        var m = 0L
        var s = 0L
        if (pets.isNotEmpty()) {
            val startTime = pets[0].walkExtras.stat.startTime
            // Elapsed seconds are split by the first pet's start. For example, 3725 s gives h=1,
            // m=2, s=5, shown as "01:02:05". Hours do not wrap, so 100 hours or more show three
            // digits. With no pets the clock shows 00:00:00.
            val duration = (System.currentTimeMillis() - startTime) / 1000
            s = duration % 60
            m = duration / 60 % 60
            h = duration / 60 / 60
        }
        binding.tvTime.text = TextStyleBuilder()
            .append("${String.format("%02d", h)}:${String.format("%02d", m)}:${String.format("%02d", s)}")
            .textSize(20)
            .build()
    }

    /**
     * The list is stored before the map check so onMapCreated can bind it later. The status
     * adapter, distance, speed and time refresh whether or not the map exists.
     */
    private fun updateSelectedPets(value: List<IWalkPet>) {
        _selectedPets = value
        if (mapCreated) {
            walkPetCardHolder.bindPets(value)
            walkPetCardHolder.locateInMap(locationUpdate = true)
        }
        walkStatusAdapter.setNewData(value)
        updateDistanceAndSpeed()
        updateWalkTime()
    }

    private fun updateFunctionStatusBackground() {
        ShadowDrawable.setShadowDrawable(
            binding.llFunctionStatus,
            darkUtils.getCardColor(),
            appDpToPx(7.5f),
            getColor2(R.color.colorTripDay),
            appDpToPx(5f), 0, 0
        )
    }

    private fun showLiveShareEnd() {
        // If the end dialog is already on screen, nothing is posted or shown again.
        if (shareEndDialog?.isAdded == true) {
            return
        }
        EventBus.getDefault().post(LiveStopWalkMessage())
        // Every open marker dialog is closed before the end dialog appears, and then the set is
        // emptied.
        dismissActions.forEach { it.invoke() }
        dismissActions.clear()
        val dialog = AppInfoDialogFragment.Builder()
            .setContentRes(R.string.live_walk_ended)
            .setPositiveRes(R.string.choice_ok)
            .setSignalMode(true)
            .setPositiveListener {
                act.finish()
            }
            .setDismissListener { shareEndDialog = null }
            .build2()
        shareEndDialog = dialog
        dialog.showDialog(childFragmentManager)
    }

    private fun showMarkerDialog(records: List<WalkMarkerRecord>) {
        val infos = arrayListOf<Pair<IWalkPet, WalkMarkerRecord>>()
        // Records whose selectedPetId matches no loaded pet are skipped. If none match, no dialog
        // opens.
        for (record in records) {
            infos.add(
                walkPetCardHolder.pets
                    .firstOrNull { it.walkExtras.selectedPetId == record.selectedPetId }
                    ?.let { it to record }
                    ?: continue
            )
        }
        if (infos.isNotEmpty()) {
            val dialog = WalkMarkerDialog.create()
            // One lambda instance is kept so the exact same reference can be removed from
            // dismissActions when the dialog is destroyed.
            val toDismiss: () -> Unit = {
                if (dialog.isAdded) {
                    dialog.dismissAllowingStateLoss()
                }
            }
            dialog.withDismissListener {
                dismissActions.remove(toDismiss)
            }
            dialog.showDialog(childFragmentManager)
            // Data is handed over only after showDialog, and the closing action is added last.
            dialog.dispatchData(infos)
            dismissActions.add(toDismiss)
        }
    }

    private fun onTagThrowable(throwable: TagThrowable) {
        val tag = throwable.tag
        val throwable1 = throwable.throwable
        // Only a failed share query ends the share. Every other tagged error shows its message as
        // a toast.
        if (tag == "ErrorQueryShare") {
            showLiveShareEnd()
        } else {
            act.showToastText(throwable1.getErrorMessage())
        }
    }

    private fun onTagSuccess(tag: TagSuccess) {
        // Success tags other than "SuccessRefreshStatus" are ignored. A status refresh updates the
        // clock, the distance and speed, and the map position.
        if (tag.tag == "SuccessRefreshStatus") {
            updateWalkTime()
            updateDistanceAndSpeed()
            walkPetCardHolder.locateInMap(locationUpdate = true)
        }
    }

    private fun onPetsLoaded(pets: List<IWalkPet>) {
        rvPetAdapter.setPets(pets)
        // The status strip stays hidden until the first pet list arrives, even an empty one.
        binding.llFunctionStatus.visibility = View.VISIBLE
        updateSelectedPets(pets)
        // An empty list means the share has ended. A later non-empty list dismisses an end dialog
        // that is still shown and forgets it.
        if (pets.isEmpty()) {
            showLiveShareEnd()
        } else {
            shareEndDialog?.let {
                if (it.isAdded) {
                    it.dismissAllowingStateLoss()
                    shareEndDialog = null
                }
            }
        }
    }

    companion object {
        private const val WALK_ID_KEY = "WalkId"

        @JvmStatic
        fun newInstance(walk: Long): PawfitWalkLiveFragment {
            val fragment = PawfitWalkLiveFragment()
            fragment.arguments = Bundle().apply {
                putLong(WALK_ID_KEY, walk)
            }
            return fragment
        }
    }
}

/**
 * Runs block once the dialog is gone: a dismissed DialogFragment is removed and destroyed.
 */
private fun DialogFragment.withDismissListener(block: () -> Unit) {
    // The block runs at the ON_DESTROY event of the dialog's lifecycle, which comes once for each
    // dialog instance.
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            block()
        }
    })
}
