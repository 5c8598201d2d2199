/*
 * Sends a recorded voice to a P3 tracker and deletes voices. uploadAudio finds the pet for the
 * tracker, connects over Bluetooth, and streams the file while posting progress. Only after the
 * transfer succeeds does it save the voice through the repository. Any failure on that path is
 * thrown inside suspendRequest and comes back as HttpResponse.Error, which is published with
 * UPLOAD_ERROR. deleteAudio calls the repository and turns its Boolean result into a success or an
 * error. Both operations share successLiveData and throwableLiveData, and the tag constants tell
 * their events apart.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import java.io.File
import kotlinx.coroutines.launch

/**
 * Puts a recorded voice on a P3 tracker: the file is sent over Bluetooth (with progress), then
 * the voice is saved with the server; and deletes voices from the tracker.
 */
class P3PawfitVoiceViewModel(
    private val p3TrackerRepository: P3TrackerRepository
) : ViewModel() {

    /**
     * These tags are the only way observers of the shared success and throwable LiveData can tell
     * which operation an event belongs to.
     */
    companion object {
        const val UPLOAD_SUCCESS = "UploadPawFitAudioSuccess"
        const val UPLOAD_ERROR = "UploadPawFitAudioError"
        const val DELETE_SUCCESS = "SUCCESS_DELETE_PAWFIT_AUDIO"
        const val DELETE_ERROR = "ERROR_DELETE_PAWFIT_AUDIO"
    }

    val loadingLiveData = MutableLiveData<Boolean>()
    val bleTransLiveData = MutableLiveData<Boolean>()
    /**
     * Values are set with postValue from inside the request block. When several are posted before
     * the main thread runs, LiveData delivers only the latest, so observers may skip progress
     * steps.
     */
    val progressLiveData = MutableLiveData<Double>()
    val audioLiveData = MutableLiveData<AudioData>()
    val successLiveData = MutableLiveData<TagSuccess>()
    val throwableLiveData = MutableLiveData<TagThrowable>()

    fun uploadAudio(tracker: TrackerRecord, audio: AudioData, file: File) {
        val user = getCurrentUserRecord()
        loadingLiveData.value = true
        viewModelScope.launch {
            // Each throw in this block, whether from a missing pet, a failed connection or a
            // failed transfer, becomes the HttpResponse.Error handled below.
            val response = suspendRequest(0) {
                // If the current user has no pet with this tracker's tid, there is no device
                // identity to connect to, so the upload fails with the generic send-request error.
                val pet = user.getPetByTid(tracker.tid)
                    ?: throw RuntimeException(R.string.error_send_request.getString2())
                val holder = when (val connected = App.instance.p3BleManager
                    .applyP3BleHolderWithConnected(pet.identity, pet.deviceModel(), tag = "TAG_AUDIO_UPLOAD")) {
                    is BLEResponse.Content -> connected.value
                    is BLEResponse.Error -> throw connected.error
                    null -> throw RuntimeException(R.string.error_send_request.getString2())
                }
                // The transfer flag is raised only after the connection succeeded. The finally
                // block lowers it again even when sending throws, so the flag cannot stay raised
                // after a failed transfer.
                bleTransLiveData.postValue(true)
                try {
                    // use closes the input stream whether sendAudio returns or throws. The file
                    // length and the audio id are passed to the tracker as Int.
                    val sent = file.inputStream().use { input ->
                        holder.sendAudio(input, file.length().toInt(), audio.id.toInt()) { progress, _ ->
                            progressLiveData.postValue(progress)
                        }
                    }
                    // Only Content counts as a sent file. Error rethrows the tracker's own error,
                    // and null becomes the generic error.
                    when (sent) {
                        is BLEResponse.Error -> throw sent.error
                        null -> throw RuntimeException(R.string.error_send_request.getString2())
                        is BLEResponse.Content -> Unit
                    }
                } finally {
                    bleTransLiveData.postValue(false)
                }
                // The server save comes after the Bluetooth transfer, so a failed transfer never
                // reaches the server.
                p3TrackerRepository.uploadP3Audio(user, tracker, audio)
                // The request's Content value is the same audio object that was passed in, and it
                // is what audioLiveData receives.
                audio
            }
            when (response) {
                is HttpResponse.Error -> throwableLiveData.value = TagThrowable(UPLOAD_ERROR, response.error)
                is HttpResponse.Content -> {
                    audioLiveData.value = response.value
                    successLiveData.value = TagSuccess(UPLOAD_SUCCESS)
                }
            }
        }
    }

    fun deleteAudio(tracker: TrackerRecord, audio: AudioData) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // The repository returns a Boolean. When it is false, no exception is thrown, so the
            // else branch below builds a generic error tagged DELETE_ERROR.
            val response = suspendRequest { p3TrackerRepository.deleteP3Audio(user, tracker, audio) }
            when {
                response is HttpResponse.Error -> throwableLiveData.value = TagThrowable(DELETE_ERROR, response.error)
                (response as HttpResponse.Content).value -> successLiveData.value = TagSuccess(DELETE_SUCCESS)
                else -> throwableLiveData.value =
                    TagThrowable(DELETE_ERROR, RuntimeException(R.string.error_send_request.getString2()))
            }
        }
    }
}
