package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The reply to adding a safe zone: its id.
 */
class SaveZoneResponse(var sid: Long = 0)
