/*
 * Builds small square thumbnails from image and video files, both cropped to ICON_SIZE on each
 * side.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import java.io.File

object PawfitWalkPhotoCropHolder {
    const val ICON_SIZE = 50
    const val QUALITY = 90

    fun imageThumbnail(originFile: File): Bitmap {
        var thumbmap: Bitmap? = null
        val opts = BitmapFactory.Options()
        // The first decode only fills outWidth and outHeight and returns no pixels, giving
        // calculateInSampleSize the source size before the real subsampled decode.
        opts.inJustDecodeBounds = true
        var bitmap = BitmapFactory.decodeFile(originFile.path, opts)
        opts.inSampleSize = calculateInSampleSize(opts, ICON_SIZE, ICON_SIZE)
        opts.inJustDecodeBounds = false
        bitmap = BitmapFactory.decodeFile(originFile.path, opts)
        thumbmap = ThumbnailUtils.extractThumbnail(bitmap, ICON_SIZE, ICON_SIZE)
        return thumbmap
    }

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Doubles the sample size while both halved sides divided by it still exceed the target;
        // for 400x300 and a target of 50 it goes 1, 2, 4 and stops because 200/4 is not above 50,
        // so the decode is about 100x75.
        val height: Int = options.outHeight
        val width: Int = options.outWidth
        var size = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2
            do {
                if (halfHeight / size > reqHeight && halfWidth / size > reqWidth) {
                    size *= 2
                } else break
            } while (true)
        }
        return size
    }

    fun videoThumbnail(videoFile: File): Bitmap {
        val retriever = MediaMetadataRetriever()
        val frame: Bitmap?
        try {
            retriever.setDataSource(videoFile.getAbsolutePath())
            // Takes the frame at time 0; the retriever is released in finally even when reading
            // fails.
            frame = retriever.getFrameAtTime(0)
            return ThumbnailUtils.extractThumbnail(frame, ICON_SIZE, ICON_SIZE)
        } finally {
            retriever.release()
        }
    }
}
