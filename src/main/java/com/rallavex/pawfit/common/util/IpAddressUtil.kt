/*
 * Tests a string against Android's IP address pattern and treats any thrown exception as false.
 */
package com.rallavex.pawfit.common.util

import android.util.Patterns

object IpAddressUtil {
    fun isIpAddress(ip: String): Boolean = try {
        Patterns.IP_ADDRESS.matcher(ip).matches()
    } catch (e: Exception) {
        false
    }
}
