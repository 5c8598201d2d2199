package com.rallavex.pawfit.point

/**
 * Marks a screen whose page views and stays are recorded as points, under [pageName].
 */
interface UiPointor {
    val pageName: String
        get() = pointName()

    fun pointName(): String = javaClass.simpleName
}
