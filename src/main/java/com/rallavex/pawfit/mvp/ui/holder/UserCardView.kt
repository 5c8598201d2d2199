/*
 * Draws the current user's avatar into a layout that is inflated but never attached to a window,
 * snapshots the layout as a bitmap and shows it as a marker on an IMap at the user's last
 * position, with an optional dot marker. Position updates store the location, then refreshHeader
 * loads or re-snapshots the avatar, and in its completion callback updateMarkers creates or moves
 * the markers and sets the icon; the camera may follow after that. The headerBitmap field caches
 * the last snapshot, so later refreshes can skip the image load. Marker and camera work returns
 * early while map is null, so bindMap must come first, and unbindMap removes the markers and the
 * listener.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.toBitmap
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IMarker
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.databinding.ViewUserCardBinding
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.setGrey
import com.rallavex.pawfit.ext.setImageBitmapSafe
import com.rallavex.pawfit.mvp.model.room.record.UserSettingRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.orhanobut.logger.Logger

/**
 * [showConnect] 是否显示离线状态
 */
class UserCardView(
    private val showConnect: Boolean = true,
    val userZIndex: Float = 101f,
    private val showUserPoint: Boolean = false,
    val userPointZIndex: Float = 100.1f
) {
    /**
     * When true, moveCameraToUser keeps the map's zoom level and always jumps to the position
     * instead of animating.
     */
    var cameraFixed = false
    /**
     * Holds the last position given to locateDevice or locateInMap, even if no map was bound, so a
     * later bindMap can place the marker there; unbindMap resets it to null.
     */
    var location: ILatLng? = null
        private set

    /**
     * Query mode hides the background, scales the avatar to 0.51 and uses a different marker
     * anchor.
     */
    private var queryMode = false
    /**
     * Stays null until updateMarkers first receives a non-null position; the imageSignKey listener
     * in bindMap also checks it to decide whether to repaint.
     */
    private var userMarker: IMarker? = null
    private var userPointMarker: IMarker? = null
    private var map: IMap? = null

    //是否已经attach地图
    private var attached = false

    /**
     * Snapshot of the whole inflated card, not only the avatar. When it is null, refreshHeader
     * always starts a Glide load.
     */
    private var headerBitmap: Bitmap? = null

    /* 位置更新回调 */
    var callback: (() -> Unit)? = null
    /**
     * Holds the map while it is detached. Calling attachMap without a preceding detachMap sets map
     * to null.
     */
    private var savedMap: IMap? = null
    /**
     * Starts true when showConnect is false, so the avatar is not greyed unless the value is set.
     * Only a real change forces a reload. The repaint passes no position, so an existing marker
     * stays where it is, and no marker is created if none exists yet.
     */
    var isConnected = !showConnect
        set(value) {
            val updateHeader = !(field == value)
            field = value
            if (updateHeader){
                refreshHeader(
                    force = true
                ) {
                    updateMarkers(headerBitmap)
                }
            }
        }
    /**
     * updateMarkers applies this flag again at its end, so markers created later also follow it.
     */
    var isVisible = true
        set(value) {
            field = value
            userPointMarker?.isVisible = isVisible
            userMarker?.isVisible = isVisible
        }


    /**
     * AppUser.getUser() runs once, on first use, and the result is reused for the life of this
     * card.
     */
    private val userRecordLazy = lazy {
        AppUser.getUser()
    }
    private val userRecord by userRecordLazy

    /**
     * Registered on the user's setting record in bindMap and removed in unbindMap.
     */
    private val fieldChangeListener = FieldChangeRxListener()

    /**
     * Inflated without a parent through the app context's inflater; the view exists only to be
     * drawn into headerBitmap.
     */
    private val viewBindingLazy = lazy {
        val inflater =
            getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        ViewUserCardBinding.inflate(inflater)
    }

    private val viewBinding by viewBindingLazy

    /**
     * Applies the mode styling first. With a cached bitmap and force false, it re-snapshots the
     * layout so the new scale and background are captured, then runs onComplete at once. With
     * force true or no cache, it loads the avatar through Glide, circle-cropped and keyed by
     * imageSignKey so a changed key skips cached images, and runs onComplete later. onLoadCleared
     * does nothing, so a cleared load never runs onComplete.
     */
    private fun refreshHeader(
        force: Boolean = false,
        onComplete: () -> Unit
    ) {
        val context = viewBinding.root.context
        if (queryMode) {
            viewBinding.ivBg.visibility =  View.INVISIBLE
            viewBinding.ivUserHeader.scaleX = 0.51f
            viewBinding.ivUserHeader.scaleY = 0.51f
            if (headerBitmap != null && !force){
                //重新计算bitmap
                headerBitmap = viewBinding.root.toBitmap()
            }
        } else {
            viewBinding.ivBg.visibility = View.VISIBLE
            viewBinding.ivUserHeader.scaleX = 1f
            viewBinding.ivUserHeader.scaleY = 1f
            if (headerBitmap != null && !force){
                //重新计算bitmap
                headerBitmap = viewBinding.root.toBitmap()
            }
        }
        if (headerBitmap != null){
            if (force){
                Glide.with(context)
                    .asBitmap()
                    .load(userRecord.userSettingRecord.imageUri)
                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .signature(ObjectKey(userRecord.userSettingRecord.imageSignKey ?: ""))
                    )
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // The grey filter is set before the snapshot, so the marker icon shows
                            // the connection state.
                            viewBinding.ivUserHeader.setGrey(!isConnected)
                            viewBinding.ivUserHeader.setImageBitmapSafe(resource)
                            headerBitmap = viewBinding.root.toBitmap()
                            onComplete()
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // On failure the default drawable is shown and still captured, so the
                            // marker gets an icon and onComplete still runs.
                            viewBinding.ivUserHeader.setImageResource(R.drawable.ic_default_header_with_bg)
                            headerBitmap = viewBinding.root.toBitmap()
                            onComplete()
                        }

                    })
            }else{
                onComplete()
            }
        }else{
            Glide.with(context)
                .asBitmap()
                .load(userRecord.userSettingRecord.imageUri)
                .apply(
                    RequestOptions()
                        .circleCrop()
                        .signature(ObjectKey(userRecord.userSettingRecord.imageSignKey ?: ""))
                )
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        viewBinding.ivUserHeader.setGrey(!isConnected)
                        viewBinding.ivUserHeader.setImageBitmapSafe(resource)
                        headerBitmap = viewBinding.root.toBitmap()
                        onComplete()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        viewBinding.ivUserHeader.setImageResource(R.drawable.ic_default_header_with_bg)
                        headerBitmap = viewBinding.root.toBitmap()
                        onComplete()
                    }

                })
        }
    }

    /**
     * The callback fires only for a non-null value, so the reset in unbindMap notifies no one.
     */
    private fun updateLocation(value: ILatLng?) {
        location = value
        if (value != null) {
            callback?.invoke()
        }
    }

    /**
     * 更新头像/位置
     */
    private fun updateMarkers(bm: Bitmap? = null, latLng: ILatLng? = null) {
        // Without a map the bitmap is not applied either; a later call has to supply it.
        val map = this.map ?: return

        if (userMarker == null && latLng == null) {
            //第一次创建的时候，必须提供坐标，否则不创建
            return
        }

        if (showUserPoint) {
            userPointMarker = if (userPointMarker != null) {
                //更新坐标
                if (latLng != null) {
                    userPointMarker?.setPosition(latLng)
                }
                userPointMarker
            } else {
                // On a first creation the guard above makes sure latLng is non-null, so the dot is
                // placed at a real position at userPointZIndex.
                map.addMarker(
                    IMarkerOptions().apply {
                        latLng?.let {
                            setPosition(it)
                        }
                        setClickable(false)
                        setZIndex(userPointZIndex)
                        setAnchor(0.5f, 0.5f)
                        setIconRes(R.drawable.ic_user_dot)
                    }
                )
            }
        }

        // An existing marker moves only when latLng is given. The anchor chosen here depends on
        // queryMode at the moment of creation.
        userMarker = if (userMarker != null) {
            //更新坐标
            if (latLng != null) {
                userMarker?.setPosition(latLng)
            }
            userMarker
        } else {
            map.addMarker(
                IMarkerOptions().apply {
                    latLng?.let {
                        setPosition(it)
                    }
                    setClickable(false)
                    if (queryMode){
                        setAnchor(0.5f,0.43157894736842106f)
                    }else{
                        setAnchor(0.5f, 0.9047619047619048f)
                    }
                    setZIndex(userZIndex)
                }
            )
        }

        // If setIconBitmap throws, the marker keeps its previous icon.
        try {
            //设置图标可能抛出异常，忽略
            if (bm != null) {
                userMarker?.setIconBitmap(bm)
            }
        } catch (e: Exception) {
        }

        // The z-index and anchor are set again on every call, so toggling query mode moves the
        // anchor of an existing marker; these values override the ones set at creation.
        userMarker?.run {
            setZIndexValue(userZIndex)
            if (queryMode){
                setAnchor(0.5f,0.42631578947368420f)
            }else{
                setAnchor(0.5f, 0.9047619047619048f)
            }
        }

        userPointMarker?.isVisible = isVisible
        userMarker?.isVisible = isVisible

    }

    /**
     * 进入搜索模式的ui
     */
    fun openQueryMode(callback: (() -> Unit)? = null) {
        // Does nothing if query mode is already on. The callback runs right after refreshHeader
        // returns. That is after the markers update when a cached bitmap exists, but before they
        // update when a Glide load is needed.
        if (!queryMode) {
            queryMode = true

            refreshHeader(
                onComplete = {
                    updateMarkers(headerBitmap)
                }
            )

            callback?.invoke()
        }
    }

    /**
     * Markers and the setting listener stay in place; only further marker and camera updates stop
     * until attachMap.
     */
    fun detachMap(){
        savedMap = map
        map = null
    }

    fun attachMap(){
        map = savedMap
        savedMap = null
    }

    /**
     * 关闭搜索模式的ui
     */
    fun closeQueryMode(callback: (() -> Unit)? = null) {
        if (queryMode) {
            queryMode = false
            // Has the same early exit and callback timing as openQueryMode.
            refreshHeader(
                onComplete = {
                    updateMarkers(headerBitmap)
                }
            )
            callback?.invoke()
        }
    }

    /**
     * The listener repaints only once a marker exists. Clearing headerBitmap forces a fresh Glide
     * load, because refreshHeader treats a missing cache as needing a load.
     */
    fun bindMap(map: IMap) {
        attached = true
        this.map = map
        fieldChangeListener.addRxInitListener(UserSettingRecord::imageSignKey.name) {
            it.runRxUIThread {
                if (userMarker != null) {
                    headerBitmap = null
                    refreshHeader(
                        onComplete = {
                            updateMarkers(headerBitmap)
                        }
                    )
                }
            }
        }

        userRecord.userSettingRecord.addPropertyChangeListener(fieldChangeListener)

        //已有位置时直接添加到地图上
        if (location != null) {
            refreshHeader(
                onComplete = {
                    updateMarkers(headerBitmap,location)
                }
            )
        }
    }

    fun unbindMap() {
        // Does nothing unless bindMap ran. The location is cleared too, so a later bindMap adds no
        // marker until a new position arrives.
        if (!attached) return
        map = null
        userRecord?.userSettingRecord?.removePropertyChangeListener(fieldChangeListener)
        userPointMarker?.remove()
        userPointMarker = null
        userMarker?.remove()
        userMarker = null
        attached = false
        updateLocation(null)
    }

    /**
     * 停止相机动画并移动到用户位置
     */
    fun moveCameraToLocation() {
        // Uses the stored location rather than the marker, stops any running animation and always
        // zooms to 15.5, ignoring cameraFixed.
        val map = this.map ?: return
        val lastLocation = this.location ?: return
        map.stopAnimation()
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(lastLocation, 15.5f)
        map.moveCamera(cameraUpdate)
    }

    /**
     * 更新用户位置，匹配时移动相机到用户位置
     */
    fun locateDevice(position:ILatLng, scale: Boolean, match:()->Boolean) {
        Logger.d("saveLastDeviceLocation updateCard update")
        // The position is stored before the map check, so it survives when no map is bound.
        updateLocation(position)
        if (map == null) return

        // match is checked only after the markers have been updated, possibly after an
        // asynchronous load.
        refreshHeader(
            onComplete = {
                updateMarkers(headerBitmap,position)
                if (match()) {
                    moveCameraToUser(scale)
                }
            }
        )
    }

    /**
     * 移动相机到用户位置
     */
    fun locateInMap(position:ILatLng,inMap: Boolean, scale: Boolean = true) {
        Logger.d("saveLastDeviceLocation updateCard update locateInMap =  $inMap scale = $scale")
        updateLocation(position)
        if (map == null) return

        // Works like locateDevice, but a plain flag decides whether the camera follows.
        refreshHeader(
            onComplete = {
                updateMarkers(headerBitmap,position)
                if (inMap) {
                    moveCameraToUser(scale)
                }
            }
        )
    }


    /**
     * 放大到用户
     *
     * @param scale 是否需要缩放到默认
     */
    fun moveCameraToUser(scale: Boolean = true) {
        val map = this.map ?: return
        // The camera moves only when the map's last camera move has finished.
        if (!map.isMoveFinished()) return
        // Reads the marker's position, so with no marker the camera does not move.
        val location = userMarker?.position ?: return
        // For example, with scale true and cameraFixed false the zoom becomes 15.5. Otherwise the
        // single-argument newLatLngZoom is used.
        val userUpdate = if (scale && !cameraFixed) {
            CameraUpdateFactory.newLatLngZoom(location, 15.5f)
        } else {
            CameraUpdateFactory.newLatLngZoom(location)
        }

        // Animates over 600 ms only if the current camera target is valid and the camera is not
        // fixed; otherwise it jumps.
        if (map.cameraPosition.target.isValid() && !cameraFixed) {
            map.animateCamera(userUpdate, 600L, null)
        } else {
            map.moveCamera(userUpdate)
        }
    }
}
