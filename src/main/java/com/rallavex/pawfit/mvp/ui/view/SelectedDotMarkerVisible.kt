/*
 * Predicate that is true for markers whose isVisible is set.
 */
package com.rallavex.pawfit.mvp.ui.view

import com.rallavex.imap.IMarker

object SelectedDotMarkerVisible : (IMarker) -> Boolean {
    override fun invoke(marker: IMarker): Boolean {
        return marker.isVisible
    }
}
