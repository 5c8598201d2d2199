/*
 * Suspend extension on BleAudioUploadHolder that delegates to its repository's generateAudio with
 * the user, pet, tracker and audio switch. It returns the resulting upload info, and any error
 * thrown by the repository propagates to the caller.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.P3AudioUploadInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

/**
 * 请求生成音频
 */
internal suspend fun BleAudioUploadHolder.requestGenerateAudio(
    user: UserRecord,
    pet: PetRecord,
    tracker: TrackerRecord,
    audioSwitch: AudioSwitch
): P3AudioUploadInfo {
    return repository.generateAudio(
        user,
        pet,
        tracker,
        audioSwitch
    )
}
