/*
 * Notifies that one walk friend was picked.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

interface OnWalkFriendSelectedListener {
    /**
     * 选择了 friend
     */
    fun onFriendPicked(friend: WalkFriendRecord)
}
