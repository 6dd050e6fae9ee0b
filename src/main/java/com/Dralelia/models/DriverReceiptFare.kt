/*
 * Holds the fare section of a driver receipt as Gson reads it from JSON, with each property bound
 * to its snake_case key through @SerializedName; every property is nullable and defaults to null,
 * so a missing key reads as null.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Callers must null-check each value; money amounts are Doubles and unit counts Ints, and nothing
 * here checks that totals, discounts or units agree with each other.
 */
data class DriverReceiptFare(
    @SerializedName("flag_drop") val flagDrop: Double? = null,
    @SerializedName("fare_per_unit") val farePerUnit: Double? = null,
    @SerializedName("final_fare") val finalFare: Double? = null,
    @SerializedName("pre_discount_fare") val preDiscountFare: Double? = null,
    @SerializedName("applied_discounts") val appliedDiscounts: List<String>? = null,
    @SerializedName("distance_units") val distanceUnits: Int? = null,
    @SerializedName("idle_units") val idleUnits: Int? = null,
    @SerializedName("total_units") val totalUnits: Int? = null,
    @SerializedName("clock_units") val clockUnits: Int? = null,
    @SerializedName("clock_progress") val clockProgress: Double? = null,
    @SerializedName("meter_algorithm_version") val meterAlgorithmVersion: String? = null,
    @SerializedName("tarifa_codigo") val tarifaCodigo: String? = null,
    @SerializedName("tarifa_tipo") val tarifaTipo: String? = null,
    @SerializedName("meters_per_unit") val metersPerUnit: Int? = null
)
