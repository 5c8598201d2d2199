package com.rallavex.pawfit.mvp.model.jsonbean

import java.beans.PropertyChangeEvent

/**
 * A field change handed to an Rx listener, or the first call a listener gets when it is added
 * (isInit, no event).
 */
class PropertyChangeEventWrapper private constructor(
    val event: PropertyChangeEvent?,
    val isInit: Boolean
) {
    constructor(event: PropertyChangeEvent) : this(event, false)

    constructor(isInit: Boolean) : this(null, isInit)
}
