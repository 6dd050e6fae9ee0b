package com.dralelia.ui

import com.dralelia.models.Trip

import kotlin.jvm.internal.Ref

/** Corrutina de showCurrentTrip: refresca el viaje y abre la navegación. */
internal class ShowCurrentTripNavigation(
    private val activity: MainActivity,
    private val trip: Trip,
    private val originLat: Ref.DoubleRef,
    private val originLng: Ref.DoubleRef
) {
    suspend fun run() {
        // Obtener viaje de la API que tiene coordenadas
        val tripFromApi = activity.viewModel.refreshTripFromApi(trip.id)

        // Sin viaje o sin coordenadas se usa 0.0
        originLat.element = tripFromApi?.originLatitude ?: 0.0
        // A missing trip and missing coordinates both end up as 0.0 and are handled the same way.
        originLng.element = tripFromApi?.originLongitude ?: 0.0

        // Navigation opens only when both coordinates are non-zero; otherwise a long toast is
        // shown.
        if (originLat.element != 0.0 && originLng.element != 0.0) {
            activity.openNavigation(
                originLat.element,
                originLng.element
            )
        } else {
            android.widget.Toast.makeText(
                activity,
                "Coordenadas del origen (donde está el pasajero) no disponibles. No se puede abrir la navegación.",
                android.widget.Toast.LENGTH_LONG
            ).show()
        }
    }
}
