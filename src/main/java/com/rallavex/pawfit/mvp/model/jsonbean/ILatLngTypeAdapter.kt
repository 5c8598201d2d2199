/*
 * Converts an ILatLng to and from a JSON object with latitude and longitude numbers for Gson, with
 * write and read sharing the same key constants so each can parse what the other writes.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.rallavex.imap.ILatLng

class ILatLngTypeAdapter : TypeAdapter<ILatLng>() {

    companion object {

        const val LATITUDE_KEY = "latitude"

        const val LONGITUDE_KEY = "longitude"

    }

    override fun write(writer: JsonWriter, value: ILatLng?) {
        writer.beginObject()
        // A null value is written as the point 0.0, 0.0 rather than as JSON null.
        writer.name(LATITUDE_KEY).value(value?.latitudeValue ?: 0.0)
        writer.name(LONGITUDE_KEY).value(value?.longitudeValue ?: 0.0)
        writer.endObject()
    }

    override fun read(reader: JsonReader): ILatLng {
        reader.beginObject()
        // A key missing from the object leaves its coordinate at 0.0.
        var latitude = 0.0
        var longitude = 0.0
        while (reader.hasNext()) {
            when (reader.nextName()) {
                LATITUDE_KEY -> {
                    latitude = reader.nextDouble()
                }

                LONGITUDE_KEY -> {
                    longitude = reader.nextDouble()
                }
            }
        }
        reader.endObject()
        return ILatLng(latitude, longitude)
    }

}
