/*
 * Holds one ad slot's settings as a bean: private fields with a getter and a setter each, apart
 * from adUrlWithAction and adExtEnable, which have only getters. enable and adExtEnable are also
 * public fields, so they can be written directly. The extra ads are reachable under two names:
 * getExtAds and getExtAdsInt return the same list and map as getNewExtAds and getNewExtAdsInt.
 */
package com.rallavex.pawfit.mvp.model.jsonbean;

import java.util.List;
import java.util.Map;

/**
 * An ad of one slot (splash, dialog, profile): what tapping it does, its image, the time it is
 * shown for (duration) and within (startTime to endTime), how often it may be shown (time, 0 no
 * limit) and how often it was (showTime), and the extra ads, also by language code.
 */
public class AdData {

    private AdType adType;
    private String action;
    private String imageUrl;
    private String actionUrl;
    private long startTime;
    private long endTime;
    private long duration;
    private int time;
    private int showTime;
    public boolean enable;
    public boolean adExtEnable;
    /**
     * Starts as an empty AdUrlWithAction with no setter, so the code here never leaves
     * getAdUrlWithAction returning null.
     */
    private AdUrlWithAction adUrlWithAction = new AdUrlWithAction();
    private List<AdUrlWithAction> newExtAds;
    /**
     * Maps a language code to that language's extra ads; a code absent from the map gives null on
     * get, not an empty list.
     */
    private Map<String, List<AdUrlWithAction>> newExtAdsInt;

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * adExtEnable has no setter, so code outside can change it only through the public field.
     */
    public boolean isAdExtEnable() {
        return adExtEnable;
    }

    public AdUrlWithAction getAdUrlWithAction() {
        return adUrlWithAction;
    }

    public List<AdUrlWithAction> getNewExtAds() {
        return newExtAds;
    }

    public void setNewExtAds(List<AdUrlWithAction> newExtAds) {
        this.newExtAds = newExtAds;
    }

    /**
     * Returns the very list held in newExtAds, not a copy, so edits made through one getter show
     * in the other.
     */
    public List<AdUrlWithAction> getExtAds() {
        return newExtAds;
    }

    public Map<String, List<AdUrlWithAction>> getNewExtAdsInt() {
        return newExtAdsInt;
    }

    public void setNewExtAdsInt(Map<String, List<AdUrlWithAction>> newExtAdsInt) {
        this.newExtAdsInt = newExtAdsInt;
    }

    /**
     * Same map object as getNewExtAdsInt, returned without copying.
     */
    public Map<String, List<AdUrlWithAction>> getExtAdsInt() {
        return newExtAdsInt;
    }
}
