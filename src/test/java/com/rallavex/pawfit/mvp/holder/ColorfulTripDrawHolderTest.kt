package com.rallavex.pawfit.mvp.holder

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Trip page (job 35): the heat-map switch and the end-of-drawing signal of the trip drawer. */
@RunWith(RobolectricTestRunner::class)
class ColorfulTripDrawHolderTest {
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
}
