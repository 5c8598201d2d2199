/*
 * Shows one safe zone on a map. The zone record is read from the host activity during initView.
 * When the map is ready, drawSafeZone draws a circle or polygon overlay and a centre marker, and
 * builds a bounds camera update into cameraUpdate. onMapLoaded applies that update again and fades
 * the touch layer out while mapCover fades in. cameraUpdate is also reused by the position button,
 * and coverAnimator is shared between the fade and onCleanup.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.graphics.ColorUtils
import com.rallavex.base.ext.onClick
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraUpdate
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.CircleOptions
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IPolygonOptions
import com.rallavex.imap.ISphericalUtil
import com.rallavex.imap.mockmap.MockMap
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.SafeZoneConstants
import com.rallavex.pawfit.databinding.FragmentSafeZoneShowBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.toBitmap
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderFragment
import com.rallavex.pawfit.mvp.mixmap.MixMapViewHelper
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.SafeZoneRecordProvider
import com.rallavex.pawfit.mvp.ui.holder.SafetyZoneWifiHolder
import kotlin.math.sqrt

/**
 * 安全区域地图展示页。
 *
 * 页面通过 [SafeZoneRecordProvider] 获取当前 zone 快照，
 * 在地图上绘制安全区 overlay、中心点 marker，并把相机移动到安全区范围。
 *
 * Map display page dedicated to showing one safe zone.
 */
class SafeZoneShowFragment : BaseMixMapHolderFragment() {
    /** 当前页面接入的 map 容器。 */
    override val containerId: Int = R.id.fragment_google_map

    /** 页面布局资源。 */
    override fun getLayoutId(): Int = R.layout.fragment_safe_zone_show

    /** marker 图标与圆形背景之间的内边距。 */
    private val iconPadding by lazy {
        4f.appDpToPx()
    }

    /** 安全区 marker icon 自身的尺寸。 */
    private val dp16 by lazy {
        16f.appDpToPx()
    }

    /** 从宿主页面读取、并在页面生命周期内复用的当前安全区快照。 */
    private var safeZoneRecord: SafeZoneRecord? = null

    /** 相机更新；首次进入时初始化，可用于打开页面和 icon 点击回正。 */
    private var cameraUpdate: CameraUpdate? = null

    /** 地图加载完成后的遮罩过渡动画。 */
    private var coverAnimator: Animator? = null

    /** 安全区 WiFi 展示 holder。 */
    private val safetyZoneWifiHolder by lazy {
        SafetyZoneWifiHolder()
    }

    /** 当前上下文用户。 */
    private val user by lazy {
        AppUser.currentUser()
    }

    /** 页面绑定对象。 */
    private lateinit var binding: FragmentSafeZoneShowBinding

    /** mix map 地图类型切换 helper。 */
    private val mixMapViewHelper by lazy {
        // This reads binding, so its first access must come after createContentView assigns it;
        // initView's first line is the first use. The callback writes the chosen type back to
        // user.mixMapHelper.safeZoneMapType.
        MixMapViewHelper(
            this,
            user,
            binding.ivIconMap,
            user.mixMapHelper.safeZoneMapType
        ) { user.mixMapHelper.safeZoneMapType = it }
    }

