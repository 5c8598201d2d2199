/*
 * Keeps Wi-Fi passwords keyed by SSID in a map in memory and mirrors the whole map as JSON into a
 * secure data holder under PWD_KEY. The constructor loads the stored JSON once. Each put or remove
 * then rewrites the full JSON, so storage always matches the map.
 */
package com.rallavex.pawfit.mvp.model.source

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.SecurelyDataHolder

class WifiRepository {

    private val dataHolder = SecurelyDataHolder.forWifiPwd()
    private val passwords = HashMap<String, String>()

    init {
        // A missing or empty stored value leaves the map empty.
        dataHolder.getString(PWD_KEY)?.apply {
            if (this.isNotEmpty()) {
                // If the stored text fails to parse, the exception is swallowed and the repository
                // starts with no passwords instead of failing to construct.
                runCatching {
                    passwords.putAll(
                        GsonsHolder.getConvertor().fromJson<HashMap<String, String>>(
                            this,
                            object : TypeToken<HashMap<String, String>>() {}.type
                        )
                    )
                }

            }
        }
    }

    private fun persist() {
        dataHolder.putString(PWD_KEY, GsonsHolder.getConvertor().toJson(passwords))
    }

    fun getPassword(ssid: String): String? {
        return passwords[ssid]
    }

    fun removePassword(ssid: String) {
        passwords.remove(ssid)
        persist()
    }

    fun putPassword(ssid: String, pwd: String) {
        passwords[ssid] = pwd
        persist()
    }

    companion object {
        const val PWD_KEY = "WifiPwd"
    }
}
