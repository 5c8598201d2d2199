/*
 * View extension helpers that hit-test against the view's on-screen box, search descendants
 * breadth-first for a reified view type, run callbacks once after a global layout, debounce
 * clicks, set selection down a subtree and render views into ARGB_8888 bitmaps. The two cached
 * render functions share one bitmap slot: the view tag under R.id.cacheBitmapKey. Whichever runs
 * last overwrites that slot for the other. toBitmap chooses between a measured, cached render and
 * a plain draw at the current size.
 */
package com.rallavex.base.ext

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.rallavex.base.R
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.base.view.OnMultiClickListener
import java.util.LinkedList

/**
 * The point must be in screen coordinates, since it is compared with getLocationOnScreen. Both
 * range ends are inclusive: a view at (100, 200) sized 50x40 accepts x from 100 to 150 and y from
 * 200 to 240.
 */
fun View.isPointInView(otherX: Float, otherY: Float): Boolean {
    val screenLocation = getScreenLocation()
    return otherX in screenLocation.x.toFloat()..(screenLocation.x + width).toFloat()
            && otherY in screenLocation.y.toFloat()..((screenLocation.y + height).toFloat())
}

/**
 * 创建一个透明的Bitmap
 */
fun createTransparentBitmap(size: Int): Bitmap {
    val target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(target)
    // CLEAR mode zeroes every pixel, alpha included, rather than blending transparent over the
    // existing content.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    return target
}

/**
 * 查找Activity下的含有match属性的View
 */
inline fun <reified T : View> Activity.findViewInActivity(noinline match: ((View) -> Boolean)? = null): T? =
    (findViewById<View>(android.R.id.content) as? ViewGroup)?.let { rootView ->
        val mQueue = LinkedList<ViewGroup>()
        // The search is breadth-first from the content root, so the shallowest match wins, ties
        // going to the earlier child index. The root itself is never tested, and the result is
        // null when the content view is not a ViewGroup or nothing matches.
        mQueue.add(rootView)
        while (!mQueue.isEmpty()) {
            val current = mQueue.pollFirst()
            val count = current.childCount
            for (index in 0 until count) {
                val view = current.getChildAt(index)
                // 是否是目标类型
                if (view is T) {
                    if (match == null) {
                        // Without a predicate, the first view of type T found in breadth order is
                        // returned.
                        return view as T?
                    } else if (match.invoke(view)) {
                        return view as T?
                    }
                }
                // 寻找下一轮View
                if (view is ViewGroup) {
                    // Groups are queued even when they are of type T and failed the predicate, so
                    // their children are still searched.
                    mQueue.add(view)
                }
            }
        }
        null
    }

/**
 * 一层层的查找自己的子View，返回值是可控的，可以强制类型转换
 */
inline fun <reified T : View> View.findDescendantView(noinline match: ((View) -> Boolean)? = null): T? {
    val mQueue = LinkedList<ViewGroup>()
    // A receiver that is not a ViewGroup yields null at once, and the receiver itself is never
    // tested against T.
    mQueue.add(this as? ViewGroup ?: return null)
    while (!mQueue.isEmpty()) {
        val current = mQueue.pollFirst()
        val count = current.childCount
        for (index in 0 until count) {
            val view = current.getChildAt(index)
            // 是否是目标类型
            if (view is T) {
                if (match == null) {
                    return view as T?
                } else if (match.invoke(view)) {
                    return view as T?
                }
            }
            // 寻找下一轮View
            if (view is ViewGroup) {
                mQueue.add(view)
            }
        }
    }
    return null
}

/**
 * 获取指定下标的view
 */
fun View.getChildViewAt(position: Int): View? {
    // Any index at or past childCount gives null instead of throwing.
    return (this as? ViewGroup)?.takeIf { it.childCount > position }?.getChildAt(position)
}

fun <T : View> T.runOnceGlobal(block: T.() -> Unit) {
    ViewGlobal.doOnGlobalLayout(this) {
        this.block()
    }
}

fun <T : View> T.onGlobalLayoutOnce(block: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            block.invoke(this@onGlobalLayoutOnce)
            // The listener removes itself after its first call, so block runs on one global layout
            // only.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
}

