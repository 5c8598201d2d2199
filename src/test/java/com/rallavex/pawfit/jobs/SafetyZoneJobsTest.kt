package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.mvp.contract.InviteeSafeZoneContract
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.protocol.api.SafeZoneApi
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneAddViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneDeleteViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneToggleViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneUpdateViewModel
import com.rallavex.pawfit.mvp.viewmodel.SafetyZoneVoiceViewModel
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.parameter.parametersOf

/** Jobs 31 to 33: a safety zone made, turned on, edited and deleted on the zone screen; its voice alert; an invitee's read-only list. */
class SafetyZoneJobsTest : AppJobTest() {

    private fun home() = SafeZoneRequest().apply { name = "Home"; latitude = 31.2; longitude = 121.4; radius = 200.0; setNew(true) }

    @Test
    fun aZoneIsAddedTurnedOnForThePetEditedAndDeleted() {
        val user = signedIn("ann")
        val pet = pet(user, "Rex")
        val add = koin.get<NeoSafetyZoneAddViewModel>()
        val zone = first(add.addedSafeZone, add.tagError) { add.addSafetyZone(home(), emptyList(), false) } as SafeZoneRecord
        assertEquals(listOf("Home"), user.safeZoneRecords.map { it.name })

        val toggle = koin.get<NeoSafetyZoneToggleViewModel>()
        assertTrue(first(toggle.tagSuccess, toggle.tagError) { toggle.openToggle(pet, zone) } is TagSuccess)
        assertEquals(zone.sid.toString(), row("pet", pet.pid)!!["safezones"])

        val update = koin.get<NeoSafetyZoneUpdateViewModel>()
        assertTrue(first(update.tagSuccess, update.tagError) { update.update(zone, mapOf("name" to "Park"), emptyList(), false) } is TagSuccess)
        assertEquals("Park", row("safezone", zone.sid)!!["name"])

        val delete = koin.get<NeoSafetyZoneDeleteViewModel>()
        assertEquals(zone.sid, first(delete.deletedEvent(), delete.failedEvent(), delete.failedPetsEvent()) { delete.delete(zone) })
        assertNull(row("safezone", zone.sid))
        assertEquals("", row("pet", pet.pid)!!["safezones"])
    }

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
