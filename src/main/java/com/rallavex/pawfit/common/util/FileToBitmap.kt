/*
 * Decodes an image from a content Uri at reduced size. It reads only the bounds first, then
 * decodes with a sample size aimed at a height near 400 pixels. Any exception is printed and gives
 * null.
 */
package com.rallavex.pawfit.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object FileToBitmap {
    fun decodeSampledBitmap(context: Context, uri: Uri): Bitmap? {
        try {
            val options = BitmapFactory.Options().apply {
                // 只读尺寸参数
                inJustDecodeBounds = true
            }

            // 打开文件描述符
            val pfd = context.contentResolver.openFileDescriptor(uri, "r") ?: return null
            val fd = pfd.fileDescriptor

            // 第一次解码只获取图片尺寸
            BitmapFactory.decodeFileDescriptor(fd, null, options)

            // 计算合适的采样率（目标尺寸：高度400像素）
            val targetSize = 400
            options.apply {
                // This is integer division with a floor of 1. A height of 1800 gives 4, and the
                // image decodes about 450 pixels high. A height of 1200 gives 3, which
                // BitmapFactory rounds down to 2. Anything under 800 pixels decodes at full size.
                inSampleSize = (this.outHeight / targetSize).takeIf { it > 0 } ?: 1
                inJustDecodeBounds = false
            }

            // 第二次实际解码
            val bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options)
            pfd.close()
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
