package com.rallavex.pawfit.mvp.model.room.converter

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.TypeConverter
import com.rallavex.pawfit.mvp.model.jsonbean.Vertices

/**
 *Description: Vertices 与字符串互相转化
 *
 */
@StabilityInferred(parameters = 0)
class VerticesConverter {

    @TypeConverter
    fun decode(str: String?): Vertices? {
        // A null column is passed straight to Vertices.parse.
        return Vertices.parse(str)
    }

    @TypeConverter
    fun encode(vertices: Vertices?): String? {
        // A null Vertices is stored as a null column.
        return vertices?.toStoreString()
    }


}
