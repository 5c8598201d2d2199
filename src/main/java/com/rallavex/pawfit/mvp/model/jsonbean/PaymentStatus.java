package com.rallavex.pawfit.mvp.model.jsonbean;

/**
 * A payment of a billing item: its order, state (PENDING, SUCCESS, CANCEL, REFUND, EXPIRED...),
 * plan, the time it covers and how it was paid. record is a JSON {@link Record} of what was bought.
 */
public class PaymentStatus {

    private long id;
    private String orderId;
    private long uid;
    private long billingItemId;
    private String state;
    private long pricePlanId;
    private boolean recurring;
    private String msg;
    private long effectiveTime;
    private long expirationTime;
    private long updateTime;
    private String method;
    private boolean premiumUpgrade;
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

    public String getState() {
        return state;
    }

    public long getPricePlanId() {
        return pricePlanId;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public String getMsg() {
        return msg;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getMethod() {
        return method;
    }

    public boolean isPremiumUpgrade() {
        return premiumUpgrade;
    }

    public String getRecord() {
        return record;
    }

    /**
     * What a payment bought: the plan's name, the sum and currency, and the tracker (target).
     */
    public static class Record {
        private String planName;
        private long sum;
        private String currency;
        private String target;

        public String getPlanName() {
            return planName;
        }

        public long getSum() {
            return sum;
        }

        public String getCurrency() {
            return currency;
        }

        public String getTarget() {
            return target;
        }
    }
}
