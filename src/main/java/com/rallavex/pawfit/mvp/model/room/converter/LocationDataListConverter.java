/*
 * Room type converter between a List<LocationData> and its JSON array text, using the shared Gson
 * instance with a TypeToken so the element type is kept when decoding.
 */
package com.rallavex.pawfit.mvp.model.room.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallavex.pawfit.common.util.GsonsHolder;
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LocationDataListConverter {

    @TypeConverter
    public String encodeLocations(List<LocationData> list) {
        // Only a null list becomes empty text; Gson writes an empty list as "[]".
        if (list == null) {
            return "";
        }
        Gson gson = GsonsHolder.getGson();
        return gson.toJson(list);
    }

    @TypeConverter
    public List<LocationData> decodeLocations(String json) {
        // Only null text short-circuits to an empty list; any other text, an empty string
        // included, goes to Gson.
        if (json == null) {
            return new ArrayList<>();
        }
        Gson gson = GsonsHolder.getGson();
        Type type = new TypeToken<List<LocationData>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
