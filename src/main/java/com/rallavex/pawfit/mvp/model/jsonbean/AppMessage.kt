package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A message the server keeps for the user: its id (the next query starts after it), its type and
 * its JSON content, which is read by type.
 */
class AppMessage(
    var id: Long = 0,
    var msgType: Int = 0,
    var content: String? = null,
    /** when the server posted it (milliseconds) */
    var time: Long = 0
) {
    val type: Int
        get() = msgType

    val msgId: Long
        get() = id

    /** The type numbers are the keys the service's dispatch reads (MqttLikeDispatch 2 ... ShareLocationDispatch 6). */
    companion object {
        /** tracker pushes (a map with an "MSG" key), handled like the broker's messages */
        const val TYPE_MQTT_LIKE = 2
        const val TYPE_PET_SHARE = 3
        /** no key of the service's dispatch reads it (BindPetMessageDispatch) */
        const val TYPE_BIND_PET = 7
        const val TYPE_FRIEND_ACCESSIBLE = 5
        const val TYPE_FRIEND_REQUEST = 4
        const val TYPE_SHARE_LOCATION = 6
    }
}
