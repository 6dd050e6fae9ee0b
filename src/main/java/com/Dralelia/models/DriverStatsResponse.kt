/*
 * Holds a driver statistics reply read with Gson, mapping snake_case JSON keys to camelCase fields
 * through SerializedName.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class DriverStatsResponse(
    val success: Boolean = true,
    @SerializedName("today_trips") val todayTrips: Int = 0,
    @SerializedName("today_earnings") val todayEarnings: Double = 0.0,
    val rating: Double? = null,
    @SerializedName("online_hours") val onlineHours: Double? = null,
    @SerializedName("total_trips") val totalTrips: Int = 0,
    @SerializedName("total_earnings") val totalEarnings: Double = 0.0,
    @SerializedName("time_libre_hours") val timeLibreHours: Double = 0.0,
    @SerializedName("time_ocupado_hours") val timeOcupadoHours: Double = 0.0,
    @SerializedName("distance_libre_km") val distanceLibreKm: Double = 0.0,
    @SerializedName("distance_ocupado_km") val distanceOcupadoKm: Double = 0.0,
    val message: String? = null
)
