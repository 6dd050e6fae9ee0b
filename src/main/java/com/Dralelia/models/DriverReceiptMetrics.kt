/*
 * Holds the trip metrics of a driver receipt, which Gson reads from snake_case JSON keys.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Every value is nullable with a null default; duration is whole minutes, the rest Doubles.
 */
data class DriverReceiptMetrics(
    @SerializedName("idle_seconds") val idleSeconds: Double? = null,
    @SerializedName("distance_km") val distanceKm: Double? = null,
    @SerializedName("duration_minutes") val durationMinutes: Int? = null,
    @SerializedName("max_speed_kmh") val maxSpeedKmh: Double? = null
)
