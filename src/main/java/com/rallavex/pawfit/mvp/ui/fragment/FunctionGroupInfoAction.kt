/*
 * Hides the fevInfo view with its animation when invoked.
 */
package com.rallavex.pawfit.mvp.ui.fragment

internal class FunctionGroupInfoAction(
    private val fragment: BaseMainMapFragment
) : () -> Unit {
    override fun invoke() {
        fragment.binding.fevInfo.animateHide()
    }
}
