/*
 * Stand occupancy list plus an optional timestamp string, defaulting to empty and null.
 */
package com.dralelia.models

data class StandOccupancyListResponse(
    val stands: List<StandOccupancy> = emptyList(),
    val timestamp: String? = null,
)
