/*
 * Supplies a fixed planLength of 6 through IPlanSettings.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
object PremiumPlanSettings: IPlanSettings {
    override val planLength: Int = 6
}
