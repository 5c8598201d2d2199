package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * One extra ad as the server lists it: its image, the action (for example "URL") and its address.
 */
class AdUrlActionData(
    var action: String? = null,
    var imgUrl: String? = null,
    var actionUrl: String? = null
)
