/*
 * Holds the persisted meter state that HybridFareMeter exports and restores; the defaults describe
 * a fresh meter tagged with the current algorithm version.
 */
package com.dralelia.taximeter

data class HybridFareMeterState(
    val algorithmVersion: String? = CLASSIC_METER_ALGORITHM_VERSION,
    val clockUnits: Int = 0,
    val clockProgress: Double = 0.0,
    val billableTimeSeconds: Double = 0.0,
    val billableDistanceMeters: Double = 0.0,
    val lastMode: String? = null,
    val lastSegmentAtMs: Long? = null,
    // Legacy fields, still read when restoring older states.
    val distanceUnits: Int = 0,
    val idleUnits: Int = 0,
    val finalizedIdleSeconds: Double = 0.0,
    val distanceProgressMeters: Double = 0.0,
    val pendingShortStopCompensation: Boolean = false,
    val stoppedAtMs: Long? = null,
)
