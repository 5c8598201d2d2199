/*
 * Extracts the marker from a Long-keyed map entry and ignores the key.
 */
package com.rallavex.pawfit.mvp.ui.view

import com.rallavex.imap.IMarker

object OpenGpsMarkerValue : (Map.Entry<Long, IMarker>) -> IMarker {
    override fun invoke(entry: Map.Entry<Long, IMarker>): IMarker {
        return entry.value
    }
}
