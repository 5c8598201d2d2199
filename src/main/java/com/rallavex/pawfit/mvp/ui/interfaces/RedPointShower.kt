/*
 * Implemented by views whose red point can be shown or hidden.
 */
package com.rallavex.pawfit.mvp.ui.interfaces

interface RedPointShower {
    fun showRedPoint()
    fun hideRedPoint()
}
