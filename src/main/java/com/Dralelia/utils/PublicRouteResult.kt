/*
 * Holds a route's line geometry as coordinate pairs, plus its steps.
 */
package com.dralelia.utils

import com.dralelia.models.RouteStep

data class PublicRouteResult(
    val coordinates: List<List<Double>>, // [lng, lat]
    val steps: List<RouteStep>
)
