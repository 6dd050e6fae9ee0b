/*
 * Computes route geometry from the given point to the destination. A null destination coordinate
 * throws.
 */
package com.dralelia.ui

private suspend fun NavigationActivity.routeGeometryToDestination(
        oLat: Double,
        oLng: Double,
        destLat: Double?,
        destLng: Double?
) = computeRouteGeometry(oLat, oLng, destLat!!, destLng!!)
