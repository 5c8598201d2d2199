/*
 * Reads a WAV file's duration in milliseconds from Android media metadata. It returns null for a
 * null file, an unreadable file or a missing duration, and it releases the retriever on every
 * path.
 */
package com.rallavex.pawfit.common.util

import android.media.MediaMetadataRetriever
import java.io.File

object WavUtils {

    fun getDuration(wavFile: File?): Int? {
        if (wavFile == null) return null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(wavFile.path)
            val metadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            return Integer.parseInt(metadata)
        } catch (error: Throwable) {
            error.printStackTrace()
            return null
        } finally {
            retriever.release()
        }

    }

}
