/*
 * Implements IPreferenceAction with an execute that does nothing.
 */
package com.rallavex.pawfit.mvp.holder

class PreferenceAction : IPreferenceAction {

    override suspend fun execute() {

    }

}
