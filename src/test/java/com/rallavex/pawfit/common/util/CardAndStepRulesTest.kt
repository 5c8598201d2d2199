/*
 * Checks two utilities. CardOverLappingResolver picks one candidate rectangle per id so that no
 * two overlap. StepUpdateChecker posts a StepUpdateMessage on the default EventBus when a step
 * count should be announced.
 */
package com.rallavex.pawfit.common.util

import android.app.Application
import android.graphics.RectF
import com.rallavex.pawfit.mvp.ui.messenger.message.StepUpdateMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardAndStepRulesTest {

    @Test
    fun petCardsTakeTheFirstPlacesThatDoNotOverlap() {
        val a = RectF(0f, 0f, 10f, 10f)
        val far = RectF(100f, 100f, 110f, 110f)
        val overlapsA = RectF(5f, 5f, 15f, 15f)
        val besideA = RectF(20f, 0f, 30f, 10f)
        // Pet 1 takes its first option, a. Pet 2's first option overlaps a, so it falls back to
        // its second, besideA, which starts 10 units past a's right edge.
        val placed = CardOverLappingResolver(listOf(
            1L to linkedMapOf(0 to a, 1 to far),
            2L to linkedMapOf(0 to overlapsA, 1 to besideA)
        )).resolve()
        assertEquals(mapOf(1L to (0 to a), 2L to (1 to besideA)), placed)

        // With no choice left that avoids an overlap, nothing is placed.
        val none = CardOverLappingResolver(listOf(
            1L to linkedMapOf(0 to a),
            2L to linkedMapOf(0 to overlapsA)
        )).resolve()
        assertTrue(none.isEmpty())
    }

    class StepListener {
        val ids = ArrayList<Long>()

        @Subscribe
        fun onStep(msg: StepUpdateMessage) {
            ids.add(msg.id)
        }
    }

    @Test
    fun stepsAreAnnouncedOnFirstSightAndEveryTenMore() {
        val listener = StepListener()
        EventBus.getDefault().register(listener)
        try {
            val checker = StepUpdateChecker()
            // For id 7, 100 is first sight and posts. 109 is only 9 past it, so nothing is posted.
            // 110 is 10 past and posts. 115 is 5 past 110 and stays silent. Id 8 is new, so it
            // posts.
            checker.updateStep(7L, 100L)
            checker.updateStep(7L, 109L)
            checker.updateStep(7L, 110L)
            checker.updateStep(7L, 115L)
            checker.updateStep(8L, 3L)
            assertEquals(listOf(7L, 7L, 8L), listener.ids)
        } finally {
            EventBus.getDefault().unregister(listener)
        }
    }
}
