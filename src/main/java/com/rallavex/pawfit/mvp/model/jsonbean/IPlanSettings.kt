package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * What a subscription plan allows: how many months of history it shows (the current month
 * included) and how many pets it takes.
 */
interface IPlanSettings {

    /**
     * Months of history; a plan that sets none shows the current month only.
     */
    val planLength: Int
        get() = 1

    /**
     * The most pets; a plan that sets none has no limit.
     */
    fun getPetLimit(): Int = Int.MAX_VALUE

    fun months(): Int = planLength
}
