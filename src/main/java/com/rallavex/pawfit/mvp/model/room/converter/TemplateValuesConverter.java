/*
 * Room type converter between TemplateValues and JSON text using the shared Gson instance;
 * MessageDao also calls it directly on raw cursor columns.
 */
package com.rallavex.pawfit.mvp.model.room.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.rallavex.pawfit.common.util.GsonsHolder;
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues;

public class TemplateValuesConverter {
    @TypeConverter
    public TemplateValues decodeValues(String valuesStr) {
        return GsonsHolder.getGson().fromJson(valuesStr, TemplateValues.class);
    }

    @TypeConverter
    public String encodeValues(TemplateValues extra) {
        // A null object and one with an empty values map both store as empty text; getValues()
        // must be non-null whenever the object is.
        if (extra == null) {
            return "";
        } else if (extra.getValues().isEmpty()) {
            return "";
        } else {
            Gson gson = GsonsHolder.getGson();
            return gson.toJson(extra);
        }
    }
}
