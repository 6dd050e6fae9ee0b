package com.dralelia.ui

import com.dralelia.data.database.entities.TripEntity
import com.dralelia.utils.Logger
import com.dralelia.utils.TaxiNotificationManager

/**
 * Rechazo por anexos del modal de solicitud de viaje: rechaza con el motivo
 * "service_option_mismatch".
 */
internal class RejectForAttachmentsAction(
    private val trip: TripEntity,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        Logger.i("MainActivity: Rechazo por anexos viaje #${trip.id}")
        // Cancelar la notificación existente antes de procesar
        val notificationManager = TaxiNotificationManager(activity)
        // The notification for this trip is dismissed before the rejection is sent.
        notificationManager.dismissTripRequest(trip.id)
        // Same flow as a plain reject, but it sends the "service_option_mismatch" reason.
        activity.viewModel.rejectTrip(trip.id, "service_option_mismatch")
        activity.hideTripRequest()
    }
}
