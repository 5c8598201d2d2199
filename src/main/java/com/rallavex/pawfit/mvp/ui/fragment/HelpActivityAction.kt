/*
 * Opens the help screen, building its intent from the fragment's base activity.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.mvp.ui.activity.HelpActivity

internal class HelpActivityAction(
    private val fragment: BaseMainMapFragment
) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(HelpActivity.createIntent(fragment.getBaseActivity()))
    }
}
