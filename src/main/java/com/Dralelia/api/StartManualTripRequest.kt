package com.dralelia.api

/**
 * Posición donde empieza el viaje manual (de calle).
 */
data class StartManualTripRequest(
    val latitude: Double,
    val longitude: Double
)
