package com.rallavex.pawfit.mvp.model.jsonbean;

/**
 * A subscription price plan as the payment server lists it: months covered, price and list price
 * (minor units of currency), discount, and whether it is on sale, premium and renews by itself.
 */
public class PricePlanData {

    private long id;
    private long planId;
    private String name;
    private String desc;
    private int months;
    private long price;
    private long listPrice;
    private int discount;
    private boolean enable;
    private String currency;
    private boolean premium;
    private boolean recurring;
    private long createTime;
    private long updateTime;
    private long total;

    public long getId() {
        return id;
    }

    public long getPlanId() {
        return planId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getMonths() {
        return months;
    }

    public long getPrice() {
        return price;
    }

    public long getListPrice() {
        return listPrice;
    }

    public int getDiscount() {
        return discount;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isPremium() {
        return premium;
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

    public long getTotal() {
        return total;
    }
}
