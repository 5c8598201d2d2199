/*
 * String keys for safe zone records and a user type value.
 */
package com.rallavex.pawfit.constant

object ShareConstants {

    const val SAFE_ZONE_RECORD_KEY = "SAFE_ZONE_RECORD"

    const val SAFE_ZONE_NEW_RECORD_KEY = "SAFE_ZONE_NEW_RECORD"

    const val USER_TYPE = "User"

}
