package com.rallavex.pawfit.mvp.mixmap

import com.rallavex.imap.IMap
import com.rallavex.imap.OnMapCallback
import com.rallavex.imap.OnMapLoadCallback

/**
 * Adds re-created, reloaded and destroyed hooks to the map load callback. onMapReady is declared again, so
 * implementers must supply it.
 */
interface OnMixMapLifeCycleCallback: OnMapLoadCallback, OnMapCallback {
    override fun onMapReady(map: IMap)

    fun onResume2()

    fun onMapReloaded()

    fun onDestroy2()
}
