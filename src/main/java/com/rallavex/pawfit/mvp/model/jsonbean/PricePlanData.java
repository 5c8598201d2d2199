package com.rallavex.pawfit.mvp.model.jsonbean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.rallavex.pawfit.common.util.CurrencySymbol;

import java.util.Locale;

/**
 * A subscription price plan as the payment server lists it: months covered, price and list price,
 * discount, and whether it is on sale, premium and renews by itself.
 */
public class PricePlanData implements Parcelable {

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
    /** When the plan would end for the device it is bought for (0: not known); set by withExpireTime. */
    private long expireTime;
    /** The device's billing item the plan is bought for (null: a new one); set by withBillingItemId. */
    @Nullable
    private Long billingItemId;

    public PricePlanData() {
    }

    private PricePlanData(PricePlanData other) {
        id = other.id;
        planId = other.planId;
        name = other.name;
        desc = other.desc;
        months = other.months;
        price = other.price;
        listPrice = other.listPrice;
        discount = other.discount;
        enable = other.enable;
        currency = other.currency;
        premium = other.premium;
        recurring = other.recurring;
        createTime = other.createTime;
        updateTime = other.updateTime;
        total = other.total;
        expireTime = other.expireTime;
        billingItemId = other.billingItemId;
    }

    protected PricePlanData(Parcel in) {
        id = in.readLong();
        planId = in.readLong();
        name = in.readString();
        desc = in.readString();
        months = in.readInt();
        price = in.readDouble();
        listPrice = in.readDouble();
        discount = in.readDouble();
        enable = in.readByte() != 0;
        currency = in.readString();
        premium = in.readByte() != 0;
        recurring = in.readByte() != 0;
        createTime = in.readLong();
        updateTime = in.readLong();
        total = in.readDouble();
        expireTime = in.readLong();
        billingItemId = in.readByte() == 0 ? null : in.readLong();
    }

    public static final Creator<PricePlanData> CREATOR = new Creator<PricePlanData>() {
        @Override
        public PricePlanData createFromParcel(Parcel in) {
            return new PricePlanData(in);
        }

        @Override
        public PricePlanData[] newArray(int size) {
            return new PricePlanData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(planId);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeInt(months);
        dest.writeDouble(price);
        dest.writeDouble(listPrice);
        dest.writeDouble(discount);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeString(currency);
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeByte((byte) (recurring ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeDouble(total);
        dest.writeLong(expireTime);
        if (billingItemId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(billingItemId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** A copy of this plan that ends at [expireTime] (null: not known, 0). */
    public PricePlanData withExpireTime(@Nullable Long expireTime) {
        PricePlanData copy = new PricePlanData(this);
        copy.expireTime = expireTime == null ? 0L : expireTime;
        return copy;
    }

    /** A copy of this plan bought for the billing item [billingItemId] (null: a new item). */
    public PricePlanData withBillingItemId(@Nullable Long billingItemId) {
        PricePlanData copy = new PricePlanData(this);
        copy.billingItemId = billingItemId;
        return copy;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getPlanName() {
        return name;
    }

    public String getCurrencySymbol() {
        return currency == null ? "" : CurrencySymbol.getSymbol(currency);
    }

    /** The price in the currency's units (the plan holds cents), two decimals: "19.90". */
    public String getPriceText() {
        return String.format(Locale.US, "%.2f", price / 100);
    }

    /** The price per year of the plan (cents to units, by its months), two decimals. */
    public String getTipPrice() {
        if (months <= 0) {
            return getPriceText();
        }
        return String.format(Locale.US, "%.2f", price / 100 / months * 12);
    }

    @Nullable
    public Long getBillingItemId() {
        return billingItemId;
    }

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
