/*
 * Provides the walk friends that start out selected when selection is initialised.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

interface OnWalkFriendSelectedInitCallback {
    /**
     * 初始化默认的选择好友
     *
     * @return 好友列表
     */
    fun getSelectedFriends(): List<WalkFriendRecord>
}
