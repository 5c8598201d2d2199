/*
 * Builds a new info dialog in signal mode with an OK button and the location-share-fail content
 * text. Each invoke returns a fresh dialog from the shared companion provider.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment

internal class FriendShareNetworkEndDialogProvider : () -> AppInfoDialogFragment {
    override fun invoke(): AppInfoDialogFragment = AppInfoDialogFragment.Builder()
        .setPositiveRes(R.string.OK)
        .setSignalMode(true)
        .setContentRes(R.string.dialog_location_share_fail_content)
        .build2()

    companion object {
        val instance = FriendShareNetworkEndDialogProvider()
    }

}
