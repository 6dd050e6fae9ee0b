package com.dralelia.ui

import com.dralelia.models.Trip

import kotlin.jvm.internal.Ref

/**
 * Refresca el viaje desde la API y abre la navegación hacia el origen
 * (donde está el pasajero).
 */
internal class OpenNavigationCoroutine(
    private val activity: MainActivity,
    private val trip: Trip,
    private val originLat: Ref.DoubleRef,
    private val originLng: Ref.DoubleRef
) {
    /**
     * The results are written into the shared Ref holders, so the caller can read the origin after
     * run() returns.
     */
    suspend fun run() {
        // Obtener viaje de la API que tiene coordenadas
        val tripFromApi = activity.viewModel.refreshTripFromApi(trip.id)

        // Sin viaje o sin coordenadas se usa 0.0
        originLat.element = tripFromApi?.originLatitude ?: 0.0
        originLng.element = tripFromApi?.originLongitude ?: 0.0

        // Both values must be non-zero; a single zero is enough to show the toast instead.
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
