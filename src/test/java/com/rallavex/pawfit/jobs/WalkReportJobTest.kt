package com.rallavex.pawfit.jobs

import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.convert.WalkPetFriendDataToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessage
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.protocol.api.PawfitWalkApi
import com.rallavex.pawfit.mvp.model.room.record.WalkReportUnknowPet
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.viewmodel.ShareWalkReportViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkReportPathViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 37: the walk report loads the walked path; shared with a walk friend, the friend can load it too. */
class WalkReportJobTest : AppJobTest() {

    @Test
    fun theReportShowsThePathAndAFriendSeesItOnceShared() {
        val bob = signedIn("bob")
        val ann = signedIn("ann")
        val rex = pet(ann, "Rex")
        val walks = koin.get<PawfitWalkDataRepository>()
        val bobAsFriend = runBlocking(Dispatchers.IO) {
            walks.acceptFriendRequest(bob, FriendRequestMessage(friendId = ann.uid.toLong()), allow = true)
            val walk = walks.startWalk(ann, listOf(rex))
            listOf(31.20, 31.21).forEach { walks.uploadWalkCoor(ann, walk.id, DeviceLocation(it, 121.4, 5f), listOf(rex)) }
            walks.stopWalk(ann, walk)
            WalkPetFriendDataToRecordConverter(ann).convertFriends(
                koin.get<PawfitWalkApi>().listFriend("1", "1", ann.uid, ann.sid)!!.data).single()
        }
        val report = koin.get<WalkReportPathViewModel>()
        assertTrue(first(report.tagSuccess, report.tagError) { report.queryPetsPath(listOf(rex)) } is TagSuccess)
        assertEquals(listOf(31.20, 31.21), rex.walkExtras!!.walkCoords.map { it.latLng.latitudeValue })

        val seenByBob = WalkReportUnknowPet().apply { walkExtras.selectedPetId = rex.walkExtras!!.selectedPetId }
        AppUser.setCurrentUser(bob)
        assertTrue(first(report.tagSuccess, report.tagError) { report.queryPetsPath(listOf(seenByBob)) } is TagThrowable)

        AppUser.setCurrentUser(ann)
        val share = koin.get<ShareWalkReportViewModel>()
        assertTrue(first(share.tagSuccess, share.tagError) { share.shareReport(rex, listOf(bobAsFriend)) } is TagSuccess)
        AppUser.setCurrentUser(bob)
        assertTrue(first(report.tagSuccess, report.tagError) { report.queryPetsPath(listOf(seenByBob)) } is TagSuccess)
        assertEquals(2, seenByBob.walkExtras.walkCoords.size)
    }
}
