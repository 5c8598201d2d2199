package com.rallavex.pawfit.ext

import com.rallavex.base.ext.isNearlyEqual
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import java.util.Locale
import kotlin.math.abs

/**
 * Both MACs are read as one hex number, so "00:00:00:00:00:0A" and "00:00:00:00:00:01" are 9
 * apart.
 */
fun macDistance(mac1:String, mac2:String):Long{
    return abs(toLongFromMac(mac1) - toLongFromMac(mac2))
}

fun isMacWithin(mac1:String, mac2:String, between:Long):Boolean{
    return abs(toLongFromMac(mac1) - toLongFromMac(mac2)) <= between
}

/**
 * 无密码也算一样网络
 */
fun WifiInfo.isSameWifi(other:WifiInfo):Boolean{
    return isSameNetwork(other) && isSameLocation(other)
}

/**
 * 无密码也算一样网络
 */
fun WifiInfo.isSameNetwork(other:WifiInfo):Boolean{

    // A null SSID or password matches an empty one.
    return this.mac == other.mac && (this.ssid ?: "") == (other.ssid ?: "")
            && (this.pwd ?: "") == (other.pwd ?: "" ) && this.legalSecurity == other.legalSecurity
}

fun WifiInfo.isSameLocation(other:WifiInfo): Boolean {
    return latitude.isNearlyEqual(other.latitude) && longitude.isNearlyEqual(other.longitude)
}

fun Collection<WifiInfo>.isSameWifiDataList(other:Collection<WifiData>):Boolean{
    val otherInfo = other.map {
        it.toWifiInfo()
    }
    return this.isSameWifiInfoList(otherInfo)
}

fun Collection<WifiInfo>.isSameInfoAsP3WifiList(other: Collection<P3WifiData>):Boolean{
    return map {
        P3WifiData.fromWifiInfo(it)
    }.isSameP3WifiDataList(other)
}

fun Collection<WifiInfo>.isSameNetworkDataList(other:Collection<WifiData>):Boolean{
    val otherInfo = other.map {
        it.toWifiInfo()
    }
    return this.isSameNetworkInfoList(otherInfo)
}

/**
 * True when sizes match and every entry of other has a same-wifi entry here. Two empty lists
 * match.
 */
fun Collection<WifiInfo>.isSameWifiInfoList(other:Collection<WifiInfo>):Boolean{
    if (this.size != other.size) {
        return false
    }
    if (other.isEmpty()){
        return true
    }
    return other.all { newItem ->
        this.any { oldItem ->
            oldItem.isSameWifi(newItem)
        }
    }
}

fun Collection<WifiInfo>.isSameNetworkInfoList(other:Collection<WifiInfo>):Boolean{
    if (this.size != other.size) {
        return false
    }
    if (other.isEmpty()){
        return true
    }
    return other.all { newItem ->
        this.any { oldItem ->
            oldItem.isSameNetwork(newItem)
        }
    }
}

fun Collection<P3WifiData>.isSameP3WifiDataList(other:Collection<P3WifiData>):Boolean{
    val set = this.toSet()
    if (this.size != other.size) {
        return false
    }
    if (other.isEmpty()){
        return true
    }
    return other.all { newItem ->
        set.any { oldItem ->
            oldItem.equalsAll(newItem)
        }
    }
}



fun formatMacByText(mac: String): String {
    return "MAC: ${mac.uppercase(Locale.getDefault())}"
}
/**
 * 将 MAC 地址字符串转换为字节数组。
 *
 * MAC 地址字符串应为标准格式，例如 "00:11:22:33:44:55"。
 * 以冒号分隔的每段十六进制字符代表一个字节，转换为 `Byte` 类型。
 *
 * @return 返回对应的字节数组，长度为 6（标准 MAC 地址格式）。
 *
 * @throws NumberFormatException 如果 MAC 地址不是合法的十六进制字符串，将抛出异常。
 *
 * 示例：
 * ```
 * val macAddress = "00:11:22:33:44:55"
 * val bytes = toBytesFromMac(macAddress)
 * ```
 */
fun toBytesFromMac(mac: String): ByteArray {
    // Each colon-separated pair is parsed as hex and narrowed to a signed byte, so "FF" becomes
    // -1.
    return mac.split(":").map { it.toInt(16).toByte() }.toByteArray()
}

/**
 * Converts a MAC address from a [String] to a [Long].
 *
 * This function removes all colons (`:`) from the MAC address
 * and converts the remaining hexadecimal string to a [Long].
 *
 * @param mac The MAC address string, expected to be in the format "XX:XX:XX:XX:XX:XX".
 * @return The MAC address as a [Long] value.
 * @throws NumberFormatException if the resulting string cannot be converted to a [Long].
 */
fun toLongFromMac(mac: String): Long {
    return mac.replace(":","").toLong(16)
}

fun WifiInfo.toWifiData():WifiData{
    // Only MAC, SSID and location are carried over. Password and security fields are left at their
    // defaults.
    return WifiData().also {
        it.mac = this.mac
        it.ssid = this.ssid
        it.latLng = this.latLng
    }
}

fun WifiData.toWifiInfo(overrideLatLng: ILatLng? = null):WifiInfo{
    val loc = overrideLatLng ?: latLng
    return WifiInfo().also {
        it.mac = this.mac
        it.ssid = this.ssid
        // When neither the override nor the own location is set, both coordinates become 0.0.
        it.latitude = loc?.latitudeValue ?: 0.0
        it.longitude = loc?.longitudeValue ?: 0.0
    }
}
