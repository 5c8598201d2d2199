package com.rallavex.pawfit.common.util

/**
 * Keys for files cached by their download URL.
 */
object UrlUtils {

    /**
     * The same URL always gives the same key; the key is safe as a file name.
     */
    @JvmStatic
    fun key(url: String): String = DigestUtils.digest(url)
}
