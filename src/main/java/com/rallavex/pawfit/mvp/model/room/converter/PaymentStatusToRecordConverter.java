/*
 * Room type converter that writes a PaymentStatusRecord as JSON text with the shared Gson instance
 * and reads it back, mapping null to null on the way in and null or empty text to null on the way
 * out.
 */
package com.rallavex.pawfit.mvp.model.room.converter;

import androidx.room.TypeConverter;

import com.rallavex.pawfit.common.util.GsonsHolder;
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord;

public class PaymentStatusToRecordConverter {
    @TypeConverter
    public String toDbString(PaymentStatusRecord status) {
        if (status == null) {
            return null;
        }
        return GsonsHolder.getGson().toJson(status);
    }

    @TypeConverter
    public PaymentStatusRecord fromDbString(String statusStr) {
        if (statusStr == null || statusStr.isEmpty()) {
            return null;
        }
        return GsonsHolder.getGson().fromJson(statusStr, PaymentStatusRecord.class);
    }
}
