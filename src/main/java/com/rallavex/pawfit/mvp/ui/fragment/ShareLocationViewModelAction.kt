/*
 * Stops the current location sharing through the fragment's share-location view model.
 */
package com.rallavex.pawfit.mvp.ui.fragment

internal class ShareLocationViewModelAction(
    private val fragment: BaseMainMapFragment
) : () -> Unit {
    override fun invoke() {
        fragment.shareLocationViewModel.stopShareLocation()
    }
}
