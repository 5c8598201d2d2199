package com.rallavex.pawfit.ext

import com.rallavex.pawfit.value.ConstValue

/**
 * Never returns null despite the nullable type: a missing flavor comes back as "".
 */
fun flavorOrEmpty(): String? {
    return ConstValue.getFlavor() ?: ""
}

/**
 * The international build is every flavor but the Chinese one ("cn").
 */
fun isInternationalVersion(): Boolean {
    return ConstValue.getFlavor() != "cn"
}

/**
 * The international build is the one distributed through Google Play; the Chinese one updates
 * itself from the vendor's download page.
 */
fun isGooglePlay(): Boolean = isInternationalVersion()
