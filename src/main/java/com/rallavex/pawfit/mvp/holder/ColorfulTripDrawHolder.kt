/*
 * Draws trips on a map and switches between a line drawer (mode 0), a paw drawer (1) and a
 * heat-map drawer (2). It keeps the shared map, trips, positions and listeners. attachMap must
 * come first: without a map, drawTrips, selectTrip and fitCamera do nothing, and setMode builds no
 * drawer. saveMap and restoreMap hold the map aside, and calls made in between are dropped. redraw
 * replays the stored trips after clearing the map.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import android.view.MotionEvent

import androidx.compose.runtime.internal.StabilityInferred

import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getStatusBarHeight
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord

@StabilityInferred(parameters = 0)
class ColorfulTripDrawHolder(private val context: Context) {

    private var map: IMap? = null
    /**
     * Holds the map while saveMap has set map to null, until restoreMap puts it back.
     */
    private var savedMap: IMap? = null
    private var trips = emptyList<TripRecord>()
    /**
     * Set from the trips in drawTrips and emptied by attachMap and clearTrips. Only fitCamera
     * reads it.
     */
    private var positions = emptyList<ILatLng>()
    private var tripDrawHolder: ITripDrawHolder? = null
    var mode = 0
        private set
    /**
     * The mode that was active before the heat map was switched on. toggleHeatMap(false) returns
     * to it.
     */
    var lastMode = 0
        private set
    private var indexCallback: ((index: Int) -> Unit)? = null
    private var infoCallback: ((text: String) -> Unit)? = null
    private var completeCallback: (() -> Unit)? = null
    private var pet: BasePetRecord? = null
    /**
     * Set by attachMap. It lets unregister run only once per attach.
     */
    private var registered = false

    private fun limitZoomTo18() {
        map?.setMaxZoomLevel(18f)
    }

    private fun limitZoomTo17() {
        map?.setMaxZoomLevel(17f)
    }

    fun unregister() {
        if (!registered) {
            return
        }
        tripDrawHolder?.unRegister()
        // map is cleared here, before clearTrips, so clearTrips does not clear the old map; it
        // clears only the drawer.
        map = null
        clearTrips()
        registered = false
    }

    fun clearTrips() {
        pet = null
        trips = emptyList()
        positions = emptyList()
        tripDrawHolder?.clear()
        map?.clear()
    }

    /**
     * Returns 0 for the line drawer, 1 for the paw drawer, and null for the heat map or when there
     * is no drawer.
     */
    fun getDrawType(): Int? {
        return when (tripDrawHolder) {
            is LineDrawHolder -> 0
            is PawDrawHolder -> 1
            else -> null
        }
    }


    fun closeInfoWindowsLater() {
        tripDrawHolder?.closeInfoWindowsLater()
    }

    fun drawTrips(
        pet: BasePetRecord,
        trips: List<TripRecord>
    ) {
        // With no map, the trips are not stored either, so a later redraw has nothing to draw.
        map ?: return
        this.trips = trips
        this.pet = pet
        this.positions = trips.map {
            it.toPosition()
        }
        tripDrawHolder?.drawTrips(pet, trips)
    }

    fun selectTrip(index: Int, move: Boolean, showInfo: Boolean) {
        if (map == null) {
            return
        }
        tripDrawHolder?.selectTrip(index, move, showInfo)
    }

    /**
     * At most one of these casts matches, so the heat-map drawer never receives touch events.
     */
    fun dispatchTouch(e: MotionEvent?) {
        (tripDrawHolder as? PawDrawHolder)?.handleGoogleMapTouchEvent(e)
        (tripDrawHolder as? LineDrawHolder)?.handleMapTouchEvent(e)
    }

    fun fitCamera(withAni: Boolean = true) {
        val map = map ?: return
        val bounds = BaseLatLngBounds.Builder()
        var isEmpty = true
        positions.forEach {
            bounds.include(it)
            isEmpty = false
        }
        if (isEmpty) {
            //no point include
            return
        }
        // Caps zoom at 17 while the camera fits, so closely grouped points are not zoomed in past
        // 17. Both callbacks set the cap back to 18.
        limitZoomTo17()
        // The box is 80% of the screen width and half of the height left after the status bar and
        // 114dp, with 32dp as the minimum before halving and 40dp of padding. Example: on a
        // 1080×2340 screen with a 72 px status bar and 342 px for 114dp, the box is 864 ×
        // (2340−72−342)/2 = 963.
        val update = CameraUpdateFactory.newLatLngBoundsSized(
            bounds.build(),
            context.resources.displayMetrics.widthPixels * 8 / 10,
            (context.resources.displayMetrics.heightPixels - getStatusBarHeight() - appDpToPx(114f)).coerceAtLeast(
                appDpToPx(32f)
            ) * 5 / 10,
            appDpToPx(40f)
        )
        // Uses a full 800 ms animation only when the camera already points at a non-zero target.
        // Otherwise it moves in 60 ms.
        if (withAni &&
            (map.cameraPosition?.target?.isNotZero() == true)) {
            map.animateCamera(update, 800, object : ICancelableCallback {
                override fun onCancel() {
                    limitZoomTo18()
                }

                override fun onFinish() {
                    limitZoomTo18()
                }
            })
        } else {
            map.animateCamera(update, 60, object : ICancelableCallback {
                override fun onCancel() {
                    limitZoomTo18()
                }

                override fun onFinish() {
                    limitZoomTo18()
                }
            })
        }
    }

    fun closeInfoWindows() {
        tripDrawHolder?.closeInfoWindows()
    }

    fun saveMap() {
        savedMap = map
        map = null
    }

    fun redraw() {
        map?.clear()
        // When there is no pet or no trips, completeCallback is called directly so listeners still
        // get a finish signal.
        if (pet != null && trips.isNotEmpty()) {
            tripDrawHolder?.drawTrips(pet ?: return, trips)
        } else {
            completeCallback?.invoke()
        }
    }

    fun attachMap(map: IMap) {
        registered = true
        this.map = map
        this.positions = emptyList()
        // positions is emptied, so fitCamera does nothing until the next drawTrips.
        tripDrawHolder?.attachMap(map)
    }

    fun restoreMap() {
        map = savedMap
        savedMap = null
    }

    fun toggleHeatMap(enable: Boolean) {
        if (enable) {
            lastMode = mode
            setMode(2)
        } else {
            setMode(lastMode)
        }
    }

    /**
     * mode is stored even without a map, but the drawer is not switched until setMode runs again
     * with a map attached. If the current drawer already matches the mode, it is kept as is. An
     * unknown mode leaves no drawer.
     */
    fun setMode(mode: Int) {
        this.mode = mode
        val map = map ?: return
        when (val holder = tripDrawHolder) {
            is LineDrawHolder -> {
                if (mode == 0) {
                    return
                }
                holder.unRegister()
            }
            is PawDrawHolder -> {
                if (mode == 1) {
                    return
                }
                holder.unRegister()
            }
            is HeatMapDrawHolder -> {
                if (mode == 2) {
                    return
                }
                holder.unRegister()
            }
        }
        tripDrawHolder = when (mode) {
            0 -> LineDrawHolder()
            1 -> PawDrawHolder()
            2 -> HeatMapDrawHolder()
            else -> null
        }
        // The callbacks reach a drawer only here, so setIndexCallback and the other setters affect
        // only drawers created by later mode switches.
        tripDrawHolder?.attachMap(map)
        tripDrawHolder?.setIndexListener(indexCallback)
        tripDrawHolder?.setTitleListener(infoCallback)
        tripDrawHolder?.setFinishListener(completeCallback)
    }

    fun getIndexCallback(): ((index: Int) -> Unit)? {
        return indexCallback
    }

    fun getInfoCallback(): ((text: String) -> Unit)? {
        return infoCallback
    }

    fun getCompleteCallback(): (() -> Unit)? {
        return completeCallback
    }

    fun setIndexCallback(indexCallback: ((index: Int) -> Unit)?) {
        this.indexCallback = indexCallback
    }

    fun setInfoCallback(infoCallback: ((text: String) -> Unit)?) {
        this.infoCallback = infoCallback
    }

    fun setCompleteCallback(completeCallback: (() -> Unit)?) {
        this.completeCallback = completeCallback
    }

    fun getTrips(): List<TripRecord> {
        return this.trips
    }

    /**
     * Replaces the list without drawing or updating positions. redraw draws it, and only if a pet
     * is set.
     */
    fun setTrips(trips: List<TripRecord>) {
        this.trips = trips
    }

}
