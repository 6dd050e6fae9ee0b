package com.dralelia.api

/**
 * Request para actualizar estado
 */
data class UpdateStatusRequest(
    val status: String
)
