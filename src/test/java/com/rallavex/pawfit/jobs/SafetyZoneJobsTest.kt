package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneAddViewModel
import com.rallavex.pawfit.mvp.viewmodel.SafetyZoneVoiceViewModel
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 32: a zone's voice alert. */
class SafetyZoneJobsTest : AppJobTest() {

    private fun home() = SafeZoneRequest().apply { name = "Home"; latitude = 31.2; longitude = 121.4; radius = 200.0; setNew(true) }

    @Test
    fun aZonesVoiceAlertIsSetChangedAndRemovedForTheTracker() {
        val pet = loggedInPet("t32")
        val add = koin.get<NeoSafetyZoneAddViewModel>()
        val zone = first(add.addedSafeZone, add.tagError) { add.addSafetyZone(home(), emptyList(), false) } as SafeZoneRecord
        val voice = koin.get<SafetyZoneVoiceViewModel>()
        fun set(clip: Long?) = first(voice.tagSuccess, voice.tagError) { voice.updateSafetyZoneVoice(zone, pet.tracker!!, clip) }
        fun reload() = first(voice.tagSuccess, voice.tagError) { voice.getSafetyZoneVoiceByTrackerId(zone, pet.tracker!!) }

        assertEquals(TagSuccess(SafetyZoneVoiceViewModel.TAG_UPDATE_SUCCESS), set(3))
        assertEquals(TagSuccess(SafetyZoneVoiceViewModel.TAG_LIST_SUCCESS), reload())
        assertTrue(voice.hasVoiceFor(zone))
        assertEquals(TagSuccess(SafetyZoneVoiceViewModel.TAG_UPDATE_SUCCESS), set(5))
        assertEquals(mapOf(pet.tid to 5L), row("safezone", zone.sid)!!["voices"])
        assertEquals(TagSuccess(SafetyZoneVoiceViewModel.TAG_UPDATE_SUCCESS), set(null))
        assertEquals(emptyMap<Long, Long>(), row("safezone", zone.sid)!!["voices"])
    }
}
