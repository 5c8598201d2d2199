package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One message list of the message centre: a pet and a message type. Equal pairs name the same
 * list, so the pair serves as a map key and a set element.
 */
@Parcelize
data class PetAndMsgType(val pid: Long, val msgType: Long) : Parcelable
