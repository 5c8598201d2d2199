/*
 * Maps a screen position to map coordinates through the map's projection after converting it to a
 * Point.
 */
package com.rallavex.pawfit.ext

import android.graphics.PointF
import com.rallavex.base.ext.toPoint
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap

fun PointF.toLatLng(map: IMap): ILatLng {
    return map.projection.fromScreenLocation(this.toPoint())
}
