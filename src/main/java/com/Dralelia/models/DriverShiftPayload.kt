/*
 * Holds a driver's shift state: an active flag, plus nullable shift and vehicle ids and start and
 * end times kept as strings, mapped from snake_case JSON keys.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class DriverShiftPayload(
    val active: Boolean = false,
    @SerializedName("shift_id") val shiftId: Int? = null,
    @SerializedName("started_at") val startedAt: String? = null,
    @SerializedName("ended_at") val endedAt: String? = null,
    @SerializedName("vehicle_id") val vehicleId: Int? = null
)
