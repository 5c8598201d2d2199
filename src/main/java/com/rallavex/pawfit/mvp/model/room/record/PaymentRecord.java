package com.rallavex.pawfit.mvp.model.room.record;

import com.rallavex.pawfit.mvp.model.jsonbean.PaymentMethod;

import java.util.Locale;

/**
 * One payment of a billing item in the billing history: the server's payment with what its
 * record text holds (currency, plan, sum, premium, months) and the card it was paid with.
 * method is the payment channel ("PAYPAL", "BARCLAYCARD", "BRAINTREE", "WECHAT", "GIFTCODE").
 */
public class PaymentRecord {

    public long id;

    public String orderId;

    public long uid;

    public long billingItemId;

    public String state;

    public long pricePlanId;

    public boolean recurring;

    public long updateTime;

    public long createTime;

    public long effectiveTime;

    public long expirationTime;

    public String msg;

    public String target;

    public String method;

    public String currency;

    public String plan;

    public int sum;

    public boolean premium;

    public int months;

    /** The card's type and number, when the payment was made with a card. */
    public String type;

    public String cardNumber;

    public int upgradeFromMonths;

    /** When the payment was made. */
    public long getTime() {
        return createTime;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public boolean isWechat() {
        return isMethod("WECHAT");
    }

    /** Paid through one of the card/PayPal channels. */
    public boolean isPay() {
        return isMethod(PaymentMethod.PAYPAL) || isMethod(PaymentMethod.BARCLAYCARD)
                || isMethod(PaymentMethod.BRAINTREE);
    }

    public boolean isNewGiftCode() {
        return isMethod("GIFTCODE");
    }

    public boolean isActive() {
        return isState("ACTIVE");
    }

    public boolean isExpired() {
        return isState("EXPIRED");
    }

    private boolean isMethod(String expected) {
        return method != null && method.toUpperCase(Locale.ROOT).equals(expected);
    }

    private boolean isState(String expected) {
        return state != null && state.toUpperCase(Locale.getDefault()).equals(expected);
    }
}