fun View.getScreenLocation(): Point {
    val reusableArray = IntArray(2)
    getLocationOnScreen(reusableArray)
    return Point(reusableArray[0], reusableArray[1])
}


/**
 * 避免用户多次疯狂点击
 */
inline fun View.setOnMultiClick(crossinline listener: (View?) -> Unit) {
    setOnClickListener(object : OnMultiClickListener() {
        override fun onMultiClick(v: View) {
            listener.invoke(v)
        }
    })
}

/**
 * Lets one click through per window of the debounce listener; the clicks in between are dropped.
 */
fun View.onClick(listener: (View) -> Unit) {
    // A null view from the debounced listener is replaced by the receiver, so the callback always
    // gets a non-null view.
    setOnMultiClick { listener.invoke(it ?: this) }
}

fun View.setSelectedRecursively(selected: Boolean) {
    this.isSelected = selected
    if (this is ViewGroup) {
        for (i in 0 until this.childCount) {
            this.getChildAt(i).setSelectedRecursively(selected)
        }
    }
}

/**
 * 用缓存讲View转为Bitmap
 */
fun View.getCachedViewBitmap(
    widthMeasureSpec: Int? = null,
    heightMeasureSpec: Int? = null,
    renew: Boolean = true,
): Bitmap {
    // The software layer type stays set on the view after this returns.
    this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    var bitmap = getTag(R.id.cacheBitmapKey) as? Bitmap
    // A size of 0 with UNSPECIFIED lets the view measure at its content size.
    val width = widthMeasureSpec ?: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    val height = heightMeasureSpec ?: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    this.measure(width, height)
    // Laying out at the measured size makes this.width and this.height below equal the
    // measurement.
    this.layout(0, 0, this.measuredWidth, this.measuredHeight)
    // renew defaults to true, so by default a new bitmap is made on each call. The cached one is
    // reused only with renew false and an unchanged size, for example a 300x120 bitmap when the
    // view again measures 300x120.
    if (bitmap == null || bitmap.width != this.width || bitmap.height != this.height || renew) {
        bitmap = Bitmap.createBitmap(
            this.width,
            this.height,
            Bitmap.Config.ARGB_8888
        )
        setTag(R.id.cacheBitmapKey, bitmap)
    }
    val canvas = Canvas(bitmap)
    // A reused bitmap still holds the previous render, so it is cleared before drawing.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    this.draw(canvas)
    return bitmap
}

/**
 * 获取该View转化为BitMap，不会管原View的 WidthMeasureSpec 和 HeightMeasureSpec
 */
fun View.createViewBitmap(defaultWidth: Int? = null, defaultHeight: Int? = null): Bitmap {
    // Nothing is measured here, so an unlaid view with no size given has zero width, which
    // Bitmap.createBitmap rejects.
    val bitmap = Bitmap.createBitmap(
        defaultWidth ?: this.width,
        defaultHeight ?: this.height,
        Bitmap.Config.ARGB_8888
    )
    this.draw(Canvas(bitmap))
    return bitmap
}

/**
 * 用缓存讲View转为Bitmap
 */
fun View.getCachedLayoutBitmap(
    defaultWidth: Int? = null,
    defaultHeight: Int? = null,
    renew: Boolean = true,
): Bitmap {
    this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    var bitmap = getTag(R.id.cacheBitmapKey) as? Bitmap
    // Unlike getCachedViewBitmap, this does not measure or lay out. It draws at the current layout
    // or the given size.
    val width = defaultWidth ?: this.width
    val height = defaultHeight ?: this.height
    // The cache is compared against the requested size, not against the view's own size.
    if (bitmap == null || bitmap.width != width || bitmap.height != height || renew) {
        bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        setTag(R.id.cacheBitmapKey, bitmap)
    }
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    this.draw(canvas)
    return bitmap
}

/**
 * Draws this view into a bitmap: measured at its content size (or widthMeasureSpec) and laid out
 * first, or at its current layout size when measure is false and it has one (a card view inflated
 * off screen has none until measured).
 */
fun View.toBitmap(widthMeasureSpec: Int? = null, measure: Boolean = true): Bitmap =
    if (measure || width == 0 || height == 0) getCachedViewBitmap(widthMeasureSpec) else createViewBitmap()
