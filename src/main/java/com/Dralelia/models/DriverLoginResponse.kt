package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Only accessToken lacks a default, so it is the one field a caller must always supply. The rest
 * fall back to bearer type, no refresh token, no vehicle and an empty vehicle list, which leaves
 * vehicles non-null to iterate.
 */
data class DriverLoginResponse(
    val success: Boolean = true,

    // backend may indicate vehicle selection is required
    @SerializedName("requires_vehicle_selection")
    val requiresVehicleSelection: Boolean = false,

    // token fields (backend may only include access_token)
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("token_type")
    val tokenType: String = "bearer",
    @SerializedName("refresh_token")
    val refreshToken: String? = null,

    // vehicle info (may be omitted)
    @SerializedName("vehicle_id")
    val vehicleId: Int? = null,
    val vehicle: AssignedVehicle? = null,

    // optional list of vehicles
    val vehicles: List<AssignedVehicle> = emptyList(),

    // optional message
    val message: String? = null
)
