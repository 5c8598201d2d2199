/*
 * Passes the chosen walk friend record to the share-location view model when invoked. Each action
 * holds one record.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

internal class WalkFriendSelectAction(
    private val fragment: BaseMainMapFragment,
    private val record: WalkFriendRecord
) : () -> Unit {
    override fun invoke() {
        fragment.shareLocationViewModel.selectWalkFriend(record)
    }
}
