/*
 * Room type converter that stores a CreditCardDisplay as JSON text through the shared Gson
 * instance and parses it back; a null object is stored as null, and both null and empty text read
 * back as null.
 */
package com.rallavex.pawfit.mvp.model.room.converter;

import androidx.room.TypeConverter;

import com.rallavex.pawfit.common.util.GsonsHolder;
import com.rallavex.pawfit.mvp.model.jsonbean.CreditCardDisplay;

public class CreditDisplayConverter {
    @TypeConverter
    public String toDbString(CreditCardDisplay creditCardDisplay) {
        if (creditCardDisplay == null) {
            return null;
        }
        return GsonsHolder.getGson().toJson(creditCardDisplay);
    }

    @TypeConverter
    public CreditCardDisplay fromDbString(String creditDisplayStr) {
        if (creditDisplayStr == null || creditDisplayStr.isEmpty()) {
            return null;
        }

        return GsonsHolder.getGson().fromJson(creditDisplayStr, CreditCardDisplay.class);
    }
}
