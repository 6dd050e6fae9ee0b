/*
 * Immutable meter reading: fare, clock units and progress, elapsed and idle time, distance,
 * algorithm tag and update timestamp.
 */
package com.dralelia.taximeter

data class LiveTaximeterState(
    val fare: Double,
    val clockUnits: Int,
    val clockProgress: Double,
    val elapsedSeconds: Long,
    val idleSeconds: Double,
    val distanceMeters: Double,
    val algorithmVersion: String,
    val updatedAtMs: Long
)
