/*
 * Collects marker settings in a mutable builder whose setters all return the same instance for
 * chaining. Unset fields stay null, so getters return null for anything never given, except
 * clickable and visible, which start true. The icon is held either as a Bitmap with an optional
 * scale or as a drawable resource id. Each icon setter clears the other form, so at most one of
 * them is non-null.
 */
package com.rallavex.imap

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.annotation.DrawableRes

class IMarkerOptions {
    private var position: ILatLng? = null

    @DrawableRes
    private var iconRes: Int? = null

    private var icon: Bitmap? = null

    private var iconScale: Float? = null

    private var anchor: PointF? = null

    private var alpha: Float? = null

    private var rotateAngle: Float? = null

    private var zIndex: Float? = null

    private var flat: Boolean? = null

    private var draggable: Boolean? = null

    private var clickable = true

    private var visible = true

    fun getPosition(): ILatLng? = position
    fun setPosition(position: ILatLng): IMarkerOptions {
        this.position = position
        return this
    }

    fun getIconRes(): Int? = iconRes
    fun getIcon(): Bitmap? = icon
    fun getIconScale(): Float? = iconScale
    /**
     * Example: after setIconRes(r) and then setIconWithScale(b, 2f), getIconRes() is null,
     * getIcon() is b and getIconScale() is 2f.
     */
    fun setIconWithScale(bitmap: Bitmap, iconScale: Float? = null): IMarkerOptions {
        this.iconRes = null
        this.icon = bitmap
        this.iconScale = iconScale
        return this
    }

    fun setIcon(bitmap: Bitmap): IMarkerOptions {
        // Passes a null scale, so a scale set earlier is dropped: setIconWithScale(b, 2f) followed
        // by setIcon(c) leaves getIconScale() null.
        return setIconWithScale(bitmap)
    }
    fun setIconRes(@DrawableRes resources: Int): IMarkerOptions {
        this.icon = null
        this.iconScale = null
        this.iconRes = resources
        return this
    }

    fun getAnchor(): PointF? = anchor
    fun setAnchor(anchorX: Float, anchorY: Float): IMarkerOptions {
        // Builds a new PointF on each call, so the stored anchor is not shared with the caller.
        return setAnchorPoint(PointF(anchorX, anchorY))
    }
    fun setAnchorPoint(anchor: PointF): IMarkerOptions {
        // Stores the caller's PointF itself, so later changes to that object show through
        // getAnchor.
        this.anchor = anchor
        return this
    }

    fun getAlpha(): Float? = alpha
    fun setAlpha(alpha: Float): IMarkerOptions {
        this.alpha = alpha
        return this
    }

    fun getRotateAngle(): Float? = rotateAngle
    fun setRotateAngle(rotateAngle: Float): IMarkerOptions {
        this.rotateAngle = rotateAngle
        return this
    }

    fun getFlat(): Boolean? = flat
    fun setFlat(isFlat: Boolean) : IMarkerOptions {
        this.flat = isFlat
        return this
    }

    fun getDraggable(): Boolean? = draggable
    fun setDraggable(draggable: Boolean): IMarkerOptions {
        this.draggable = draggable
        return this
    }

    fun getZIndex(): Float? = zIndex
    /**
     * Reads the same field as getZIndex.
     */
    fun getZIndexValue(): Float? = zIndex
    fun setZIndex(zIndex: Float): IMarkerOptions {
        this.zIndex = zIndex
        return this
    }

    fun isVisible(): Boolean = visible
    fun setVisible(visible: Boolean) : IMarkerOptions {
        this.visible = visible
        return this
    }
    fun setClickable(clickable: Boolean) : IMarkerOptions {
        this.clickable = clickable
        return this
    }
    fun isClickable(): Boolean = clickable
}
