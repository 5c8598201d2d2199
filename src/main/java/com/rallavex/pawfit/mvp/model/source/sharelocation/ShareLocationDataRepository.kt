/*
 * Wraps the location-sharing API for one signed-in user and mirrors each server result into
 * user.shareLocationStatus, which holds a Host state (this user shares with friends) or a Friend
 * state (this user follows a host). On the host side, startSharing stores the sharing id,
 * setSharing diffs the friend list into sendSharingMsg and stopFriendSharing calls, and
 * getFriendLocations is polled to refresh positions and drop silent friends. On the friend side,
 * acceptSharing joins, getHostLocation is polled, and stopBeShared leaves. Some status changes are
 * made on Dispatchers.Main, while others run on the caller's dispatcher.
 */
package com.rallavex.pawfit.mvp.model.source.sharelocation

import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.ext.checkSuccess
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.mvp.model.jsonbean.GetFriendLocationStatus
import com.rallavex.pawfit.mvp.model.jsonbean.GetHostLocationStatus
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationMsg
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.protocol.api.ShareLocationApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every request passes the user's uid and sid; the repository keeps no state of its own beyond the
 * injected API.
 */
class ShareLocationDataRepository(private val shareLocationApi: ShareLocationApi) {


    suspend fun acceptSharing(
        user: UserRecord,
        shareLocationMsg: ShareLocationMsg,
        accessible: Boolean,
        latLng: ILatLng?
    ): Boolean {
        // The host's location is fetched first as a check; a null result means there is no live
        // sharing to join, so false is returned before anything is accepted.
        shareLocationApi.getHostLocation(
                user.uid, user.sid,
                shareLocationMsg.sharingId
            ).getOrThrow() ?: return false
        // A null latLng sends null coordinates rather than a zero position.
        val result = shareLocationApi.acceptLocationSharing(
            user.uid, user.sid,
            shareLocationMsg.id, accessible, shareLocationMsg.sharingId, latLng?.latitudeValue,
            latLng?.longitudeValue
        ).checkSuccess()
        if (result) {
            val hostUid = shareLocationMsg.hostId
            // Even after the server accepted, false is returned and no local state is set if the
            // host is not found among the user's walk friends.
            val hostUser = user.findWalkFriendByUid(hostUid) ?: return false
            user.shareLocationStatus.setFriendStatus(shareLocationMsg.sharingId, accessible, hostUser)
        }
        return result
    }

    suspend fun getFriendLocations(user: UserRecord, sharingId: Long): GetFriendLocationStatus {
        val friendLocations =
            shareLocationApi.getFriendLocations(
                    user.uid,
                    user.sid,
                    sharingId
                ).getOrThrow()
        val status = GetFriendLocationStatus()
        // Outside Host state the poll still hits the network but returns a status with no flags
        // set and leaves local data alone.
        val host = user.shareLocationStatus.status as? ShareLocationStatus.Status.Host ?: return status
        // The old map is copied before clearing so each friend's previous position and update time
        // can be compared; friends that get no new entry below drop out of the map.
        val oldFriendLocations = host.friendLocations.toMap()
        host.friendLocations.clear()
        host.friends.forEach {
            val uid = it.uid
            // The server result is keyed by the uid as a string.
            val friend = friendLocations[uid.toString()]
            // A friend is stopped here only when no location came back and the uid is both
            // confirmed and visible; a missing location for an unconfirmed friend is tolerated.
            if (!(friend == null && uid in host.confirmedUids && uid in host.visibleUids)) {
                if (uid in host.visibleUids) {
                    val oldFriend = oldFriendLocations[it]
                    val oldLatLng = oldFriend?.location ?: ILatLng(0.0, 0.0)
                    val newLatLng = friend?.location ?: ILatLng(0.0, 0.0)
                    // The flag marks a friend's first non-zero fix, with a missing position
                    // counted as (0.0, 0.0) on either side.
                    if (!oldLatLng.isNotZero() && newLatLng.isNotZero()) {
                        status.hasNewLocation = true
                    }
                    val oldFriendLocationUpdateTime = oldFriend?.updateTime
                    friend?.let { nonNullFriend -> host.friendLocations[it] = nonNullFriend }
                    // The timeout clock restarts only when the server's updateTime changes, so a
                    // friend that keeps returning the same updateTime ages toward the limit.
                    if (oldFriendLocationUpdateTime != friend?.updateTime && friend != null) {
                        host.confirmTimes[uid] = System.currentTimeMillis()
                    }
                    // With confirmTimes at 12:00:00 and now at 12:03:00 the difference is 180000
                    // ms, so the friend is stopped; a uid with no confirm time counts from 0 and
                    // is stopped at once.
                    if (uid in host.confirmedUids && uid in host.visibleUids && System.currentTimeMillis() - (host.confirmTimes[uid]
                            ?: 0L) >= 180_000L
                    ) {
                        AppLog.debug("getFriendLocations stop because locationUpdateTime >= 3min")
                        host.stopShareFriend(uid)
                        status.hasFriendStop = true
                    }
                }
            } else {
                host.stopShareFriend(uid)
                status.hasFriendStop = true
                AppLog.debug("getFriendLocations stop because location = null")
            }
        }
        return status
    }

