package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.converter.WifiListConverter

/**
 * The settings a pet had before its tracker was unbound, restored when one is bound again (table `last_pet_setting`).
 */
@Entity(tableName = "last_pet_setting", indices = [Index(value = ["uid", "pid"], unique = true)])
@TypeConverters(WifiListConverter::class)
class LastPetSettingRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var pid: Long = 0
    var uid: Long = 0
    var idname: Boolean = false
    var idaddress: Boolean = false
    var idphone: Boolean = false
    var idpet: Boolean = false
    var idsilence: Boolean = false
    var homeWifiAddress: String? = null
    var ssid: String? = null
    var upperTemp: Int = 0
    var lowerTemp: Int = 0
    var homeWifis: MutableList<WifiInfo> = arrayListOf()
    var model: String? = null
}
