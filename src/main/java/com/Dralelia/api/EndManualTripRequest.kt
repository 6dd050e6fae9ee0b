/*
 * Holds the values for ending a manual trip: the required end coordinates, plus optional trip
 * identifiers, payment details and taximeter readings.
 */
package com.dralelia.api

/**
 * Only latitude and longitude must be given. Every other field defaults to null except
 * meter_source, which defaults to "android_taximeter", so a caller must pass null to leave it
 * empty. As a data class, its equals and copy cover all fields.
 */
data class EndManualTripRequest(
    val latitude: Double,
    val longitude: Double,
    val payment_method: String? = null,
    val notes: String? = null,
    val trip_id: Int? = null,
    val manual_trip_id: Int? = null,
    val meter_session_id: String? = null,
    val meter_source: String? = "android_taximeter",
    val final_fare: Double? = null,
    val actual_distance_km: Double? = null,
    val actual_duration_minutes: Int? = null,
    val elapsed_seconds: Long? = null,
    val distance_units: Int? = null,
    val idle_units: Int? = null,
    val idle_seconds: Double? = null,
    val flag_drop: Double? = null,
    val fare_per_unit: Double? = null,
    val seconds_per_idle_unit: Int? = null,
    val meters_per_unit: Int? = null,
    val meter_distance_factor: Double? = null,
    val meter_algorithm_version: String? = null,
    val clock_units: Int? = null,
    val clock_progress: Double? = null,
    val billable_time_seconds: Double? = null,
    val billable_distance_meters: Double? = null,
    val crossover_speed_kmh: Double? = null
)
