package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import kotlinx.parcelize.Parcelize

/**
 * What the server knows of a tracker before it is bound: its id, type and model, its owner (uid,
 * 0 when none), whether it can be bound and must be paid for, its subscription and payment status
 * ("ACTIVE", "INACTIVE"...), whether it joins Wi-Fi and keeps a Wi-Fi list, and whether it is owned.
 */
@Parcelize
class TrackerType(
    var tid: Long = 0,
    var identity: String? = null,
    var typeId: Long = 0,
    var model: String? = null,
    var uid: Long = 0,
    var subscribed: Boolean = false,
    var paymentStatus: String? = null,
    var bindable: Boolean = true,
    var isNormalBindable: Boolean = true,
    var needsPayCheck: Boolean = false,
    var needsPayDelay: Boolean = false,
    var wifi: Boolean = false,
    var wifiList: Boolean = false,
    /** set once the tracker is known to be on this user's pet */
    var isOwned: Boolean = false
) : Parcelable {

    fun isBoundToSelf(): Boolean {
        return uid != 0L && uid == AppUser.currentUser()?.id
    }

    fun isActive(): Boolean = paymentStatus == "ACTIVE"

    fun canConnectWifi(): Boolean = wifi

    fun canConnectToWifiReally(): Boolean = wifi

    fun useTrackerWifiList(): Boolean = wifiList

    fun deviceModel(): String? = model
}
