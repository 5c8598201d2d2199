/*
 * Room type converter that stores a LinkedHashSet<Long> as a JSON array via the shared Gson
 * instance. Gson writes the array in iteration order, and the decoded set re-adds elements in
 * array order, so insertion order survives a round trip.
 */
package com.rallavex.pawfit.mvp.model.room.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallavex.pawfit.common.util.GsonsHolder;

import java.lang.reflect.Type;
import java.util.LinkedHashSet;

public class LongLinkHashSetExtrasConverter {

    @TypeConverter
    public String encodeLongSet(LinkedHashSet<Long> petSharedUids) {
        // Null and empty sets both store as empty text, which the decoder below turns back into an
        // empty set.
        if (petSharedUids == null || petSharedUids.isEmpty()) {
            return "";
        }
        Gson gson = GsonsHolder.getGson();
        return gson.toJson(petSharedUids);
    }


    @TypeConverter
    public LinkedHashSet<Long> decodeLongSet(String petExtraStr) {
        Gson gson = GsonsHolder.getGson();
        Type listType = new TypeToken<LinkedHashSet<Long>>() {
        }.getType();

        if (petExtraStr == null || petExtraStr.trim().isEmpty()) {
            return new LinkedHashSet<>();
        }

        return gson.fromJson(petExtraStr, listType);
    }
}
