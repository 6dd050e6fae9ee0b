package com.dralelia.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralelia.api.ApiService
import com.dralelia.api.EmergencyRequest
import com.dralelia.api.UpdateStatusRequest
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.data.repositories.TripRepository
import com.dralelia.models.FareDiscount
import com.dralelia.models.Trip
import com.dralelia.services.LocationService
import com.dralelia.utils.Logger
import com.dralelia.utils.TripPersistenceHelper
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainViewModel : BaseViewModel() {
    private lateinit var apiService: ApiService
    private lateinit var locationService: LocationService
    private lateinit var tripRepository: TripRepository
    private lateinit var tripPersistenceHelper: TripPersistenceHelper
    
    lateinit var _driverStatus: MutableLiveData<DriverStatus>

    lateinit var _currentTrip: MutableLiveData<Trip?>

    private lateinit var _onlineTime: MutableLiveData<String>

    // Indica si el viaje activo es un viaje MANUAL
    private lateinit var _hasManualTrip: MutableLiveData<Boolean>
    // Descuentos del servidor (del active-manual)
    private lateinit var _availableDiscounts: MutableLiveData<List<FareDiscount>>
    val availableDiscounts: LiveData<List<FareDiscount>>
        get() = _availableDiscounts
    // Códigos de descuentos aplicados (del active-manual)
    private lateinit var _appliedDiscountCodes: MutableLiveData<List<String>>
    val appliedDiscountCodes: LiveData<List<String>>
        get() = _appliedDiscountCodes

    private var onlineTimeJob: Job? = null

    private var onlineTimeStart: Date? = null
    

    var noShowTickerJob: Job? = null
    
    private var activeManualTripId: Int? = null

    // ========== MANEJO DE VIAJE MANUAL ==========

    /**
     * Intenta cargar desde el servidor un taximetro manual activo del taxista actual.
     * Siempre consulta el servidor.
     * Returns: true si se recupero un taximetro manual activo, false en caso contrario.
     */
    private suspend fun tryLoadActiveManualTrip(): Boolean {
        val response = apiService.getActiveManualTrip()
        
        // 401: token expirado
        if (response.code() == 401) {
            Logger.w("Token expirado al cargar viaje manual activo - código 401")
            return false
        }
        
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            val manual = body.manualTrip

            if (body.hasActiveTrip && manual != null) {
                // Usar trip_id si existe; si no, el id del viaje manual
                val tripId = manual.tripId ?: manual.id
                // Only the id, the "EN_VIAJE" status and the start location come from the server;
                // every other Trip field stays null or false.
                val trip = Trip(
                    tripId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    "EN_VIAJE",
                    manual.startLocation?.latitude,
                    manual.startLocation?.longitude,
                    manual.startLocation?.address,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                )

                Logger.i("✅ Viaje manual activo encontrado: manual_trip_id=${manual.id}, trip_id=$tripId")

                // Restaurar estado y UI con los datos del taximetro
                _currentTrip.value = trip
                tripPersistenceHelper.saveActiveTrip(trip)
                _driverStatus.value = DriverStatus.OCUPADO
                _hasManualTrip.value = true
                // Null discount lists from the server become empty lists, so observers never
                // receive null.
                _availableDiscounts.value = manual.availableDiscounts ?: emptyList()
                _appliedDiscountCodes.value = manual.appliedDiscountCodes ?: emptyList()
                // Recuperar el ID del servicio manual
                activeManualTripId = manual.id
                tripPersistenceHelper.saveManualTripIdentity(manual.id)

                // The taximeter starts with the resolved tripId and, separately, the manual id,
                // with the flag marking it as manual.
                startTaximeterService(tripId, true, manual.id)
                updateTripFlowUiState()

                return true
            }
        } else {
            Logger.d("No se pudo consultar viaje manual activo: código ${response.code()}")
        }
        return false
    }

    // ========== VERIFICACIÓN DE ESTADO DEL VIAJE ==========
    
    private fun checkCurrentTripStatus() {
        // With no current trip there is nothing to verify and no request is made.
        val trip = _currentTrip.value ?: return
        val tripId = trip.id
        
        launch {
            try {
                // Verificar con el servidor si el viaje aún está activo
                val response = apiService.getTripById(tripId)
                
                if (response.isSuccessful && response.body() != null) {
                    val serverTrip = response.body()!!
                    
                    // Si el viaje está COMPLETADO o CANCELADO, limpiar
                    if (serverTrip.status == "COMPLETADO" || serverTrip.status == "CANCELADO") {
                        Logger.i("Viaje #$tripId está ${serverTrip.status}. Limpiando viaje actual.")
                        _currentTrip.value = null
                        _driverStatus.value = DriverStatus.LIBRE
                        stopTaximeterService()
                    } else if (serverTrip.status !in listOf("ACEPTADO", "EN_CAMINO_PASAJERO", "EN_CURSO")) {
                        // Otros estados - limpiar
                        Logger.i("Viaje #$tripId tiene estado ${serverTrip.status}. Limpiando viaje actual.")
                        _currentTrip.value = null
                        _driverStatus.value = DriverStatus.LIBRE
                        stopTaximeterService()
                    }
                } else {
                    // No se pudo obtener el viaje del servidor, limpiarlo
                    Logger.w("No se pudo obtener el viaje #$tripId. Limpiando viaje actual.")
                    _currentTrip.value = null
                    _driverStatus.value = DriverStatus.LIBRE
                    stopTaximeterService()
                }
            } catch (e: Exception) {
                Logger.e(e, "Error verificando estado del viaje #$tripId")
            }
        }
    }
    
    // ========== TIEMPO ONLINE ==========
    
    fun startOnlineTimeTracking() {
        // The start time is reset on every call, so calling this again restarts the count from
        // zero.
        onlineTimeStart = Date()
        // Cancelling the previous ticker before starting a new one keeps a single loop writing
        // _onlineTime after repeated calls.
        onlineTimeJob?.cancel()
        onlineTimeJob = viewModelScope.launch(exceptionHandler) {
            while (true) {
                onlineTimeStart?.let { start ->
                    val diff = Date().time - start.time
                    // Integer millis arithmetic: 5,400,000 ms gives hours = 1 and minutes = 30,
                    // shown as "1h 30m"; under an hour only minutes appear.
                    val hours = diff / (1000 * 60 * 60)
                    val minutes = (diff % (1000 * 60 * 60)) / (1000 * 60)
                    _onlineTime.value = if (hours > 0) {
                        "${hours}h ${minutes}m"
                    } else {
                        "${minutes}m"
                    }
                }
                // The label refreshes once a minute, so it can trail the real online time by up to
                // 59 seconds; the loop ends only when onlineTimeJob is cancelled.
                delay(60000)
            }
        }
    }
    
    
    /**
     * Sincroniza el estado del vehículo a LIBRE
     */
    private fun syncVehicleStatusToLibre() {
        launch {
            try {
                Logger.i("Sincronizando estado del vehículo a LIBRE...")
                val request = UpdateStatusRequest(status = "LIBRE")
                val response = apiService.updateDriverStatus(request)
                
                if (response.isSuccessful) {
                    Logger.i("Estado del vehículo sincronizado a LIBRE exitosamente")
                    // The local status changes to LIBRE only after the server accepts the change;
                    // on failure the previous status is kept.
                    _driverStatus.value = DriverStatus.LIBRE
                } else {
                    Logger.e("Error sincronizando estado del vehículo: ${response.code()}")
                }
            } catch (e: Exception) {
                Logger.e(e, "Error sincronizando estado del vehículo")
            }
        }
    }

    fun reportEmergency(message: String = "Emergencia reportada") {
        launch {
            try {
                // Tries a fresh fix first and falls back to the last known location; when both are
                // null the report is still sent without coordinates.
                val loc = locationService.getCurrentLocation() ?: locationService.currentLocation.value
                apiService.reportEmergency(EmergencyRequest(message, loc?.latitude, loc?.longitude))
            } catch (e: Exception) {
                Logger.e(e, "Error reportando emergencia")
            }
        }
    }
    
    suspend fun getTripById(tripId: Int): TripEntity? {
        return tripRepository.getTripById(tripId)
    }
    
    
    override fun onCleared() {
        // Both tickers are cancelled here because noShowTickerJob is public and can be replaced
        // from outside, so this class does not own its only reference.
        noShowTickerJob?.cancel()
        super.onCleared()
        onlineTimeJob?.cancel()
    }
}
