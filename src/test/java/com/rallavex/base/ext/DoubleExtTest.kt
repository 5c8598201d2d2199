/*
 * Checks the near-equality infix helpers: float rounding error passes, while a 0.1 gap between
 * doubles fails.
 */
package com.rallavex.base.ext

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DoubleExtTest {

    @Test
    fun nearlyEqualUsesItsTolerance() {
        assertTrue((0.1 + 0.2) isNearlyEqual 0.3)
        assertFalse(10.1 isNearlyEqual 10.2)
        assertTrue((0.1f + 0.2f).isNearlyEqualFloat(0.3f))
    }
}
