package com.rallavex.pawfit.mvp.model.room.record;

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
public class BillingItemRecord {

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

}
