package com.rallavex.pawfit.mvp.viewmodel

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.czt.mp3recorder.MP3Recorder
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.TransFileUtils
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.shuyu.waveview.AudioPlayer
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Records, plays back and hands over one audio clip of a P3 tracker (P3AudioRecordActivity).
 * stateLiveData: 0 ready to record, 1 recording, 2 recorded (or the passed-in clip), 3 playing.
 * A clip lasts at most [MAX_RECORD_MILLIS]; recording stops by itself there.
 */
class P3AudioRecordViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val TAG = "P3AudioRecordViewModel"
        const val MAX_RECORD_MILLIS = 4000L
        private const val TICK_MILLIS = 100L
        const val DOWNLOAD_SUCCESS = "DownloadFileSuccess"
        const val DOWNLOAD_ERROR = "DownloadFileError"
    }

    /** A LiveData that always has a value, read as a plain Long. */
    class LongLiveData : MutableLiveData<Long>(0L) {
        override fun getValue(): Long = super.getValue() ?: 0L
    }

    val editLiveData = MutableLiveData<Unit>()
    val stateLiveData = MutableLiveData(0)
    val sendEventLiveData = MutableLiveData<Boolean>()
    val successLiveData = MutableLiveData<TagSuccess>()
    val throwableLiveData = MutableLiveData<TagThrowable>()
    val loadingLiveData = MutableLiveData<Unit>()
    val deleteAudioLiveData = MutableLiveData<AudioData>()
    val fileNotFoundLiveData = MutableLiveData<Unit>()
    val playTimeLiveData = LongLiveData()
    val recordTimeLiveData = LongLiveData()
    val permissionLiveData = MutableLiveData<Unit>()
    val toastLiveData = MutableLiveData<String>()

    /** The local file the clip is recorded into, played from and uploaded from. */
    var recordFile: File = File("")
        private set

    /** The clip already on the tracker, while it is the one shown; null once re-recorded. */
    private var audio: AudioData? = null
    private var recorder: MP3Recorder? = null
    private var recordJob: Job? = null

    private val player: AudioPlayer by lazy {
        AudioPlayer(getApplication(), object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: android.os.Message) {
                when (msg.what) {
                    AudioPlayer.HANDLER_CUR_TIME -> playTimeLiveData.value = msg.arg1.toLong()
                    AudioPlayer.HANDLER_PREPARED -> playTimeLiveData.value = 0L
                    AudioPlayer.HANDLER_COMPLETE, AudioPlayer.HANDLER_ERROR -> stateLiveData.value = 2
                }
            }
        })
    }

    /**
     * A passed-in clip shows as recorded; its file is fetched when it is not cached yet.
     */
    fun initData(audioIndex: Int, pet: BasePetRecord, audioData: AudioData?) {
        recordFile = StoreConstant.localAudioFile(pet.tid, audioIndex.toLong())
        audio = audioData
        if (audioData == null) {
            stateLiveData.value = 0
            return
        }
        recordTimeLiveData.value = audioData.millis
        stateLiveData.value = 2
        if (!recordFile.exists() && audioData.url.isNotEmpty()) {
            download(audioData.url)
        }
    }

    private fun download(url: String) {
        loadingLiveData.value = Unit
        viewModelScope.launch {
            recordFile.parentFile?.mkdirs()
            when (val response = TransFileUtils.downloadFile(url, recordFile)) {
                is HttpResponse.Content -> successLiveData.value = TagSuccess(DOWNLOAD_SUCCESS)
                is HttpResponse.Error -> {
                    // A partly written file must not pass for the clip.
                    recordFile.delete()
                    throwableLiveData.value = TagThrowable(DOWNLOAD_ERROR, response.error)
                }
            }
        }
    }

    /** The clip the tracker reports for this slot. */
    fun updateAudio(audio: AudioData) {
        this.audio = audio
        recordTimeLiveData.value = audio.millis
        stateLiveData.value = 2
    }

    /** Back to an empty slot, e.g. once the tracker's clip was deleted. */
    fun resetRecord() {
        stopPlaying()
        recordFile.delete()
        audio = null
        recordTimeLiveData.value = 0L
        stateLiveData.value = 0
    }

    fun startRecord(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLiveData.value = Unit
            return
        }
        stopPlaying()
        recordFile.parentFile?.mkdirs()
        recordFile.delete()
        val mp3Recorder = MP3Recorder(recordFile)
        try {
            mp3Recorder.start()
        } catch (e: Exception) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
            toastLiveData.value = e.message ?: e.toString()
            return
        }
        recorder = mp3Recorder
        audio = null
        recordTimeLiveData.value = 0L
        stateLiveData.value = 1
        val start = System.currentTimeMillis()
        recordJob = viewModelScope.launch {
            while (true) {
                delay(TICK_MILLIS)
                val elapsed = System.currentTimeMillis() - start
                recordTimeLiveData.value = elapsed.coerceAtMost(MAX_RECORD_MILLIS)
                if (elapsed >= MAX_RECORD_MILLIS) {
                    stopRecord()
                    break
                }
            }
        }
    }

    /**
     * Ends the recording and keeps it; with confirm the clip is handed over at once, as the
     * confirm button does.
     */
    fun stopRecord(confirm: Boolean = false) {
        if (!finishRecorder()) return
        editLiveData.value = Unit
        stateLiveData.value = 2
        if (confirm) confirmRecord(false)
    }

    /** Ends the recording and throws it away. */
    fun cancelRecord() {
        finishRecorder()
        recordFile.delete()
        recordTimeLiveData.value = 0L
        stateLiveData.value = 0
    }

    private fun finishRecorder(): Boolean {
        recordJob?.cancel()
        recordJob = null
        val current = recorder ?: return false
        recorder = null
        if (current.isRecording) {
            current.stop()
        }
        return true
    }

    /** Drops the recorded clip to record a new one. */
    fun restartRecord() {
        stopPlaying()
        recordFile.delete()
        recordTimeLiveData.value = 0L
        stateLiveData.value = 0
    }

    /**
     * A clip that is on the tracker is deleted there (the screen does it); a new recording is
     * just dropped.
     */
    fun discardRecord() {
        stopPlaying()
        val current = audio
        if (current != null) {
            deleteAudioLiveData.value = current
        } else {
            restartRecord()
        }
    }

    /**
     * recorded: the shown clip is the one already on the tracker, so there is nothing to send and
     * the screen closes; otherwise the screen names and uploads it.
     */
    fun confirmRecord(recorded: Boolean) {
        stopPlaying()
        sendEventLiveData.value = recorded && audio != null
    }

    /** Runs the upload step once the recorded file is there. */
    fun prepareSend(send: () -> Unit) {
        stopPlaying()
        if (recordFile.exists()) {
            send()
        } else {
            fileNotFoundLiveData.value = Unit
        }
    }

    fun playAudio() {
        if (!recordFile.exists()) {
            fileNotFoundLiveData.value = Unit
            return
        }
        stateLiveData.value = 3
        if (!player.playUrl(recordFile.path)) {
            stateLiveData.value = 2
        }
    }

    private fun stopPlaying() {
        if (stateLiveData.value == 3) {
            player.stop()
            stateLiveData.value = 2
        }
    }

    override fun onCleared() {
        finishRecorder()
        player.stop()
        super.onCleared()
    }
}
