/*
 * Renders trip records as a heat map on an attached map. drawTrips turns each trip into a position
 * and adds one tile overlay, and every overlay is kept so clear can take them off the map again.
 * attachMap must come before drawTrips, since drawing without a map returns early. unRegister
 * clears the overlays and detaches the map.
 */
package com.rallavex.pawfit.mvp.holder

import android.graphics.Color
import com.rallavex.imap.IGradient
import com.rallavex.imap.IHeatmapTileProvider
import com.rallavex.imap.IMap
import com.rallavex.imap.ITileOverlay
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord

/**
 * Draws the given trips as one heat-map tile overlay per drawTrips call. closeInfoWindowsLater,
 * closeInfoWindows and selectTrip have no effect here.
 */
class HeatMapDrawHolder : ITripDrawHolder{

    private var indexCallback:((Int)->Unit)? = null
    override fun setIndexListener(indexCallback: ((Int)->Unit)?) {
        this.indexCallback = indexCallback
    }

    override fun getIndexListener(): ((Int)->Unit)? {
        return indexCallback
    }

    private var preDrawCallback:(()->Unit)? = null
    override fun getFinishListener(): (()->Unit)? {
        return preDrawCallback
    }

    override fun setFinishListener(preDrawCallback: (()->Unit)?) {
        this.preDrawCallback = preDrawCallback
    }

    private var messageCallback:((String)->Unit)? = null
    override fun getTitleListener(): ((String) -> Unit)? {
        return messageCallback
    }

    override fun setTitleListener(messageCallback: ((String)->Unit)?) {
        this.messageCallback = messageCallback
    }

    private var map:IMap? = null

    private var trips:List<TripRecord> = emptyList()

    /**
     * Holds each overlay added by drawTrips; clear removes each from the map and then empties the
     * list.
     */
    private val overlays:MutableList<ITileOverlay> = mutableListOf()

    override fun clear() {
        overlays.onEach {
            it.remove()
        }.clear()
    }

    override fun unRegister(){
        clear()
        // Without a map, later drawTrips calls return without drawing until attachMap is called
        // again.
        map = null
    }

    override fun attachMap(map: IMap) {
        this.map = map
    }

    override fun drawTrips(pet: BasePetRecord, trips: List<TripRecord>) {
        // Runs the finish listener before any drawing, even when no map is attached and nothing is
        // drawn.
        getFinishListener()?.invoke()
        val map = this.map ?: return
        this.trips = trips
        val positions = trips.map { it.toPosition() }
        // The gradient starts at a yellow at 0.5 of the intensity range and reaches
        // colorPrimaryDark at 1.0; radius 15 and opacity 0.9 are passed to the builder as they
        // are.
        val overlay = map.addTileOverlay(
            IHeatmapTileProvider.Builder()
                .points(positions)
                .gradient(IGradient(intArrayOf(Color.rgb(255, 219, 17),getColor2(R.color.colorPrimaryDark)), floatArrayOf(0.5f, 1.0f)))
                .radius(15)
                .opacity(0.9)
                .build()
        )
        // Overlays accumulate: calling drawTrips twice without clear leaves both heat maps on the
        // map.
        overlays.add(overlay)
    }

    override fun closeInfoWindowsLater(){

    }

    override fun closeInfoWindows(){

    }

    override fun selectTrip(index: Int, targetChanged: Boolean, clearInfo: Boolean) {

    }

}
