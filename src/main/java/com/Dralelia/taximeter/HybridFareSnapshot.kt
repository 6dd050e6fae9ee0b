/*
 * Holds a hybrid fare reading in which every unit comes from the clock. Total and distance unit
 * counts both mirror clockUnits, and the idle, distance-progress and compensation values are fixed
 * at zero or false.
 */
package com.dralelia.taximeter

data class HybridFareSnapshot(
    val clockUnits: Int,
    val clockProgress: Double,
    val billableTimeSeconds: Double,
    val billableDistanceMeters: Double,
    val currentTimeModeSeconds: Double,
    val crossoverSpeedKmh: Double
) {
    val totalUnits: Int get() = clockUnits
    val distanceUnits: Int get() = clockUnits
    val idleUnits: Int get() = 0
    val distanceProgressMeters: Double get() = 0.0
    /**
     * Adds billed time to the current time-mode run, e.g. 120.0 + 15.5 gives 135.5.
     */
    val totalIdleSeconds: Double get() = billableTimeSeconds + currentTimeModeSeconds
    val currentStopSeconds: Double get() = currentTimeModeSeconds
    val nextDistanceUnitMeters: Double get() = 0.0
    val pendingShortStopCompensation: Boolean get() = false
}
