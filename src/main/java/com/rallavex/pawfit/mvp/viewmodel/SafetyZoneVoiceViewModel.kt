/*
 * Reads and changes the voice set for one tracker inside one safety zone, using the repository,
 * and reports each outcome by posting tag strings to tagSuccess or tagError. Both calls run their
 * request in viewModelScope and use the same lazily loaded user record. The query compares the
 * holder's voice id before and after the request to tell whether the list changed. The update call
 * picks delete, add or update by comparing the stored voice with the requested one.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.safezone.NeoSafetyZoneDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SafetyZoneVoiceViewModel(
    private val neoSafetyZoneDataRepository: NeoSafetyZoneDataRepository,

    ) : TagStatusNoLiveViewModel() {

    /**
     * Loaded on first use and then reused by every call, so all requests act for the same user.
     */
    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    fun hasVoiceFor(
        zone: SafeZoneRecord,
    ): Boolean {
        return neoSafetyZoneDataRepository.hasSafetyZoneVoice(
            user = user,
            sid = zone.sid
        )
    }

    fun getSafetyZoneVoiceByTrackerId(
        safeZone: SafeZoneRecord,
        tracker: TrackerRecord
    ) {
        val startTime = System.currentTimeMillis()
        // Read before the query starts, so it can be compared with the value read after the
        // response arrives.
        val oldVoiceId = user.safetyZoneVoiceHolder.getVoiceId(safeZone.sid, tracker.tid)
        viewModelScope.launch {
            val response = suspendRequest {
                neoSafetyZoneDataRepository.querySafetyZoneVoice(user, safeZone.sid, false)
            }
            //延迟用户加载指示器
            val end = System.currentTimeMillis()
            // Pads the load to about 300 ms from start. A 120 ms request gives 180 and waits; a
            // 250 ms request gives 50, which is 100 or less, so there is no wait; a request over
            // 300 ms gives a negative value that is clamped to 0.
            val offset = (startTime + 300 - end)
                .coerceAtLeast(0)
                .coerceAtMost(300)
            if (offset > 100) {
                delay(offset)
            }
            if (response is HttpResponse.Content) {
                val newVoiceId =
                    user.safetyZoneVoiceHolder.getVoiceId(safeZone.sid, tracker.tid)
                // TAG_LIST_UPDATE is posted only when the id differs, and always before
                // TAG_LIST_SUCCESS.
                if (newVoiceId != oldVoiceId) {
                    tagSuccess.setNoLiveValue(TagSuccess(TAG_LIST_UPDATE))
                }
                tagSuccess.setNoLiveValue(TagSuccess(TAG_LIST_SUCCESS))
            } else if (response is HttpResponse.Error) {
                // A response that is neither Content nor Error posts no tag.
                tagError.setNoLiveValue(TagThrowable(TAG_LIST_FAIL, response.error))
            }
        }
    }

    fun updateSafetyZoneVoice(
        safeZone: SafeZoneRecord,
        tracker: TrackerRecord,
        voice: Long?
    ) {
        viewModelScope.launch {
            val response = suspendRequest {
                // Null and 0 both mean no voice, so a stored voice of 5 with a request of 0 or
                // null deletes it, 0 to 7 adds, and 5 to 7 updates.
                val oldVoiceId =
                    user.safetyZoneVoiceHolder.getVoiceId(safeZone.sid, tracker.tid).toVoiceOrZero()
                val newVoiceId = voice.toVoiceOrZero()
                when {
                    // Compared with the raw voice, so a null request against no stored voice does
                    // not match here and ends in the else branch, which also returns success
                    // without a request.
                    oldVoiceId == voice -> {
                        HttpResponse.Content(true)
                    }
                    oldVoiceId != 0L && newVoiceId == 0L -> {
                        neoSafetyZoneDataRepository.deleteSafetyZoneVoice(user, safeZone.sid, tracker.tid)
                    }
                    oldVoiceId == 0L && newVoiceId != 0L -> {
                        neoSafetyZoneDataRepository.addSafetyZoneVoice(
                            user = user,
                            safetyZoneId = safeZone.sid,
                            trackerId = tracker.tid,
                            voiceIndex = newVoiceId
                        )
                    }
                    oldVoiceId != 0L && newVoiceId != 0L -> {
                        neoSafetyZoneDataRepository.updateSafetyZoneVoice(
                            user = user,
                            safetyZoneId = safeZone.sid,
                            trackerId = tracker.tid,
                            voiceIndex = newVoiceId,
                        )
                    }
                    else -> {
                        HttpResponse.Content(true)
                    }
                }
            }
            if (response is HttpResponse.Content) {
                tagSuccess.setNoLiveValue(TagSuccess(TAG_UPDATE_SUCCESS))
            } else if (response is HttpResponse.Error) {
                tagError.setNoLiveValue(TagThrowable(TAG_UPDATE_FAIL, response.error))
            }

        }
    }

    /**
     * Maps null to 0L, which is the value the branches treat as no voice.
     */
    private fun Long?.toVoiceOrZero(): Long {
        return if (this == null) {
            0L
        } else this
    }


    /**
     * Tag names that the view uses to tell the list and update outcomes apart.
     */
    companion object {
        const val TAG_LIST_SUCCESS = "ListSafetyZoneVoiceSuccess"
        const val TAG_LIST_UPDATE = "ListSafetyZoneVoiceUpdate"
        const val TAG_LIST_FAIL = "ListSafetyZoneVoiceFail"
        const val TAG_UPDATE_SUCCESS = "UpdateSafetyZoneVoiceSuccess"
        const val TAG_UPDATE_FAIL = "UpdateSafetyZoneVoiceFail"
    }
}
