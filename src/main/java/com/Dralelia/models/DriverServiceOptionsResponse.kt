/*
 * Pairs a driver's id with its service options as received in JSON.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class DriverServiceOptionsResponse(
    @SerializedName("driver_id") val driverId: Int,
    val options: List<DriverServiceOptionItem>
)
