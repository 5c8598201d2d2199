/*
 * Joins map and mixed-map lifecycle callbacks with map-type access and the host's fragment
 * manager.
 */
package com.rallavex.pawfit.mvp.mixmap

import androidx.fragment.app.FragmentManager
import com.rallavex.imap.OnMapCallback

interface IMixMapHolder: OnMapCallback, OnMixMapLifeCycleCallback {
    val holderFragmentManager: FragmentManager

    fun setMapType(mapTypeValue: Int)

    val mapType2: Int
}
