package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A pet's step and badge figures as the server sends them in the pet's badgeData (JSON): the
 * step progress towards the goal, the highest badge threshold, and the lifetime totals.
 */
class PetBadgeRecordData {
    var stepProgress: Long = 0
    var stepGoal: Long = 0
    var maxBadgeThreshold: Long = 0
    var totalSteps: Long = 0
    var totalDays: Int = 0
    var updateTime: Long = 0
}
