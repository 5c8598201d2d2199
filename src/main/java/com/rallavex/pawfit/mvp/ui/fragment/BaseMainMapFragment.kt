/*
 * Pets come from the current user's record. loadPets hands them to the card strip, asks the
 * presenter for cached locations and rebuilds the markers. Each pet gets a PetMarkerCardView in
 * markerCards; the card renders the marker bitmap and reports it to placeMarker, which adds or
 * moves that pet's IMarker in markers. Both maps are keyed by pid. Most presenter callbacks end in
 * refreshPetMarker or refreshPet. Receivers, the EventBus subscription, the compass sensors and
 * the shortcut job are set up in initView and torn down in onCleanup. Showing or hiding the tab
 * registers or unregisters the sensors.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.DeviceOnlineBroadcast
import com.rallavex.pawfit.broadcast.MessagePushBroadcast
import com.rallavex.pawfit.databinding.FragmentMainMapBinding
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.isGps
import com.rallavex.pawfit.ext.isLight
import com.rallavex.pawfit.ext.isSpeak
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.mvp.contract.TrackerLocationContract
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothLocationMessage
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.RequestActiveState
import com.rallavex.pawfit.mvp.model.jsonbean.SpesialAudioData
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderFragment
import com.rallavex.pawfit.mvp.mixmap.MixMapViewHelper
import com.rallavex.pawfit.mvp.model.jsonbean.ShortCutActionMsg
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.P3PawfitVoiceActivity
import com.rallavex.pawfit.mvp.ui.activity.PawfitVoiceActivity
import com.rallavex.pawfit.mvp.ui.activity.ShortCutsHandleActivity
import com.rallavex.pawfit.mvp.ui.callback.PetSelectedStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.holder.CompressHolder
import com.rallavex.pawfit.mvp.ui.holder.CompressViewMarker
import com.rallavex.pawfit.mvp.ui.interfaces.RedPointShower
import com.rallavex.pawfit.mvp.ui.holder.ShareFriendCardHolder
import com.rallavex.pawfit.mvp.ui.messenger.message.ShareLocationMessage
import com.rallavex.pawfit.mvp.ui.view.AudioPlayerDialog
import com.rallavex.pawfit.mvp.ui.view.BottomOpenMapWithAddressDialog
import com.rallavex.pawfit.mvp.ui.view.BottomWhyGpsInaccurateDialog
import com.rallavex.pawfit.mvp.ui.view.FloatingErrorView
import com.rallavex.pawfit.mvp.ui.view.NeoPetSelectedCardView
import com.rallavex.pawfit.mvp.ui.view.PetMarkerCardView
import com.rallavex.pawfit.mvp.ui.view.functionbutton.NeoFunctionSwitch
import com.rallavex.pawfit.mvp.viewmodel.ShareLocationViewModel
import com.rallavex.pawfit.service.LiveTrackDeviceLocationService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import kotlin.jvm.internal.Ref

/**
 * The live-map tab of the main screen: the user's pets on the card strip and as markers on the
 * map, their location caches and the tracker functions an app shortcut asks for, the map switch,
 * help and location-sharing buttons and the map guides. It is the view of [TrackerLocationContract]:
 * the card's switches, locate button and location bar and the tracker's pushed answers go through
 * its presenter. [MainMapFragment] adds the payment dialogs for pets whose errors are subscription
 * errors.
 */
