/*
 * Renders a View into a Bitmap off-screen. It forces a software layer, measures the view and lays
 * it out at the origin, then draws it onto a bitmap cached in the view's tag under
 * R.id.cacheBitmapKey.
 */
package com.rallavex.imap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.view.View
import com.rallavex.pawfit.R

object ViewUtils {

    /**
     * Null specs default to UNSPECIFIED, so the view takes its own desired size. Because renew
     * defaults to true, the cached bitmap is replaced on every call unless the caller passes
     * false.
     */
    fun View.getViewBitmap(
        widthMeasureSpec: Int? = null,
        heightMeasureSpec: Int? = null,
        renew: Boolean = true,
    ): Bitmap {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        var bitmap = getTag(R.id.cacheBitmapKey) as? Bitmap
        // activate before calling getMeasuredWidth
        measure(
            widthMeasureSpec ?: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            heightMeasureSpec ?: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        layout(0, 0, measuredWidth, measuredHeight)
        // reuse the cached bitmap unless its size differs from the view or renew is requested
        if (bitmap == null
            || bitmap.width != width
            || bitmap.height != height
            || renew
        ) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            setTag(R.id.cacheBitmapKey, bitmap)
        }
        val c = Canvas(bitmap)
        // Clears leftover pixels from a reused cached bitmap, so the view is drawn onto a
        // transparent background.
        c.drawColor(0, PorterDuff.Mode.CLEAR)
        draw(c)
        return bitmap
    }
}
