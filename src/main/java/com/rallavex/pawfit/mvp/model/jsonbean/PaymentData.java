/*
 * Exposes one payment's fields read-only: nothing in the class assigns them, so they are filled
 * reflectively when a payment is parsed, and a key missing from the payload leaves its field at
 * the Java default (0, false or null).
 */
package com.rallavex.pawfit.mvp.model.jsonbean;

/**
 * A payment in a billing item's history. record is a JSON object of what was bought (plan,
 * currency, sum, months, premium and, for a card payment, paymentMethod).
 */
public class PaymentData {

    private long id;
    private String orderId;
    private long uid;
    private long billingItemId;
    private String state;
    private long pricePlanId;
    private boolean recurring;
    private long createTime;
    private long updateTime;
    private long effectiveTime;
    private long expirationTime;
    private String msg;
    private String method;
    /**
     * Kept as raw JSON text and handed out unparsed by getRecord; null when the payload has no
     * record.
     */
    private String record;

    public long getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getUid() {
        return uid;
    }

    public long getBillingItemId() {
        return billingItemId;
    }

    /**
     * Returned as plain text with no check against known states; null when the payload carries
     * none.
     */
    public String getState() {
        return state;
    }

    public long getPricePlanId() {
        return pricePlanId;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getMethod() {
        return method;
    }

    public String getRecord() {
        return record;
    }
}
