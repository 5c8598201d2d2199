package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * The data a tracker used, in bytes.
 */
class DataUsage(
    var tid: Long = 0,
    @SerializedName("used")
    var amount: Long = 0
) {
    /** The used amount as text, in the largest unit it reaches ("12.35 MB"). */
    val dataFormat: String
        get() = when {
            amount >= 1024L * 1024 * 1024 -> String.format(Locale.US, "%.2f GB", amount / (1024.0 * 1024 * 1024))
            amount >= 1024L * 1024 -> String.format(Locale.US, "%.2f MB", amount / (1024.0 * 1024))
            amount >= 1024L -> String.format(Locale.US, "%.2f KB", amount / 1024.0)
            else -> "$amount B"
        }
}
