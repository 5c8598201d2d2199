package com.rallavex.pawfit.mvp.model.jsonbean;

/**
 * The card a payment is made with, as JSON: whether the plan renews by itself, the card type (its
 * code when sent, its name and masked number as the payment record shows them), the months of the
 * plan paid for and, for an upgrade, the months of the plan it upgraded from.
 */
public class BillCardDisplay {

    private boolean recurring;
    private int typeCode;
    private int months;
    private String type;
    private String cardNumber;
    private int upgradeFromMonths;

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public String getType() {
        return type;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getUpgradeFromMonths() {
        return upgradeFromMonths;
    }
}
