package com.rallavex.pawfit.mvp.model.jsonbean;

/**
 * The user settings sent to the server when they change; Gson turns it into the request's
 * key/value map, so a field left null is not sent.
 */
public class UserUpdateSetting {

    private String pushToken;
    private String iosToken;
    private String timezone;
    private String language;
    private String country;

    public String getPushToken() {
        return pushToken;
    }

    /**
     * The phone's push token.
     */
    public UserUpdateSetting setFcmToken(String pushToken) {
        this.pushToken = pushToken;
        return this;
    }

    public String getIosToken() {
        return iosToken;
    }

    public UserUpdateSetting setIosToken(String iosToken) {
        this.iosToken = iosToken;
        return this;
    }

    public String getTimezone() {
        return timezone;
    }

    public UserUpdateSetting setTimezone(String timezone) {
        this.timezone = timezone;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public UserUpdateSetting setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public UserUpdateSetting setCountry(String country) {
        this.country = country;
        return this;
    }
}
