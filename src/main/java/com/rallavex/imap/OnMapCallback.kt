/*
 * Callback contract whose single method hands an IMap to the implementer.
 */
package com.rallavex.imap

interface OnMapCallback{
    fun onMapReady(map: IMap)
}
