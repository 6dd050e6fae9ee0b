package com.dralelia.ui

import com.dralelia.data.database.entities.TripEntity
import com.dralelia.utils.Logger
import com.dralelia.utils.TaxiNotificationManager

/** onReject del modal de solicitud de viaje. */
internal class RejectTripAction(
    private val trip: TripEntity,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        Logger.i("MainActivity: Rechazando viaje #${trip.id} desde modal")
        // Cancelar la notificación existente antes de procesar
        val notificationManager = TaxiNotificationManager(activity)
        // The notification is dismissed first so the rejected request does not remain visible.
        notificationManager.dismissTripRequest(trip.id)
        activity.viewModel.rejectTrip(trip.id)
        // The modal closes right after the reject request is issued.
        activity.hideTripRequest()
    }
}
