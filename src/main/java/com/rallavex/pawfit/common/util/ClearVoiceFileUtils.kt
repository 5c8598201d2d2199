/*
 * Deletes a tracked pet's cached voice files for slots 0 to 5, choosing which file kinds to delete
 * by tracker generation, and logs how many of them existed.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

object ClearVoiceFileUtils {

    const val TAG = "ClearVoiceFileUtils"

    fun clearVoiceFiles(pet: BasePetRecord) {
        try {
            // Pets without a tracker are skipped without logging.
            if (pet.hasTracker()) {
                var deleteCount = 0
                val tid = pet.tid
                // TR3-or-above trackers keep one wav file per slot. Older ones keep a local and a
                // remote file per slot, so up to 6 or 12 files are checked.
                val isSupportWav = pet.isTR3OrAbove()
                for (fileIndex in 0 until 6) {
                    if (isSupportWav) {
                        val wavFile = StoreConstant.audioWavFile(pet.tid, fileIndex.toLong())
                        if (wavFile.exists()) {
                            // This counts files that existed when checked.
                            deleteCount++
                            wavFile.delete()
                        }
                    } else {
                        val localFile = StoreConstant.localAudioFile(tid, fileIndex.toLong())
                        if (localFile.exists()) {
                            deleteCount++
                            localFile.delete()
                        }
                        val remoteFile = StoreConstant.remoteAudioFile(tid, fileIndex.toLong())
                        if (remoteFile.exists()) {
                            deleteCount++
                            remoteFile.delete()
                        }
                    }
                }
                AppLog.debugWithTag(TAG, "name = ${pet.name}, deleteCount = $deleteCount")
            }
        } catch (e: Throwable) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
        }
    }

}
