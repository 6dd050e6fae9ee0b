package com.dralelia.ui

import com.dralelia.data.database.entities.TripEntity
import com.dralelia.utils.Logger
import com.dralelia.utils.TaxiNotificationManager

/** onAccept del modal de solicitud de viaje. */
internal class AcceptTripAction(
    private val trip: TripEntity,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        Logger.i("MainActivity: Aceptando viaje #${trip.id} desde modal")
        // Cancelar la notificación existente antes de procesar
        val notificationManager = TaxiNotificationManager(activity)
        // The notification is dismissed first so it does not stay up once the trip is accepted.
        notificationManager.dismissTripRequest(trip.id)
        activity.viewModel.acceptTrip(trip.id)
        // The modal closes right after the accept request, without waiting for its result.
        activity.hideTripRequest()
    }
}
