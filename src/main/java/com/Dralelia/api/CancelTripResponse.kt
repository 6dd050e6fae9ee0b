package com.dralelia.api

/**
 * Respuesta de cancelar un viaje; un cuerpo vacío se trata como CancelTripResponse().
 */
data class CancelTripResponse(
    val success: Boolean = true,
    val message: String? = null
)
