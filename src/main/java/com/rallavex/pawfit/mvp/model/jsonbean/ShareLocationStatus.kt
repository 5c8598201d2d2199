/*
 * Tracks one user's location-sharing role as None, Host or Friend. Status changes only through the
 * setter methods, and each Host or Friend replaces the whole previous state. A Host keeps per-uid
 * maps and sets keyed by friend uid, and these must stay in step. A friend counts as active only
 * after confirmFriend. Unconfirmed friends, and hosts with no confirmed friend, time out after
 * three minutes.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

class ShareLocationStatus(private val user: UserRecord) {

    var status: Status = Status.None
        private set


    /**
     * Dropping to None discards every Host list and any Friend snapshot.
     */
    fun clearStatus() {
        status = Status.None
    }

    fun resetStatus() {
        status = Status.None
    }

    fun isNotHost() = status !is Status.Host

    fun isNotFriend() = status !is Status.Friend

    fun setFriendStatus(sharingId: Long, accessible: Boolean, host: WalkFriendRecord) {
        status = Status.Friend(sharingId,accessible, host)
    }

    fun setHostStatus(shareId: Long) {
        status = Status.Host(shareId)
    }

    sealed class Status {

        class Host(
            val sharedId: Long
        ) : Status() {

            var startTime: Long = System.currentTimeMillis()

            val friends = mutableListOf<WalkFriendRecord>()
            val addTimes = hashMapOf<Long, Long>()// uid, addtime
            val confirmedUids = hashSetOf<Long>()//已确定的好友uid
            val visibleUids = hashSetOf<Long>()//用来配置哪些好友可以看到共享位置
            val friendLocations = hashMapOf<WalkFriendRecord, FriendLocationResp>()//好友的位置
            val confirmTimes = hashMapOf<Long, Long>()// uid, confirmtime

            /**
             * Ignored for uids never passed to addFriend; repeat calls overwrite the confirm time.
             */
            fun confirmFriend(friendUid: Long) {
                if (friends.any { it.uid == friendUid }) {
                    confirmedUids += friendUid
                    confirmTimes[friendUid] = System.currentTimeMillis()
                }
            }

            fun addFriend(friend: WalkFriendRecord) {
                // The list accepts duplicates, while addTimes keeps only the latest add time per
                // uid.
                friends += friend
                addTimes[friend.uid] = System.currentTimeMillis()
            }

            /**
             * 3 * 60 * 1000 = 180000 ms. A friend added at t and still unconfirmed at t + 200000
             * has timed out. A uid with no add time counts from 0, so it times out at once.
             */
            fun isFriendTimedOut(uid: Long): Boolean {
                if (!confirmedUids.contains(uid)) {
                    val now = System.currentTimeMillis()
                    if (now - (addTimes[uid] ?: 0L) > 3 * 60 * 1000) {
                        return true
                    }
                }
                return false
            }

            /**
             * Idle means no confirmed friend, and more than 180000 ms since sharing began or since
             * the last confirmed friend left.
             */
            fun isIdle() : Boolean {
                return confirmedUids.isEmpty() && System.currentTimeMillis() - startTime > 3 * 60 * 1000
            }

            fun setFriendVisible(friendUid: Long, visiable: Boolean) {
                if (visiable) {
                    visibleUids.add(friendUid)
                } else {
                    visibleUids.remove(friendUid)
                }
            }

            /**
             * Clears the uid from every per-uid collection except friendLocations, and returns the
             * first matching record or null.
             */
            fun stopShareFriend(friendUid: Long) : WalkFriendRecord? {
                val isConfirmed = confirmedUids.contains(friendUid)
                val friend = friends.find { it.uid == friendUid }
                friends.removeAll { it.uid == friendUid }
                confirmedUids.remove(friendUid)
                visibleUids.remove(friendUid)
                confirmTimes.remove(friendUid)
                addTimes.remove(friendUid)
                // Restarts the idle clock when the last confirmed friend leaves, so isIdle counts
                // three minutes from that moment.
                if (confirmedUids.isEmpty() && isConfirmed) {
                    startTime = System.currentTimeMillis()
                }
                return friend
            }
        }

        class Friend(
            val sharingId: Long,
            val accessible: Boolean,//是否有权限查看位置
            val host: WalkFriendRecord
        ) : Status() {

            /**
             * Starts at zero coordinates stamped with the creation time, until a real location is
             * assigned.
             */
            var location = FriendLocationResp(0.0, 0.0, System.currentTimeMillis())

            var lastUpdateTime: Long = System.currentTimeMillis()
        }

        object None : Status()


    }
}
