/*
 * Meters a single fare clock that turns fractional progress into whole units: progress comes from
 * billable distance when the segment's speed is at or above the crossover, and from elapsed time
 * below it. addSegment feeds captured segments in. snapshot previews the waiting time since the
 * last time-mode segment without changing any state, while confirmLiveTime and finish fold that
 * time into the durable totals. After each change, dropCompletedUnits moves whole units out of
 * clockProgress into clockUnits. exportState and restore carry the state across restarts,
 * including the older two-counter layout.
 */
package com.dralelia.taximeter

import kotlin.math.floor

const val CLASSIC_METER_ALGORITHM_VERSION = "classic_s_v3"

/**
 * Meters a single fare clock by distance above the crossover speed and by
 * elapsed time below it, with hysteresis around the crossover.
 */
class HybridFareMeter(
    metersPerUnit: Double,
    secondsPerIdleUnit: Double,
    distanceFactor: Double = 1.0,
    private val maxLiveTimeWithoutGpsSeconds: Double = 30.0,
) {
    companion object {
        private const val MODE_TIME = "TIME"
        private const val MODE_DISTANCE = "DISTANCE"
        private const val MODE_IGNORED = "IGNORED"
        private const val HYSTERESIS_KMH = 1.0
        private const val PROGRESS_EPSILON = 1e-9
    }

    /**
     * The floors keep the divisions by these values finite, and the factor scales raw distance up
     * by at most 15%.
     */
    private val metersPerUnit = metersPerUnit.coerceAtLeast(1e-3)
    private val secondsPerIdleUnit = secondsPerIdleUnit.coerceAtLeast(1e-3)
    private val distanceFactor = distanceFactor.coerceIn(1.0, 1.15)

    private var clockUnits = 0
    private var clockProgress = 0.0
    private var billableTimeSeconds = 0.0
    private var billableDistanceMeters = 0.0
    private var lastSegmentAtMs: Long? = null
    private var lastMode: String? = null

    /**
     * For example, 100 meters per unit and 20 seconds per idle unit give 100 / 20 = 5 m/s, times
     * 3.6, for 18 km/h.
     */
    val crossoverSpeedKmh: Double
        get() = this.metersPerUnit / this.secondsPerIdleUnit * 3.6

    fun reset(nowMs: Long, initiallyStopped: Boolean = true) {
        clockUnits = 0
        clockProgress = 0.0
        billableTimeSeconds = 0.0
        billableDistanceMeters = 0.0
        // A meter that starts stopped counts waiting time from nowMs at once; otherwise no live
        // time accrues until a time-mode segment arrives.
        lastMode = if (initiallyStopped) MODE_TIME else null
        lastSegmentAtMs = if (initiallyStopped) nowMs else null
    }

    fun restore(state: HybridFareMeterState) {
        val hasAlgorithmState = state.clockUnits > 0 ||
            state.clockProgress > 0.0 ||
            state.billableTimeSeconds > 0.0 ||
            state.billableDistanceMeters > 0.0 ||
            state.lastMode != null ||
            state.lastSegmentAtMs != null
        val hasLegacyState = state.distanceUnits > 0 ||
            state.idleUnits > 0 ||
            state.finalizedIdleSeconds > 0.0 ||
            state.distanceProgressMeters > 0.0 ||
            state.stoppedAtMs != null
        val version = state.algorithmVersion
        // Algorithm fields are used only for the v2 and v3 tags, and only if they hold data or the
        // legacy fields are empty; a v3-tagged state carrying only legacy values takes the merge
        // branch.
        val restoresAlgorithmState =
            (version == CLASSIC_METER_ALGORITHM_VERSION || version == "classic_s_v2") &&
                (hasAlgorithmState || !hasLegacyState)
        if (restoresAlgorithmState) {
            clockUnits = state.clockUnits.coerceAtLeast(0)
            clockProgress = state.clockProgress.coerceAtLeast(0.0)
            billableTimeSeconds = state.billableTimeSeconds.coerceAtLeast(0.0)
            billableDistanceMeters = state.billableDistanceMeters.coerceAtLeast(0.0)
            lastMode = state.lastMode
            lastSegmentAtMs = state.lastSegmentAtMs
            // Normalizes stored progress of 1.0 or more; for example, 2.4 becomes two more units
            // with 0.4 left over.
            dropCompletedUnits()
        } else {
            // Legacy state: both unit counters are merged into the single clock
            // and the finalized idle time is kept; partial progress starts over.
            clockUnits = (state.distanceUnits + state.idleUnits).coerceAtLeast(0)
            clockProgress = 0.0
            billableTimeSeconds = state.finalizedIdleSeconds.coerceAtLeast(0.0)
            billableDistanceMeters = 0.0
            lastMode = state.stoppedAtMs?.let { MODE_TIME }
            lastSegmentAtMs = state.stoppedAtMs
        }
    }

    /**
     * The legacy fields are filled as well, so a reader of the older layout sees every unit as a
     * distance unit and the billed time as finalized idle.
     */
    fun exportState() = HybridFareMeterState(
        algorithmVersion = CLASSIC_METER_ALGORITHM_VERSION,
        clockUnits = clockUnits,
        clockProgress = clockProgress,
        billableTimeSeconds = billableTimeSeconds,
        billableDistanceMeters = billableDistanceMeters,
        lastMode = lastMode,
        lastSegmentAtMs = lastSegmentAtMs,
        distanceUnits = clockUnits,
        idleUnits = 0,
        finalizedIdleSeconds = billableTimeSeconds,
        distanceProgressMeters = 0.0,
        pendingShortStopCompensation = false,
        stoppedAtMs = null,
    )

    /**
     * Adds a captured segment and returns the mode it was billed in. Segments
     * with non-positive [elapsedSeconds] are ignored. [classificationSpeedKmh]
     * is used for mode selection when supplied and valid; otherwise speed is
     * derived from the raw segment.
     */
    fun addSegment(
        rawDistanceMeters: Double,
        elapsedSeconds: Double,
        capturedAtMs: Long,
        classificationSpeedKmh: Double? = null,
    ): String {
        // The early return leaves lastMode and lastSegmentAtMs untouched, so live waiting time
        // keeps running from the previous segment.
        if (elapsedSeconds <= 0.0) return MODE_IGNORED
        val billableDistance = rawDistanceMeters.coerceAtLeast(0.0) * distanceFactor
        // Without a usable supplied speed, 50 m over 10 s gives 5 m/s, which is 18 km/h.
        val speedKmh = classificationSpeedKmh
            ?.takeIf { it.isFinite() && it >= 0.0 }
            ?: (rawDistanceMeters.coerceAtLeast(0.0) / elapsedSeconds * 3.6)
        val useDistance = selectDistanceMode(speedKmh)

        if (useDistance) {
            billableDistanceMeters += billableDistance
            clockProgress += billableDistance / metersPerUnit
        } else {
            billableTimeSeconds += elapsedSeconds
            clockProgress += elapsedSeconds / secondsPerIdleUnit
        }

        dropCompletedUnits()

        lastMode = if (useDistance) MODE_DISTANCE else MODE_TIME
        lastSegmentAtMs = capturedAtMs
        return lastMode ?: MODE_IGNORED
    }

    /**
     * With an 18 km/h crossover, distance mode holds down to 17 km/h and time mode needs 19 km/h
     * to switch, while a meter with no previous mode switches at exactly 18.
     */
    private fun selectDistanceMode(speedKmh: Double): Boolean = when (lastMode) {
        MODE_DISTANCE -> speedKmh >= crossoverSpeedKmh - HYSTERESIS_KMH
        MODE_TIME -> speedKmh >= crossoverSpeedKmh + HYSTERESIS_KMH
        else -> speedKmh >= crossoverSpeedKmh
    }

    /**
     * This reads state only; for example, progress 0.5 plus 15 live seconds at 20 seconds per unit
     * gives 1.25, which is reported as one extra unit with 0.25 progress.
     */
    fun snapshot(nowMs: Long): HybridFareSnapshot {
        val liveIdleSeconds = currentLiveTimeSeconds(nowMs)
        var unitsFromClock = clockUnits
        var unitClockProgress = clockProgress + liveIdleSeconds / secondsPerIdleUnit
        val liveUnits = floor(unitClockProgress + PROGRESS_EPSILON).toInt()
        if (liveUnits > 0) {
            unitsFromClock += liveUnits
            unitClockProgress = (unitClockProgress - liveUnits).coerceAtLeast(0.0)
        }
        return HybridFareSnapshot(
            unitsFromClock,
            unitClockProgress,
            billableTimeSeconds,
            billableDistanceMeters,
            liveIdleSeconds,
            crossoverSpeedKmh,
        )
    }

    /** Converts pending waiting time into billable idle and ends the current segment. */
    fun finish(nowMs: Long) {
        confirmLiveTime(nowMs)
        lastMode = null
        lastSegmentAtMs = null
    }

    /**
     * Converts the waiting time observed so far, capped at
     * [maxLiveTimeWithoutGpsSeconds], into durable state.
     */
    fun confirmLiveTime(nowMs: Long) {
        val liveIdleSeconds = currentLiveTimeSeconds(nowMs)
        if (liveIdleSeconds > 0.0) {
            billableTimeSeconds += liveIdleSeconds
            clockProgress += liveIdleSeconds / secondsPerIdleUnit
            dropCompletedUnits()
        }
        // Moving the live-time origin to nowMs stops the same waiting seconds from being added
        // again by a later snapshot or confirm.
        if (lastMode == MODE_TIME) lastSegmentAtMs = nowMs
    }

    private fun currentLiveTimeSeconds(nowMs: Long): Double {
        if (lastMode != MODE_TIME) return 0.0
        val lastSegmentAt = lastSegmentAtMs ?: return 0.0
        // Clock steps backwards count as zero, and the cap limits the time billed while no
        // segments arrive.
        val raw = ((nowMs - lastSegmentAt).coerceAtLeast(0L) / 1000.0)
        return raw.coerceAtMost(maxLiveTimeWithoutGpsSeconds)
    }

    private fun dropCompletedUnits() {
        // The epsilon lets sums such as 0.9999999999 from floating-point addition count as a
        // completed unit.
        val completed = floor(clockProgress + PROGRESS_EPSILON).toInt()
        if (completed <= 0) return
        clockUnits += completed
        clockProgress = (clockProgress - completed).coerceAtLeast(0.0)
    }
}
