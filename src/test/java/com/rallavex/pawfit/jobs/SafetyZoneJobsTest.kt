package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.mvp.contract.InviteeSafeZoneContract
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.protocol.api.SafeZoneApi
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneAddViewModel
import com.rallavex.pawfit.mvp.viewmodel.SafetyZoneVoiceViewModel
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.parameter.parametersOf

/** Jobs 32 and 33: a zone's voice alert; an invitee's read-only list. */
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

    @Test
    fun anInviteeLoadsTheOwnersZones() {
        val ann = signedIn("ann")
        koin.get<SafeZoneApi>().addSafeZone("1", "1", ann.uid, ann.sid, home().toParamMap()).blockingFirst()
        val bob = signedIn("bob")
        assertEquals(listOf(InviteeSafeZoneContract.queryInviteeSafeZoneSuccess),
            shown { koin.get<InviteeSafeZoneContract.Presenter> { parametersOf(screen) }.queryInviteeSafeZone(ann.uid.toLong()) })
        assertEquals(listOf("Home"), bob.inviteeSafeZoneManager.getInvitees(ann.uid.toLong()).map { it.name })
    }
}
