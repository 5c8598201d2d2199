/*
 * Gson adapter for TemplateValues that gives each known key a fixed JSON type: text keys are
 * strings, id and time keys are longs, and sharing and agree keys are booleans. Reading fills a
 * fresh map in JSON order and skips unknown keys. Writing emits only known keys and casts each
 * value to the type its key requires.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TemplateValuesTypeAdapter :TypeAdapter<TemplateValues>() {
    /**
     * Expects a JSON object. A duplicate key keeps its last value at the position of its first
     * occurrence. A JSON null under a known key makes the typed next call throw.
     */
    override fun read(reader: JsonReader): TemplateValues {
        val result = TemplateValues()
        reader.beginObject()
        while (reader.hasNext()){
            val name = reader.nextName() ?: continue
            when(name){
                TemplateValues.TYPE_HEADER_IMG, TemplateValues.TYPE_FRIEND_NAME, TemplateValues.TYPE_FRIEND_REQUEST_MSG,
                TemplateValues.TYPE_WALK_PET_NAME, TemplateValues.TYPE_BADGE_NAME,TemplateValues.TYPE_BADGE_STEPS,TemplateValues.TYPE_SAFE_ZONE_NAME,
                TemplateValues.TYPE_INFO,TemplateValues.TYPE_NUMBER_VALUE,TemplateValues.TYPE_STR_VALUE->{
                    result.values[name] = reader.nextString()
                }

                TemplateValues.TYPE_FRIEND_ID, TemplateValues.TYPE_WALK_ID,
                TemplateValues.TYPE_PID, TemplateValues.TYPE_BADGE_ID,
                TemplateValues.TYPE_START_TIME, TemplateValues.TYPE_END_TIME,
                TemplateValues.TYPE_TYPE, TemplateValues.TYPE_TIME,
                TemplateValues.TYPE_SAFE_ZONE_ID
                ->{
                    // Stored as Long, which the as-Long casts in toArrayArgs for PID and
                    // SAFE_ZONE_ID depend on.
                    result.values[name] = reader.nextLong()
                }

                TemplateValues.TYPE_SHARING, TemplateValues.TYPE_AGREE -> {
                    result.values[name] = reader.nextBoolean()
                }

                // 未知字段的值需要跳过，否则下一次 nextName 会出错
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return result
    }

    /**
     * A null value writes an empty object; the when has no else branch, so keys it does not list
     * are dropped from the output.
     */
    override fun write(out: JsonWriter, value: TemplateValues?) {
        out.beginObject()
        value?.values?.forEach { (k, v) ->
            when(k){
                TemplateValues.TYPE_HEADER_IMG, TemplateValues.TYPE_FRIEND_NAME, TemplateValues.TYPE_FRIEND_REQUEST_MSG,
                TemplateValues.TYPE_WALK_PET_NAME, TemplateValues.TYPE_BADGE_NAME,TemplateValues.TYPE_BADGE_STEPS,TemplateValues.TYPE_SAFE_ZONE_NAME,
                TemplateValues.TYPE_INFO,TemplateValues.TYPE_NUMBER_VALUE,TemplateValues.TYPE_STR_VALUE->{
                    // Throws ClassCastException if a value's runtime type doesn't match its key,
                    // such as a Long put under FRIEND_NAME.
                    out.name(k).value(v as String)
                }

                TemplateValues.TYPE_FRIEND_ID, TemplateValues.TYPE_WALK_ID,
                TemplateValues.TYPE_PID, TemplateValues.TYPE_BADGE_ID,
                TemplateValues.TYPE_START_TIME, TemplateValues.TYPE_END_TIME,
                TemplateValues.TYPE_TYPE, TemplateValues.TYPE_TIME,
                TemplateValues.TYPE_SAFE_ZONE_ID
                ->{
                    // The map must hold Long here: TemplateValues(TYPE_PID to 3) stores an Int,
                    // and this cast fails.
                    out.name(k).value(v as Long)
                }



                TemplateValues.TYPE_SHARING, TemplateValues.TYPE_AGREE -> {
                    out.name(k).value(v as Boolean)
                }

            }
        }
        out.endObject()
    }
}
