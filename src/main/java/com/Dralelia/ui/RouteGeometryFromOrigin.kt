/*
 * Computes route geometry from the given point to the origin. A null origin coordinate throws.
 */
package com.dralelia.ui

private suspend fun NavigationActivity.routeGeometryFromOrigin(
        oLat: Double,
        oLng: Double,
        originLat: Double?,
        originLng: Double?
) = computeRouteGeometry(oLat, oLng, originLat!!, originLng!!)
