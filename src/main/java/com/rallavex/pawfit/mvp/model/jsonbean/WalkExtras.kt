/*
 * Wraps an `IWalkPet` and forwards its identity getters, while adding the changing state of one
 * walk: latest location, track, markers, shared friends, stats, online flag and GPS-warning
 * timestamps. Setting `location` appends to the track, moves the last-receive time forward and
 * notifies location listeners. Marker changes lock on `markers` and then notify marker listeners.
 * `isUseMobile`, where `tempUseMobile` overrides the pet's value, turns off the device-based
 * checks. `clear` resets both the walk state and the temporary device selection.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.common.impl.ListenersImpl
import com.rallavex.pawfit.common.interfaces.Listeners
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkPetStatRecord
import java.util.AbstractCollection

class WalkExtras(private val walkPet: IWalkPet) : IWalkPet {

    companion object {
        const val CHANGE_MESSAGE = "Message"
    }

    var selectedPetId: Long? = null
    var check10MinOffline = false
    var lastNiceLocationReceiveTime = 0L
    var lastReceverTime = 0L
    var lastShowNoNiceLocationTime = 0L
    var showShowOfflineTime = 0L
    var tempDevice: String? = null
    var tempUseMobile: Boolean? = null

    class LocationListener : Listeners<(LocationData?) -> Unit> {
        private val listenersImpl = ListenersImpl<(LocationData?) -> Unit>()

        override val listeners: AbstractCollection<(LocationData?) -> Unit>
            get() = listenersImpl.listeners
    }

    class OnMarkersChangeListener : Listeners<() -> Unit> {
        private val listenersImpl = ListenersImpl<() -> Unit>()

        override val listeners: AbstractCollection<() -> Unit>
            get() = listenersImpl.listeners
    }

    var hasLocated = false
    var authWalkInfo: AuthWalkInfo? = null

    /**
     * Every listener is called with the current value each time `location` is assigned, including
     * when it is assigned null.
     */
    var locationListeners = LocationListener()

    var location: LocationData? = null
        set(value) {
            field = value
            if (value != null) {
                // This only moves forward: with a stored 5000 and a fix time of 4000 it keeps
                // 5000. `isGpsOffline` compares it against `System.currentTimeMillis()`.
                lastReceverTime =
                    if (value.time > lastReceverTime) value.time else lastReceverTime
                // A null assignment clears the location but leaves the track as it is.
                walkCoords.add(value)
            }
            locationListeners.listeners.forEach {
                it(location)
            }
        }

    val markers = mutableListOf<WalkMarkerRecord>()
    val shareFriends = mutableListOf<WalkFriendRecord>()
    val reportShareFriends = mutableListOf<WalkFriendRecord>()

    val onMarkersChangeListener = OnMarkersChangeListener()

    var colorIndex = -1
    /**
     * The getter reads true whenever the mobile is in use. The setter compares against the stored
     * field, so the listener fires only when that stored flag really changes.
     */
    var online = true
        get() = field || isUseMobile
        set(online) {
            val equal = field == online
            field = online
            if (!equal) {
                onlineChangeListener?.invoke(online)
            }
        }

    var onlineChangeListener: ((Boolean) -> Unit)? = null
    val changeSupportOwner = ChangeSupportOwner(this)

    var message = ""
        set(value) {
            field = value
            // Passes false and then true on every assignment, even when the text has not changed.
            changeSupportOwner.firePropertyChange(CHANGE_MESSAGE, false, true)
        }

    var stat = WalkPetStatRecord()
    val walkCoords = mutableListOf<LocationData>()

    private fun notifyMarkersChange() {
        onMarkersChangeListener.listeners.forEach {
            it()
        }
    }

    fun addMarker(marker: WalkMarkerRecord) {
        // Adding locks on the list, but the listeners are notified after the lock is released.
        synchronized(markers) {
            markers.add(marker)
        }
        notifyMarkersChange()
    }

    fun addMarkers(newMarkers: List<WalkMarkerRecord>) {
        synchronized(markers) {
            markers.addAll(newMarkers)
        }
        notifyMarkersChange()
    }

    override fun getBirthday(): Int {
        return walkPet.birthday
    }

    override fun getCategory(): WalkPetCategory {
        return walkPet.category
    }

    override fun getDeviceId(): String? {
        // Mobile use reports no device, and `isSelected` treats mobile use as selected regardless.
        if (isUseMobile) {
            return null
        }
        val temp = tempDevice
        // A non-empty temporary device replaces the pet's own device id.
        return if (temp != null && temp.isNotEmpty()) {
            temp
        } else walkPet.deviceId
    }

    override fun getImageSignKey(): String? {
        return walkPet.imageSignKey
    }

    override fun getImageUri(): String? {
        return walkPet.imageUri
    }

    val position: ILatLng?
        get() = location?.latLng

    override fun getName(): String? {
        return walkPet.name
    }

    override fun getOriginPetId(): Long {
        return walkPet.originPetId
    }

    override fun getOwnerName(): String? {
        return walkPet.ownerName
    }

    override fun getPid() = walkPet.pid

    fun clear() {
        clearWalking()
        clearSelected()
    }

    /**
     * `tempDevice`, `tempUseMobile` and the marker listeners survive this reset.
     */
    fun clearWalking() {
        stat = WalkPetStatRecord()
        check10MinOffline = false
        message = ""
        hasLocated = false
        authWalkInfo = null
        colorIndex = -1
        // This runs while `onlineChangeListener` is still set, so a stored false fires it one last
        // time before it is nulled below.
        online = true
        lastReceverTime = 0L
        shareFriends.clear()
        reportShareFriends.clear()
        markers.clear()
        walkCoords.clear()
        selectedPetId = null
        lastNiceLocationReceiveTime = 0L
        lastShowNoNiceLocationTime = 0L
        onlineChangeListener = null
        showShowOfflineTime = 0L
        locationListeners.clearListeners()
    }

    fun clearSelected() {
        tempDevice = null
        tempUseMobile = null
    }

    fun removeMarker(marker: WalkMarkerRecord) {
        synchronized(markers) {
            val iterator = markers.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                // Every marker with a matching id is removed, not just the first one.
                if (next.id == marker.id) {
                    iterator.remove()
                }
            }
            notifyMarkersChange()
        }
    }

    fun setNewMarkers(newMarkers: List<WalkMarkerRecord>) {
        synchronized(markers) {
            // Lists are compared element by element. If the contents are equal the list is kept,
            // but listeners are still notified.
            if (newMarkers != markers) {
                markers.clear()
                markers.addAll(newMarkers)
            }
        }
        notifyMarkersChange()
    }

    fun setNewWalkCoords(coors: List<LocationData>) {
        if (walkCoords != coors) {
            walkCoords.clear()
            walkCoords.addAll(coors)
        }
    }

    override fun getWalkExtras(): WalkExtras? {
        return walkPet.walkExtras
    }

    override fun getWeight(): Double {
        return walkPet.weight
    }

    override fun isUseMobile(): Boolean {
        return tempUseMobile ?: walkPet.isUseMobile
    }

    fun isAuthEndBeforeWalkFinish(): Boolean {
        // True only when the authorised end time is non-zero and earlier than the walk's end, for
        // example 1000 < 2000.
        return authWalkInfo != null
                && !isUseMobile
                && authWalkInfo!!.endTime != 0L
                && authWalkInfo!!.endTime < stat.endTime
    }

    fun isGpsNoNice(): Boolean {
        return !isUseMobile
                && System.currentTimeMillis() - lastNiceLocationReceiveTime > 5 * 60 * 1000
    }

    fun isGpsNoNickNoChecked(): Boolean {
        return !isUseMobile
                && System.currentTimeMillis() - lastShowNoNiceLocationTime > 5 * 60 * 1000
    }

    fun isGpsOffline(): Boolean {
        if (isUseMobile) {
            return false
        }
        // A fix 9 minutes old returns false. One 11 minutes old, or no fix at all, returns true
        // and also sets `online` to false.
        return if (hasLocated && System.currentTimeMillis() - lastReceverTime <= 10 * 60 * 1000) {
            false
        } else {
            online = false
            true
        }
    }

    fun isGpsOfflineNoChecked(): Boolean {
        if (isUseMobile) {
            return false
        }
        // Stays true until `markGpsOfflineChecked` stamps the time, and then stays false for ten
        // minutes.
        return System.currentTimeMillis() - showShowOfflineTime > 10 * 60 * 1000
    }

    fun isSelected(): Boolean {
        // When the mobile is in use this is always true. Otherwise it needs a non-empty device id.
        if (!isUseMobile) {
            val deviceId = deviceId
            if (deviceId.isNullOrEmpty()) {
                return false
            }
        }
        return true
    }

    fun isStop(): Boolean {
        return stat.status == "STOPPED"
    }

    fun markGpsNoNickChecked() {
        // Turns `isGpsNoNickNoChecked` off for the next five minutes.
        lastShowNoNiceLocationTime = System.currentTimeMillis()
    }

    fun markGpsOfflineChecked() {
        showShowOfflineTime = System.currentTimeMillis()
    }

}
