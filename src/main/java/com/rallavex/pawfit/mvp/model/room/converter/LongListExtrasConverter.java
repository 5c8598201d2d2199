/*
 * Room type converter that stores a HashSet<Long> as a JSON array via the shared Gson instance.
 * The array follows the set's hash iteration order, and repeated numbers in the text collapse into
 * one element when decoded.
 */
package com.rallavex.pawfit.mvp.model.room.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallavex.pawfit.common.util.GsonsHolder;

import java.lang.reflect.Type;
import java.util.HashSet;

public class LongListExtrasConverter {


    @TypeConverter
    public String encodeLongSet(HashSet<Long> petSharedUids) {
        if (petSharedUids == null || petSharedUids.isEmpty()) {
            return "";
        }
        Gson gson = GsonsHolder.getGson();
        return gson.toJson(petSharedUids);
    }


    @TypeConverter
    public HashSet<Long> decodeLongSet(String petExtraStr) {
        Gson gson = GsonsHolder.getGson();
        Type listType = new TypeToken<HashSet<Long>>() {
        }.getType();

        // Null or blank text, including what the encoder writes for a null or empty set, decodes
        // to a new empty set.
        if (petExtraStr == null || petExtraStr.trim().isEmpty()) {
            return new HashSet<>();
        }

        return gson.fromJson(petExtraStr, listType);
    }
}
