package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A user a pet is shared with, as the server lists them: their id, name, image, access and the
 * time they accepted.
 */
class InviteeData {
    var oid: Long = 0
    var customer: String? = null
    var image: String? = null
    var acceptedTime: Long = 0
    var access: Int = 0
}
