/*
 * Room type converter that turns an ArrayList<Integer> into JSON array text with the shared Gson
 * instance, and back.
 */
package com.rallavex.pawfit.mvp.model.room.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallavex.pawfit.common.util.GsonsHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IntListExtrasConverter {
    @TypeConverter
    public ArrayList<Integer> parseIntList(String petExtraStr) {
        Gson gson = GsonsHolder.getGson();
        Type listType = new TypeToken<ArrayList<Integer>>() {
        }.getType();

        // Null, empty or whitespace-only text decodes to a new empty list rather than null.
        if (petExtraStr == null || petExtraStr.trim().isEmpty()) {
            return new ArrayList<>();
        }

        return gson.fromJson(petExtraStr, listType);
    }

    @TypeConverter
    public String formatIntList(ArrayList<Integer> fetchedInts) {
        // Null and empty lists both store as empty text, so a null list reads back as an empty
        // one.
        if (fetchedInts == null || fetchedInts.isEmpty()) {
            return "";
        }

        Gson gson = GsonsHolder.getGson();
        return gson.toJson(fetchedInts);
    }
}
