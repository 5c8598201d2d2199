package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.rallavex.pawfit.mvp.model.room.converter.IntListExtrasConverter

/**
 * The daily goals the server recommends for one breed and pet type (table `recommend_goal`).
 */
@Entity(tableName = "recommend_goal", indices = [Index(value = ["breed", "type"], unique = true)])
@TypeConverters(IntListExtrasConverter::class)
class RecommendGoalRecord {
    var type: Int = 0
    var breed: String? = null
    var goals: ArrayList<Int> = arrayListOf()

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
