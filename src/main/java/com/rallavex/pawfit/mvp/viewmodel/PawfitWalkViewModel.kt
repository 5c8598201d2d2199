package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.graphics.Bitmap
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.FileUploadUtils
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.isStarted
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.EmptyException
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkStatus
import com.rallavex.pawfit.mvp.model.jsonbean.ReUploadFileData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.WalkAlmostOverInfo
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkSelectedPetRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.ui.holder.PawfitWalkPhotoCropHolder
import java.beans.PropertyChangeListener
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The walk tab: loads the running walk, starts and stops walks, adds and removes the markers of
 * the walking pets (photos and videos are uploaded first), prepares the report of a finished
 * walk, and while a walk runs and the tab is shown, checks every 30 seconds which pets have a
 * weak or no GPS and whether the walk's end is near.
 */
class PawfitWalkViewModel(
    private val walkDataRepository: PawfitWalkDataRepository,
    private val fileUploadUtils: FileUploadUtils
) : ViewModel() {

    companion object {
        const val SUCCESS_START_WALK = "SuccessStartWalk"
        const val SUCCESS_ADD_MARKER = "SuccessAddMarker"
        const val SUCCESS_REMOVE_MARKER = "SuccessRemoveMarker"
        const val SUCCESS_LAST_WALK_FINISH = "SuccessLastWalkFinish"
        const val ERROR_LIST_WALK = "ErrorListWalk"
        const val ERROR_START_WALK = "ErrorStartWalk"
        const val ERROR_START_WALK_USED = "ErrorStartWalkUsed"
        const val ERROR_START_WALK_INACTIVE = "ErrorStartWalkInactive"
        const val ERROR_STOP_WALK = "ErrorStopWalk"
        const val ERROR_REFRESH_WALK = "ErrorRefreshWalk"
        const val ERROR_ADD_MARKER = "ErrorAddMarker"
        const val ERROR_REMOVE_MARKER = "ErrorRemoveMarker"
        const val ERROR_PREPARE_REPORT = "ErrorPrepareReport"

        /** A selected pet whose device has no paid plan; any other refusal means the device is in another walk. */
        private const val PET_STATUS_INACTIVE = "INACTIVE"

        /** The end of a walk is announced this many minutes before it. */
        private const val ALMOST_OVER_MINUTES = 10
    }

    private val user: UserRecord = getCurrentUserRecord()

    private val walkStatus: PawfitWalkStatus
        get() = user.pawfitWalkStatus

    private val currentWalk = MutableLiveData<PawfitWalkRecord?>()
    private val markers = MutableLiveData<List<WalkMarkerRecord>>()
    private val markerTag = MutableLiveData<Long>()

    val successEvent = NoLiveData<TagSuccess>()
    val errorEvent = NoLiveData<TagThrowable>()
    private val startWalkError = NoLiveData<Pair<String, WalkSelectedPetRecord>>()
    private val walkStopped = NoLiveData<Boolean>()
    private val markerRemoved = NoLiveData<WalkMarkerRecord>()
    private val reUploadFileData = NoLiveData<ReUploadFileData>()
    private val walkAlmostOver = NoLiveData<WalkAlmostOverInfo>()
    private val petsGpsState = NoLiveData<Pair<List<IWalkPet>, Boolean>>()
    private val selectedPetsChanged = NoLiveData<Unit>()
    private val unitChanged = NoLiveData<Unit>()

    private var hidden = false
    private var checkJob: Job? = null
    private var almostOverShownFor: Long? = null

    private val selectionListener = PropertyChangeListener {
        selectedPetsChanged.setNoLiveValue(Unit)
    }

    private val unitListener = PropertyChangeListener {
        if (it.propertyName == "unit") {
            unitChanged.setNoLiveValue(Unit)
        }
    }

    init {
        walkStatus.changeSupport.addPropertyChangeListener(PawfitWalkStatus.CHANGE_SELECT_KEY, selectionListener)
        user.userSettingRecord.addPropertyChangeListener(unitListener)
    }

    fun currentWalk(): LiveData<PawfitWalkRecord?> = currentWalk
    fun markers(): LiveData<List<WalkMarkerRecord>> = markers
    fun markerTag(): LiveData<Long> = markerTag
    fun success(): NoLiveData<TagSuccess> = successEvent
    fun error(): NoLiveData<TagThrowable> = errorEvent
    fun startWalkError(): NoLiveData<Pair<String, WalkSelectedPetRecord>> = startWalkError
    fun walkStopped(): NoLiveData<Boolean> = walkStopped
    fun markerRemoved(): NoLiveData<WalkMarkerRecord> = markerRemoved
    fun reUploadFileData(): NoLiveData<ReUploadFileData> = reUploadFileData
    fun walkAlmostOver(): NoLiveData<WalkAlmostOverInfo> = walkAlmostOver
    fun petsGpsState(): NoLiveData<Pair<List<IWalkPet>, Boolean>> = petsGpsState
    fun selectedPetsChanged(): NoLiveData<Unit> = selectedPetsChanged
    fun unitChanged(): NoLiveData<Unit> = unitChanged

    /**
     * Reloads the walk list; the newest walk that is still running becomes the current walk with
     * its pets, or none when no walk runs.
     */
    fun loadWalk() {
        viewModelScope.launch {
            val response = suspendRequest {
                walkDataRepository.refreshWalks(user)
                walkDataRepository.getWalks(user)
            }
            when (response) {
                is HttpResponse.Error -> errorEvent.setNoLiveValue(TagThrowable(ERROR_LIST_WALK, response.error))
                is HttpResponse.Content -> {
                    val running = response.value.firstOrNull { it.isStarted }
                    if (running == null) {
                        finishWalk()
                        walkStatus.walkRecord = null
                    } else {
                        running.pets = restorePets(running)
                        walkStatus.walkRecord = running
                        walkStatus.startWalk(true)
                        markers.value = allMarkers(running)
                        startChecks()
                    }
                    currentWalk.value = running
                }
            }
        }
    }

    /**
     * A walk from the list carries only its selected-pet records; each is matched to the user's
     * pet, family pet or other friend's pet of the same pid and category, which gets the record's
     * id and markers.
     */
    private fun restorePets(record: PawfitWalkRecord): List<IWalkPet> {
        val ownPets: List<IWalkPet> = user.allPets
        val familyPets: List<IWalkPet> = user.familyFriends.flatMap { it.pets }
        val otherPets: List<IWalkPet> = user.otherFriends.flatMap { it.pets }
        return record.walkSelectedPet.mapNotNull { selected ->
            val candidates = when (selected.category) {
                "SELF" -> ownPets
                "FAMILY" -> familyPets
                else -> otherPets
            }
            candidates.firstOrNull { it.pid == selected.pid }?.also {
                it.walkExtras.selectedPetId = selected.id
                it.walkExtras.setNewMarkers(selected.markers)
            }
        }
    }

    /**
     * Starts a walk with the chosen pets. Pets the server refused are reported one at a time: the
     * first refused pet is reported, and the walk fails when no pet was started.
     */
    fun startWalk(selectedPets: List<IWalkPet>) {
        viewModelScope.launch {
            when (val response = suspendRequest(0) { walkDataRepository.startWalk(user, selectedPets) }) {
                is HttpResponse.Error -> errorEvent.setNoLiveValue(TagThrowable(ERROR_START_WALK, response.error))
                is HttpResponse.Content -> {
                    val record = response.value
                    val refused = record.walkFailPets.firstOrNull()
                    if (record.pets.isEmpty()) {
                        if (refused != null) {
                            startWalkError.setNoLiveValue(refusalTag(refused) to refused)
                        } else {
                            errorEvent.setNoLiveValue(TagThrowable(ERROR_START_WALK, EmptyException()))
                        }
                        return@launch
                    }
                    walkStatus.walkRecord = record
                    walkStatus.startWalk()
                    almostOverShownFor = null
                    currentWalk.value = record
                    markers.value = allMarkers(record)
                    successEvent.setNoLiveValue(TagSuccess(SUCCESS_START_WALK))
                    if (refused != null) {
                        startWalkError.setNoLiveValue(refusalTag(refused) to refused)
                    }
                    startChecks()
                }
            }
        }
    }

    private fun refusalTag(pet: WalkSelectedPetRecord): String {
        return if (pet.status == PET_STATUS_INACTIVE) ERROR_START_WALK_INACTIVE else ERROR_START_WALK_USED
    }

    /**
     * Stops the current walk; the stopped walk stays as the last record and its report is shown.
     */
    fun stopWalk() {
        val record = walkStatus.walkRecord ?: return
        viewModelScope.launch {
            when (val response = suspendRequest { walkDataRepository.stopWalk(user, record) }) {
                is HttpResponse.Error -> errorEvent.setNoLiveValue(TagThrowable(ERROR_STOP_WALK, response.error))
                is HttpResponse.Content -> {
                    finishWalk()
                    walkStopped.setNoLiveValue(true)
                }
            }
        }
    }

    private fun finishWalk() {
        stopChecks()
        walkStatus.stopWalk()
        currentWalk.value = null
        markers.value = emptyList()
    }

    /**
     * Refreshes the pets' walk statistics. A walk the server no longer runs (it ended on its own)
     * is finished here too, without opening its report.
     */
    fun refreshWalk() {
        val record = walkStatus.walkRecord ?: return
        viewModelScope.launch {
            when (val response = suspendRequest { walkDataRepository.walkStat(user, record) }) {
                is HttpResponse.Error -> errorEvent.setNoLiveValue(TagThrowable(ERROR_REFRESH_WALK, response.error))
                is HttpResponse.Content -> {
                    if (walkStatus.walkRecord !== record) {
                        return@launch
                    }
                    if (response.value) {
                        markers.value = allMarkers(record)
                        checkWalk(record)
                    } else {
                        finishWalk()
                        successEvent.setNoLiveValue(TagSuccess(SUCCESS_LAST_WALK_FINISH))
                        walkStopped.setNoLiveValue(false)
                    }
                }
            }
        }
    }

    /**
     * Loads the final statistics of a finished walk before its report opens.
     */
    suspend fun prepareReport(record: PawfitWalkRecord) {
        val response = suspendRequest {
            walkDataRepository.walkStat(user, record)
            record.pets.forEach { walkDataRepository.loadSelectedPet(user, it) }
        }
        if (response is HttpResponse.Error) {
            errorEvent.setNoLiveValue(TagThrowable(ERROR_PREPARE_REPORT, response.error))
        }
    }

    /**
     * Uploads a photo or video (a file ending in mp4) with its thumbnail, then adds it as a marker
     * for each of the pets. A failed upload offers the files for uploading again.
     */
    fun addMediaMarker(pets: List<IWalkPet>, file: File) {
        val record = walkStatus.walkRecord ?: return
        viewModelScope.launch {
            val isVideo = file.name.endsWith("mp4", true)
            val type = if (isVideo) PawfitWalkMarkerType.VIDEO else PawfitWalkMarkerType.PHOTO
            val (originUrl, thumbUrl) = if (isVideo) StoreConstant.newWalkVideoPaths() else StoreConstant.newWalkPhotoPaths()
            val thumb = File(file.parentFile, "thumb_${file.nameWithoutExtension}.jpg")
            val upload = suspendRequest(0) {
                withContext(Dispatchers.IO) {
                    writeThumbnail(file, isVideo, thumb)
                    val uploadedThumb = fileUploadUtils.uploadFile(thumb, thumbUrl, user.uid, user.sid)
                    val uploadedOrigin = fileUploadUtils.uploadFile(file, originUrl, user.uid, user.sid)
                    uploadedOrigin to uploadedThumb
                }
            }
            when (upload) {
                is HttpResponse.Error -> {
                    reUploadFileData.setNoLiveValue(ReUploadFileData(pets, thumb, thumbUrl, file, originUrl))
                    errorEvent.setNoLiveValue(TagThrowable(ERROR_ADD_MARKER, upload.error))
                }
                is HttpResponse.Content -> {
                    val (content, icon) = upload.value
                    addMarker(record, pets, type, content, icon)
                }
            }
        }
    }

    private fun writeThumbnail(file: File, isVideo: Boolean, thumb: File) {
        val bitmap = if (isVideo) {
            PawfitWalkPhotoCropHolder.videoThumbnail(file)
        } else {
            PawfitWalkPhotoCropHolder.imageThumbnail(file)
        }
        FileOutputStream(thumb).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, PawfitWalkPhotoCropHolder.QUALITY, it)
        }
    }

    /**
     * Adds a marker of the chosen type for each of the chosen pets of the running walk.
     */
    fun addMarker(pets: List<IWalkPet>, type: PawfitWalkMarkerType) {
        val record = walkStatus.walkRecord ?: return
        viewModelScope.launch { addMarker(record, pets, type, "", null) }
    }

    private suspend fun addMarker(
        record: PawfitWalkRecord,
        pets: List<IWalkPet>,
        type: PawfitWalkMarkerType,
        content: String,
        icon: String?
    ) {
        when (val response = suspendRequest(0) { walkDataRepository.addMarker(user, record, pets, type, content, icon) }) {
            is HttpResponse.Error -> errorEvent.setNoLiveValue(TagThrowable(ERROR_ADD_MARKER, response.error))
            is HttpResponse.Content -> {
                markers.value = allMarkers(record)
                response.value.lastOrNull()?.let { markerTag.value = it.id }
                successEvent.setNoLiveValue(TagSuccess(SUCCESS_ADD_MARKER))
            }
        }
    }

    fun removeMarker(pet: IWalkPet, marker: WalkMarkerRecord) {
        viewModelScope.launch {
            when (val response = suspendRequest { walkDataRepository.removeMarker(user, pet, marker) }) {
                is HttpResponse.Error -> errorEvent.setNoLiveValue(TagThrowable(ERROR_REMOVE_MARKER, response.error))
                is HttpResponse.Content -> {
                    walkStatus.walkRecord?.let { markers.value = allMarkers(it) }
                    markerRemoved.setNoLiveValue(marker)
                    successEvent.setNoLiveValue(TagSuccess(SUCCESS_REMOVE_MARKER))
                }
            }
        }
    }

    private fun allMarkers(record: PawfitWalkRecord): List<WalkMarkerRecord> {
        return record.pets.flatMap { it.walkExtras.markers }
    }

    /**
     * While hidden the walk is not checked; the tab refreshes the walk when it is shown again.
     */
    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
    }

    private fun startChecks() {
        if (checkJob?.isActive == true) {
            return
        }
        checkJob = viewModelScope.launch {
            while (isActive) {
                delay(Const.PERIOD_SECONDS_30 * 1000L)
                val record = walkStatus.walkRecord ?: break
                if (!hidden) {
                    checkWalk(record)
                }
            }
        }
    }

    private fun stopChecks() {
        checkJob?.cancel()
        checkJob = null
    }

    /**
     * Offline pets (no location for 10 minutes) are reported at most every 10 minutes, pets with
     * a weak GPS (no good location for 5 minutes) at most every 5 minutes; a pet reported offline
     * is not reported weak as well. The walk's planned end is announced once when it is near.
     */
    private fun checkWalk(record: PawfitWalkRecord) {
        val offline = record.pets.filter { it.walkExtras.isGpsOffline() && it.walkExtras.isGpsOfflineNoChecked() }
        if (offline.isNotEmpty()) {
            offline.forEach {
                it.walkExtras.check10MinOffline = it.walkExtras.hasLocated
                it.walkExtras.markGpsOfflineChecked()
            }
            petsGpsState.setNoLiveValue(offline to false)
        }
        val weak = record.pets.filter {
            it !in offline && it.walkExtras.isGpsNoNice() && it.walkExtras.isGpsNoNickNoChecked()
        }
        if (weak.isNotEmpty()) {
            weak.forEach { it.walkExtras.markGpsNoNickChecked() }
            petsGpsState.setNoLiveValue(weak to true)
        }
        val end = record.endTime
        if (end > record.startTime && almostOverShownFor != record.id) {
            val leftMillis = end - System.currentTimeMillis()
            if (leftMillis > 0 && leftMillis <= ALMOST_OVER_MINUTES * 60000L) {
                almostOverShownFor = record.id
                val leftMinutes = ((leftMillis + 59999L) / 60000L).toInt()
                val walkMinutes = ((end - record.startTime) / 60000L).toInt()
                walkAlmostOver.setNoLiveValue(WalkAlmostOverInfo(leftMinutes, end, walkMinutes))
            }
        }
    }

    override fun onCleared() {
        stopChecks()
        walkStatus.changeSupport.removePropertyChangeListener(PawfitWalkStatus.CHANGE_SELECT_KEY, selectionListener)
        user.userSettingRecord.removePropertyChangeListener(unitListener)
        super.onCleared()
    }
}
