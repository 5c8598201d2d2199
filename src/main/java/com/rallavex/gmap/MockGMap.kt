/*
 * Adapts a GoogleMap and a MockMapView to IMap by delegating every IMap call to a MockMap built
 * around a GMapAction on that map.
 */
package com.rallavex.gmap

import com.google.android.gms.maps.GoogleMap
import com.rallavex.imap.IMap
import com.rallavex.imap.mockmap.MockMap
import com.rallavex.imap.mockmap.MockMapView

class MockGMap private constructor(
    val googleMap: GoogleMap,
    val mockMapView: MockMapView
) : IMap by MockMap(
    GMapAction(googleMap, 1),
    mockMapView
) {

    companion object {

        /**
         * The constructor is private, so this is the only way to create an instance, and it
         * returns the instance typed as IMap.
         */
        @JvmStatic
        fun create(
            googleMap: GoogleMap,
            mockMapView: MockMapView
        ): IMap {
            return MockGMap(googleMap, mockMapView)
        }
    }
}
