package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A pet-authorisation message: the owner (uid, name, email) lets the user targetUid track the pet
 * pid with its tracker tid from startTime to endTime (REQUEST), or takes it back (REMOVED).
 * loginTime is the sender's session; a request is void after expireTime.
 */
@Parcelize
class BindPetMessage(
    var pid: Long = 0,
    var tid: Long = 0,
    var uid: Long = 0,
    var targetUid: Long = 0,
    var name: String? = null,
    var email: String? = null,
    var state: String? = null,
    var startTime: Long = 0,
    var endTime: Long = 0,
    var loginTime: Long = 0,
    var expireTime: Long = 0,
    /** the post time of the app message that carried it */
    var time: Long = 0
) : Parcelable {
    val bindUserId: Long
        get() = uid

    val trackerId: Long
        get() = tid
}
