/*
 * Keeps one flat map marker whose bitmap is rendered from an inflated layout, showing a default
 * card image until a non-zero angle arrives and then a rotated image that also reflects the
 * compressed flag. attach and updateMarker create the marker at the first non-null position, and
 * later calls only move it. updateDegrees enters the angled state and rotates the marker, while
 * setCompressed swaps the angled image variant. iconState records which image was last rendered so
 * bitmaps are rebuilt only on change. detachMap and restoreMap park the map reference without
 * removing the marker; reset removes the marker.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.animation.Animator
import android.content.Context
import android.view.LayoutInflater
import com.rallavex.base.ext.isNearlyEqualFloat
import com.rallavex.base.ext.toBitmap
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewCompressViewBinding
import com.rallavex.pawfit.ext.appContext

/**
 * Map marker showing the compress icon, rotated by [updateDegrees]
 */
class CompressViewMarker {
    /**
     * Inflated once and reused; each icon change edits its image view and re-renders the root to a
     * bitmap, so nothing shows until setIcon or setIcon2 is called.
     */
    private val viewBinding: ViewCompressViewBinding by lazy {
        val inflater = appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        ViewCompressViewBinding.inflate(inflater)
    }
    private var map: IMap? = null
    private var marker: IMarker? = null
    /**
     * Set by the first non-zero updateDegrees; only resetIcon clears it, so hideMarker and reset
     * leave it on.
     */
    private var active = false
    private var degrees = 0f
    private var animator: Animator? = null
    private var compressed = false
    /**
     * null means no image rendered yet, false means the default image, true means the angled
     * image.
     */
    private var iconState: Boolean? = null
    private var savedMap: IMap? = null

    fun hideMarker() {
        val marker = this.marker ?: return
        //隐藏时先复原角度
        marker.setClickable(false)
        // The marker stays on the map and active stays true, so the next updateDegrees rotates it
        // again without re-rendering.
        marker.setRotateAngle(0f)
    }


    fun attach(map: IMap, latlng: ILatLng?) {
        this.map = map
        updateMarker(latlng)
    }

    /**
     * Clears the map references and iconState but not active, degrees or compressed, so a marker
     * built after the next attach can start in the angled state.
     */
    fun reset() {
        this.iconState = null
        animator?.cancel()
        animator = null
        marker?.remove()
        marker = null
        this.map = null
        this.savedMap = null
    }

    fun isCompressed() = compressed

    /**
     * While detached, updateMarker returns early and updateDegrees only stores the angle; the
     * existing marker remains on the map.
     */
    fun detachMap() {
        savedMap = this.map
        this.map = null
    }

    /**
     * The marker's bitmap is not refreshed here; because iconState becomes null, the next non-zero
     * updateDegrees renders the bitmap again.
     */
    fun resetIcon() {
        viewBinding.ivCompress.setImageResource(R.drawable.ic_user_card_bg)
        active = false
        degrees = 0f
        iconState = null
    }

    fun restoreMap() {
        this.map = savedMap
        savedMap = null
    }


    fun setCompressed(value: Boolean) {
        val changed = compressed != value
        compressed = value
        // When not active, the flag is only stored and is used once the angled image is first
        // rendered.
        if (changed && active) {
            if (iconState == true) {
                //改成压缩中状态后，图标发生变化
                val iconRes =
                    if (compressed) R.drawable.ic_compress_card else R.drawable.ic_normal_compress_card
                viewBinding.ivCompress.setImageResource(iconRes)
                marker?.setIcon2(viewBinding.root.toBitmap(measure = false))
            }
        }
    }


    fun updateDegrees(degrees: Float) {
        this.degrees = degrees
        // The angle is stored before this early return so a marker created later starts at it
        // through option.setRotateAngle.
        map ?: return
        val marker = marker ?: return
        marker.setClickable(true)
        if (!active) {
            // Example: while inactive, an angle near 0 returns here after the marker was already
            // made clickable, leaving it unrotated; 30 renders the angled image, sets active and
            // rotates to 30.
            if (degrees.isNearlyEqualFloat(0f)) {
                return
            }
            if (iconState != true) {
                // 切换到角度状态后，图标发生变化
                val iconRes =
                    if (compressed) R.drawable.ic_compress_card else R.drawable.ic_normal_compress_card
                viewBinding.ivCompress.setImageResource(iconRes)
                marker.setIcon2(viewBinding.root.toBitmap(measure = false))
                iconState = true
            }
            active = true
        }
        marker.setRotateAngle(degrees)
    }

    fun updateMarker(latlng: ILatLng?) {
        val map = this.map ?: return
        val marker = this.marker
        if (marker != null) {
            //仅仅更新位置不改变其他状态
            latlng?.let {
                marker.setPosition(it)
            }
            return
        }
        if (latlng == null) {
            //不存在marker又没有可显示的经纬度
            return
        }
        val option = IMarkerOptions()
        //中心点对齐
        option.setAnchor(0.5f, 0.5f)
        option.setClickable(false)
        if (active) {
            //角度状态
            if (iconState != true) {
                //图标和上次状态不同，更新图标
                val iconRes =
                    if (compressed) R.drawable.ic_compress_card else R.drawable.ic_normal_compress_card
                //初始角度状态，图标发生变化
                viewBinding.ivCompress.setImageResource(iconRes)
                option.setIcon(viewBinding.root.toBitmap(measure = false))
                iconState = true
            }
        } else {
            //默认状态
            if (iconState != false) {
                //初始默认状态，图标发生变化
                viewBinding.ivCompress.setImageResource(R.drawable.ic_user_card_bg)
                option.setIcon(viewBinding.root.toBitmap(measure = false))
                iconState = false
            }
        }
        option.setPosition(latlng)
        //平贴，地图转动的时候图标不会跟着转动
        option.setFlat(true)
        option.setRotateAngle(degrees)
        //压缩图标保持在最上层
        option.setZIndex(100f)
        // From now on updateMarker takes the position-only branch.
        this.marker = map.addMarker(option)
    }
}
