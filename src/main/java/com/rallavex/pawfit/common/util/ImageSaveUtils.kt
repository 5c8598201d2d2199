/*
 * Writes a Bitmap to a file as JPEG at quality 90, either through an RxJava Observable or as a
 * suspend call on the IO dispatcher. Both paths close the stream even if compression throws.
 */
package com.rallavex.pawfit.common.util

import android.graphics.Bitmap
import io.reactivex.Observable
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 图片保存
 */
object ImageSaveUtils {

    /**
     * 保存图片到指定文件（JPEG格式）
     */
    fun saveBitmapAsObservable(file: File, bm: Bitmap): Observable<File> {
        // fromCallable waits for a subscriber before writing, then emits the file or sends any
        // exception to onError.
        return Observable.fromCallable {
            saveBitmapToFile(file, bm)
        }
    }

    private fun saveBitmapToFile(file: File, bm: Bitmap): File {
        val outputStream = BufferedOutputStream(FileOutputStream(file))
        try {
            // 写入文件
            bm.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            outputStream.flush()
        } finally {
            outputStream.close()
        }
        return file
    }

    suspend fun saveShareBitmapToCache(file: File, bm: Bitmap) {
        // Performs the same write as saveBitmapToFile, but off the caller's thread.
        withContext(Dispatchers.IO) {
            val outputStream = BufferedOutputStream(FileOutputStream(file))
            try {
                // 写入文件
                bm.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                outputStream.flush()
            } finally {
                outputStream.close()
            }
        }
    }
}
