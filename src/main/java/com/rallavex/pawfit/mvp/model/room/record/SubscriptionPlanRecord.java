package com.rallavex.pawfit.mvp.model.room.record;

/**
 * A price plan of a billing item (its current or next plan), stored as JSON inside the
 * `billing_item` table.
 */
public class SubscriptionPlanRecord {

    public long id;

    public String name;

    public String desc;

    public int months;

    public double price;

    public double listPrice;

    public double discount;

    public boolean enable;

    public String currency;

    public boolean premium;

    public boolean recurring;

    public long createTime;

    public long updateTime;

    public double total;

    public boolean isEnable() {
        return enable;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isRecurring() {
        return recurring;
    }
}
