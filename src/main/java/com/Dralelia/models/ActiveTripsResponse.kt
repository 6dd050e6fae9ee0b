/*
 * Wraps a list of trips that defaults to empty when absent.
 */
package com.dralelia.models

data class ActiveTripsResponse(
    val trips: List<Trip> = emptyList()
)
