/*
 * Checks the trip drawer under Robolectric. Turning the heat map on from mode 1 gives mode 2, and
 * turning it off gives 1 back. A redraw with nothing to draw still fires the completion callback
 * once. Trips drawn in mode 2 on a proxy map leave one tile overlay, which switching to mode 0
 * removes. The proxy answers addTileOverlay with a counting overlay and returns null for every
 * other call.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.imap.IMap
import com.rallavex.imap.ITileOverlay
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Trip page: the heat-map switch and the end-of-drawing signal of the trip drawer. */
@RunWith(RobolectricTestRunner::class)
class ColorfulTripDrawHolderTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts with its own
     * holder.
     */
    private val holder = ColorfulTripDrawHolder(RuntimeEnvironment.getApplication())

    @Test
    fun heatMapOffReturnsToTheModeBeforeIt() {
        holder.setMode(1)
        holder.toggleHeatMap(true)
        assertEquals(2, holder.mode)
        holder.toggleHeatMap(false)
        assertEquals(1, holder.mode)
    }

    @Test
    fun redrawWithNothingToDrawStillReportsTheEnd() {
        var finished = 0
        holder.setCompleteCallback { finished++ }
        holder.redraw()
        assertEquals(1, finished)
    }

    @Test
    fun leavingTheHeatMapTakesItsOverlayOffTheMap() {
        App.context = RuntimeEnvironment.getApplication()
        var removed = 0
        val overlay = object : ITileOverlay { override fun remove() { removed++ } }
        val map = Proxy.newProxyInstance(IMap::class.java.classLoader, arrayOf(IMap::class.java)) { _, m, _ ->
            if (m.name == "addTileOverlay") overlay else null
        } as IMap
        holder.attachMap(map)
        holder.setMode(2)
        holder.drawTrips(PetRecord(), listOf(TripRecord().apply { latitude = 31.2; longitude = 121.5 }))
        // Leaving mode 2 should call remove exactly once, on the overlay the heat-map draw added.
        holder.setMode(0)
        assertEquals(1, removed)
    }
}