abstract class BaseMainMapFragment : BaseMixMapHolderFragment(), TrackerLocationContract.IView,
    PetSelectedStatusRefreshListener, RedPointShower {

    /**
     * Set only in createContentView; reading it before that throws.
     */
    lateinit var binding: FragmentMainMapBinding
        private set

    override val containerId: Int get() = R.id.fragment_google_map

    /**
     * The card strip of the selected pets.
     */
    val selectPetHolder: NeoPetSelectedCardView get() = binding.vNewPetCard

    val shareLocationViewModel: ShareLocationViewModel by viewModel()

    /**
     * parametersOf(this) gives the presenter this fragment as its view.
     */
    private val presenter: TrackerLocationContract.Presenter by inject { parametersOf(this) }
    private val messagePushBroadcast = MessagePushBroadcast()
    private val audioPlayerDialog by lazy { AudioPlayerDialog(act) }

    /**
     * True while the user touches the cards: the card state is then left as the user put it.
     */
    private val cardTouching = Ref.BooleanRef()
    /**
     * CardStateUpdater gets the same Ref object, so it sees the value onHiddenChange writes just
     * before calling it.
     */
    private val cardStateUpdater by lazy { CardStateUpdater(this, cardTouching) }
    private val deviceOnlineBroadcast by lazy { DeviceOnlineBroadcastProvider.instance() }
    private val compressHolder by lazy { CompressHolder(App.instance) }
    private val compressViewMarker = CompressViewMarker()
    private var mixMapViewHelper: MixMapViewHelper? = null

    /**
     * A pet has a card once refreshMarkers has run with the map created. It has a marker only
     * after that card has delivered a bitmap.
     */
    private val markerCards = HashMap<Long, PetMarkerCardView>()
    private val markers = HashMap<Long, IMarker>()
    private var shortCutJob: Job? = null
    /**
     * Set by moveToPet. While it is true, a map-ready pass no longer centres on the user, and a
     * newly placed marker no longer pulls the camera. onCleanup clears it.
     */
    private var cameraMoved = false
    /**
     * True only for the first onHiddenChange call.
     */
    private var isHiddenInit = true

    companion object {
        const val REQUEST_SHARE_LOCATION = 99
        const val START_FUNCTION_FAIL = "startFunctionFail"
        const val QUERY_LOCATION_SUCCESS = "queryLocationCacheSuccess"
        /**
         * 3000 and 500 ms are handed to ShortCutMessageAction as its wait and interval.
         */
        private const val SHORT_CUT_WAIT_MILLIS = 3000L
        private const val SHORT_CUT_INTERVAL_MILLIS = 500L

        @JvmStatic
        fun newInstance(): BaseMainMapFragment {
            // The factory returns the MainMapFragment subclass.
            return MainMapFragment()
        }
    }

    fun getUser(): UserRecord? = AppUser.getCurrentUser()

    private val shareFriendCardHolder = ShareFriendCardHolder()

    /**
     * With no signed-in user, every pet lookup sees an empty list.
     */
    private fun currentPets(): List<BasePetRecord> = getUser()?.allPets ?: listOf()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentMainMapBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun getLayoutId(): Int = R.layout.fragment_main_map

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        selectPetHolder.setPetSelectedRefreshListener(this)
        selectPetHolder.onRecyclerViewIdleListener = OnCardIdleAction(this)
        selectPetHolder.observeLifecycle(viewLifecycleOwner)
        binding.ivIconHelp.setOnClickListener { HelpActivityAction(this).invoke() }
        binding.ivShareLocation.setOnClickListener { ShareLocationFriendListAction(this).invoke() }
        binding.viewShareLocation.setOnClickListener { ShareLocationViewModelAction(this).invoke() }
        selectPetHolder.fabs.setOnFunItemClickListener { onFunctionClick(it) }
        selectPetHolder.ivIconPosition.onClick { presenter.queryPets(selectPetHolder.currentSelectPets) }
        // The location bar's callbacks open their bottom sheets in childFragmentManager.
        selectPetHolder.vPetLocation.toMapCallback = { name, latLng ->
            BottomOpenMapWithAddressDialog.create(name, latLng).show12(childFragmentManager)
        }
        selectPetHolder.vPetLocation.showGpsInaccurateCallback = {
            BottomWhyGpsInaccurateDialog.newInstance().show(childFragmentManager)
        }
        // Pushed tracker messages go straight to the presenter.
        messagePushBroadcast.setListener(presenter)
        broadcaster.registerReceiver(messagePushBroadcast, MessagePushBroadcast.getIntentFilter())
        // Without a user, mixMapViewHelper stays null, and onHiddenChange skips rebindMap.
        getUser()?.let { user ->
            mixMapViewHelper = MixMapViewHelper(this, user, binding.ivIconMap, mapType2) {
                selectPetHolder.setMapValue(it)
            }
        }

        // The broadcast carries a tracker id, so the pet is matched by tid, not pid.
        deviceOnlineBroadcast.setListener { response ->
            currentPets().firstOrNull { it.tid == response.trackId }?.let { refreshPetMarker(it) }
        }
        broadcaster.registerReceiver(deviceOnlineBroadcast, DeviceOnlineBroadcast.createIntentFilter())
        compressHolder.setHeadingListener { compressViewMarker.updateDegrees(it) }
        // The @Subscribe methods below receive events only after this registration; onCleanup
        // unregisters it.
        EventBus.getDefault().register(this)

        // A launch from an app shortcut is handed on once the push connection is up.
        App.instance.shortcutsManager.parseShortcut(act.intent)?.let { data ->
            act.intent.removeExtra(ShortCutsHandleActivity.EXTRA_SHORT_CUT_DATA)
            // The extra was removed from the intent just before this, so a later initView on the
            // same activity does not replay the shortcut.
            shortCutJob = lifecycleScope.launch {
                ShortCutMessageAction(SHORT_CUT_WAIT_MILLIS, SHORT_CUT_INTERVAL_MILLIS, this@BaseMainMapFragment, data)
                    .invoke(this)
            }
        }
        whenMapReady { map ->
            if (!cameraMoved) {
                AppLocationHolder.currentLatLng?.let {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 15.5f))
                }
                // The compass marker is attached at the user's location even when that location is
                // null.
                compressViewMarker.attach(map, AppLocationHolder.currentLatLng)
            }
            // refreshMarkers returns early without a map, so the markers are built here once the
            // map is ready.
            refreshMarkers()
            shareFriendCardHolder.setMap(map)
            shareFriendCardHolder.refresh()
        }
    }

    override fun onDataLoad(savedInstanceState: Bundle?) {
        super.onDataLoad(savedInstanceState)
        loadPets()
    }

    private fun loadPets() {
        val pets = currentPets()
        selectPetHolder.onPetsChanged(pets, true, 0)
        // The share button is hidden while the user has no pets.
        binding.ivShareLocation.visibility = if (pets.isEmpty()) View.GONE else View.VISIBLE
        presenter.queryAllLocationCache()
        refreshMarkers()
    }

    /**
     * A switch of the card, for the selected pet: 1 live tracking, 2 speaker and 3 light are
     * turned on or off; 4 opens the pet's voices, where a tap plays one on the tracker.
     */
    private fun onFunctionClick(switch: NeoFunctionSwitch) {
        // Only the first selected pet is used. With nothing selected, the click does nothing, and
        // the switches are not refreshed.
        val pet = selectPetHolder.currentSelectPets.firstOrNull() ?: return
        when (switch.functionId) {
            // The last argument is the wanted state, the opposite of the current one, so a tap
            // toggles. With GPS on, isGps() is true, and false is sent.
            1 -> presenter.switchLiveCheckSwitchByBleThenNetwork(pet, LiveTrackSwitch(gps = true), !pet.isGps())
            2 -> presenter.switchLiveCheckSwitchByBleThenNetwork(pet, LiveTrackSwitch(speaker = true), !pet.isSpeak())
            3 -> presenter.switchLiveCheckSwitchByBleThenNetwork(pet, LiveTrackSwitch(light = true), !pet.isLight())
            4 -> audioPlayerDialog.showPet(pet) { _, audioSwitch -> audioSwitch.audio?.let { playAudio(pet, it) } }
        }
        // The switches are redrawn right after the request is sent.
        selectPetHolder.fabs.refresh()
    }

    /**
     * The add entry opens the pet's voice recordings; a voice is played on the tracker.
     */
    private fun playAudio(pet: BasePetRecord, audio: AudioData) {
        // The add entry opens the voice list: P3PawfitVoiceActivity for TR3 or above,
        // PawfitVoiceActivity otherwise.
        if (audio.id == SpesialAudioData.addId) {
            startActivity(
                if (pet.isTR3OrAbove()) P3PawfitVoiceActivity.createIntent(act, pet.pid, fromMap = true)
                else PawfitVoiceActivity.buildIntent(act, pet.pid, fromMap = true)
            )
            return
        }
        // This id is stored on the pet so that showPlayVoiceSuccess and showPlayVoiceFail can tell
        // the dialog which clip to update.
        pet.lastPlayingAudioId = audio.id
        audioPlayerDialog.markRequesting(audio.id)
        presenter.playVoiceByBleThenNetwork(pet, audio)
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        // The touch state is read before updateCardState so the updater sees the current value.
        cardTouching.element = selectPetHolder.isTouching
        // !hide means the tab is now visible; isHiddenInit is true only on the first call.
        cardStateUpdater.updateCardState(!hide, isHiddenInit)
        isHiddenInit = false
        if (hide) {
            compressHolder.unregisterSensors()
            binding.guideMain.dismissGuide()
        } else {
            compressHolder.registerSensors()
            mixMapViewHelper?.rebindMap()
            loadPets()
            // The guide view is attached before checkGuides queues guides on it.
            binding.guideMain.attachWithTarget(this, binding.vShowGuide)
            checkGuides()
        }
    }

    /**
     * Queues the guides for what the map shows now; with no pet card only the help guide.
     */
    fun checkGuides() {
        if (currentPets().isEmpty()) {
            IconHelpGuideAction(this).invoke()
        } else {
            CheckGuidesAction(this).invoke()
        }
    }

    /**
     * Turns the compass heading of the user's marker on or off.
     */
    fun applyCompressTrack(enable: Boolean) {
        compressViewMarker.setCompressed(enable)
    }

    /**
     * A shortcut's request: 1 finds the pet (a location query), 2 rings its speaker, 3 turns on
     * its light.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShortCutMessage(msg: ShortCutActionMsg?) {
        // The pet must belong to the current user; a message for any other pid is ignored.
        msg ?: return
        val pet = currentPets().firstOrNull { it.pid == msg.pid } ?: return
        selectPetHolder.scrollToPet(pet.pid)
        when (msg.functionId) {
            1 -> presenter.refreshPetLocation(pet)
            // Shortcuts always pass true, so they turn the speaker or light on rather than
            // toggling it as the card switches do.
            2 -> presenter.switchLiveCheckSwitchByBleThenNetwork(pet, LiveTrackSwitch(speaker = true), true)
            3 -> presenter.switchLiveCheckSwitchByBleThenNetwork(pet, LiveTrackSwitch(light = true), true)
        }
    }

    /**
     * A pet located over Bluetooth: its card and marker are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBluetoothLocationMessage(msg: BluetoothLocationMessage) {
        currentPets().firstOrNull { it.pid == msg.pid }?.let { refreshPetMarker(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareLocationMessage(msg: ShareLocationMessage) {
        // the share's other side on the map: the friends of a host, the host of a friend
        shareFriendCardHolder.refresh()
        // Tags not listed here only refresh the friend cards.
        when (msg.tag) {
            ShareLocationMessage.SUCCESS_FRIEND_LOCATION_UPDATE,
            ShareLocationMessage.MSG_FRIEND_NEW_LOCATION -> binding.viewShareLocation.show()
            ShareLocationMessage.SUCCESS_STOP_SHARING -> binding.viewShareLocation.hide()
            ShareLocationMessage.MSG_FRIEND_STOP_SHARING -> {
                binding.viewShareLocation.hide()
                FriendShareLocationEndDialogProvider.instance().showDialog(childFragmentManager)
            }
            ShareLocationMessage.MSG_FRIEND_DECLINE_SHARING -> {
                binding.viewShareLocation.hide()
                FriendRejectDialogProvider.instance().showDialog(childFragmentManager)
            }
            ShareLocationMessage.MSG_UPLOAD_LOCATION_FAIL_TIMEOUT,
            ShareLocationMessage.MSG_WAIT_FRIEND_SHARE_TIMEOUT -> {
                binding.viewShareLocation.hide()
                // Runs the same action as tapping the share view.
                ShareLocationViewModelAction(this).invoke()
                FriendShareNetworkEndDialogProvider.instance().showDialog(childFragmentManager)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the REQUEST_SHARE_LOCATION (99) screen shows the share
        // view.
        if (requestCode == REQUEST_SHARE_LOCATION && resultCode == Activity.RESULT_OK) {
            binding.viewShareLocation.show()
        }
    }

    /**
     * Puts each located pet on the map, the selected one drawn big; pets gone from the list lose
     * their marker.
     */
    private fun refreshMarkers() {
        if (!mapCreated) return
        val user = getUser() ?: return
        val pets = currentPets()
        val pids = pets.map { it.pid }.toSet()
        // Stale pids are removed first. With pets [1, 2] and cards {1, 2, 3}, card 3 is cleared
        // and marker 3 is removed from the map.
        markerCards.keys.filter { it !in pids }.forEach { pid ->
            markerCards.remove(pid)?.clear()
            markers.remove(pid)?.remove()
        }
        val selected = selectPetHolder.currentSelectPets.map { it.pid }.toSet()
        pets.forEach { pet ->
            val card = markerCards.getOrPut(pet.pid) {
                PetMarkerCardView(user, pet).also { card ->
                    card.setDataUpdateListener { p, bitmap, latLng, anchor ->
                        view?.post { placeMarker(p, bitmap, latLng, anchor) }
                    }
                }
            }
            card.setBig(pet.pid in selected)
            card.setUpdateEnabled(true)
        }
    }

    /**
     * Redraws the pet's card and switches and puts its marker where the tracker last was.
     */
    private fun refreshPetMarker(pet: BasePetRecord) {
        selectPetHolder.refreshPet(pet)
        selectPetHolder.fabs.refresh()
        markerCards[pet.pid]?.setUpdateEnabled(true)
        // A pet without a marker yet, or without a position, is not moved here; its card's next
        // update places it.
        pet.trackerExtras?.position?.let { markers[pet.pid]?.setPosition(it) }
    }

    private fun placeMarker(pet: BasePetRecord, bitmap: Bitmap, latLng: ILatLng, anchor: PointF) {
        // The posted update may run after the map or fragment is gone, so it is checked again
        // here.
        if (!mapCreated || !isAdded) return
        val marker = markers[pet.pid]
        if (marker == null) {
            markers[pet.pid] = iMap.addMarker(
                IMarkerOptions().setPosition(latLng).setIcon(bitmap).setAnchorPoint(anchor)
            )
            // A selection made before the pet had its marker moves to it now.
            if (!cameraMoved && selectPetHolder.currentSelectPets.any { it.pid == pet.pid }) moveToPet(pet.pid)
        } else {
            // An existing marker is updated in place rather than replaced.
            marker.setPosition(latLng).setIconBitmap(bitmap).setAnchorPoint(anchor)
        }
    }

    private fun moveToPet(pid: Long) {
        val marker = markers[pid] ?: return
        if (mapCreated) {
            // The camera pans over 300 ms. cameraMoved is set only when the map actually exists.
            iMap.animateCamera(CameraUpdateFactory.newLatLng(marker.position), 300)
            cameraMoved = true
        }
    }

    override fun onStatusRefresh() {
        // Each selected pet gets a new location request.
        selectPetHolder.currentSelectPets.forEach { presenter.refreshPetLocation(it) }
    }

    /**
     * Returns true only while the user has zero or one pet.
     */
    override fun isSelectable(): Boolean = currentPets().size <= 1

    override fun onSelectAll() = onSelectionChanged()

    override fun onSelectionChanged() {
        // Marker sizes are updated first, then the switches, the location bar and the camera,
        // which moves to the first selected pet.
        refreshMarkers()
        val pets = selectPetHolder.currentSelectPets
        selectPetHolder.fabs.selectedPet = pets
        selectPetHolder.bindPetLocation(pets.firstOrNull(), viewLifecycleOwner.lifecycleScope)
        pets.firstOrNull()?.let { moveToPet(it.pid) }
    }

    /**
     * A pet's request failed; by default its card is redrawn.
     */
    override fun showPetError(pet: BasePetRecord, err: Throwable) {
        selectPetHolder.refreshPet(pet)
    }

    /**
     * One error per pet; by default each is shown as [showPetError] shows it.
     */
    override fun showErrorPets(pets: Map<BasePetRecord, Throwable>) {
        // Each pair goes through showPetError, so a subclass that overrides showPetError changes
        // this as well.
        pets.forEach { (pet, err) -> showPetError(pet, err) }
    }

    override fun showPetLocate(pid: Long) {
        currentPets().firstOrNull { it.pid == pid }?.let { refreshPetMarker(it) }
    }

    override fun showPetLoading(pet: BasePetRecord) = refreshPetMarker(pet)

    override fun showPetSelected(pet: BasePetRecord) = refreshPetMarker(pet)

    override fun showActiveStatus(statusLastActive: TrackerActiveStatus) {
        // The status itself is not read; every pet's card is redrawn.
        currentPets().forEach { selectPetHolder.refreshPet(it) }
    }

    override fun showLiveCheck(isOpen: Boolean) {
        currentPets().forEach { refreshPetMarker(it) }
    }

    override fun showFunctionCheck(pet: BasePetRecord, type: Int, isOpen: Boolean, checkBle: Boolean) = refreshPetMarker(pet)

    override fun showFunctionPending(pet: BasePetRecord, type: Int, isOpen: Boolean) = refreshPetMarker(pet)

    /**
     * A function of the pet's tracker changed; live tracking (0) starts or stops the phone's
     * location service with it.
     */
    override fun showFunctionState(pet: BasePetRecord, type: Int, isOpen: Boolean) {
        refreshPetMarker(pet)
        // Only type 0 affects the phone-side location service.
        if (type == 0) LiveTrackDeviceLocationService.checkRunning()
    }

    override fun showLiveCheckerSuccess(pet: BasePetRecord, requestActiveState: RequestActiveState?, liveTrackSwitch: LiveTrackSwitch) {
        refreshPetMarker(pet)
        // When the answer carries an active status, every card is redrawn as well.
        requestActiveState?.getTrackerActiveStatus()?.let { showActiveStatus(it) }
    }

    override fun showLiveCheckerFail(pet: BasePetRecord, liveTrackSwitch: LiveTrackSwitch, err: Throwable) {
        showPetError(pet, err)
        // The card is redrawn first, then the message goes to the floating error view.
        showFail(START_FUNCTION_FAIL, err.getErrorMessage())
    }

    override fun showPlayVoiceSuccess(pet: BasePetRecord, requestActiveState: RequestActiveState?) {
        // The dialog is updated with the stored clip on both success and failure.
        audioPlayerDialog.onAudioChanged(pet.lastPlayingAudioId)
        refreshPetMarker(pet)
    }

    override fun showPlayVoiceFail(pet: BasePetRecord, err: Throwable) {
        audioPlayerDialog.onAudioChanged(pet.lastPlayingAudioId)
        showPetError(pet, err)
        showFail(START_FUNCTION_FAIL, err.getErrorMessage())
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            QUERY_LOCATION_SUCCESS -> {
                binding.fevInfo.animateHide()
                // A successful cache query hides the floating error and rebuilds the markers. The
                // toast shows for any tag that has a message.
                refreshMarkers()
            }
        }
        msg?.let { act.showToast(it) }
    }

    /**
     * A failure without a message only ends what was loading; one with a message shows in the
     * floating error view, which closes itself.
     */
    override fun showFail(tag: String, msg: String?) {
        // The cards are redrawn before the early return, so a failure without a message still ends
        // their loading state.
        currentPets().forEach { selectPetHolder.refreshPet(it) }
        if (msg.isNullOrEmpty()) return
        // The error stays for 3000 ms, with FunctionGroupInfoAction passed as its action.
        binding.fevInfo.show(msg, FloatingErrorView.LEVEL_ERROR, 3000, FunctionGroupInfoAction(this))
    }

    override fun showRedPoint() {
        // Showing and hiding the red point both redraw every card.
        currentPets().forEach { selectPetHolder.refreshPet(it) }
    }

    override fun hideRedPoint() {
        currentPets().forEach { selectPetHolder.refreshPet(it) }
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onCleanup() {
        // The shortcut job is cancelled first, so it cannot deliver into a fragment that is being
        // torn down.
        shortCutJob?.cancel()
        shortCutJob = null
        broadcaster.unregisterReceiver(messagePushBroadcast)
        presenter.dispose()
        EventBus.getDefault().unregister(this)
        broadcaster.unregisterReceiver(deviceOnlineBroadcast)
        compressHolder.unregisterSensors()
        compressHolder.setHeadingListener(null)
        compressViewMarker.reset()
        shareFriendCardHolder.detachMap()
        // Each card is cleared before both maps are emptied.
        markerCards.values.forEach { it.clear() }
        markerCards.clear()
        markers.clear()
        // Reset so the next map-ready pass centres on the user again.
        cameraMoved = false
        super.onCleanup()
    }
}
