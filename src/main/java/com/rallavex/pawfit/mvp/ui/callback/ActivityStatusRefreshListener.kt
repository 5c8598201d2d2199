/*
 * Tells a screen when the goal count changes, possibly to null, or when a day is picked.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.jsonbean.GoalCount

interface ActivityStatusRefreshListener {
    fun onGoalCountUpdated(goalCount: GoalCount?)
    fun onDaySelected(day: Day)
}
