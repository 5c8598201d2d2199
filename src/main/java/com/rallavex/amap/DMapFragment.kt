/*
 * Hands the map out only after it exists: each resume schedules a bind 100 ms later on the main
 * thread, and the bind reports the map to mapReadyCallback once. Destroying the view cancels a
 * pending bind and clears the map, so the next resume reports again.
 */
package com.rallavex.amap

import com.amap.api.maps.AMap
import com.amap.api.maps.TextureSupportMapFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DMapFragment : TextureSupportMapFragment() {

    private var map: AMap? = null

    var mapReadyCallback: ((AMap) -> Unit)? = null

    private val scope: CoroutineScope by lazy { MainScope() }

    private fun initMap() {
        if (map != null) {
            return
        }
        // With no map yet, nothing is reported until a later resume tries again.
        val amap = getMap() ?: return
        map = amap
        mapReadyCallback?.invoke(amap)
    }

    override fun onDestroyView() {
        resumeJob?.cancel()
        resumeJob = null
        map = null
        mapReadyCallback = null
        super.onDestroyView()
    }

    private var resumeJob: Job? = null
    override fun onResume() {
        super.onResume()
        // Cancelling first keeps only the newest pending bind when resumes come quickly.
        resumeJob?.cancel()
        resumeJob = scope.launch {
            delay(100)
            initMap()
        }
    }
}
