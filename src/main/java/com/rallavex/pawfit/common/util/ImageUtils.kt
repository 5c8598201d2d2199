/*
 * Checks whether a URI's path names a decodable image by reading only its bounds. A missing or
 * undecodable file leaves a non-positive width, so the check returns false.
 */
package com.rallavex.pawfit.common.util

import android.graphics.BitmapFactory
import android.net.Uri

object ImageUtils {

    fun isImageUri(uri: Uri): Boolean {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // 只解析尺寸时不会返回Bitmap，尺寸写入options
        BitmapFactory.decodeFile(uri.path, options)
        return options.outWidth > 0
    }

}
