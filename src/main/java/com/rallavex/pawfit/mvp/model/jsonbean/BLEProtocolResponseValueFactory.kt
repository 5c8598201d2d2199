/*
 * Decodes a BLE protocol reply into a typed response value chosen by its tag byte. The calls read
 * bytes 0–1 as version, byte 2 as tag and byte 3 as a count or status, and record data starts at
 * offset 4, which the loops advance as they read. Tag 0x01 gives a Wi-Fi list, 0x0D a list of
 * location fixes each paired with a power reading, and the other known tags a single status or
 * reading. An unknown tag returns null, and any exception while reading, such as an index past the
 * end of a short array, is logged and also gives null.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.ext.toInt
import com.rallavex.pawfit.ext.toLong
import kotlin.text.Charsets

object BLEProtocolResponseValueFactory : BLEResponseValueFactory<ProtocolResponseValue>{


    /**
     * model is passed only to the signal value, where it selects the percentage formula.
     */
    override fun parseResponse(
        byteArray: ByteArray,
        model: String?,
    ): ProtocolResponseValue? {
        try {
            val version = byteArray.toInt(0, 2)
            val tag = byteArray.toInt(2, 3)
            // Shared cursor for the variable-length record lists of tags 0x01 and 0x0D; the
            // fixed-size tags ignore it.
            var offset = 4
            if(tag == 0x01){
                val length = byteArray.toInt(3, 4)
                val list = ArrayList<P3WifiData>()
                // Each record is 6 MAC bytes, one SSID length byte, the SSID, one channel byte and
                // one RSSI byte; with a 4-byte SSID the first record spans offsets 4 to 16 and the
                // next starts at 17.
                repeat(length) {
                    val mac = byteArray.toList().subList(offset, offset + 6).toByteArray()
                    // Skips the MAC and the length byte at once, so the length is read one byte
                    // behind the new offset.
                    offset += 6 + 1
                    val ssidLength = byteArray.toInt(offset - 1, offset)
                    val ssid = byteArray.toList().subList(offset, offset + ssidLength)
                        .toByteArray()
                        .toString(Charsets.UTF_8)
                    offset += ssidLength
                    val channel = byteArray.toInt(offset, offset + 1)
                    offset += 1
                    val rssi = byteArray.toInt(offset, offset + 1)
                    offset += 1
                    list.add(
                        P3WifiData(
                            ssid = ssid,
                            mac = mac,
                            channel = channel,
                            rssi = rssi
                        )
                    )
                }
                return WifiResponseValue(list)
            }else if(tag == 0x02){//verify wifi
                val isSsidPwdCorrect = byteArray.toInt(3,4) == 0//0x00为正确
                return VerifyWifiResponseValue(isSsidPwdCorrect)
            }else if(tag == 0x03){//set wifi
                val success = byteArray.toInt(3,4) == 0//0x00为正确
                return SetWifiResponseValue(success)
            }else if(tag == 0x04){//signal
                val status = byteArray.toInt(3, 4)
                val signal = byteArray.toInt(4, 5)
                return BLESignalResponseValue(status, signal, model)
            }else if(tag == 0x05){//power
                val status = byteArray.toInt(3, 4)
                val power = byteArray.toInt(4, 5)
                return BLEPowerResponseValue(status = status, power = power)
            }else if (tag == 0x0D){//location
                val locateNumber = byteArray.toInt(3, 4)
                val list = ArrayList<Pair<LocationData, Long>>()
                repeat(locateNumber) {
                    // The device time is scaled by 1000, so a reading of 60 becomes 60000.
                    val t = byteArray.toLong(offset, offset + 4) * 1000L
                    offset += 4
                    val power = byteArray.toLong(offset, offset + 4)
                    offset += 4
                    // Coordinates arrive as integers in units of 1e-7 degrees, so 225000000
                    // becomes 22.5.
                    val lat = byteArray.toLong(offset, offset + 4) / 10000000.0
                    offset += 4
                    val lng = byteArray.toLong(offset, offset + 4) / 10000000.0
                    offset += 4
                    val latlng = ILatLng(lat, lng)
                    val locationData = LocationData(
                        latLng = latlng,
                        accuracy = 0.0,
                        time = t
                    )
                    list.add(locationData to power)
                    // skip the remaining bytes of the 35-byte record
                    offset += 19
                }
                return BLELocationResponseValue(list)
            }else if (tag == 0x0E){
                // Tags 0x0E, 0x0F and 0x10 share one layout in which byte 3 equal to 0x00 means
                // success.
                val success = byteArray.toInt(3,4)  == 0x00
                return BLERemoteShutdownValue(success)
            }else if (tag == 0x0F){
                val success = byteArray.toInt(3,4)  == 0x00
                return BLEDisconnectionRescueValue(success)
            }else if (tag == 0x10){
                val success = byteArray.toInt(3,4)  == 0x00
                return BLEOnlineStatusValue(success)
            }
            return null
        }catch (e:Exception){
            AppLog.infoWithTag(
                TAG,
                AppLog.getStackTraceString2(e)
            )
        }
        return null
    }

    private const val TAG = "BLEProtocolResponseValueFactory"
}
