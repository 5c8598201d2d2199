/*
 * Opens the location-sharing friend list and waits for its result under request code 99.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.mvp.ui.activity.ShareLocationFriendListActivity

internal class ShareLocationFriendListAction(private val fragment: BaseMainMapFragment) : () -> Unit {
    override fun invoke() {
        // The fragment's result handler must check for this same code.
        fragment.startActivityForResult(
            ShareLocationFriendListActivity.newIntent(fragment.getBaseActivity()),
            99
        )
    }
}
