package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues
import com.rallavex.pawfit.mvp.model.room.converter.TemplateValuesConverter

/**
 * A message the user received about one pet (table `message`): its type, template and the
 * template's values.
 */
@Entity(
    tableName = "message",
    indices = [Index(value = ["uid", "pid"]), Index(value = ["msgTypeId"]),
        Index(value = ["uid", "pid", "templateId"]), Index(value = ["seq"]), Index(value = ["receiveTime"])]
)
@TypeConverters(TemplateValuesConverter::class)
class MessageRecord {
    @PrimaryKey(autoGenerate = true)
    var mid: Long = 0
    var pid: Long = 0
    var uid: Long = 0
    var msgTypeId: Long = 0
    var receiveTime: Long = 0
    var templateId: Long = 0
    var seq: String? = null
    var values: TemplateValues? = null
}
