/*
 * Enumerates map kinds by integer code, and converts codes back to entries, sending any unknown
 * code to NONE.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

enum class MapType(val value: Int) {
    NONE(-1),
    GMAP(0),
    AMAP(1);

    companion object {
        /**
         * This Int overload sits beside the built-in valueOf(String), so -1 or 7 both give NONE.
         */
        @JvmStatic
        fun valueOf(value: Int): MapType {
            return when (value) {
                0 -> GMAP
                1 -> AMAP
                else -> NONE
            }
        }
    }
}
