/*
 * Carries the reply to ending a manual trip, pairing the manual_trip_id and trip_id keys with the
 * trip summary and receipt.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class EndManualTripResponse(
    val success: Boolean = true,
    val message: String? = null,
    @SerializedName("manual_trip_id") val manualTripId: Int? = null,
    @SerializedName("trip_id") val tripId: Int? = null,
    @SerializedName("trip_summary") val tripSummary: ManualTripSummary? = null,
    val receipt: DriverTripReceipt? = null
)
