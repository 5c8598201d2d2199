/*
 * Gson adapter that writes a bind page as an object whose Page field holds the subclass's simple
 * name. It reads the page back by matching that name against the three singletons.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class PetProfileBindPageTypeAdapter : TypeAdapter<PetProfileBindPage>() {


    override fun write(writer: JsonWriter, value: PetProfileBindPage?) {
        writer.beginObject()
        if (value != null) {
            writer.name(PAGE).value(value::class.simpleName)
        } else {
            // A null value is written as an empty name, which read turns into Wifi.
            writer.name(PAGE).value("")
        }
        writer.endObject()
    }

    override fun read(reader: JsonReader): PetProfileBindPage {
        // Wifi is the default, returned when the Page field is missing or holds an unrecognized
        // name.
        var ret: PetProfileBindPage = PetProfileBindPage.Wifi
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                PAGE -> {
                    val value = reader.nextString()
                    when (value) {
                        PetProfileBindPage.Wifi::class.simpleName -> {
                            ret = PetProfileBindPage.Wifi
                        }
                        PetProfileBindPage.Audio::class.simpleName -> {
                            ret = PetProfileBindPage.Audio
                        }
                        PetProfileBindPage.Temperature::class.simpleName -> {
                            ret = PetProfileBindPage.Temperature
                        }
                    }
                }
            }
        }
        reader.endObject()
        return ret
    }

    companion object {
        const val PAGE = "Page"
    }
}
