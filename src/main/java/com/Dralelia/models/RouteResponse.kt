/*
 * Gson-read route result holding geometry, per-step RouteStep entries, and distance and duration
 * both raw and as distance_km and duration_minutes; absent keys keep defaults, so success stays
 * true.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class RouteResponse(
    val success: Boolean = true,
    val geometry: List<List<Double>>? = null,
    val distance: Double? = null,
    @SerializedName("distance_km")
    val distanceKm: Double? = null,
    val duration: Double? = null,
    @SerializedName("duration_minutes")
    val durationMinutes: Double? = null,
    val steps: List<RouteStep>? = null,
    val provider: String? = null,
    val error: String? = null,
)
