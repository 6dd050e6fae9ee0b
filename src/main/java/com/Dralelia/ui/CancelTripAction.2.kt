package com.dralelia.ui

import com.dralelia.data.repositories.DriverResult
import com.dralelia.utils.Logger

/**
 * Cancels a trip through the repository and mirrors the outcome into the model; every path ends
 * with a message in _cancelTripMessage for the UI.
 */
class CancelTripAction(private val tripId: Int, private val model: MainViewModel) {
    suspend fun invoke() {
        try {
            Logger.i("AgentDebug H3: cancelTrip called tripId=${tripId}")
            val result = model.driverRepository.cancelTrip(tripId)
            when (result) {
                is DriverResult.Success -> {
                    // CRÍTICO: Detener el ticker del temporizador de no-show
                    model.noShowTickerJob?.cancel()
                    
                    // Limpiar estado del viaje
                    model.tripRepository.clearIncomingTripOffer()
                    // Local trip state is cleared only on Success; on Error or exception the
                    // current trip and driver status stay untouched.
                    model._currentTrip.value = null
                    
                    // Resetear estado del conductor a LIBRE
                    model._driverStatus.value = DriverStatus.LIBRE
                    
                    // Detener TaximeterService
                    model.stopTaximeterService()
                    
                    // Limpiar estado persistido
                    model.tripPersistenceHelper.clearActiveTrip()
                    // Runs after trip, status and persistence are cleared so the recomputed UI
                    // state sees no active trip.
                    model.updateTripFlowUiState()
                    
                    // Falls back to a default text when the server returns no message.
                    val message = result.data.message ?: "Viaje cancelado"
                    model._cancelTripMessage.value = message
                }
                is DriverResult.Error -> {
                    model._cancelTripMessage.value = result.message
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "Error cancelando viaje")
            // Any exception, including network failures, becomes a generic user-facing message
            // instead of propagating.
            model._cancelTripMessage.value = "Error al cancelar el viaje"
        }
    }
}