    /** 绑定页面布局。 */
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        binding = FragmentSafeZoneShowBinding.inflate(inflater, container, false)
        return binding.root
    }

    /** 初始化页面配置与子组件。 */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        mixMapViewHelper.resetToFirstMapValue()
        // The record is loaded before super.initView. drawSafeZone returns early when it is null.
        loadSafeZoneRecord()
        super.initView(view, savedInstanceState)
        initFunctionButtons()
        dispatchInit(true)
    }

    /** 地图初始化完成后绘制安全区 overlay、marker，并计算初始相机位置。 */
    override fun onMapReady() {
        super.onMapReady()
        applyDarkTheme()
        // This caps zoom-in for the bounds camera update and the zoom-in button, so a very small
        // zone never zooms past level 19.
        iMap.setMaxZoomLevel(19f)
        binding.mapCover.setCanTouch(false)
        // The MockMap is created and initialised, then handed to the WiFi holder before
        // drawSafeZone calls safetyZoneWifiHolder.refresh.
        MockMap(
            iMap,
            binding.mapCover,
            false
        ).apply {
            init()
        }.also(safetyZoneWifiHolder::attachMap)
        iMap.getUiSettings().isTiltGesturesEnabled = false
        drawSafeZone()
    }

    /** 地图进入 loaded 阶段后先移动相机，再执行遮罩过渡动画。 */
    override fun onMapLoaded() {
        super.onMapLoaded()
        cameraUpdate?.let {
            iMap.moveCamera(it)
        }
        startCoverFadeAnimation()
    }

    /** 非首次初始化时重新同步主题到整页控件。 */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // Only a non-initial init re-pushes the theme, to the map, the touch layer and both
        // control views.
        if (!isInit) {
            applyDarkTheme()
            binding.ivIconMap.applyTheme(isInit)
            binding.vMapZoom.applyTheme(isInit)
        }
    }

    /** 释放页面动画与 WiFi holder。 */
    override fun onCleanup() {
        // Android's cancel also delivers onAnimationEnd to a running animator, so the views land
        // in their final faded state.
        coverAnimator?.cancel()
        coverAnimator = null
        safetyZoneWifiHolder.release()
        super.onCleanup()
    }

    /** 从宿主页内嵌契约中读取当前安全区快照。 */
    private fun loadSafeZoneRecord() {
        safeZoneRecord = (act as? SafeZoneRecordProvider)?.getSafeZoneRecord()
    }

    /** 绘制当前 safe zone overlay、center marker，并更新相机位置。 */
    private fun drawSafeZone() {
        // With no record (the host is not a SafeZoneRecordProvider, or it returned null), nothing
        // is drawn and cameraUpdate stays null. onMapLoaded and the position button then do
        // nothing.
        val record = safeZoneRecord ?: return
        val center = ILatLng(record.latitude, record.longitude)
        val constants = SafeZoneConstants()
        // Both lookups throw NullPointerException if record.icon has no entry in colorMap or
        // iconMap.
        val color = constants.colorMap[record.icon]!!
        val iconDrawable = constants.iconMap[record.icon]!!
        val points = mutableListOf<ILatLng>()
        safetyZoneWifiHolder.refresh(record.wifis)
        // Shape 0 draws a circle and shape 1 a polygon. Any other value draws only the marker,
        // leaves points empty and builds no camera update.
        if (record.shape == 0) {
            iMap.addCircle(
                CircleOptions()
                    .setRadius(record.radius)
                    .setCenter(center)
                    .setStrokeWidth(2f)
                    .setStrokeColor(color)
                    .setFillColor(ColorUtils.setAlphaComponent(color, 51))
            )
            // The offsets at bearings 225 and 45 land on the south-west and north-east corners of
            // the square around the circle. For example, radius 100 m gives 141.4 m diagonally,
            // about 100 m south and west, then north and east. The bounds of these two points
            // enclose the whole circle.
            val distanceToEdge = record.radius * sqrt(2.0)
            val sphericalUtil = ISphericalUtil
            points += sphericalUtil.computeOffset(center, distanceToEdge, 225.0)
            points += sphericalUtil.computeOffset(center, distanceToEdge, 45.0)
        } else if (record.shape == 1) {
            val vertices = record.vertices?.vertices
            // If vertices is null, no polygon is drawn and points stays empty, so the camera is
            // not moved.
            if (vertices != null) {
                iMap.addPolygon(
                    IPolygonOptions()
                        .addPoints(*vertices)
                        .setStrokeWidth(2f)
                        .setStrokeColor(color)
                        .setFillColor(ColorUtils.setAlphaComponent(color, 51))
                )
                points += vertices
            }
        }

        // The centre marker is added for every shape, including those that draw no overlay.
        createMarkerBitmap(iconDrawable, color) { bitmap ->
            iMap.addMarker(
                IMarkerOptions()
                    .setAnchor(0.5f, 0.5f)
                    .setIconWithScale(bitmap)
                    .setPosition(center)
            )
        }

        if (points.isNotEmpty()) {
            // Padding is applied on each side of the bounds. For example, a 1080 px wide screen
            // gives 1080 × 0.38200003 / 2 = 206.28, which truncates to 206 px.
            val padding = (act.resources.displayMetrics.widthPixels * 0.38200003f / 2).toInt()
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                BaseLatLngBounds().apply {
                    points.forEach {
                        add2(it)
                    }
                },
                padding
            )
        }
        // The camera moves here right after drawing. onMapLoaded repeats the same update once the
        // map has loaded.
        cameraUpdate?.let(iMap::moveCamera)
    }

    /**
     * 把 center marker icon 绘制成页面自己的 ARGB bitmap。
     */
    private fun createMarkerBitmap(
        iconDrawable: Drawable,
        iconColor: Int,
        consumer: (Bitmap) -> Unit
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = iconColor
        val scale = iconDrawable.toBitmap(dp16, dp16)
        // The icon is padded by iconPadding on every side. For example, a 48 px icon with 12 px
        // padding gives a 72 px square.
        val dp32 = dp16 + iconPadding * 2
        val scaleIcon = Bitmap.createBitmap(dp32, dp32, Bitmap.Config.ARGB_8888)
        val radius = dp32.toFloat() / 2
        // The icon is placed at radius − dp16/2, which equals iconPadding, so it sits centred
        // inside the circle. An odd dp16 rounds that offset down by one pixel.
        val marginCircle2Icon = dp16 / 2
        val canvas = Canvas(scaleIcon)
        canvas.drawCircle(radius, radius, radius, paint)
        canvas.drawBitmap(scale, radius - marginCircle2Icon, radius - marginCircle2Icon, paint)
        // The consumer runs synchronously, so the marker is added before drawSafeZone continues.
        consumer(scaleIcon)
    }

    /** 初始化 scale / relocate 等 page-local action。 */
    private fun initFunctionButtons() {
        binding.vMapZoom.run {
            onScaleUpListener = scaleUp@{
                // Presses before the map has loaded are ignored. After that, each press changes
                // the zoom by one level over 200 ms.
                if (!mapLoaded) return@scaleUp
                val currentZoom = iMap.cameraPosition.zoom
                iMap.animateCamera(
                    CameraUpdateFactory.zoomTo(currentZoom + 1f),
                    200
                )
            }
            onScaleDownListener = scaleDown@{
                if (!mapLoaded) return@scaleDown
                val currentZoom = iMap.cameraPosition.zoom
                iMap.animateCamera(
                    CameraUpdateFactory.zoomTo(currentZoom - 1f),
                    200
                )
            }
        }
        binding.ivIconPosition.onClick {
            // This returns to the stored zone bounds over 400 ms. The click does nothing when no
            // zone was drawn.
            iMap.animateCamera(cameraUpdate ?: return@onClick, 400, null)
        }
    }

    /** 创建入口。 */
    companion object {
        /** 创建安全区展示页实例。 */
        @JvmStatic
        fun create(): SafeZoneShowFragment {
            return SafeZoneShowFragment()
        }
    }

    /** 同步当前主题到页面级控件。 */
    private fun applyDarkTheme() {
        // This is also reached from onInit, possibly before the map exists, so dark mode is only
        // sent to iMap once mapCreated is true. The touch-layer background is updated either way.
        if (mapCreated) {
            iMap.setDarkMode(darkUtils.isDark())
        }
        binding.viewTouch.setBackgroundColor(darkUtils.getBackgroundColor())
    }

    /** 淡出触摸遮挡层并淡入 mapCover。 */
    private fun startCoverFadeAnimation() {
        // A fade still in progress is cancelled first, which jumps its views to the end state, so
        // two animators never drive the alphas together.
        coverAnimator?.cancel()
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            interpolator = LinearInterpolator()

            addUpdateListener {
                updateCoverAlpha(it)
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // This runs after natural completion and after cancel. It removes the touch
                    // layer from layout and forces mapCover fully opaque.
                    binding.viewTouch.background = null
                    binding.viewTouch.visibility = View.GONE
                    binding.mapCover.alpha = 1f
                }

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }.run {
            start()
            // The animator is stored only after start, so onCleanup and the next fade can cancel
            // it.
            coverAnimator = this
        }
    }

    /** 根据动画进度统一驱动 cover 与触摸层透明度。 */
    private fun updateCoverAlpha(animator: ValueAnimator) {
        // With progress p, the touch layer gets alpha 1 − p and mapCover gets p. At p = 0.3 they
        // are 0.7 and 0.3.
        binding.viewTouch.alpha = 1f - (animator.animatedValue as Float)
        binding.mapCover.alpha = animator.animatedValue as Float
    }
}
