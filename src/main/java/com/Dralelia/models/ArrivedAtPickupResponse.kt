/*
 * Holds the reply to a driver's arrived-at-pickup call, using Gson SerializedName to map
 * snake_case keys onto the properties.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * When built without arguments, success is true and every other field is null.
 */
data class ArrivedAtPickupResponse(
    val success: Boolean = true,
    @SerializedName("trip_id") val tripId: Int? = null,
    val status: String? = null,
    @SerializedName("driver_arrived_at") val driverArrivedAt: String? = null,
    val message: String? = null,
    @SerializedName("no_show_wait_seconds") val noShowWaitSeconds: Int? = null,
    @SerializedName("no_show_cancel_eligible") val noShowCancelEligible: Boolean? = null
)
