/*
 * Basic plan settings that report a fixed limit of three pets.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BasicPlanSettings  : IPlanSettings{

    private val PET_LIMIT = 3

    override fun getPetLimit(): Int {
        return PET_LIMIT
    }
}
