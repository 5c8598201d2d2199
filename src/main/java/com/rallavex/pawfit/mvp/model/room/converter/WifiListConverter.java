/*
 * Room type converter between a List<WifiInfo> and JSON array text via the shared Gson instance,
 * with a TypeToken carrying the element type for decoding.
 */
package com.rallavex.pawfit.mvp.model.room.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallavex.pawfit.common.util.GsonsHolder;
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WifiListConverter {
    @TypeConverter
    public List<WifiInfo> decodeWifiList(String extrasStr) {
        // Null text becomes a new empty list; any other text, empty included, is parsed by Gson.
        if (extrasStr == null) {
            return new ArrayList<>();
        }
        Gson gson = GsonsHolder.getGson();
        Type type = new TypeToken<List<WifiInfo>>() {
        }.getType();
        return gson.fromJson(extrasStr, type);
    }
    @TypeConverter
    public String encodeWifiList(List<WifiInfo> extras) {
        // A null list is stored as empty text, while Gson writes an empty list as "[]".
        if (extras == null) {
            return "";
        } else {
            Gson gson = GsonsHolder.getGson();
            return gson.toJson(extras);
        }
    }
}
