package com.dralelia.ui

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.data.repositories.TripRepository
import com.dralelia.models.Trip
import kotlinx.coroutines.Job

class MainViewModel : BaseViewModel() {

    private val tripRepository = TripRepository(application)
    private val offlineQueueRepository = OfflineQueueRepository(application)
    
    private val _driverStatus = MutableLiveData<DriverStatus>(DriverStatus.CONECTADO)
    
    private val _currentTrip = MutableLiveData<Trip?>(null)

    private val _tripFlowMessage = MutableLiveData<String>()
    
    private var noShowTickerJob: Job? = null

    fun rejectTrip(tripId: Int, reason: String) {
        launch {
            try {
                // The incoming offer is cleared before the rejection call, so it is gone even if
                // that call throws.
                tripRepository.clearIncomingTripOffer()
                tripRepository.rejectTrip(tripId, reason)
            } catch (e: Exception) {
                com.dralelia.utils.Logger.e(e, "Error rechazando viaje")
            }
        }
    }

    // Parsear etiquetas de opciones de servicio; se usa "label" y, si falta, "code"
    private fun parseServiceOptionLabels(json: JsonObject): String? {
        // A missing array returns null, and so does an array that yields no usable text, via
        // ifBlank, so callers never get an empty string.
        val arr = json.getAsJsonArray("service_option_labels") ?: return null
        // Non-object elements are dropped; each object yields "label", falling back to "code", and
        // blank results are filtered before joining with ", ".
        return arr.mapNotNull { el ->
            if (!el.isJsonObject) return@mapNotNull null
            val o = el.asJsonObject
            o.get("label")?.asString ?: o.get("code")?.asString
        }.filter { it.isNotBlank() }
            .joinToString(", ")
            .ifBlank { null }
    }

    // Iniciar recorrido
    fun startTrip(tripId: Int) {
        launch {
            try {
                // A pending trip-completion sync blocks starting a new trip: status becomes
                // CIERRE_PENDIENTE, the driver sees a message, and the repository start call is
                // never made.
                if (offlineQueueRepository.hasPendingTripCompletion()) {
                    _driverStatus.setValue(DriverStatus.CIERRE_PENDIENTE)
                    _tripFlowMessage.setValue("Hay un viaje anterior pendiente de sincronizar.")
                    return@launch
                }

                com.dralelia.utils.Logger.i("AgentDebug H2: startTrip called tripId=$tripId")
                val result = tripRepository.startTrip(tripId)
                com.dralelia.utils.Logger.i("AgentDebug H2: startTrip result success=$result")

                // On a false result nothing changes: status, trip stage and the no-show ticker
                // stay as they were.
                if (result) {
                    _driverStatus.value = DriverStatus.OCUPADO
                    _currentTrip.value = _currentTrip.value?.copy(etapa = "EN_CURSO")
                    
                    // The no-show ticker is cancelled once the trip is running.
                    noShowTickerJob?.cancel()
                    updateTripFlowUiState()
                    startTaximeterService(tripId)
                }
            } catch (e: Exception) {
                com.dralelia.utils.Logger.e(e, "Error iniciando viaje")
            }
        }
    }

}
