package com.dralelia.api

/**
 * Request para actualizar ubicación.
 */
data class UpdateLocationRequest(
    val latitude: Double,
    val longitude: Double,
    val timestamp: String? = null,
    val accuracy: Double? = null,
    val speed_kmh: Double? = null,
    val heading: Double? = null,
    val provider: String? = null,
    val sequence_id: String? = null,
    val elapsed_realtime_nanos: Long? = null,
    val is_mock: Boolean = false,
    val trip_id: Int? = null
)
