/*
 * Callback pair that receives a nullable LocationResult either as a new location or when none is
 * available.
 */
package com.rallavex.imap

interface ILocationResultListener {
    fun onLocationChanged(result: LocationResult?)
    fun onLocationUnavailable(result: LocationResult?)
}
