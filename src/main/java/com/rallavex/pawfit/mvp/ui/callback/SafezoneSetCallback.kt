/*
 * Reports the chosen safe zones as a HashSet of Long values.
 */
package com.rallavex.pawfit.mvp.ui.callback

import java.util.HashSet

interface SafezoneSetCallback {
    fun onSafeZonesSet(safezones: HashSet<Long>)
}
