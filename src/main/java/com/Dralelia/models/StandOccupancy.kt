package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Parada de taxis con su ocupación; color y colorHex los calcula el servidor según taxiCount.
 */
data class StandOccupancy(
    @SerializedName("stand_id")
    val standId: Int,
    val name: String = "",
    @SerializedName("buffer_meters")
    val bufferMeters: Int = 0,
    @SerializedName("taxi_count")
    val taxiCount: Int = 0,
    @SerializedName("center_latitude")
    val centerLatitude: Double = 0.0,
    @SerializedName("center_longitude")
    val centerLongitude: Double = 0.0,
    @SerializedName("color_hex")
    val colorHex: String = "",
    val color: String = "",
    val taxis: List<StandOccupancyVehicle> = emptyList(),
)
