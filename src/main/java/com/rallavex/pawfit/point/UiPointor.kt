package com.rallavex.pawfit.point

/**
 * Marks a screen whose page views and stays are recorded as points, under [getPageName].
 */
interface UiPointor {
    fun getPageName(): String? = pointName()

    fun pointName(): String = javaClass.simpleName
}
