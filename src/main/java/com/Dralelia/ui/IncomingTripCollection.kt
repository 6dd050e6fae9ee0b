package com.dralelia.ui

/** Corrutina en ciclo de vida que recoge nuevas solicitudes de viajes. */
internal class IncomingTripCollection(private val activity: MainActivity) {
    /**
     * Suspends for as long as the flow keeps emitting; each value goes to IncomingTripCollector.
     */
    suspend fun run() {
        activity.viewModel.incomingTripRequest.collect(IncomingTripCollector(activity))
    }
}
