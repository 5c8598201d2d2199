package com.rallavex.pawfit.mvp.model.room.record

import com.rallavex.pawfit.mvp.model.jsonbean.ChangeSupportOwner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * One pet's figures in a walk: distance (km), average pace, steps since the start (initialSteps
 * is the tracker's count when the walk began), times (ms) and the last location. A change of any
 * figure is told to changeSupportOwner's listeners under the figure's name.
 */
class WalkPetStatRecord {

    val changeSupportOwner = ChangeSupportOwner(this)

    private inner class Observed<T>(private var value: T) : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            val old = this.value
            this.value = value
            changeSupportOwner.firePropertyChange(property.name, old, value)
        }
    }

    var petName: String? by Observed(null)
    var weight: Double by Observed(0.0)
    var birthday: Int by Observed(0)
    var icon: String? by Observed(null)
    var startTime: Long by Observed(0L)
    var endTime: Long by Observed(0L)
    var updateTime: Long by Observed(0L)
    var distance: Double by Observed(0.0)
    var avgPace: Double by Observed(0.0)
    var page: Int by Observed(0)
    var initialSteps: Int by Observed(0)
    var steps: Int by Observed(0)
    var status: String? by Observed(null)
    var sharing: Boolean by Observed(false)
    var started: Boolean by Observed(false)
    var lastLat: Double by Observed(0.0)
    var lastLng: Double by Observed(0.0)
    var accuracy: Double by Observed(0.0)

    val isSharing: Boolean
        get() = sharing
}
