package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.holder.IP3BleManager
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs the audio jobs that generate a pet's audio and send it to the tracker over BLE (see
 * GenerateAudioTask); each outcome goes to every registered listener.
 */
class BleAudioUploadHolder {
    private val listeners = CopyOnWriteArrayList<BleAudioUploadListener>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal val repository: P3TrackerRepository
        get() = App.instance.p3TrackerRepository

    fun addListener(listener: BleAudioUploadListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: BleAudioUploadListener) {
        listeners.remove(listener)
    }

    fun notifyListeners(notifier: (BleAudioUploadListener) -> Unit) {
        listeners.forEach(notifier)
    }

    fun getPetRepository(): PetDataRepository = App.instance.petRepository

    fun getTrackerRepository(): P3TrackerRepository = repository

    fun getBleManager(): IP3BleManager = App.instance.p3BleManager

    /**
     * Starts the job for [pet]'s tracker and returns at once; the result reaches the listeners.
     */
    fun upload(
        user: UserRecord,
        pet: PetRecord,
        audioSwitch: AudioSwitch,
        onProgress: ((isPreparing: Boolean, data: Double) -> Unit)? = null
    ): Job = scope.launch {
        generateAudio(user, pet, audioSwitch, onProgress)
    }
}
