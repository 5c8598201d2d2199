package com.rallavex.pawfit.mvp.ui.holder

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Walk map: each pet card is a marker whose anchor must sit on the pet's position, at the
 * corner the card grows away from, for the small and the expanded card.
 */
@RunWith(RobolectricTestRunner::class)
class WalkPetCardGravityTest {

    @Test
    fun anchorIsTheCornerTheCardGrowsAwayFrom() {
        val rightTop = WalkPetCard.Gravity.RightTop(false).anchorPoint
        assertEquals(0.065476194f, rightTop.x, 1e-6f)
        assertEquals(1 - 0.071428575f, rightTop.y, 1e-6f)

        val leftBottom = WalkPetCard.Gravity.LeftBottom(true).anchorPoint
        assertEquals(1 - 1f / 31f, leftBottom.x, 1e-6f)
        assertEquals(12f / 170f, leftBottom.y, 1e-6f)

        // The layout rounds of WalkPetCardHolder pick a direction index; it maps back to its corner.
        assertTrue(WalkPetCard.Gravity.createGravity(2, false) is WalkPetCard.Gravity.LeftBottom)
    }
}
