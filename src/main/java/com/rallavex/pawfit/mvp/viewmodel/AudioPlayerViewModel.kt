/*
 * A player and a download job are kept as shared state. play first cancels any running download
 * and releases the current player. It then either starts a file already on the phone or launches a
 * download into the remote-copy file, which is played once written. start builds a new MediaPlayer
 * for each file. stopPlay releases it, and it runs on completion, on a failed start and when the
 * view model is cleared.
 */
package com.rallavex.pawfit.mvp.viewmodel

import android.media.MediaPlayer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import java.io.File
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Plays a pet's voice: the recording kept on the phone, else a copy downloaded from the voice's
 * url (DownloadFileSuccess / DownloadFileError report the download).
 */
class AudioPlayerViewModel : ViewModel() {

    companion object {
        const val DOWNLOAD_SUCCESS = "DownloadFileSuccess"
        const val DOWNLOAD_ERROR = "DownloadFileError"
    }

    val successLiveData = NoLiveData<TagSuccess>()
    val errorLiveData = NoLiveData<TagThrowable>()

    /**
     * At most one player exists at a time. It is null whenever nothing is playing.
     */
    private var player: MediaPlayer? = null

    /**
     * The download for the voice most recently requested, if one was needed. Later calls to play
     * cancel it.
     */
    private var downloadJob: Job? = null

    /**
     * The locally recorded file is preferred over the downloaded copy. A zero-length file counts
     * as missing, so an empty copy is downloaded again.
     */
    private fun localFile(pet: BasePetRecord, audio: AudioData): File? =
        listOf<File>(
            StoreConstant.localAudioFile(pet.tid, audio.id),
            StoreConstant.remoteAudioFile(pet.tid, audio.id)
        ).firstOrNull { it.exists() && it.length() > 0 }

    fun hasLocalFile(pet: BasePetRecord, audio: AudioData): Boolean = localFile(pet, audio) != null

    fun play(pet: BasePetRecord, audio: AudioData) {
        // Cancelling first makes an earlier voice's download end with CancellationException
        // instead of reaching start and playing over the new voice.
        downloadJob?.cancel()
        stopPlay()
        val file = localFile(pet, audio)
        if (file != null) {
            start(file)
            return
        }
        downloadJob = viewModelScope.launch {
            val target = StoreConstant.remoteAudioFile(pet.tid, audio.id)
            try {
                withContext(Dispatchers.IO) {
                    val url = audio.url
                    // A voice without a url fails like a broken download: the IOException carries
                    // the target file's name and goes to DownloadFileError.
                    if (url.isNullOrEmpty()) throw IOException(target.name)
                    target.parentFile?.mkdirs()
                    // The blocking stream copy is why this block runs on Dispatchers.IO.
                    URL(url).openStream().use { input ->
                        target.outputStream().use { input.copyTo(it) }
                    }
                }
                // Success is sent before playback begins. A failure inside start is only logged
                // and does not turn this into an error.
                successLiveData.setNoLiveValue(TagSuccess(DOWNLOAD_SUCCESS))
                start(target)
            } catch (e: Throwable) {
                // Rethrown so that a cancelled download is not reported as DownloadFileError and
                // the coroutine ends as cancelled.
                if (e is CancellationException) throw e
                // A failed download may leave a partial, non-empty file. Deleting it stops
                // localFile from treating that file as playable next time.
                target.delete()
                errorLiveData.setNoLiveValue(TagThrowable(DOWNLOAD_ERROR, e))
            }
        }
    }

    private fun start(file: File) {
        try {
            // The player is stored before it is configured, so the catch below can release it
            // through stopPlay.
            player = MediaPlayer()
            player?.apply {
                setDataSource(file.absolutePath)
                setOnCompletionListener { stopPlay() }
                prepare()
                start()
            }
        } catch (e: Throwable) {
            AppLog.errorWithTag("AudioPlayerViewModel", AppLog.getStackTraceString2(e))
            stopPlay()
        }
    }

    fun stopPlay() {
        player?.let {
            // stop is called only on a playing player. release always runs, and clearing the field
            // makes repeated calls harmless.
            if (it.isPlaying) it.stop()
            it.release()
        }
        player = null
    }

    /**
     * viewModelScope cancels the download by itself; only the MediaPlayer needs releasing here.
     */
    override fun onCleared() {
        stopPlay()
    }
}
