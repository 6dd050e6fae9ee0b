package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class RouteStep(
    val distance: Double? = null,          // metres
    @SerializedName("distance_km")
    val distanceKm: Double? = null,
    val duration: Double? = null,
    @SerializedName("duration_minutes")
    val durationMinutes: Double? = null,
    val instruction: String? = null,
    val maneuver: String? = null,
    @SerializedName("street_name")
    val streetName: String? = null,
) {
    /** Meters for UI (backend may send [distance] in metres or [distanceKm] in km). */
    fun distanceMetersForUi(): Double {
        // A positive metre value wins; zero or null falls through to the km field.
        if ((distance ?: 0.0) > 0) return distance!!
        // Converts kilometres to metres, e.g. 1.25 km gives 1250.0.
        if ((distanceKm ?: 0.0) > 0) return distanceKm!! * 1000.0
        // Null, zero or negative values in both fields yield 0.0 rather than null.
        return 0.0
    }
}
