package com.rallavex.pawfit.mvp.model.room.record;

import java.util.Locale;

/**
 * One payment of a billing item (its current or next payment), stored as JSON inside the
 * `billing_item` table. The state is the server's payment state text.
 */
public class PaymentStatusRecord {

    public long id;

    public String orderId;

    public long uid;

    public long billingItemId;

    public String state;

    public long pricePlanId;

    public boolean recurring;

    public String msg;

    public long effectiveTime;

    public long expirationTime;

    public long updateTime;

    public String method;

    public boolean premiumUpgrade;

    public String planName;

    public long sum;

    public String currency;

    public String target;

    /** 0 for the current payment of a billing item, 1 for the next one. */
    public int index;

    public boolean isRecurring() {
        return recurring;
    }

    /** A paid payment in force (the server's SUCCESS). */
    public boolean isActive() {
        return isState("SUCCESS");
    }

    public boolean isExpired() {
        return isState("EXPIRED");
    }

    public boolean isCanceled() {
        return isState("CANCEL");
    }

    public boolean isRefund() {
        return isState("REFUND");
    }

    public boolean isFail() {
        return isState("FAIL");
    }

    /** A pending payment can still be cancelled. */
    public boolean getCanCancel() {
        return isState("PENDING");
    }

    /** A cancelled payment whose paid period has not run out can be resumed. */
    public boolean getCanResume() {
        return isCanceled() && expirationTime > System.currentTimeMillis();
    }

    private boolean isState(String expected) {
        return state != null && state.toUpperCase(Locale.getDefault()).equals(expected);
    }
}
