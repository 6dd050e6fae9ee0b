/*
 * Result of selecting a vehicle, read through Gson with snake_case keys mapped onto fields; the
 * vehicle, its id and any issued token are nullable.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class SelectVehicleResponse(
    val success: Boolean = true,
    val message: String? = null,
    @SerializedName("vehicle_id")
    val vehicleId: Int? = null,
    val vehicle: AssignedVehicle? = null,
    @SerializedName("access_token")
    val accessToken: String? = null,
    @SerializedName("token_type")
    val tokenType: String? = null
)
