/*
 * Holds one compile-time string constant in a singleton object for shared use.
 */
package com.rallavex.pawfit.common

object RequestTag {
    const val requestWifiListTag = "RequestWifiList"
}
