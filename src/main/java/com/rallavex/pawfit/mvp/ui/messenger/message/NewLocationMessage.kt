/*
 * A data class message that wraps one ILatLng, and equality and hashing delegate to it.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

import com.rallavex.imap.ILatLng

data class NewLocationMessage(val latLng: ILatLng)
