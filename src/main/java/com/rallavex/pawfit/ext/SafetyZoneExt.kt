package com.rallavex.pawfit.ext

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.common.util.SafetyZoneWifiOutsizeChecker
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.mvp.model.jsonbean.Vertices
import com.rallavex.pawfit.mvp.model.room.record.ISafeZoneRecord
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitType
import java.io.File

fun ISafeZoneRecord.isLatLngInside(
    latLng: ILatLng?
): Boolean {
    // A null point is never inside.
    if (latLng == null) {
        return false;
    }
    // Shape 0 is a circle and any other value a polygon. The radius is divided by 1000, so 250
    // passes 0.25.
    return if (shape == 0) {
        //circle
        SafetyZoneWifiOutsizeChecker.isInCircle(latLng, center, radius / 1000.0)
    } else {
        //polygon
        SafetyZoneWifiOutsizeChecker.isInPolygon(latLng, vertices.toLatLngs())
    }
}

/**
 * The centre of a circle zone, from its latitude and longitude.
 */
val ISafeZoneRecord.center: ILatLng
    get() = ILatLng(latitude, longitude)

/**
 * The corners of a polygon zone; a zone without vertices has none, which no point is inside.
 */
fun Vertices?.toLatLngs(): Array<ILatLng> = this?.vertices ?: emptyArray()

/**
 * Full paths of all four unit and theme variants.
 */
val ISafeZoneRecord.fileNames: List<String>
    get() = listOf(
        resolveFilePath(buildFileName(UnitType.IMPERIAL, false)),
        resolveFilePath(buildFileName(UnitType.IMPERIAL, true)),
        resolveFilePath(buildFileName(UnitType.METRIC, true)),
        resolveFilePath(buildFileName(UnitType.METRIC, false))
    )
/**
 * Bare name for the current unit and dark mode, without a directory.
 */
val ISafeZoneRecord.fileName: String
    get() = buildFileName(UnitHolder.getUnit().unitType, darkUtils.isDark())

/**
 * Gives safety_zone_<tag>_<sid>.jpg, with _dark added before .jpg.
 */
fun ISafeZoneRecord.buildFileName(unitType: UnitType, isDark: Boolean): String {
    return if (isDark) {
        "safety_zone_${unitType.tag}_${sid}_dark.jpg"
    } else {
        "safety_zone_${unitType.tag}_${sid}.jpg"
    }
}

val ISafeZoneRecord.filePath: String
    get() = resolveFilePath(fileName)

fun resolveFilePath(fileName: String): String {
    return StoreConstant.externalFilesFolder().path + File.separator + fileName
}

/**
 * Checks only the file for the current unit and theme.
 */
fun ISafeZoneRecord.hasSavedImage(): Boolean {
    val file = File(filePath)
    return file.exists()
}

/**
 * True while lengths are shown in metric units; a zone's radius is then used as stored when the
 * camera frames it.
 */
fun useMetricRadius(): Boolean = UnitHolder.getUnit().unitType == UnitType.METRIC
