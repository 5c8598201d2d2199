package com.rallavex.imap

interface IMapDrawer {
    fun addCircle(options: CircleOptions): ICircle

    fun addMarker(options: IMarkerOptions): IMarker

    fun addPolygon(options: IPolygonOptions): IPolygon

    fun addPolyline(options: IPolylineOptions): IPolyline

    fun addTileOverlay(provider: IHeatmapTileProvider): ITileOverlay

    fun clear()

    /**
     * The default does nothing, so implementations need not override it.
     */
    fun refresh() {

    }

    fun setInfoWindowAdapter(infoWindowAdapter: BaseInfoWindowAdapter?)

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?)

    /**
     * A click on a marker reaches the listener; its answer true marks the click handled. Null
     * clears it.
     */
    fun setOnMarkerClickListener(listener: IOnMarkerClickListener?)

}
