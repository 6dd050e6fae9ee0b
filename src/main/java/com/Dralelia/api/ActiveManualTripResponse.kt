/*
 * Gson-mapped reply: a has_active_trip flag plus a manual_trip that may be null.
 */
package com.dralelia.api

import com.google.gson.annotations.SerializedName

data class ActiveManualTripResponse(
    @SerializedName("has_active_trip") val hasActiveTrip: Boolean,
    @SerializedName("manual_trip") val manualTrip: ManualTripData?,
)
