/*
 * Decides, for each emitted trip request, whether to show, hide or ignore the request modal by
 * comparing it with the view model's current trip.
 */
package com.dralelia.ui

import com.dralelia.data.database.entities.TripEntity
import com.dralelia.models.Trip
import com.dralelia.utils.Logger

import kotlinx.coroutines.flow.FlowCollector

/** Recoge nuevas solicitudes de viaje y muestra u oculta el modal. */
internal class IncomingTripCollector(private val activity: MainActivity) : FlowCollector<TripEntity?> {
    override suspend fun emit(value: TripEntity?) {
        Logger.d("MainActivity: incomingTripRequest recibido: ${if (value != null) "Viaje #${value.id}" else "null"}")
        if (value != null) {
            val current: Trip? = activity.viewModel.currentTrip.value
            // This runs before the status check, so a request matching the current trip hides the
            // modal even when that trip is active.
            if (current != null && current.id == value.id) {
                Logger.w("MainActivity: Ignorando solicitud de viaje #${value.id} - ya es el viaje actual (${current.status})")
                activity.hideTripRequest()
                return
            }
            // Any other request is dropped while the current trip has one of these statuses, and
            // the modal is left unchanged.
            if (current != null && current.status in listOf(
                "ACEPTADO", "ASIGNADO",
                "EN_CAMINO_PASAJERO", "EN_CURSO", "EN_VIAJE"
            )) {
                Logger.w("MainActivity: Ignorando solicitud de viaje #${value.id} - ya hay un viaje activo (${current.status})")
                return
            }
            Logger.i("MainActivity: Mostrando modal de solicitud de viaje #${value.id}")
            activity.showTripRequest(value)
        } else {
            activity.hideTripRequest()
        }
    }
}
