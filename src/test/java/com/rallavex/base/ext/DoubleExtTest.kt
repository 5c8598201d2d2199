package com.rallavex.base.ext

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DoubleExtTest {

    /** Digits are counted, '.' and '-' are kept for free, short numbers are padded with '0'. */
    @Test
    fun truncateDigitsCountsDigitsOnly() {
        assertEquals("-0.25", (-0.25).truncateDigits(3))
        assertEquals("123", 12345.0.truncateDigits(3))
        assertEquals("1.500", 1.5.truncateDigits(4))
    }

    @Test
    fun nearlyEqualUsesItsTolerance() {
        assertTrue((0.1 + 0.2) isNearlyEqual 0.3)
        assertFalse(10.1 isNearlyEqual 10.2)
        assertTrue((0.1f + 0.2f).isNearlyEqualFloat(0.3f))
    }
}
