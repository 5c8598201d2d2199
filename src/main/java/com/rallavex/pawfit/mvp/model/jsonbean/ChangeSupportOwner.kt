package com.rallavex.pawfit.mvp.model.jsonbean

import java.beans.PropertyChangeSupport

/**
 * The property-change support that an observable bean owns: listeners added to it hear the
 * named changes that the bean fires.
 */
class ChangeSupportOwner(source: Any) : PropertyChangeSupport(source)
