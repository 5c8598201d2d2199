package com.rallavex.pawfit.mvp.model.room.record;

import com.rallavex.pawfit.mvp.model.jsonbean.CreditCardDisplay;

/**
 * A payment method the user saved with the payment server: its token, type and the card as it is
 * shown (display).
 */
public class PaymentMethodRecord {

    public long id;

    public long uid;

    public String token;

    public String type;

    public CreditCardDisplay display;
}
