/*
 * Builds a SquareLinearLayout from attributes: progress 0.25, a red progress colour, a green
 * incomplete colour and a 10 px stroke. Measured at an exact width of 100 with an unspecified
 * height, it comes out 100 tall. Drawing onto a Canvas that records its drawArc calls shows two
 * arcs in order. First comes a full green ring, then a red arc from the top (-90°) sweeping 0.25 ×
 * 360 = 90°, both on the same oval.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The activity count screens draw each day's goal as a ring around a SquareLinearLayout. */
@RunWith(RobolectricTestRunner::class)
class SquareLinearLayoutTest {

    @Test
    fun isSquareAndDrawsTheRingAndTheProgressArcFromItsAttributes() {
        App.context = RuntimeEnvironment.getApplication()
        App.instance = App() // onDraw asks App.instance.darkUtils for the mode
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.slProgress, "0.25")
            .addAttribute(R.attr.slProgressColor, "#ff0000")
            .addAttribute(R.attr.slIncompleteColor, "#00ff00")
            .addAttribute(R.attr.slStrokeWidth, "10px")
            .build()
        val layout = SquareLinearLayout(RuntimeEnvironment.getApplication(), attrs)
        // The height is left unspecified, so the 100 can only come from the layout making itself
        // square.
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        assertEquals(100, layout.measuredHeight)
        layout.layout(0, 0, 100, 100)

        val arcs = ArrayList<List<Any>>()
        // Only drawArc is overridden, so the recording holds just the arcs, in draw order.
        layout.draw(object : Canvas() {
            override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) {
                // The oval is copied, so later changes to the passed object cannot alter the
                // record.
                arcs.add(listOf(RectF(oval), startAngle, sweepAngle, paint.color, paint.strokeWidth))
            }
        })
        // A 10 px stroke is centred on the oval's edge, so insetting the oval by half the stroke,
        // 5 px, keeps the ring inside the 100 px square: 5 to 95.
        val ring = RectF(5f, 5f, 95f, 95f)
        assertEquals(
            listOf(listOf(ring, 0f, 360f, Color.GREEN, 10f), listOf(ring, -90f, 90f, Color.RED, 10f)),
            arcs
        )
    }
}
