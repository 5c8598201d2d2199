/*
 * Builds a new info dialog in signal mode with the choice_ok positive button and no content set
 * here. The companion holds the shared provider.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment

internal class FriendRejectDialogProvider : () -> AppInfoDialogFragment {
    override fun invoke(): AppInfoDialogFragment = AppInfoDialogFragment.Builder()
        .setPositiveRes(R.string.choice_ok)
        .setSignalMode(true)
        .build2()

    companion object {
        val instance = FriendRejectDialogProvider()
    }

}
