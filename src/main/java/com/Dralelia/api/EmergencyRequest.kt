package com.dralelia.api

/**
 * Aviso de emergencia; la posición va solo si se conoce.
 */
data class EmergencyRequest(
    val message: String,
    val latitude: Double? = null,
    val longitude: Double? = null
)
