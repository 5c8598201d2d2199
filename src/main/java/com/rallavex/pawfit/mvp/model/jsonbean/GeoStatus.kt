/*
 * Translates location fix statuses between integer codes and string names, and decides whether a
 * status counts as accurate. isAccurateCode turns a code into its name before checking, so codes
 * and names follow the same rule: only GPS and ALL are accurate.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Location fix status codes and their names.
 */
object GeoStatus {
    const val NONE_CODE = 0
    const val CELLTOWER_CODE = 1
    const val LBS_CODE = 2
    const val GPS_CODE = 3
    const val ALL_CODE = 4

    const val NONE_NAME = "NONE"
    const val CELLTOWER_NAME = "CELLTOWER"
    const val LBS_NAME = "LBS"
    const val GPS_NAME = "GPS"
    const val ALL_NAME = "ALL"

    /**
     * This name has no code, so toCode returns -1 for it and isAccurate returns false.
     */
    const val NOQUOTA_NAME = "NOQUOTA"

    @JvmStatic
    fun isAccurateCode(type: Int): Boolean {
        return isAccurate(toName(type))
    }

    @JvmStatic
    fun isAccurate(geoStatus: String?): Boolean {
        return (ALL_NAME == geoStatus) || (GPS_NAME == geoStatus)
    }

    /**
     * A null or unknown name gives -1, which none of the code constants use.
     */
    @JvmStatic
    fun toCode(name: String?): Int {
        return when (name) {
            NONE_NAME -> NONE_CODE
            CELLTOWER_NAME -> CELLTOWER_CODE
            LBS_NAME -> LBS_CODE
            GPS_NAME -> GPS_CODE
            ALL_NAME -> ALL_CODE
            else -> -1
        }
    }

    /**
     * Unknown codes fall back to NONE, so toCode(toName(9)) is 0, not 9.
     */
    @JvmStatic
    fun toName(code: Int): String {
        return when (code) {
            NONE_CODE -> NONE_NAME
            CELLTOWER_CODE -> CELLTOWER_NAME
            LBS_CODE -> LBS_NAME
            GPS_CODE -> GPS_NAME
            ALL_CODE -> ALL_NAME
            else -> NONE_NAME
        }
    }
}
