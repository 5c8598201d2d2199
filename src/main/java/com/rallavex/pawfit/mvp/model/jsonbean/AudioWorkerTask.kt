package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import kotlinx.parcelize.Parcelize

/**
 * A voice clip update sent to the tracker tid at startTime (milliseconds), watched until the
 * tracker answers that it took the clip.
 */
@Parcelize
class AudioWorkerTask(
    val tid: Long,
    val startTime: Long = System.currentTimeMillis()
) : WorkerTask(), Parcelable {

    override fun isInvalid(): Boolean = startTime <= 0L

    /**
     * The current user's tracker tid has not answered the update yet.
     */
    fun isWaitingForToken(): Boolean {
        val tracker = AppUser.currentUser()?.pets
            ?.firstNotNullOfOrNull { pet -> pet.tracker?.takeIf { it.tid == tid } }
            ?: return false
        return tracker.trackerExtras?.isAudioUpdateFinish == false
    }

    companion object {
        /**
         * The task of the update the tracker last started.
         */
        @JvmStatic
        fun fromLast(tracker: TrackerRecord): AudioWorkerTask {
            return AudioWorkerTask(tracker.tid, tracker.audioUpdateTime)
        }
    }
}
