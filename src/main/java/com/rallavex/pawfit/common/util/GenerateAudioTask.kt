/*
 * Prepares a pet's tracker audio and sends it to the tracker over Bluetooth, reporting each stage
 * to the listeners of a BleAudioUploadHolder. Each call to generateAudio builds one
 * GenerateAudioTask and runs it at once; the holder supplies the repositories, the BLE manager and
 * the generate request. The task takes one of three paths: sync-and-connect only, a bundled silent
 * clip, or server-generated audio that is downloaded and cached. The last two then copy the chosen
 * file into the transfer file, connect, and stream it in. Any failing step notifies its own
 * notifier and ends the task, so at most one outcome follows each failure.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.sizeStr
import com.rallavex.pawfit.ext.getTrackerModel
import com.rallavex.pawfit.ext.isUseMp3
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.holder.IP3BleHolder
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.jsonbean.AudioResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "BleAudioUploadHolder"

/**
 * Holds the inputs of a single run; it keeps no state between runs, and all work happens in
 * invoke.
 */
private class GenerateAudioTask(
    private val pet: PetRecord,
    private val audio: AudioSwitch,
    private val holder: BleAudioUploadHolder,
    private val user: UserRecord,
    private val onProgress: ((isPreparing: Boolean, data: Double) -> Unit)?
) {
    /**
     * Declared as operator invoke so the caller can run the task with plain call syntax, as
     * generateAudio does right after building it.
     */
    suspend operator fun invoke() {
        AppLog.infoWithTag(
            TAG,
            "generateAudio ${pet.name} ${pet.hasTracker()}"
        )
        // A pet without a tracker ends the task with a log line only; listeners are told nothing.
        if (!pet.hasTracker()){
            return
        }
        val tracker = pet.tracker!!
        // When no audio is chosen and the tracker is a TR3-to-5 model, the profile is synced and
        // the tracker connected; the task then ends without making or sending any audio.
        val needGenerateAudio = !(audio.isNone() && DeviceModel.isTr3To5(tracker.getTrackerModel()))
        AppLog.infoWithTag(TAG, "needGenerateAudio =  $needGenerateAudio")
        if (!needGenerateAudio) {
            // The profile is sent to the server only when the chosen audio differs from what the
            // pet record already holds; an HTTP error here stops the task before any Bluetooth
            // work.
            if (audio != AudioSwitch.fromPet(pet)){
                val petRepo = holder.getPetRepository()
                val resp = petRepo.updatePetProfile(user, pet, HashMap(audio.toParamMap(user, pet)), true) .toSuspendRequestSingle()
                AppLog.infoWithTag(TAG, "updatePetProfile = $resp")
                when(resp){
                    is HttpResponse.Error->{
                        holder.notifyListeners(notifyProfileUpdateError(tracker, resp))
                        return
                    }
                    else->{}
                }
            }
            val ble = holder.getBleManager()
            // On this path a successful connection alone counts as a finished upload, so
            // notifyUploadComplete fires without sending any data.
            val resp = ble.applyP3BleHolderWithConnected(tracker.identity, tracker.getTrackerModel(), tag = "TAG_AUDIO")
            when(resp){
                is BLEResponse.Error->{
                    holder.notifyListeners(notifyManagerError(tracker, resp))
                }
                is BLEResponse.Content->{
                    val p3Holder = resp.value as IP3BleHolder
                    holder.notifyListeners(notifyUploadComplete(tracker))
                }
            }
            return
        }
        // The if/else is an expression: the silence branch yields the file copied from raw
        // resources, and the other branch yields the cached or downloaded file named in its last
        // line.
        val audioIdFile = if (audio.isSilence()){
            if (audio != AudioSwitch.fromPet(pet)){
                val petRepo = holder.getPetRepository()
                val resp = petRepo.updatePetProfile(user, pet, HashMap(audio.toParamMap(user, pet)), true) .toSuspendRequestSingle()
                AppLog.infoWithTag(TAG, "updatePetProfile = $resp")
                when(resp){
                    is HttpResponse.Error->{
                        holder.notifyListeners(CreateResponseErrorNotifier(tracker, resp))
                        return
                    }
                    else->{}
                }
            }
            // The clip format follows the device. A TR3 model gets the 8 kHz 8-bit clip even if it
            // uses MP3. A non-TR3 MP3 device gets the 24 kHz 16-bit clip, and every other device
            // gets the 8 kHz 16-bit one.
            val audioId = if (DeviceModel.isTr3(pet.deviceModel())){
                R.raw.silent_8k_8bit_mono
            } else if (pet.isUseMp3()){
                R.raw.silent_24k_16bit_mono
            }else{
                R.raw.silent_8k_16bit_mono
            }
            // The try is also an expression, so the copied file becomes audioIdFile; a copy
            // failure is reported and ends the task.
            try {
                StoreConstant.copyRawResourceToFile(App.context, audioId, "silent")
            }catch (e: Throwable){
                holder.notifyListeners(CreateThrowableNotifier(tracker, e))
                return
            }
        }else{
            val trackerRepo = holder.getTrackerRepository()
            val lastAudioInfo = trackerRepo.getAudioUploadInfo(tracker.identity)
            AppLog.debugWithTag(TAG, "lastAudioInfo = $lastAudioInfo")
            // Audio is regenerated when no earlier upload info exists, or when the prompt text,
            // tracker model or MP3 flag differs from the stored one. For example, the same prompt
            // and model with the MP3 flag switched from false to true gives true.
            val needGenerate = lastAudioInfo == null || PressForIdUtils.buildAudioPrompt(user, pet, audio) != lastAudioInfo.content
                    || lastAudioInfo.model != tracker.getTrackerModel() || lastAudioInfo.isUseMp3 != tracker.trackerExtras.isUseMp3()
            AppLog.infoWithTag(TAG, "needGenerate = $needGenerate")
            // needGenerate is computed from the pet's current data before the profile update, and
            // a failed update stops the task before anything is cleared or generated.
            if (audio != AudioSwitch.fromPet(pet)){
                val petRepo = holder.getPetRepository()
                val resp = petRepo.updatePetProfile(user, pet, HashMap(audio.toParamMap(user, pet)), true) .toSuspendRequestSingle()
                AppLog.infoWithTag(TAG, "updatePetProfile = $resp")
                when(resp){
                    is HttpResponse.Error->{
                        holder.notifyListeners(CreateHttpErrorNotifier(tracker, resp))
                        return
                    }
                    else->{}
                }
            }
            if (needGenerate) {
                try {
                    // Old audio files are cleared on the IO dispatcher before the new request; if
                    // clearing throws, the error is logged and generation is not attempted.
                    withContext(Dispatchers.IO){
                        tracker.clearAudioIdFiles()
                    }
                } catch (e: Throwable) {
                    AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
                    holder.notifyListeners(CreateUnknownErrorNotifier(tracker))
                    return
                }
                val generateAudioResponse = suspendRequest {
                    holder.requestGenerateAudio(user, pet, tracker, audio)
                }
                AppLog.infoWithTag(TAG, "generateAudioResponse = $generateAudioResponse")
                when (generateAudioResponse) {
                    is HttpResponse.Error -> {
                        holder.notifyListeners(UploadInfoErrorNotifier(tracker, generateAudioResponse))
                        return
                    }
                    is HttpResponse.Content -> {
                        holder.notifyListeners(CreateSuccessNotifier(tracker))
                    }
                }
            } else {
                // When nothing needed regenerating, listeners still get a creation-success notice
                // so the stage sequence matches the generated case.
                holder.notifyListeners(CreateAudioSuccessNotifier(tracker))
            }
            //获取上传信息
            val newAudioInfo = trackerRepo.getAudioUploadInfo(tracker.identity)
            AppLog.infoWithTag(TAG, "newAudioInfo = $newAudioInfo")
            if (newAudioInfo == null) {
                holder.notifyListeners(AudioInfoMissingNotifier(tracker))
                return
            }
            //获取上传文件
            val audioIdFile = StoreConstant.audioIdFile(tracker.identity, UrlUtils.key(newAudioInfo.url))
            if (!audioIdFile.exists()){
                AppLog.infoWithTag(TAG, "download started ${newAudioInfo.url}")
                val response = TransFileUtils.downloadFile(newAudioInfo.url, audioIdFile)
                AppLog.infoWithTag(TAG, "downloadFileResponse = $response")
                when(response){
                    is HttpResponse.Error->{
                        holder.notifyListeners(DownloadErrorNotifier(tracker, response))
                        return
                    }
                    is HttpResponse.Content->{
                        holder.notifyListeners(DownloadSuccessNotifier(tracker))
                    }
                }
            }
            AppLog.infoWithTag(TAG, "audioIdFile.size = ${audioIdFile.sizeStr()}, SimpleRate = ${WavUtils.getDuration(audioIdFile)}")
            audioIdFile
        }
        //执行传输逻辑
        try {
            // The chosen audio is copied on the IO dispatcher into a separate transfer file, and
            // only that copy is streamed to the tracker.
            val createNewFile = StoreConstant.transAudioIdBinFile()
            withContext(Dispatchers.IO){
                copyAudioIdFile(createNewFile, audioIdFile)
            }
            AppLog.infoWithTag(TAG, "createNewFile = $createNewFile")

            val ble = holder.getBleManager()
            val holderResponse = ble.applyP3BleHolderWithConnected(tracker.identity, tracker.getTrackerModel(), tag = "TAG_AUDIO")
            when(holderResponse){
                is BLEResponse.Error->{
                    holder.notifyListeners(notifyManagerError(tracker, holderResponse))
                    return
                }
                is BLEResponse.Content->{
                    val p3Holder = holderResponse.value as IP3BleHolder

                    //查询一次电量
                    p3Holder.queryPower()
                    // The stream is closed by use on every exit, including the early returns on a
                    // send error or a failure result.
                    createNewFile.inputStream().buffered().use { ins->
                        val fileSize = createNewFile.length()
                        // The file length is passed as an Int, and a null result from sendAudio is
                        // turned into a write-not-responding BLE error so the when below always
                        // has a response to handle.
                        val sendResponse = p3Holder.sendAudio(ins, fileSize.toInt(), 5,ProgressNotifier(onProgress)) ?: BLEConnectException.BLEWriteNotResponseException.toBLEResponseError<AudioResponseValue>()
                        when(sendResponse){
                            is BLEResponse.Error ->{
                                holder.notifyListeners(BleResponseErrorNotifier(tracker, sendResponse))
                                return
                            }
                            is BLEResponse.Content ->{
                                val c = sendResponse.value as AudioResponseValue
                                // A BLE Content response can still carry a failure result from the
                                // device, which is reported separately from transport errors.
                                if (c.isFailure()) {
                                    holder.notifyListeners(UploadFailureNotifier(tracker))
                                    return
                                }
                            }
                        }
                    }
                    //上传完比较恢复
                    onProgress?.invoke(false,100.00)

                    holder.notifyListeners(notifyUploadComplete(tracker))
                }
            }
        }catch (e: CancellationException){
            // Cancellation is rethrown so the coroutine can be cancelled; the Throwable catch
            // below would otherwise report it as an unexpected error.
            throw e
        }catch (e: Throwable){
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
            holder.notifyListeners(notifyUnexpectedError(tracker, e))
            return
        }
    }
}

/**
 * Runs one audio job for [pet] and reports its outcome to the holder's listeners.
 */
internal suspend fun BleAudioUploadHolder.generateAudio(
    user: UserRecord,
    pet: PetRecord,
    audio: AudioSwitch,
    onProgress: ((isPreparing: Boolean, data: Double) -> Unit)?
) {
    // Every call builds a fresh task with this holder and runs it within the caller's coroutine,
    // returning when the task ends.
    GenerateAudioTask(pet, audio, this, user, onProgress)()
}
