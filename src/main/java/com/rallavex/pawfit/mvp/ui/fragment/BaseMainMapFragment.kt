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
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.DeviceOnlineBroadcast
import com.rallavex.pawfit.databinding.FragmentMainMapBinding
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderFragment
import com.rallavex.pawfit.mvp.mixmap.MixMapViewHelper
import com.rallavex.pawfit.mvp.model.jsonbean.ShortCutActionMsg
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.ShortCutsHandleActivity
import com.rallavex.pawfit.mvp.ui.callback.PetSelectedStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.holder.CompressHolder
import com.rallavex.pawfit.mvp.ui.holder.CompressViewMarker
import com.rallavex.pawfit.mvp.ui.interfaces.RedPointShower
import com.rallavex.pawfit.mvp.ui.holder.ShareFriendCardHolder
import com.rallavex.pawfit.mvp.ui.messenger.message.ShareLocationMessage
import com.rallavex.pawfit.mvp.ui.view.FloatingErrorView
import com.rallavex.pawfit.mvp.ui.view.NeoPetSelectedCardView
import com.rallavex.pawfit.mvp.ui.view.PetMarkerCardView
import com.rallavex.pawfit.mvp.viewmodel.ShareLocationViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.jvm.internal.Ref

/**
 * The live-map tab of the main screen: the user's pets on the card strip and as markers on the
 * map, their location caches and the tracker functions an app shortcut asks for, the map switch,
 * help and location-sharing buttons and the map guides. [MainMapFragment] adds the payment
 * dialogs for pets whose errors are subscription errors.
 */