    suspend fun getHostLocation(user: UserRecord, sharingId: Long): GetHostLocationStatus {
        val hostLocation = shareLocationApi.getHostLocation(
                user.uid,
                user.sid,
                sharingId
            ).getOrThrow()
        val status = GetHostLocationStatus()
        val friendStatus = user.shareLocationStatus.status as? ShareLocationStatus.Status.Friend
        // A null host location means the host ended sharing, so local state is cleared even if
        // this user was not in Friend state.
        if (hostLocation == null) {
            user.shareLocationStatus.clearStatus()
            status.isHostStop = true
            return status
        } else if (friendStatus != null) {
            val oldHostLocation = friendStatus.location.location
            val oldLocationUpdateTime = friendStatus.location.updateTime
            val newLocation = ILatLng(hostLocation.latitude, hostLocation.longitude)
            // hasNewLocation is set only when the stored host position was not valid and the new
            // one is.
            if (!oldHostLocation.isValid() && newLocation.isValid()) {
                status.hasNewLocation = true
            }
            friendStatus.location = hostLocation
            if (oldLocationUpdateTime != hostLocation.updateTime) {
                //更新location更新时间, 对自主检测3min无位置的记录
                friendStatus.lastUpdateTime = System.currentTimeMillis()
            }
            //检测最后一次收到位置信息到现在, 时间有没3min, 用于检测
            if ((System.currentTimeMillis() - friendStatus.lastUpdateTime) >= 180_000L) {
                user.shareLocationStatus.clearStatus()
                status.isHostStop = true
            }
        }
        return status
    }

    /**
     * Declining leaves local sharing status unchanged and only reports the server result.
     */
    suspend fun rejectSharing(user: UserRecord, shareLocationMsg: ShareLocationMsg): Boolean {
        return shareLocationApi.declineLocationSharing(
            user.uid,
            user.sid,
            shareLocationMsg.id,
            shareLocationMsg.sharingId
        ).checkSuccess()
    }

    suspend fun sendSharingMsg(
        user: UserRecord,
        sharingId: Long,
        friend: WalkFriendRecord
    ) {
        if (shareLocationApi.sendSharingMsg(
                user.uid,
                user.sid,
                sharingId,
                friend.uid
            ).checkSuccess()
        ) {
            // The friend is added only if the user is still Host when the request returns, and the
            // change is made on the main thread.
            withContext(Dispatchers.Main) {
                (user.shareLocationStatus.status as? ShareLocationStatus.Status.Host)?.addFriend(friend)
            }
        }
    }

