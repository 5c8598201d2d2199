/*
 * Delivers the Uri of an image the user selected.
 */
package com.rallavex.pawfit.mvp.ui.callback

import android.net.Uri

interface OnImageSelectedListener {
    fun onImageSelected(uri: Uri)
}
