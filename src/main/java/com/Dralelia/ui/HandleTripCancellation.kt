/*
 * Applies a cancellation for any trip id. It clears a matching offer and notification, and it
 * resets the trip, persistence, status and taximeter only when the id matches the loaded trip.
 */
package com.dralelia.ui

import com.dralelia.utils.Logger
import com.dralelia.utils.TaxiNotificationManager

internal suspend fun MainViewModel.handleTripCancellation(tripId: Int?, message: String) {
    val clearedOffer = tripRepository.clearIncomingTripOffer(tripId)
    // The comparison runs before _currentTrip is nulled below, so its result survives the reset.
    val clearedCurrentTrip = _currentTrip.value?.id == tripId
    if (tripId != null) TaxiNotificationManager(context).cancelTripRequestNotification(tripId)

    if (clearedCurrentTrip) {
        _currentTrip.value = null
        tripPersistenceHelper.clearActiveTrip()
        _driverStatus.value = DriverStatus.LIBRE
        stopTaximeterService()
        Logger.i("Viaje actual #$tripId limpiado después de cancelarse")
    }

    // The message is raised only when an offer or the loaded trip was cleared, so cancellations
    // for unrelated trips stay silent.
    if (clearedOffer || clearedCurrentTrip) {
        _cancelTripMessage.value = message
    }
}
