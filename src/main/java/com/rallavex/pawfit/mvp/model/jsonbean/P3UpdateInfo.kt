package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName

data class P3UpdateInfo (
        @SerializedName("path")
        val path: String,
        @SerializedName("module")
        val module: String,
        @SerializedName("ver")
        val ver: String,
        @SerializedName("host")
        val host: String
) {
    companion object {
        @JvmStatic
        fun fromMap(map: Map<String, String>?): P3UpdateInfo? {
            if (map == null) {
                return null
            }
            val path = map["path"]
            val module = map["updateModule"]
            val version = map["version"]
            val host = map["host"]
            // Any of the four keys missing gives null. Empty strings are accepted.
            if (path == null) {
                return null
            }
            if (module == null) {
                return null
            }
            if (version == null) {
                return null
            }
            if (host == null) {
                return null
            }
            return P3UpdateInfo(path, module, version, host)
        }
    }
}
