/*
 * Renders a pet's walk card off-screen from an inflated layout and hands it out as a bitmap placed
 * in one of four corners around a screen point. Each Gravity subclass fixes a corner through a
 * direction sign pair. From that and the expanded flag it derives the card's pixel size, its rect
 * around a point and a fractional anchor inside the bitmap. Setting expanded or gravity refreshes
 * the views and passes a new bitmap and the gravity to bitmapListener. attach starts a main-thread
 * polling loop that reloads the header image once ready is true, and detach stops it and drops
 * listeners and subscriptions.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.toBitmap
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewWalkPetCardBinding
import com.rallavex.pawfit.ext.appContext
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import io.reactivex.disposables.Disposable
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 遛狗卡片视图
 */
class WalkPetCard(
    val pet: IWalkPet,
) {
    companion object {
        const val TAG = "WalkPetCard"

        /**
         * Gives the square for every corner type, with the point as the shared corner, and the
         * side is the same dp value that Gravity.size uses. The LinkedHashMap keeps the order
         * RightTop, LeftTop, LeftBottom, RightBottom for callers that iterate. With side L and
         * point (200,300), RightTop is (200, 300-L, 200+L, 300).
         */
        fun computeCardRects(positon: PointF, isExpand : Boolean): LinkedHashMap<Int, RectF> {
            val length = appDpToPx(if (isExpand) 100f else 51f).toFloat()
            val x = positon.x
            val y = positon.y
            return linkedMapOf(
                Gravity.RightTop.TYPE to RectF(x, y - length, x + length, y),
                Gravity.LeftTop.TYPE to RectF(x - length, y - length, x, y),
                Gravity.LeftBottom.TYPE to RectF(x - length, y, x, y + length),
                Gravity.RightBottom.TYPE to RectF(x, y,x + length,y + length)
            )
        }
    }

    /**
     * The polling loop skips the header check on every pass until this is true.
     */
    var ready : Boolean = false

    private var refreshDisposable: Disposable? = null

    private var scope: CoroutineScope? = null

    var bitmapListener: ((Bitmap, Gravity)-> Unit)? = null

    /**
     * Acts only on a real change: it copies the flag into the current gravity, so size and offsets
     * follow it, and then re-renders.
     */
    var expanded : Boolean = false
        set(value) {
            val old = field
            field = value
            if (old != value) {
                gravity.expanded = value
                notifyBitmapChanged()
            }
        }
    /**
     * Built from expanded, which is still false at construction. Every assignment re-renders, even
     * the same value.
     */
    var gravity : Gravity = Gravity.RightTop(expanded)
        set(value) {
            field = value
            notifyBitmapChanged()
        }
    /**
     * Inflated lazily without a parent from the application's inflater, on first use by any method
     * below.
     */
    private val viewBinding: ViewWalkPetCardBinding by lazy {
        ViewWalkPetCardBinding.inflate(appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
    }

    /**
     * Views are updated before the capture so the bitmap matches the current gravity and expanded
     * state. It passes measure = false, unlike captureBitmap, which uses toBitmap's default.
     */
    private fun notifyBitmapChanged() {
        updateViews()
        bitmapListener?.invoke(viewBinding.root.toBitmap(measure = false), gravity)
    }

    /**
     * Mirrors one background drawable by the direction signs. For example, LeftBottom (-1,-1)
     * flips the background both horizontally and vertically. The name is shown only when expanded.
     */
    private fun updateViews() = viewBinding.run {
        ivBg.scaleX = gravity.directionX.toFloat()
        ivBg.scaleY = gravity.directionY.toFloat()
        ivBg.setBackgroundResource(if (expanded) R.drawable.bg_walk_pet_card_normal_expand else R.drawable.bg_walk_pet_card_normal)
        tvPetName.isVisible = expanded
        tvPetName.text = pet.name
    }


    private fun cancelScope() {
        scope?.cancel()
        scope = null
    }

    /**
     * A directionX of 1 puts the card right of the point. A directionY of 1 puts it above the
     * point, since screen y grows downward. expanded is mutable and is changed by the card's
     * setter.
     */
    sealed class Gravity(
        val type : Int,
        val direction: Point,
        expand: Boolean
    ) {
        companion object {
            /**
             * Maps a stored type id back to its subclass. Any other value goes to notImplement().
             */
            fun createGravity(value: Int, expand: Boolean): Gravity {
                return when (value) {
                    RightTop.TYPE -> RightTop(expand)
                    LeftTop.TYPE -> LeftTop(expand)
                    LeftBottom.TYPE -> LeftBottom(expand)
                    RightBottom.TYPE -> RightBottom(expand)
                    else -> notImplement()
                }
            }
        }
        var expanded = expand

        val directionX = direction.x
        val directionY = direction.y

        /**
         * Recomputed from dp on each read, so it follows changes to expanded.
         */
        val size: Int
            get() = appDpToPx(if (expanded) 100f else 51f)

        /**
         * offsetX and offsetY are fixed fractions of the card for each state, and anchorPoint
         * turns them into the anchor.
         */
        val offsetX: Float
            get() = if (expanded) 1f / 31f else 0.065476194f

        val offsetY: Float
            get() = if (expanded) 12f / 170f else 0.071428575f

        /**
         * Gives the same square that computeCardRects returns for this type.
         */
        fun computeRect(positon: PointF): RectF {
            val size = size
            return when (this) {
                is RightTop -> {
                    val x = positon.x
                    val y = positon.y
                    RectF(x, y - size, x + size, y)
                }
                is LeftTop -> {
                    val x = positon.x
                    val y = positon.y
                    RectF(x - size, y - size, x, y)
                }
                is LeftBottom -> {
                    val x = positon.x
                    val y = positon.y
                    RectF(x - size, y, x, y + size)
                }
                is RightBottom -> {
                    val x = positon.x
                    val y = positon.y
                    RectF(x, y, x + size, y + size)
                }
            }
        }

        /**
         * Fractions (0 to 1) of the bitmap at which the point sits. A left card measures x from
         * the far edge, and a top card (directionY 1) measures y from the bottom. A collapsed
         * RightTop gives (offsetX, 1 - offsetY).
         */
        val anchorPoint : PointF
            get() {
                return PointF(
                    if (directionX == 1) offsetX else 1 - offsetX,
                    if (directionY == 1) 1 - offsetY else offsetY
                )
            }

        class RightTop(expand: Boolean) : Gravity(TYPE, Point(1, 1), expand) {
            companion object {
                const val TYPE = 0
            }
        }

        class LeftTop(expand: Boolean) : Gravity(TYPE, Point(-1, 1), expand) {
            companion object {
                const val TYPE = 1
            }
        }

        class LeftBottom(expand: Boolean) : Gravity(TYPE, Point(-1, -1), expand) {
            companion object {
                const val TYPE = 2
            }
        }

        class RightBottom(expand: Boolean) : Gravity(TYPE, Point(1, -1), expand) {
            companion object {
                const val TYPE = 3
            }
        }
    }

    /**
     * 计算矩形区域
     */
    fun computeBounds(map: IMap, latlng: ILatLng) : RectF {
        val size = gravity.size
        val position = map.projection.toScreenLocation2(latlng)
        val x = position.x.toFloat()
        // min and max sort the edges whatever the signs. For LeftTop at (100,200) with size 50, x1
        // = 50 and y1 = 150, giving RectF(50,150,100,200).
        val x1 = x + gravity.directionX * size
        val x2 = min(x, x1)
        val x3 = max(x, x1)
        val y = position.y.toFloat()
        val y1 = y - gravity.directionY * size
        val y2 = min(y, y1)
        val y3 = max(y, y1)
        return RectF(x2,y2,x3,y3)
    }

    fun attach() {
        scope = CoroutineScope(Job() + Dispatchers.Main)

        // lastSignKey and lastOnline start as null, so the first pass after ready is true always
        // reloads.
        var lastSignKey : String? = null

        var lastOnline : Boolean? = null
        // Polls every 5 seconds on Dispatchers.Main. The header is reloaded only when the sign
        // key or online flag differs from the last pass, and bitmapListener runs on the main
        // thread.
        scope?.launch {
            while (isActive) {
                if (ready) {
                    val signKey = pet.imageSignKey
                    val online = pet.walkExtras.online
                    if (lastSignKey != signKey || lastOnline != online) {
                        lastSignKey = signKey
                        lastOnline = online
                        refreshCardImageStatusSuspend()
                    }
                }
                delay(5000)
            }
        }
    }

    /**
     * Suspends until the header load calls back, then re-renders. If the scope is cancelled while
     * it waits, the suspension throws and notifyBitmapChanged is skipped.
     */
    private suspend fun refreshCardImageStatusSuspend() {
        suspendCancellableCoroutine<Unit> {
            val wrapper = ContinuationWrapper(it)
            viewBinding.ivPetHeader.load(pet, pet.walkExtras.online) {
                wrapper.resume(Unit)
            }
        }
        notifyBitmapChanged()
    }

    fun detach() {
        cancelScope()
        bitmapListener = null
        pet.walkExtras.onlineChangeListener = null
        // disposeAndNull's result is written back to the field, so the field is cleared after
        // disposal.
        refreshDisposable = refreshDisposable?.disposeAndNull()
        viewBinding.ivPetHeader.disposeSubscription()
    }

    /**
     * 绘制卡片为bitmap
     */
    fun captureBitmap(): Bitmap {
        // Does not call updateViews, so it shows the views as they were last set.
        return viewBinding.root.toBitmap()
    }
}
