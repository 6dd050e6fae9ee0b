/*
 * Gson model of a manual trip record that maps snake_case JSON keys onto camelCase properties;
 * every property except id is nullable with a null default, so any absent key leaves that property
 * null.
 */
package com.dralelia.api

import com.google.gson.annotations.SerializedName
import com.dralelia.models.FareDiscount

/**
 * Applied discounts are carried twice: once as plain code strings and once as full FareDiscount
 * objects.
 */
data class ManualTripData(
    val id: Int,
    @SerializedName("trip_id") val tripId: Int? = null,
    @SerializedName("started_at") val startedAt: String? = null,
    @SerializedName("duration_minutes") val durationMinutes: Int? = null,
    @SerializedName("start_location") val startLocation: StartLocation? = null,
    @SerializedName("available_discounts") val availableDiscounts: List<FareDiscount>? = null,
    @SerializedName("applied_discount_codes") val appliedDiscountCodes: List<String>? = null,
    @SerializedName("applied_discounts") val appliedDiscounts: List<FareDiscount>? = null
)
