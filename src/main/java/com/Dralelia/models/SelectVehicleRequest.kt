/*
 * Request body that sends the chosen vehicle id under the JSON key vehicle_id.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class SelectVehicleRequest(
    @SerializedName("vehicle_id")
    val vehicleId: Int
)
