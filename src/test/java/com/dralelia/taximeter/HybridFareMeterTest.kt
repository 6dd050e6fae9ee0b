/*
 * Checks HybridFareMeter, which bills each segment by distance or by time depending on its speed.
 * It keeps whole clock units plus progress toward the next unit, and it can export and restore its
 * state. The tests reach it only through reset, addSegment, confirmLiveTime, snapshot, exportState
 * and restore.
 */
package com.dralelia.taximeter

import org.junit.Assert.assertEquals
import org.junit.Test

class HybridFareMeterTest {
    // 100 m or 10 s per unit: crossover at 36 km/h
    private fun meter(factor: Double = 1.0) =
        HybridFareMeter(metersPerUnit = 100.0, secondsPerIdleUnit = 10.0, distanceFactor = factor)
            .also { it.reset(nowMs = 0L, initiallyStopped = false) }

    @Test
    fun fastSegmentBillsDistanceAndSlowSegmentBillsTime() {
        val m = meter()
        // 250 m in 10 s is 25 m/s, or 90 km/h, which is above the crossover. 250 / 100 gives 2.5
        // units, so 2 whole units show with 0.5 progress.
        assertEquals("DISTANCE", m.addSegment(250.0, 10.0, 10_000L)) // 90 km/h
        assertEquals(2, m.snapshot(10_000L).clockUnits)
        assertEquals(0.5, m.snapshot(10_000L).clockProgress, 1e-9)
        assertEquals("TIME", m.addSegment(20.0, 15.0, 25_000L)) // 4.8 km/h
        // 0.5 + 15 s / 10 s = 2.0 more units
        assertEquals(4, m.snapshot(25_000L).clockUnits)
    }

    @Test
    fun hysteresisKeepsTheModeNearTheCrossover() {
        val m = meter()
        // A 5 km/h segment starts in TIME. From there 36.5 km/h does not switch the mode but 37.5
        // does. Once in DISTANCE, 35.5 keeps it and 34.5 turns it back.
        assertEquals("TIME", m.addSegment(10.0, 10.0, 10_000L, classificationSpeedKmh = 5.0))
        assertEquals("TIME", m.addSegment(100.0, 10.0, 20_000L, classificationSpeedKmh = 36.5))
        assertEquals("DISTANCE", m.addSegment(100.0, 10.0, 30_000L, classificationSpeedKmh = 37.5))
        assertEquals("DISTANCE", m.addSegment(100.0, 10.0, 40_000L, classificationSpeedKmh = 35.5))
        assertEquals("TIME", m.addSegment(100.0, 10.0, 50_000L, classificationSpeedKmh = 34.5))
    }

    @Test
    fun invalidClassificationSpeedFallsBackToSegmentSpeed() {
        // The NaN speed is passed over, so the segment's own 90 km/h puts it in DISTANCE.
        assertEquals("DISTANCE", meter().addSegment(250.0, 10.0, 10_000L, classificationSpeedKmh = Double.NaN))
    }

    @Test
    fun distanceFactorIsClampedTo115Percent() {
        val m = meter(factor = 2.0)
        // A factor of 2 would bill 2000 m, but it is held to 1.15. So 1000 m bills as 1150 m,
        // which is 11 full units of 100 m.
        m.addSegment(1_000.0, 20.0, 20_000L) // 180 km/h
        assertEquals(1_150.0, m.snapshot(20_000L).billableDistanceMeters, 1e-9)
        assertEquals(11, m.snapshot(20_000L).clockUnits)
    }

    @Test
    fun nonPositiveElapsedIsIgnored() {
        val m = meter()
        // Zero elapsed time adds nothing, even with 500 m travelled.
        assertEquals("IGNORED", m.addSegment(500.0, 0.0, 10_000L))
        assertEquals(0, m.snapshot(10_000L).clockUnits)
    }

    @Test
    fun stoppedMeterChargesLiveWaitingCappedAt30SecondsWithoutGps() {
        val m = HybridFareMeter(100.0, 10.0)
        m.reset(nowMs = 0L, initiallyStopped = true)
        // Stopped from time 0, 25 s of live waiting is 2.5 units at 10 s each, shown as 2.
        assertEquals(2, m.snapshot(25_000L).clockUnits)
        val late = m.snapshot(600_000L)
        // Without GPS segments the live wait counts for at most 30 s. So 600 s still gives 3
        // units.
        assertEquals(30.0, late.currentTimeModeSeconds, 1e-9)
        assertEquals(3, late.clockUnits)
        // snapshot does not consume the waiting time; confirmLiveTime does
        assertEquals(0.0, late.billableTimeSeconds, 1e-9)
        m.confirmLiveTime(25_000L)
        assertEquals(25.0, m.snapshot(25_000L).billableTimeSeconds, 1e-9)
        assertEquals(2, m.snapshot(25_000L).clockUnits)
    }

    @Test
    fun restoreRoundTripsAndMergesLegacyUnits() {
        val m = meter()
        m.addSegment(350.0, 10.0, 10_000L)
        val copy = HybridFareMeter(100.0, 10.0).apply { restore(m.exportState()) }
        // assertEquals compares the two snapshots with equals, so the restored copy must match its
        // source in every compared value.
        assertEquals(m.snapshot(10_000L), copy.snapshot(10_000L))

        val legacy = HybridFareMeter(100.0, 10.0).apply {
            // A state with no algorithmVersion is read as legacy. Its 3 distance units and 2 idle
            // units merge into 5 clock units, and its finalized idle seconds become billable time.
            restore(HybridFareMeterState(algorithmVersion = null, distanceUnits = 3, idleUnits = 2, finalizedIdleSeconds = 20.0))
        }
        assertEquals(5, legacy.snapshot(0L).clockUnits)
        assertEquals(20.0, legacy.snapshot(0L).billableTimeSeconds, 1e-9)
    }
}
