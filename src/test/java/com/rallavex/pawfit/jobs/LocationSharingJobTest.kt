package com.rallavex.pawfit.jobs

import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.convert.WalkPetFriendDataToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessage
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationMsg
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.protocol.api.PawfitWalkApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.sharelocation.ShareLocationDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.viewmodel.AcceptLocationShareViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareLocationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 41: a host shares the location with a walk friend, who accepts and sees it until the host stops. */
class LocationSharingJobTest : AppJobTest() {

    private fun friends(user: UserRecord) = WalkPetFriendDataToRecordConverter(user).convertFriends(
        runBlocking(Dispatchers.IO) { koin.get<PawfitWalkApi>().listFriend("1", "1", user.uid, user.sid)!!.data })

    @Test
    fun theFriendSeesTheHostUntilTheHostStops() {
        val bob = signedIn("bob")
        val ann = signedIn("ann")
        val sharing = koin.get<ShareLocationDataRepository>()
        runBlocking(Dispatchers.IO) {
            koin.get<PawfitWalkDataRepository>().acceptFriendRequest(bob, FriendRequestMessage(friendId = ann.uid.toLong()), allow = true)
        }
        App.instance.lastDeviceLocation = DeviceLocation(31.2, 121.4, 5f)
        val share = koin.get<ShareLocationViewModel>()
        val shared = first(share.shareSuccess(), share.shareFailure()) { share.shareToFriends(friends(ann)) }
        assertEquals(ShareLocationViewModel.SHARE_SUCCESS, (shared as TagSuccess).tag)
        val sharingId = (ann.shareLocationStatus.status as ShareLocationStatus.Status.Host).sharedId

        AppUser.setCurrentUser(bob)
        bob.familyFriends = friends(bob)
        val accept = koin.get<AcceptLocationShareViewModel>()
        val msg = ShareLocationMsg(sharingId = sharingId, hostId = ann.uid.toLong())
        assertEquals(AcceptLocationShareViewModel.SUCCESS_ACCEPT, (first(accept.successData(), accept.errorData()) { accept.acceptSharing(msg, true) } as TagSuccess).tag)
        runBlocking(Dispatchers.IO) { sharing.getHostLocation(bob, sharingId) }
        assertEquals(31.2, (bob.shareLocationStatus.status as ShareLocationStatus.Status.Friend).location.latitude, 1e-9)

        AppUser.setCurrentUser(ann)
        share.stopShareLocation()
        settle { ann.shareLocationStatus.status is ShareLocationStatus.Status.None }
        assertTrue(runBlocking(Dispatchers.IO) { sharing.getHostLocation(bob, sharingId) }.isHostStop)
        assertTrue(bob.shareLocationStatus.status is ShareLocationStatus.Status.None)
    }
}
