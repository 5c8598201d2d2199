/*
 * Keeps map entries whose Long key is in ids; an empty set rejects all.
 */
package com.rallavex.pawfit.mvp.ui.view

import com.rallavex.imap.IMarker

class OpenGpsMarkerKeyFilter(val ids: HashSet<Long>) : (Map.Entry<Long, IMarker>) -> Boolean {
    override fun invoke(entry: Map.Entry<Long, IMarker>): Boolean {
        return ids.contains(entry.key)
    }
}
