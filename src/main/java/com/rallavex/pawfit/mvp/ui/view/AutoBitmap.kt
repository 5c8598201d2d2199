/*
 * Decodes a drawable resource into a bitmap that is rescaled by the app resources' density over
 * the system density, and exposes its pixel width and height. Only the companion factory rescales;
 * the constructor wraps any bitmap as it is.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.rallavex.pawfit.ext.appContext

/**
* 根据资源ID获取位图，并按应用资源与系统的屏幕密度之比进行缩放
*/

class AutoBitmap(val bitmap: Bitmap) {
    companion object{
        @JvmStatic
        fun fromResource(resId:Int):AutoBitmap{
            val resources = appContext.resources
            val density = resources.displayMetrics.density
            // This is the ratio of app density to system density. For example, app 3.0 and system
            // 2.0 give 1.5, so a 100x80 decode becomes 150x120. Equal densities give 1.
            val scale = density / Resources.getSystem().displayMetrics.density
            val matrix = Matrix()
            matrix.postScale(scale, scale)
            val original = BitmapFactory.decodeResource(resources, resId)
            val result = Bitmap.createBitmap(original, 0, 0, original.width, original.height, matrix, true)
            // createBitmap can return the source itself when nothing changes, such as at scale 1.
            // The original is therefore recycled only when a new bitmap was made.
            if (result !== original) {
                original.recycle()
            }
            return AutoBitmap(result)
        }
    }

    fun getWidth():Int{
        return bitmap.width
    }

    fun getHeight():Int{
        return bitmap.height
    }

}
