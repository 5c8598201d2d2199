package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A badge a pet has earned, as the server lists it.
 */
class PetBadgeData(
    var id: Long = 0,
    var pid: Long = 0,
    var tid: Long = 0,
    var points: Long = 0,
    var badgeId: Long = 0,
    var name: String = "",
    var bdate: Long = 0,
    var createTime: Long = 0,
    var description: String = ""
)
