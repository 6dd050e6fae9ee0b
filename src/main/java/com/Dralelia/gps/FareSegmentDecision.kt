/*
 * Outcome of checking one segment; reason stays null unless a rejection sets it.
 */
package com.dralelia.gps

data class FareSegmentDecision(
    val accepted: Boolean,
    val elapsedSeconds: Double,
    val distanceMeters: Double,
    val calculatedSpeedKmh: Double,
    val reason: String? = null
)