    suspend fun setSharing(user: UserRecord, friends: List<WalkFriendRecord>) {
        // Requires Host state; the hard cast throws ClassCastException otherwise.
        val host = user.shareLocationStatus.status as ShareLocationStatus.Status.Host
        val oldFriendList = host.friends
        val sharingId = host.sharedId
        val addFriends = mutableListOf<WalkFriendRecord>()
        val stopFriends = mutableListOf<WalkFriendRecord>()
        friends.forEach {
            // Lists are matched by record id: with old ids [1, 2] and new ids [2, 3], friend 3 is
            // added and friend 1 is stopped.
            if (oldFriendList.none { old -> old.id == it.id }) {
                addFriends.add(it)
            }
        }
        oldFriendList.forEach {
            if (friends.none { new -> new.id == it.id }) {
                stopFriends.add(it)
            }
        }
        // Each add and stop runs in its own child coroutine, and withContext returns only after
        // all of them finish; under structured concurrency an exception in one child cancels the
        // rest.
        withContext(Dispatchers.IO) {
            launch {
                addFriends.forEach {
                    launch { sendSharingMsg(user, sharingId, it) }
                }
            }
            launch {
                stopFriends.forEach {
                    launch { stopFriendSharing(user, sharingId, it) }
                }
            }
        }
    }

    suspend fun startSharing(user: UserRecord, latLng: ILatLng): Long {
        val response = shareLocationApi.startSharing(
                user.uid, user.sid,
                latLng.latitudeValue,
                latLng.longitudeValue
            ).getOrThrow()
        val sharingId = response.sharingId
        // Host state is set on the caller's dispatcher, unlike the stop paths that switch to Main.
        user.shareLocationStatus.setHostStatus(sharingId)
        return sharingId
    }


    suspend fun stopBeShared(user: UserRecord) {
        // Only a Friend can leave a share this way; in any other state the call does nothing.
        when (val status = user.shareLocationStatus.status) {
            is ShareLocationStatus.Status.Friend -> {
                if (shareLocationApi.friendStopSharing(
                        user.uid,
                        user.sid,
                        status.sharingId,
                        user.id
                    ).checkSuccess()
                ) {
                    withContext(Dispatchers.Main) {
                        user.shareLocationStatus.clearStatus()
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * The friend is removed locally only if the server succeeded and the user is still Host.
     */
    suspend fun stopFriendSharing(user: UserRecord, sharingId: Long, friend: WalkFriendRecord) {
        val result = shareLocationApi.stopSharingToFriend(user.uid, user.sid, sharingId, friend.uid)
            .checkSuccess()
        if (result) {
            withContext(Dispatchers.Main) {
                (user.shareLocationStatus.status as? ShareLocationStatus.Status.Host)?.stopShareFriend(friend.uid)
            }
        }
    }

    suspend fun stopSharing(user: UserRecord, sharingId: Long) {
        val result =
            shareLocationApi.stopSharing(user.uid, user.sid, sharingId)
                .checkSuccess()
        if (result) {
            withContext(Dispatchers.Main) {
                // Local state is reset only after the server confirms the stop; on failure it is
                // left as it was.
                user.shareLocationStatus.resetStatus()
            }
        }
    }

    /**
     * Returns the server's success flag without touching local status.
     */
    suspend fun uploadFriendLocation(user: UserRecord, shareId: Long, latLng: ILatLng): Boolean {
        return shareLocationApi.uploadFriendLocation(
            user.uid,
            user.sid,
            shareId,
            latLng.latitudeValue,
            latLng.longitudeValue
        ).checkSuccess()
    }

    /**
     * Same as the friend upload but for the host's position; no local state changes.
     */
    suspend fun uploadHostLocation(user: UserRecord, shareId: Long, latLng: ILatLng): Boolean {
        return shareLocationApi.uploadHostLocation(
            user.uid,
            user.sid,
            shareId,
            latLng.latitudeValue,
            latLng.longitudeValue
        ).checkSuccess()
    }
}
