/*
 * Holds one billing row as public fields that Room maps directly, and passes it between Android
 * components as a Parcelable. The two plans and two payments go through the same converters that
 * Room uses. writeToParcel turns them into strings, and the Parcel constructor turns them back
 * into objects. Both sides must keep the same field order.
 */
package com.rallavex.pawfit.mvp.model.room.record;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.rallavex.pawfit.mvp.model.room.converter.PaymentStatusToRecordConverter;
import com.rallavex.pawfit.mvp.model.room.converter.SubscriptionPlanToRecordConverter;

/**
 * A billing item of the user (table `billing_item`): the subscription of one device, named by its
 * identity, with its current and next payment. One row per (uid, identity).
 */
@Entity(tableName = "billing_item", indices = {@Index(value = {"uid", "identity"}, unique = true)})
@TypeConverters({PaymentStatusToRecordConverter.class, SubscriptionPlanToRecordConverter.class})
public class BillingItemRecord implements Parcelable {

    @PrimaryKey
    public long id;

    public String identity;

    public long uid;

    public String status;

    public SubscriptionPlanRecord currentPlan;

    public PaymentStatusRecord currentPayment;

    public PaymentStatusRecord nextPayment;

    public SubscriptionPlanRecord nextPlan;

    public boolean recurring;

    public BillingItemRecord() {
    }

    /** Read back from a parcel; the plans and payments travel as the JSON the table stores. */
    protected BillingItemRecord(Parcel in) {
        // Reads must follow writeToParcel's order exactly: two longs and two strings interleaved,
        // then the four converted strings, then the flag byte. Any swapped pair would put one
        // field's value into another.
        id = in.readLong();
        identity = in.readString();
        uid = in.readLong();
        status = in.readString();
        // A fresh converter is built for each field, and the parcel carries the converted string
        // rather than the object itself.
        currentPlan = new SubscriptionPlanToRecordConverter().fromDbString(in.readString());
        currentPayment = new PaymentStatusToRecordConverter().fromDbString(in.readString());
        nextPayment = new PaymentStatusToRecordConverter().fromDbString(in.readString());
        nextPlan = new SubscriptionPlanToRecordConverter().fromDbString(in.readString());
        // Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
        recurring = in.readByte() != 0;
    }

    public static final Creator<BillingItemRecord> CREATOR = new Creator<BillingItemRecord>() {
        @Override
        public BillingItemRecord createFromParcel(Parcel in) {
            return new BillingItemRecord(in);
        }

        @Override
        public BillingItemRecord[] newArray(int size) {
            return new BillingItemRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(identity);
        dest.writeLong(uid);
        dest.writeString(status);
        dest.writeString(new SubscriptionPlanToRecordConverter().toDbString(currentPlan));
        dest.writeString(new PaymentStatusToRecordConverter().toDbString(currentPayment));
        dest.writeString(new PaymentStatusToRecordConverter().toDbString(nextPayment));
        dest.writeString(new SubscriptionPlanToRecordConverter().toDbString(nextPlan));
        dest.writeByte((byte) (recurring ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }
}
