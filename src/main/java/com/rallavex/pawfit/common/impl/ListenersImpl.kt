/*
 * Backs Listeners with a HashSet, so a duplicate add keeps one entry and iteration order is not
 * defined.
 */
package com.rallavex.pawfit.common.impl

import com.rallavex.pawfit.common.interfaces.Listeners

class ListenersImpl<T> : Listeners<T> {
    override val listeners: HashSet<T> = HashSet()
}
