/*
 * Wraps one Wi-Fi scan entry and derives its band and a security class from the frequency and the
 * capabilities text when it is constructed. Equality and hashing use only the MAC, so scans of the
 * same access point are treated as one object in collections.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class PhoneWiFi(
    private val ssid: String,
    private val mac: String,
    private val capabilities: String,
    private val freq: Int,
    private val level: Int
) {

    companion object {
        const val SECURITY_NONE = 0
        const val SECURITY_WEP = 1
        const val SECURITY_PSK = 2
        const val SECURITY_EAP = 3
        const val SECURITY_WPA = 4
    }

    /**
     * Frequencies are in MHz: 2400 through 2500 counts as 2.4 GHz, and 4900 through 5900 counts as
     * 5 GHz.
     */
    private val is24GhzBand = 2400 <= freq && freq < 2501
    private val is5GhzBand = 4900 <= freq && freq < 5901

    private val securityType = when {
        // The order of checks matters: "[WPA2-PSK-CCMP]" matches "WPA" first and yields
        // SECURITY_WPA, never SECURITY_PSK.
        capabilities.contains("WPA") -> SECURITY_WPA
        capabilities.contains("WEP") -> SECURITY_WEP
        capabilities.contains("PSK") -> SECURITY_PSK
        capabilities.contains("EAP") -> SECURITY_EAP
        else -> SECURITY_NONE
    }

    private val secured = securityType != SECURITY_NONE

    fun getMac(): String {
        return mac
    }

    fun getSsid(): String {
        return ssid
    }

    fun getCapabilities(): String {
        return capabilities
    }

    fun getFrequency(): Int {
        return freq
    }

    fun getLevel(): Int {
        return level
    }

    fun is24GhzBand(): Boolean {
        return is24GhzBand
    }

    fun is5GhzBand(): Boolean {
        return is5GhzBand
    }

    fun getSecurityType(): Int {
        return securityType
    }

    fun isSecured(): Boolean {
        return secured
    }

    /**
     * Entries with the same MAC are equal even when their SSID, level or frequency differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PhoneWiFi
        if (mac != other.mac) return false

        return true
    }


    override fun hashCode(): Int {
        return mac.hashCode()
    }

    override fun toString(): String {
        return "PhoneWiFi(ssid='$ssid', mac='$mac', capabilities='$capabilities', freq=$freq, level=$level)"
    }
}
