/*
 * Converts route coordinate lists into osmdroid map points.
 */
package com.dralelia.utils

import org.osmdroid.util.GeoPoint

object RouteGeometryMapper {

    fun toGeoPoints(geometry: List<List<Double>>): List<GeoPoint> {
        return geometry.mapNotNull { coord ->
            if (coord.size < 2) return@mapNotNull null
            // Input is [lng, lat] while GeoPoint takes latitude first, so the indexes swap.
            GeoPoint(coord[1], coord[0])
        }
    }
}
