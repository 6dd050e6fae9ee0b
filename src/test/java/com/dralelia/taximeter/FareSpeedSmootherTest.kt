/*
 * Checks FareSpeedSmoother, built with a window size. Its add takes a speed and a fallback and
 * returns the window's median, averaging the two middle values when the count is even, and its
 * reset can seed the window.
 */
package com.dralelia.taximeter

import org.junit.Assert.assertEquals
import org.junit.Test

class FareSpeedSmootherTest {
    @Test
    fun returnsTheMedianOfTheWindow() {
        val s = FareSpeedSmoother(3)
        s.add(10.0, 0.0)
        assertEquals(25.0, s.add(40.0, 0.0), 1e-9) // 10, 40
        assertEquals(30.0, s.add(30.0, 0.0), 1e-9) // 10, 30, 40
        assertEquals(40.0, s.add(90.0, 0.0), 1e-9) // 10 leaves: 30, 40, 90
    }

    @Test
    fun invalidNativeSpeedFallsBackThenToZero() {
        val s = FareSpeedSmoother(1)
        assertEquals(12.0, s.add(null, 12.0), 1e-9)
        assertEquals(12.0, s.add(-1.0, 12.0), 1e-9)
        assertEquals(0.0, s.add(Double.NaN, Double.POSITIVE_INFINITY), 1e-9)
    }

    @Test
    fun resetSeedsOnlyValidSpeeds() {
        val s = FareSpeedSmoother(5)
        s.reset(50.0)
        // The seed 50 and the new 10 make an even window, so the result is their mean, 30. After
        // reset(-3) nothing is seeded, so 10 stands alone.
        assertEquals(30.0, s.add(10.0, 0.0), 1e-9)
        s.reset(-3.0)
        assertEquals(10.0, s.add(10.0, 0.0), 1e-9)
    }
}
