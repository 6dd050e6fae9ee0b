package com.dralelia.api

import com.dralelia.models.Trip

/**
 * Response de viajes
 */
data class TripsResponse(
    val success: Boolean,
    val trips: List<Trip>,
    val total: Int? = null,
    val limit: Int? = null,
    val offset: Int? = null,
    val message: String? = null
)
