package com.dralelia.ui

import com.dralelia.data.database.entities.TripEntity
import com.dralelia.utils.Logger

/** Emite al conductor la oferta recibida por trip_request. */
internal suspend fun MainViewModel.emitTripRequestToDriver(tripEntity: TripEntity, tripId: Int?) {
    // tripId is used only in the log text and may be null; the offer itself comes from tripEntity.
    tripRepository.handleDispatchTripOffer(tripEntity)
    Logger.i("Viaje #$tripId emitido al conductor para aceptación (trip_request)")
}
