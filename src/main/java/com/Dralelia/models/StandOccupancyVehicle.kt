/*
 * One taxi near a stand, as listed in StandOccupancy.taxis. The JSON distance_to_stand_m maps to
 * distanceToStandM, which defaults to 0.0.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class StandOccupancyVehicle(
    @SerializedName("driver_name")
    val driverName: String? = null,
    @SerializedName("license_plate")
    val licensePlate: String = "",
    val status: String = "",
    @SerializedName("distance_to_stand_m")
    val distanceToStandM: Double = 0.0,
)
