package com.rallavex.pawfit.mvp.model.jsonbean;

/**
 * A subscription price plan as the payment server lists it: months covered, price and list price,
 * discount, and whether it is on sale, premium and renews by itself.
 */
public class PricePlanData {

    private long id;
    private long planId;
    private String name;
    private String desc;
    private int months;
    private double price;
    private double listPrice;
    private double discount;
    private boolean enable;
    private String currency;
    private boolean premium;
    private boolean recurring;
    private long createTime;
    private long updateTime;
    private double total;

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

    public double getPrice() {
        return price;
    }

    public double getListPrice() {
        return listPrice;
    }

    public double getDiscount() {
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

    public double getTotal() {
        return total;
    }
}
