/*
 * Contract for a named action that opens a map at an address name and an ILatLng.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.content.Context
import com.rallavex.imap.ILatLng

interface ToMapAction {

    val name: String

    fun openMap(context: Context, addressName: String, latLng: ILatLng)
}
