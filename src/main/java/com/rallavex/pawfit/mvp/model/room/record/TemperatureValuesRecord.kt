package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A temperature value seen in a message (table `temperature_value`), kept once each.
 */
@Entity(tableName = "temperature_value", indices = [Index(value = ["value"], unique = true)])
class TemperatureValuesRecord() {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var value: String? = null

    @Ignore
    constructor(value: String?) : this() {
        this.value = value
    }
}
