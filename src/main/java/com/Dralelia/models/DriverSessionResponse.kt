/*
 * Carries a driver session reply parsed from JSON, flagging whether a vehicle must be chosen and
 * holding a vehicle list or a single vehicle and vehicle id.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class DriverSessionResponse(
    val success: Boolean = true,
    @SerializedName("requires_vehicle_selection")
    val requiresVehicleSelection: Boolean = false,
    val vehicles: List<AssignedVehicle> = emptyList(),
    val vehicle: AssignedVehicle? = null,
    @SerializedName("vehicle_id")
    val vehicleId: Int? = null
)
