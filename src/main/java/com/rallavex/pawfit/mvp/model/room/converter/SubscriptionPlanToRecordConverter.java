/*
 * Room type converter that serializes a SubscriptionPlanRecord to JSON with the shared Gson
 * instance; null stays null when stored, and null or empty text decodes to null instead of
 * reaching Gson.
 */
package com.rallavex.pawfit.mvp.model.room.converter;

import androidx.room.TypeConverter;

import com.rallavex.pawfit.common.util.GsonsHolder;
import com.rallavex.pawfit.mvp.model.room.record.SubscriptionPlanRecord;

public class SubscriptionPlanToRecordConverter {
    @TypeConverter
    public String toDbString(SubscriptionPlanRecord recipient) {
        if (recipient == null) {
            return null;
        }
        return GsonsHolder.getGson().toJson(recipient);
    }

    @TypeConverter
    public SubscriptionPlanRecord fromDbString(String recipientStr) {
        if (recipientStr == null || recipientStr.isEmpty()) {
            return null;
        }
        return GsonsHolder.getGson().fromJson(recipientStr, SubscriptionPlanRecord.class);
    }
}
