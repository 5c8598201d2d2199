package com.rallavex.pawfit.mvp.model.jsonbean;

import com.rallavex.pawfit.constant.StoreConstant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * An ad image with what tapping it does: the action and its address. images holds the image by
 * language code, imageUrl the one for every other language.
 */
public class AdUrlWithAction {

    private String action;
    private String imageUrl;
    private String actionUrl;
    private Map<String, String> images = new HashMap<>();

    /**
     * Where the image downloaded from url is kept.
     */
    public static File getImageFile(String url) {
        return StoreConstant.appFile("ad_" + Integer.toHexString(url.hashCode()));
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

    public Map<String, String> getImages() {
        return images;
    }

    public void setImages(Map<String, String> images) {
        this.images = images;
    }
}
