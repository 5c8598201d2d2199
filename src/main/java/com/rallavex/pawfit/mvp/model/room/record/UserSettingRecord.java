/*
 * Holds one user's settings as public fields with bean getters and setters. Each setter reads the
 * old value, stores the new one and passes both to a per-instance PropertyChangeSupport, which
 * notifies registered listeners on the calling thread. Fields marked @Ignore are not Room columns,
 * so records read from the database carry their defaults there. Two derived getters turn the
 * stored temperature tag and the image path into a TemperatureUnit and a URI string, falling back
 * to defaults when nothing usable is stored.
 */
package com.rallavex.pawfit.mvp.model.room.record;

import androidx.room.Ignore;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.constant.StoreConstant;
import com.rallavex.pawfit.ext.ResourceExtKt;
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.Temperature;
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.TemperatureUnit;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The user's settings, stored embedded in the `user` table (so every column is nullable there).
 * Setting a field through its setter tells the listeners added here, under the field's name.
 */
public class UserSettingRecord {

    @Ignore
    private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * The fields are public, so writing one directly changes the value with no event; only the
     * setters notify listeners.
     */
    public int tenantId;

    public int projectId;

    public String timezone;

    /**
     * isAndroidOS compares this with 1, so the unset default 0 and every other value count as not
     * Android.
     */
    public int appOSType;

    public String pushToken;

    public String image;

    public String customer;

    public String address1;

    public String address2;

    public String postcode;

    public String mobile;

    public String notification;

    public String imageSignKey;

    public boolean removalAlert;

    public boolean safezoneAlert;

    public boolean walkAlert;

    public boolean tempAlert;

    public boolean badgeAlert;

    public boolean goalAlert;

    public String sn;

    public int mapAccuracy;

    public String country;

    public String language;

    public String unit;

    public int tripMode;

    public long msgId;

    @Ignore
    @NotToLocal
    public boolean debug;

    @Ignore
    @NotToLocal
    public String referralCode;

    @Ignore
    @NotToLocal
    public boolean enableReferral;

    @Ignore
    @NotToLocal
    public String channel;

