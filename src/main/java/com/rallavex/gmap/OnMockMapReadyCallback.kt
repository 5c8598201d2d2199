/*
 * Callback that receives a ready GoogleMap together with its paired MockMapView.
 */
package com.rallavex.gmap

import com.google.android.gms.maps.GoogleMap
import com.rallavex.imap.mockmap.MockMapView

interface OnMockMapReadyCallback {
    fun onMapReady(
        googleMap: GoogleMap,
        mockMapView: MockMapView
    )
}
