/*
 * exportTrips builds the file name and text on Dispatchers.IO, using toGpx or toKml, both of which
 * run names through escape. It then sends the written File on the main thread. Failures are only
 * logged, so no event is sent for them.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Writes the trips shown on the trip page into a GPX or KML file in the trips folder; the file
 * is sent on the export event once written.
 */
class ExportTripViewModel : ViewModel() {

    private val exportFileEvent = NoLiveData<File>()

    fun getExportFileEvent(): NoLiveData<File> = exportFileEvent

    /**
     * format is "GPX" or "KML"; any other value writes KML.
     */
    fun exportTrips(pet: BasePetRecord?, endTime: Long, trips: List<TripRecord>, format: String) {
        viewModelScope.launch {
            try {
                val file = withContext(Dispatchers.IO) {
                    // The day comes from endTime in the device's default time zone, not UTC.
                    val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(endTime))
                    // The check is case sensitive: "gpx" in lower case writes KML.
                    val gpx = format == "GPX"
                    // A null pet gives names like trips_yyyyMMdd.kml. The pet name goes into the
                    // file name unescaped.
                    val file = StoreConstant.tripFileOrCreate("${pet?.name ?: "trips"}_$day.${if (gpx) "gpx" else "kml"}")
                    // writeText replaces the content, so exporting the same pet and day again in
                    // the same format overwrites the earlier file.
                    file.writeText(if (gpx) toGpx(pet, trips) else toKml(pet, trips))
                    file
                }
                exportFileEvent.setNoLiveValue(file)
            } catch (e: Throwable) {
                AppLog.errorWithTag("ExportTripViewModel", AppLog.getStackTraceString2(e))
            }
        }
    }

    private fun toGpx(pet: BasePetRecord?, trips: List<TripRecord>): String {
        // GPX times are formatted in UTC so that the literal Z suffix is correct.
        val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return buildString {
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            append("<gpx version=\"1.1\" creator=\"pawfit\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
            append("<trk><name>").append(escape(pet?.name.orEmpty())).append("</name><trkseg>\n")
            trips.forEach {
                // One track point per trip record, kept in list order. An empty list gives an
                // empty track segment.
                append("<trkpt lat=\"").append(it.latitude).append("\" lon=\"").append(it.longitude).append("\">")
                append("<time>").append(time.format(Date(it.updateTime))).append("</time></trkpt>\n")
            }
            append("</trkseg></trk>\n</gpx>\n")
        }
    }

    private fun toKml(pet: BasePetRecord?, trips: List<TripRecord>): String {
        return buildString {
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            append("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n")
            append("<Placemark><name>").append(escape(pet?.name.orEmpty())).append("</name><LineString><coordinates>\n")
            trips.forEach {
                // KML coordinates are longitude first, then latitude, with a fixed altitude of 0.
                append(it.longitude).append(',').append(it.latitude).append(",0\n")
            }
            append("</coordinates></LineString></Placemark>\n</Document></kml>\n")
        }
    }

    /**
     * The ampersand is replaced first so that entities added by later replacements are not escaped
     * again. For example, A<B & C becomes A&lt;B &amp; C.
     */
    private fun escape(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