abstract class BaseMainMapFragment : BaseMixMapHolderFragment(), ShowStatusView,
    PetSelectedStatusRefreshListener, RedPointShower {

    lateinit var binding: FragmentMainMapBinding
        private set

    override val containerId: Int get() = R.id.fragment_google_map

    /**
     * The card strip of the selected pets.
     */
    val selectPetHolder: NeoPetSelectedCardView get() = binding.vNewPetCard

    val shareLocationViewModel: ShareLocationViewModel by viewModel()

    private val trackDataRepository get() = App.instance.trackDataRepository

    /**
     * True while the user touches the cards: the card state is then left as the user put it.
     */
    private val cardTouching = Ref.BooleanRef()
    private val cardStateUpdater by lazy { CardStateUpdater(this, cardTouching) }
    private val deviceOnlineBroadcast by lazy { DeviceOnlineBroadcastProvider.instance() }
    private val compressHolder by lazy { CompressHolder(App.instance) }
    private val compressViewMarker = CompressViewMarker()
    private var mixMapViewHelper: MixMapViewHelper? = null

    private val markerCards = HashMap<Long, PetMarkerCardView>()
    private val markers = HashMap<Long, IMarker>()
    private var shortCutJob: Job? = null
    private var cameraMoved = false
    private var isHiddenInit = true

    companion object {
        const val REQUEST_SHARE_LOCATION = 99
        const val START_FUNCTION_FAIL = "startFunctionFail"
        const val QUERY_LOCATION_SUCCESS = "queryLocationCacheSuccess"
        const val QUERY_LOCATION_FAIL = "queryLocationCacheFail"
        private const val SHORT_CUT_WAIT_MILLIS = 3000L
        private const val SHORT_CUT_INTERVAL_MILLIS = 500L

        @JvmStatic
        fun newInstance(): BaseMainMapFragment {
            return MainMapFragment()
        }
    }

    fun getUser(): UserRecord? = AppUser.getCurrentUser()

    private val shareFriendCardHolder = ShareFriendCardHolder()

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
        getUser()?.let { user ->
            mixMapViewHelper = MixMapViewHelper(this, user, binding.ivIconMap, mapType2) {
                selectPetHolder.setMapValue(it)
            }
        }

        deviceOnlineBroadcast.setListener { response ->
            currentPets().firstOrNull { it.tid == response.trackId }?.let { refreshPetMarker(it) }
        }
        broadcaster.registerReceiver(deviceOnlineBroadcast, DeviceOnlineBroadcast.createIntentFilter())
        compressHolder.setHeadingListener { compressViewMarker.updateDegrees(it) }
        EventBus.getDefault().register(this)

        // A launch from an app shortcut is handed on once the push connection is up.
        App.instance.shortcutsManager.parseShortcut(act.intent)?.let { data ->
            act.intent.removeExtra(ShortCutsHandleActivity.EXTRA_SHORT_CUT_DATA)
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
                compressViewMarker.attach(map, AppLocationHolder.currentLatLng)
            }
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
        binding.ivShareLocation.visibility = if (pets.isEmpty()) View.GONE else View.VISIBLE
        queryLocations(pets)
        refreshMarkers()
    }

    /**
     * Fetches the location caches of the pets; a failure is the error of each of them.
     */
    private fun queryLocations(pets: List<BasePetRecord>) {
        val user = getUser() ?: return
        if (pets.isEmpty()) return
        viewLifecycleOwner.lifecycleScope.launch {
            when (val response = trackDataRepository.queryLocationCacheList(user, pets).toSuspendRequestSingle()) {
                is HttpResponse.Content -> showSuccess(QUERY_LOCATION_SUCCESS)
                is HttpResponse.Error -> {
                    showFail(QUERY_LOCATION_FAIL, null)
                    showPetErrors(pets.associateWith { response.error })
                }
            }
        }
    }

    private fun queryLocation(pet: BasePetRecord) {
        val user = getUser() ?: return
        selectPetHolder.refreshPet(pet)
        viewLifecycleOwner.lifecycleScope.launch {
            when (val response = trackDataRepository.queryLocationCache(user, pet).toSuspendRequestSingle()) {
                is HttpResponse.Content -> {
                    showSuccess(QUERY_LOCATION_SUCCESS)
                    moveToPet(pet.pid)
                }
                is HttpResponse.Error -> showPetError(pet, response.error)
            }
        }
    }

    /**
     * Turns on the speaker or the light of the pet's tracker.
     */
    private fun startFunction(pet: BasePetRecord, liveTrackSwitch: LiveTrackSwitch) {
        val user = getUser() ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            when (val response = trackDataRepository.requestLiveTrackSwitch(user, pet, liveTrackSwitch).toSuspendRequestSingle()) {
                is HttpResponse.Content -> refreshPetMarker(pet)
                is HttpResponse.Error -> {
                    showFail(START_FUNCTION_FAIL, response.error.message)
                    showPetError(pet, response.error)
                }
            }
        }
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        cardTouching.element = selectPetHolder.isTouching
        cardStateUpdater.updateCardState(!hide, isHiddenInit)
        isHiddenInit = false
        if (hide) {
            compressHolder.unregisterSensors()
            binding.guideMain.dismissGuide()
        } else {
            compressHolder.registerSensors()
            mixMapViewHelper?.rebindMap()
            loadPets()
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
        msg ?: return
        val pet = currentPets().firstOrNull { it.pid == msg.pid } ?: return
        selectPetHolder.scrollToPet(pet.pid)
        when (msg.functionId) {
            1 -> queryLocation(pet)
            2 -> startFunction(pet, LiveTrackSwitch(speaker = true))
            3 -> startFunction(pet, LiveTrackSwitch(light = true))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareLocationMessage(msg: ShareLocationMessage) {
        // the share's other side on the map: the friends of a host, the host of a friend
        shareFriendCardHolder.refresh()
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
                ShareLocationViewModelAction(this).invoke()
                FriendShareNetworkEndDialogProvider.instance().showDialog(childFragmentManager)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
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
        markerCards.keys.filter { it !in pids }.forEach { pid ->
            markerCards.remove(pid)?.clear()
            markers.remove(pid)?.remove2()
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
            card.setPendingUpdate(true)
        }
    }

    private fun refreshPetMarker(pet: BasePetRecord) {
        selectPetHolder.refreshPet(pet)
        markerCards[pet.pid]?.setPendingUpdate(true)
    }

    private fun placeMarker(pet: BasePetRecord, bitmap: Bitmap, latLng: ILatLng, anchor: PointF) {
        if (!mapCreated || !isAdded) return
        val marker = markers[pet.pid]
        if (marker == null) {
            markers[pet.pid] = iMap.addMarker(
                IMarkerOptions().setPosition(latLng).setIcon(bitmap).setAnchorPoint(anchor)
            )
        } else {
            marker.setPosition(latLng).setIconBitmap(bitmap).setAnchorPoint(anchor)
        }
    }

    private fun moveToPet(pid: Long) {
        val marker = markers[pid] ?: return
        if (mapCreated) {
            iMap.animateCamera(CameraUpdateFactory.newLatLng(marker.position), 300)
            cameraMoved = true
        }
    }

    override fun onStatusRefresh() {
        selectPetHolder.currentSelectPets.forEach { queryLocation(it) }
    }

    override fun isSelectable(): Boolean = currentPets().size <= 1

    override fun onSelectionChanged() {
        refreshMarkers()
        selectPetHolder.currentSelectPets.firstOrNull()?.let { moveToPet(it.pid) }
    }

    /**
     * A pet's request failed; by default its card is redrawn.
     */
    open fun showPetError(pet: BasePetRecord, err: Throwable) {
        selectPetHolder.refreshPet(pet)
    }

    /**
     * One error per pet; by default each is shown as [showPetError] shows it.
     */
    open fun showPetErrors(pets: Map<BasePetRecord, Throwable>) {
        pets.forEach { (pet, err) -> showPetError(pet, err) }
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            QUERY_LOCATION_SUCCESS -> {
                binding.fevInfo.animateHide()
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
        currentPets().forEach { selectPetHolder.refreshPet(it) }
        if (msg.isNullOrEmpty()) return
        binding.fevInfo.show(msg, FloatingErrorView.LEVEL_ERROR, 3000, FunctionGroupInfoAction(this))
    }

    override fun showRedPoint() {
        currentPets().forEach { selectPetHolder.refreshPet(it) }
    }

    override fun hideRedPoint() {
        currentPets().forEach { selectPetHolder.refreshPet(it) }
    }

    override fun onCleanup() {
        shortCutJob?.cancel()
        shortCutJob = null
        EventBus.getDefault().unregister(this)
        broadcaster.unregisterReceiver(deviceOnlineBroadcast)
        compressHolder.unregisterSensors()
        compressHolder.setHeadingListener(null)
        compressViewMarker.reset()
        shareFriendCardHolder.detachMap()
        markerCards.values.forEach { it.clear() }
        markerCards.clear()
        markers.clear()
        cameraMoved = false
        super.onCleanup()
    }
}
