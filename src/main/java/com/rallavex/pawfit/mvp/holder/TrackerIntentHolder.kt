/*
 * Holds no state, and reset() does nothing when called.
 */
package com.rallavex.pawfit.mvp.holder

class TrackerIntentHolder {
    fun reset() {
    }
}
