/*
 * Holds the activity result code RESULT_BIND as a compile-time constant.
 */
package com.rallavex.pawfit.common

object CommonActivityResult {
    const val RESULT_BIND = 8481
}
