/*
 * Tests FareLocationFilter.evaluate on pairs of samples. sample puts the same seconds into
 * wall-clock milliseconds and monotonic nanoseconds. decide always starts at 100 s and adds the
 * given gap and raw distance.
 */
package com.dralelia.gps

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FareLocationFilterTest {
    private fun sample(seconds: Double, nativeKmh: Double? = null) =
        FareLocationSample((seconds * 1000).toLong(), (seconds * 1e9).toLong(), nativeKmh)

    private fun decide(distance: Double, seconds: Double, nativeKmh: Double? = null) =
        FareLocationFilter.evaluate(sample(100.0), sample(100.0 + seconds, nativeKmh), rawDistanceMeters = distance)

    @Test
    fun plausibleSegmentIsAcceptedWithItsSpeed() {
        // 250 m / 10 s = 25 m/s; × 3.6 = 90 km/h.
        val d = decide(250.0, 10.0)
        assertTrue(d.accepted)
        assertNull(d.reason)
        assertEquals(90.0, d.calculatedSpeedKmh, 1e-9)
    }

    @Test
    fun rejectsDuplicatesGapsAndImpossibleSpeeds() {
        // A gap of 1 s, and a backwards gap of −3 s, both count as duplicate or out of order.
        assertEquals("duplicate_or_out_of_order", decide(5.0, 1.0).reason)
        assertEquals("duplicate_or_out_of_order", decide(5.0, -3.0).reason)
        // 31 s between fixes is too long a gap to charge.
        assertEquals("coverage_gap", decide(100.0, 31.0).reason)
        assertEquals("impossible_speed", decide(1_000.0, 10.0).reason) // 360 km/h
        assertTrue(decide(800.0, 10.0).accepted) // 288 km/h
    }

    @Test
    fun nativeSpeedMismatchIsCheckedOnlyAtHighSpeed() {
        // The computed speed is 280 / 10 × 3.6 = 100.8 km/h. A native 30 km/h is rejected as a
        // mismatch, while 95 km/h passes.
        assertEquals("native_speed_mismatch", decide(280.0, 10.0, nativeKmh = 30.0).reason) // 100.8 km/h
        assertTrue(decide(280.0, 10.0, nativeKmh = 95.0).accepted)
        assertTrue(decide(200.0, 10.0, nativeKmh = 0.0).accepted) // 72 km/h: not checked
    }

    @Test
    fun wallClockIsUsedWhenMonotonicTimeDoesNotAdvance() {
        // Monotonic time is 0 in both samples, so elapsed time comes from wall clock: (6 000 − 1
        // 000) / 1 000 = 5 s.
        val d = FareLocationFilter.evaluate(
            FareLocationSample(1_000L, 0L, null),
            FareLocationSample(6_000L, 0L, null),
            rawDistanceMeters = 50.0
        )
        assertTrue(d.accepted)
        assertEquals(5.0, d.elapsedSeconds, 1e-9)
    }
}
