/*
 * Delivers the walk friend list once a refresh has completed.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

interface OnWalkFriendListRefreshCallback {
    /**
     * list 刷新数据完成
     */
    fun onFriendsRefreshed(friends: List<WalkFriendRecord>)
}
