/*
 * After a fixed 3000 ms pause, logs a retry and reloads recent trips for the given trip id.
 */
package com.dralelia.ui

class CompleteTripReload(private val model: MainViewModel, private val tripId: Int) {
    suspend fun invoke() {
        kotlinx.coroutines.delay(3000)
        com.dralelia.utils.Logger.d("🔄 Reintentando carga de viajes recientes después de completar viaje...")
        model.loadRecentTrips(tripId)
    }
}
