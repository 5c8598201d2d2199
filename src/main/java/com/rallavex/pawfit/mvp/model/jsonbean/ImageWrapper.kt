/*
 * Wraps an image held either as a Uri or as a local File, parcelable so it can be passed between
 * Android components, and gives both forms as one Uri string.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.File

@Parcelize
sealed class ImageWrapper : Parcelable {

    abstract fun uriString(): String

    @Parcelize
    data class UriImage(val uri: Uri) : ImageWrapper() {

        override fun uriString(): String {
            return uri.toString()
        }
    }

    @Parcelize
    data class FileImage(val file: File) : ImageWrapper() {

        override fun uriString(): String {
            // Builds a file scheme Uri from the file path.
            return Uri.fromFile(file).toString()
        }
    }

}
