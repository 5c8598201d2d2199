package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Posted when authorisations over pets were taken back: the pets concerned.
 */
class RevokeAuthMsg(val petIds: Set<Long>)
