package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

/**
 * Called for both selected and unselected friends. hasSelected tells which case applies.
 */
interface OnWalkFriendSelectedCallback {
    /**
     * 是否可以被选择
     *
     * @param friends 当前你点击的好友
     * @param hasSelected 是否已经被选择
     */
    fun shouldSelectFriend(friends:WalkFriendRecord, hasSelected:Boolean):Boolean
}
