/*
 * Holds one Wi-Fi access point, identified by its MAC bytes: equals and hashCode use only mac,
 * while equalsContent and equalsAll compare the user-facing fields and location. Companion
 * factories build it from PhoneWiFi, WifiData or WifiInfo, and toWifiInfo converts it back.
 * encodePwd and decodePwd wrap the password in a prefixed, double Base64 form.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import android.util.Base64
import com.rallavex.base.interfaces.Jsonable
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.ext.toBytesFromMac
import com.rallavex.pawfit.ext.toHex
import kotlinx.parcelize.Parcelize

@Parcelize
data class P3WifiData(
    var ssid: String,
    val mac: ByteArray,
    var rssi: Int,
    val security: Int = 0,
    var pwd: String = "",
    var latLng: ILatLng? = null,
    val channel: Int = 0,
) : Parcelable, Jsonable {
    /**
     * Computed once at construction, with each byte as hex joined by colons. Since mac is a val,
     * this text stays in step with it.
     */
    val macFormat: String = mac.joinToString(":") { it.toHex(prefix = "") }

    // Security type 6 is reported as 4
    val legalSecurity: Int
        get() = if (security == 6) 4 else security

    /**
     * Ignores rssi, channel and location. Because it uses legalSecurity, a security of 6 matches
     * one of 4.
     */
    fun equalsContent(wifi: P3WifiData): Boolean {
        return wifi.ssid == ssid && pwd == wifi.pwd && legalSecurity == wifi.legalSecurity && macFormat == wifi.macFormat
    }

    fun equalsAll(wifi: P3WifiData): Boolean {
        return equalsContent(wifi) && equalsLatLng(wifi)
    }

    /**
     * True when both locations are null, false when only one is; otherwise it defers to
     * nearlyEquals.
     */
    fun equalsLatLng(wifi: P3WifiData): Boolean {
        val latLng2 = wifi.latLng
        val latLng1 = latLng
        if (latLng2 == null && latLng1 == null) {
            return true
        }
        if(latLng2 == null){
            return false
        }
        if(latLng1 == null){
            return false
        }
        return latLng2.nearlyEquals(latLng1)
    }

    fun equalsSsid(wifi: P3WifiData): Boolean {
        return ssid == wifi.ssid
    }

    /**
     * Any nonzero security, including 6, counts as protected; pwd itself is not checked.
     */
    val hasPwd: Boolean
        get() = security != 0

    /**
     * Two scans of the same MAC with different ssid or rssi are equal, so they collapse in sets
     * and maps; hashCode agrees.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as P3WifiData

        if (!mac.contentEquals(other.mac)) return false

        return true
    }

    override fun hashCode(): Int {
        return mac.contentHashCode()
    }

    val signalLevel: Int
        get() {
            // Strict thresholds: -75 fails > -70 but passes > -80, giving 3; exactly -95 gives 0.
            return if (rssi > -70) 4 else if (rssi > -80) 3 else if (rssi > -90) 2 else if (rssi > -95) 1 else 0
        }



    /**
     * A missing location becomes 0.0, 0.0, and the raw security is copied rather than
     * legalSecurity.
     */
    fun toWifiInfo(): WifiInfo {
        val wifiInfo = WifiInfo()
        wifiInfo.ssid = ssid
        wifiInfo.mac = this.macFormat
        wifiInfo.pwd = pwd
        wifiInfo.security = security
        wifiInfo.latitude = latLng?.latitudeValue ?: 0.0
        wifiInfo.longitude = latLng?.longitudeValue ?: 0.0
        return wifiInfo
    }

    val encodedPwd: String
        get() {
            return encodePwd(pwd)
        }


    override fun toString(): String {
        return "P3WifiData(ssid=$ssid, mac=${mac.contentToString()}, rssi=$rssi, security=$security, pwd=$pwd, latLng=$latLng)"
    }

    companion object {
        /**
         * Maps any nonzero phone security type to 4.
         */
        @JvmStatic
        fun fromPhoneWifi(phoneWiFi: PhoneWiFi): P3WifiData {
            return P3WifiData(
                phoneWiFi.getSsid(),
                toBytesFromMac(phoneWiFi.getMac()),
                phoneWiFi.getLevel(),
                if (phoneWiFi.getSecurityType() == 0) 0 else 4
            )
        }

        @JvmStatic
        fun fromWifiData(wifiData: WifiData): P3WifiData {
            return P3WifiData(
                wifiData.name,
                toBytesFromMac(wifiData.macAddress),
                wifiData.rssi,
                wifiData.security
            )
                .apply { latLng = wifiData.latLng }
        }

        /**
         * rssi is set to -1, which signalLevel rates as 4; a null pwd becomes empty.
         */
        @JvmStatic
        fun fromWifiInfo(wifiInfo: WifiInfo): P3WifiData {
            return P3WifiData(
                wifiInfo.ssid,
                toBytesFromMac(wifiInfo.mac),
                -1, wifiInfo.security, wifiInfo.pwd ?: ""
            ).apply { latLng = wifiInfo.latLng }
        }


        /**
         * Encodes the bytes twice, with no padding or line breaks, and adds the prefix that
         * decodePwd checks.
         */
        @JvmStatic
        fun encodePwd(pwd: String): String {
            // 密码两次base64处理
            val base64 = Base64.encode(pwd.toByteArray(), Base64.NO_WRAP or Base64.NO_PADDING)
            val base642 = Base64.encode(String(base64).toByteArray(), Base64.NO_WRAP or Base64.NO_PADDING)
            return "pawfit:${String(base642)}"
        }

        /**
         * Text without the prefix is returned unchanged.
         */
        @JvmStatic
        fun decodePwd(encodedPwd: String): String {
            if (encodedPwd.startsWith("pawfit:")) {
                // 两次base64解码
                val base64Str = encodedPwd.removePrefix("pawfit:")
                val pwdBytes = String(
                    Base64.decode(
                        base64Str.toByteArray(),
                        Base64.NO_WRAP or Base64.NO_PADDING
                    )
                ).toByteArray()
                val finalBase64 =Base64.decode(pwdBytes, Base64.NO_WRAP or Base64.NO_PADDING)
                return String(finalBase64)
            }
            return encodedPwd
        }
    }

}
