package com.rallavex.pawfit.ext

import com.rallavex.pawfit.value.ConstValue

/**
 * Never returns null despite the nullable type: a missing flavor comes back as "".
 */
fun flavorOrEmpty(): String? {
    return ConstValue.getFlavor() ?: ""
}