    /**
     * Holds the tag that getCurrentTemperatureUnit matches. Its setter notifies listeners like the
     * stored fields do, even though this field is not a column.
     */
    @Ignore
    @NotToLocal
    public String temperatureUnit;

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        // The old value must be read before the assignment. Otherwise the event would carry the
        // new value twice and, for primitives, be dropped as unchanged.
        int old = this.tenantId;
        this.tenantId = tenantId;
        // The int overload of firePropertyChange sends nothing when old equals new, so setting
        // tenantId 3 over 3 notifies no one. The same holds for every int and boolean setter here.
        changeSupport.firePropertyChange("tenantId", old, tenantId);
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        int old = this.projectId;
        this.projectId = projectId;
        changeSupport.firePropertyChange("projectId", old, projectId);
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        String old = this.timezone;
        this.timezone = timezone;
        // For object values, an event is skipped only when the two values are equal and non-null:
        // "UTC" over "UTC" is silent, but null over null still notifies listeners.
        changeSupport.firePropertyChange("timezone", old, timezone);
    }

    public int getAppOSType() {
        return appOSType;
    }

    public void setAppOSType(int appOSType) {
        int old = this.appOSType;
        this.appOSType = appOSType;
        changeSupport.firePropertyChange("appOSType", old, appOSType);
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        String old = this.pushToken;
        this.pushToken = pushToken;
        changeSupport.firePropertyChange("pushToken", old, pushToken);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        String old = this.image;
        this.image = image;
        changeSupport.firePropertyChange("image", old, image);
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        String old = this.customer;
        this.customer = customer;
        changeSupport.firePropertyChange("customer", old, customer);
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        String old = this.address1;
        this.address1 = address1;
        changeSupport.firePropertyChange("address1", old, address1);
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        String old = this.address2;
        this.address2 = address2;
        changeSupport.firePropertyChange("address2", old, address2);
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        String old = this.postcode;
        this.postcode = postcode;
        changeSupport.firePropertyChange("postcode", old, postcode);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        String old = this.mobile;
        this.mobile = mobile;
        changeSupport.firePropertyChange("mobile", old, mobile);
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        String old = this.notification;
        this.notification = notification;
        changeSupport.firePropertyChange("notification", old, notification);
    }

    public String getImageSignKey() {
        return imageSignKey;
    }

    public void setImageSignKey(String imageSignKey) {
        String old = this.imageSignKey;
        this.imageSignKey = imageSignKey;
        changeSupport.firePropertyChange("imageSignKey", old, imageSignKey);
    }

    public boolean isRemovalAlert() {
        return removalAlert;
    }

    public void setRemovalAlert(boolean removalAlert) {
        boolean old = this.removalAlert;
        this.removalAlert = removalAlert;
        changeSupport.firePropertyChange("removalAlert", old, removalAlert);
    }

    public boolean isSafezoneAlert() {
        return safezoneAlert;
    }

    public void setSafezoneAlert(boolean safezoneAlert) {
        boolean old = this.safezoneAlert;
        this.safezoneAlert = safezoneAlert;
        changeSupport.firePropertyChange("safezoneAlert", old, safezoneAlert);
    }

    public boolean isWalkAlert() {
        return walkAlert;
    }

    public void setWalkAlert(boolean walkAlert) {
        boolean old = this.walkAlert;
        this.walkAlert = walkAlert;
        changeSupport.firePropertyChange("walkAlert", old, walkAlert);
    }

    public boolean isTempAlert() {
        return tempAlert;
    }

    public void setTempAlert(boolean tempAlert) {
        boolean old = this.tempAlert;
        this.tempAlert = tempAlert;
        changeSupport.firePropertyChange("tempAlert", old, tempAlert);
    }

    public boolean isBadgeAlert() {
        return badgeAlert;
    }

    public void setBadgeAlert(boolean badgeAlert) {
        boolean old = this.badgeAlert;
        this.badgeAlert = badgeAlert;
        changeSupport.firePropertyChange("badgeAlert", old, badgeAlert);
    }

    public boolean isGoalAlert() {
        return goalAlert;
    }

    public void setGoalAlert(boolean goalAlert) {
        boolean old = this.goalAlert;
        this.goalAlert = goalAlert;
        changeSupport.firePropertyChange("goalAlert", old, goalAlert);
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        String old = this.sn;
        this.sn = sn;
        changeSupport.firePropertyChange("sn", old, sn);
    }

    public int getMapAccuracy() {
        return mapAccuracy;
    }

    public void setMapAccuracy(int mapAccuracy) {
        int old = this.mapAccuracy;
        this.mapAccuracy = mapAccuracy;
        changeSupport.firePropertyChange("mapAccuracy", old, mapAccuracy);
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        String old = this.country;
        this.country = country;
        changeSupport.firePropertyChange("country", old, country);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        String old = this.language;
        this.language = language;
        changeSupport.firePropertyChange("language", old, language);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        String old = this.unit;
        this.unit = unit;
        changeSupport.firePropertyChange("unit", old, unit);
    }

    public int getTripMode() {
        return tripMode;
    }

    public void setTripMode(int tripMode) {
        int old = this.tripMode;
        this.tripMode = tripMode;
        changeSupport.firePropertyChange("tripMode", old, tripMode);
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        long old = this.msgId;
        this.msgId = msgId;
        // PropertyChangeSupport has no long overload, so both values are boxed to Long and
        // compared with equals. Setting 5 over 5 is silent, while 5 to 6 notifies.
        changeSupport.firePropertyChange("msgId", old, msgId);
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        boolean old = this.debug;
        this.debug = debug;
        changeSupport.firePropertyChange("debug", old, debug);
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        String old = this.referralCode;
        this.referralCode = referralCode;
        changeSupport.firePropertyChange("referralCode", old, referralCode);
    }

    public boolean isEnableReferral() {
        return enableReferral;
    }

    public void setEnableReferral(boolean enableReferral) {
        boolean old = this.enableReferral;
        this.enableReferral = enableReferral;
        changeSupport.firePropertyChange("enableReferral", old, enableReferral);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        String old = this.channel;
        this.channel = channel;
        changeSupport.firePropertyChange("channel", old, channel);
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        String old = this.temperatureUnit;
        this.temperatureUnit = temperatureUnit;
        changeSupport.firePropertyChange("temperatureUnit", old, temperatureUnit);
    }

    /**
     * True when the settings were last written by the Android app (app OS type 1).
     */
    public boolean isAndroidOS() {
        // Any value other than 1, including the unset default 0, yields false.
        return appOSType == 1;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // PropertyChangeSupport ignores a null listener. Adding the same listener twice makes it
        // hear each change twice, and each remove call takes out one registration.
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** The unit temperatures are shown in: the stored one, else the default for the phone. */
    public TemperatureUnit getCurrentTemperatureUnit() {
        // Tests each unit's tag against the stored string exactly and case-sensitively, in
        // declaration order; the first equal tag wins.
        for (TemperatureUnit unit : TemperatureUnit.values()) {
            // equals(null) is false, so an unset temperatureUnit matches no unit and falls through
            // to the default, as does an unknown tag.
            if (unit.getTag().equals(temperatureUnit)) {
                return unit;
            }
        }
        return Temperature.defaultUnit();
    }

    /** The user's photo as a loadable address, or the default header when none is set. */
    public String getImageUri() {
        // A path of only spaces counts as absent, so "  " yields the default drawable. A non-blank
        // path is passed on untrimmed.
        if (image != null && !image.trim().isEmpty()) {
            return StoreConstant.toAbsoluteUrl(image);
        }
        // Builds a resource address for the bundled default header, so callers get a drawable
        // address instead of an empty value.
        return ResourceExtKt.getResourceUriString(R.drawable.ic_default_header_with_bg);
    }
}
