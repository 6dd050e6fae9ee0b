package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection and can bypass Kotlin defaults, so success may read false and
 * other fields null when the server omits them.
 */
data class TripCompletionResponse(
    @SerializedName("final_fare")
    val finalFare: Double? = null,
    @SerializedName("actual_distance_km")
    val actualDistanceKm: Double? = null,
    @SerializedName("actual_duration_minutes")
    val actualDurationMinutes: Int? = null,
    @SerializedName("trip_id")
    val tripId: Int? = null,
    val receipt: DriverTripReceipt? = null,
    @SerializedName("applied_discounts")
    val appliedDiscounts: List<String>? = null,
    val success: Boolean = true,
    val message: String? = null,
    /** Solo local: el cierre quedó en la cola offline y el servidor aún no confirmó la tarifa. */
    val pendingSync: Boolean = false,
)
