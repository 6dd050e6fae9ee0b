/*
 * Holds a driver shift reply read with Gson, mapping snake_case JSON keys to camelCase fields;
 * every field except success is nullable.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class DriverShiftResponse(
    val success: Boolean = true,
    val shift: DriverShiftPayload? = null,
    @SerializedName("vehicle_status") val vehicleStatus: String? = null,
    val settlement: DriverSettlementItem? = null,
    @SerializedName("pending_carryover") val pendingCarryover: Double? = null
)
