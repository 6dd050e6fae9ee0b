/*
 * Gson-mapped trip summary holding the fare before and after discounts, distance, duration and
 * idle time; every field is nullable and stays null when its key is absent.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class ManualTripSummary(
    @SerializedName("final_fare") val finalFare: Double? = null,
    @SerializedName("distance_km") val distanceKm: Double? = null,
    @SerializedName("duration_minutes") val durationMinutes: Int? = null,
    @SerializedName("idle_seconds") val idleSeconds: Double? = null,
    @SerializedName("pre_discount_fare") val preDiscountFare: Double? = null,
    @SerializedName("applied_discounts") val appliedDiscounts: List<String>? = null
)
