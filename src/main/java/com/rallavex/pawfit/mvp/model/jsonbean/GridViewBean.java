/*
 * Holds one grid item's drawable icon, title and description, all public fields set by the
 * constructor.
 */
package com.rallavex.pawfit.mvp.model.jsonbean;

import android.graphics.drawable.Drawable;

public class GridViewBean {
    public Drawable icon;
    public String title;
    public String description;

    public GridViewBean(Drawable icon, String title, String description) {
        this.icon = icon;
        this.title = title;
        this.description = description;
    }
}
