/*
 * Maps stored integer sex codes, and a male flag, to enum values.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

enum class SexEnum(val value: Int) {
    NONE(-1),
    MALE(0),
    FEMALE(1);

    companion object {
        /**
         * Any code other than 0 or 1 maps to NONE, including -1.
         */
        @JvmStatic
        fun valueOf(value: Int) = when (value) {
            MALE.value -> MALE
            FEMALE.value -> FEMALE
            else -> NONE
        }

        /**
         * A boolean can only give MALE or FEMALE, never NONE.
         */
        @JvmStatic
        fun valueOf(isMale: Boolean) = if (isMale) MALE else FEMALE
    }
}
