package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A screen showing a pet shared with the user, so it can be closed when the share ends.
 */
interface InviteePetPage {
    fun getPid(): Long
}
