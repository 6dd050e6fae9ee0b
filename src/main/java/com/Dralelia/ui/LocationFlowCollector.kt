/*
 * Handles a flow of nullable locations for the navigation screen. Null emissions are ignored. Each
 * fix is checked for mocking and for driver-presence validity, and only then feeds speed, route
 * progress, the driver marker, step advance, deviation rerouting and optional camera following.
 */
package com.dralelia.ui

import com.dralelia.utils.Logger
import kotlinx.coroutines.flow.FlowCollector
import org.osmdroid.util.GeoPoint

/** Location updates */
private class LocationFlowCollector<T>(
    private val activity: NavigationActivity
) : FlowCollector<android.location.Location?> {
    override suspend fun emit(location: android.location.Location?) {
        location?.let {
            val isMock = activity.locationValidator.isLikelyMockLocation(it.latitude, it.longitude)
            val isValidForDriverPresence = activity.locationValidator.validateForDriverPresenceSync(it)
            // Both checks must pass. A rejected fix changes no navigation state.
            if (!isMock && isValidForDriverPresence) {
                // m/s to km/h
                activity.updateSpeed(it.speed * 3.6f)
                activity.updateRouteProgress(it)
                activity.updateDriverMarkerOnMap(it)
                activity.advanceNavigationStep(it)
                activity.checkAndRerouteIfDeviated(it)
                if (activity.followDriverLocation) {
                    activity.mapController?.animateTo(GeoPoint(it.latitude, it.longitude))
                }
            } else if (activity.driverMarker == null) {
                Logger.d("NavigationActivity: Ubicación descartada - isMock=$isMock, valid=$isValidForDriverPresence")
            }
        }
    }
}
