/*
 * Waits 3000 ms, then reloads recent trips, passing the trip id only when it is usable.
 */
package com.dralelia.ui

class EndManualTripReload(private val finalTripId: Int?, private val model: MainViewModel) {
    suspend fun invoke() {
        kotlinx.coroutines.delay(3000)
        com.dralelia.utils.Logger.d("🔄 Reintentando carga de viajes recientes después de finalizar viaje manual...")
        // A null, zero or negative id falls back to the no-argument reload.
        if (finalTripId != null && finalTripId > 0) {
            model.loadRecentTrips(finalTripId)
        } else {
            model.loadRecentTrips()
        }
    }
}
