/*
 * Resets state after a finished trip: clears the incoming trip offer through the repository,
 * clears the in-memory and persisted trip, sets LIBRE and stops the taximeter. tripId is used only
 * in the log.
 */
package com.dralelia.ui

import com.dralelia.utils.Logger

internal suspend fun MainViewModel.clearCompletedTrip(tripId: Int?) {
    tripRepository.clearIncomingTripOffer()
    _currentTrip.value = null
    tripPersistenceHelper.clearActiveTrip()
    _driverStatus.value = DriverStatus.LIBRE
    stopTaximeterService()
    Logger.i("Viaje actual #$tripId limpiado después de completarse")
}
