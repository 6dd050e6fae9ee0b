/*
 * Carries the body sent when a trip is completed: the final fare, actual distance and duration,
 * plus optional taximeter breakdown fields. Gson's @SerializedName maps each field to a snake_case
 * JSON key.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null except meterSource, so callers set only what they
 * know; Gson leaves null fields out of the JSON unless it is configured to serialize nulls.
 */
data class CompleteTripRequest(
    @SerializedName("final_fare") val finalFare: Double? = null,
    @SerializedName("actual_distance_km") val actualDistanceKm: Double? = null,
    @SerializedName("actual_duration_minutes") val actualDurationMinutes: Int? = null,
    // ── Taximeter fields ────────────────────────────────────────────
    @SerializedName("elapsed_seconds") val elapsedSeconds: Long? = null,
    @SerializedName("meter_session_id") val meterSessionId: String? = null,
    @SerializedName("meter_source") val meterSource: String? = "android_taximeter",
    // ── Custom taximeter detail fields ──────────────────────────────
    @SerializedName("distance_units") val distanceUnits: Int? = null,
    @SerializedName("idle_units") val idleUnits: Int? = null,
    @SerializedName("idle_seconds") val idleSeconds: Double? = null,
    @SerializedName("flag_drop") val flagDrop: Double? = null,
    @SerializedName("fare_per_unit") val farePerUnit: Double? = null,
    @SerializedName("seconds_per_idle_unit") val secondsPerIdleUnit: Int? = null,
    @SerializedName("meters_per_unit") val metersPerUnit: Int? = null,
    // ── Meter factors ───────────────────────────────────────────────
    @SerializedName("meter_distance_factor") val meterDistanceFactor: Double? = null,
    @SerializedName("meter_algorithm_version") val meterAlgorithmVersion: String? = null,
    // ── Clock / crossover detail fields ─────────────────────────────
    @SerializedName("clock_units") val clockUnits: Int? = null,
    @SerializedName("clock_progress") val clockProgress: Double? = null,
    @SerializedName("billable_time_seconds") val billableTimeSeconds: Double? = null,
    @SerializedName("billable_distance_meters") val billableDistanceMeters: Double? = null,
    @SerializedName("crossover_speed_kmh") val crossoverSpeedKmh: Double? = null,
)
