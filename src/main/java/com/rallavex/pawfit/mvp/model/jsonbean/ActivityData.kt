package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's activity as the server sends it: day by day, each day hour by hour.
 */
class ActivityData(var dayStats: List<DayStats> = emptyList()) {

    class DayStats(var hourlyStats: List<ActivityHourlyStats> = emptyList())
}
