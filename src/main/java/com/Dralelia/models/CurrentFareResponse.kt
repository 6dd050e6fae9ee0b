/*
 * Holds one decoded reading of a trip's running fare, with each property tied by @SerializedName
 * to its snake_case JSON key. The properties cover trip identity and start time, elapsed time and
 * distance, unit counts, pricing inputs and surcharges, GPS quality counters, and passenger and
 * address details. It only carries data and does no fare arithmetic.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class CurrentFareResponse(
    @SerializedName("has_data") val hasData: Boolean,
    @SerializedName("trip_id") val tripId: Int? = null,
    @SerializedName("started_at") val startedAt: String? = null,
    @SerializedName("duration_minutes") val durationMinutes: Int,
    @SerializedName("duration_seconds") val durationSeconds: Int,
    @SerializedName("distance_meters") val distanceMeters: Double,
    @SerializedName("distance_km") val distanceKm: Double,
    @SerializedName("distance_units") val distanceUnits: Int,
    @SerializedName("idle_seconds") val idleSeconds: Double,
    @SerializedName("idle_units") val idleUnits: Int,
    @SerializedName("total_units") val totalUnits: Int,
    @SerializedName("clock_units") val clockUnits: Int? = null,
    @SerializedName("clock_progress") val clockProgress: Double? = null,
    @SerializedName("billable_time_seconds") val billableTimeSeconds: Double? = null,
    @SerializedName("billable_distance_meters") val billableDistanceMeters: Double? = null,
    @SerializedName("crossover_speed_kmh") val crossoverSpeedKmh: Double? = null,
    @SerializedName("meter_algorithm_version") val meterAlgorithmVersion: String? = null,
    @SerializedName("current_fare") val currentFare: Double,
    @SerializedName("flag_drop") val flagDrop: Double,
    @SerializedName("fare_per_unit") val farePerUnit: Double,
    @SerializedName("meters_per_unit") val metersPerUnit: Int? = null,
    @SerializedName("seconds_per_unit_idle") val secondsPerUnitIdle: Int? = null,
    @SerializedName("meter_distance_factor") val meterDistanceFactor: Double? = null,
    @SerializedName("applied_surcharges") val appliedSurcharges: List<String>? = null,
    @SerializedName("surcharge_multiplier") val surchargeMultiplier: Double? = null,
    @SerializedName("gps_rejected_segments") val gpsRejectedSegments: Int = 0,
    @SerializedName("gps_duplicate_segments") val gpsDuplicateSegments: Int = 0,
    @SerializedName("gps_coverage_gap_seconds") val gpsCoverageGapSeconds: Double = 0.0,
    @SerializedName("passenger_id") val passengerId: Int? = null,
    @SerializedName("origin_address") val originAddress: String? = null,
    @SerializedName("destination_address") val destinationAddress: String? = null,
)
