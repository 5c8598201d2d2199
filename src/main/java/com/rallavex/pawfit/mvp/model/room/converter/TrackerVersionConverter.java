/*
 * Room type converter for TrackerVersion that encodes it to JSON with the shared Gson instance and
 * decodes it back, keeping null as null both ways; when reading, only null text is
 * short-circuited, not empty text.
 */
package com.rallavex.pawfit.mvp.model.room.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.rallavex.pawfit.common.util.GsonsHolder;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion;

public class TrackerVersionConverter {
    @TypeConverter
    public TrackerVersion decodeVersion(String extrasStr) {
        if (extrasStr == null) {
            return null;
        }

        return GsonsHolder.getGson().fromJson(extrasStr, TrackerVersion.class);
    }

    @TypeConverter
    public String encodeVersion(TrackerVersion extras) {
        if (extras == null) {
            return null;
        }

        Gson gson = GsonsHolder.getGson();
        return gson.toJson(extras);
    }
}
