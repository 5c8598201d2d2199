/*
 * Holds the fixed file-host base URL and the app directory prefix, exposed through getters.
 */
package com.rallavex.pawfit.common.util

object AliyunCommon {

    private val baseUrl: String = "https://acme-files.example/"

    private val appDir: String = "acme-app/"

    fun getAppDir(): String = appDir

    fun getBaseUrl(): String = baseUrl
}
