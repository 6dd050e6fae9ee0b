/*
 * Forwards an offer parsed from a WebSocket event to tripRepository.handleDispatchTripOffer.
 * tripId is used only in the log line.
 */
package com.dralelia.ui

import com.dralelia.data.database.entities.TripEntity
import com.dralelia.utils.Logger

internal suspend fun MainViewModel.emitTripOfferToDriver(tripEntity: TripEntity, tripId: Int?) {
    tripRepository.handleDispatchTripOffer(tripEntity)
    Logger.i("Viaje #$tripId emitido al conductor para aceptación")
}
