/*
 * Maps integer codes to constants: valueOf turns 0 into IGNORE, 1 into CHECK, and every other
 * number, including -1, into NONE.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import kotlin.jvm.JvmStatic

enum class BlueToothOpen(val value: Int) {
    NONE(-1),
    IGNORE(0),
    CHECK(1);

    companion object {
        @JvmStatic
        fun valueOf(value: Int): BlueToothOpen {
            return when (value) {
                0 -> IGNORE
                1 -> CHECK
                else -> NONE
            }
        }
    }
}
