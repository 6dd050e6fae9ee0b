package com.dralelia.ui

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonSyntaxException
import com.dralelia.api.ApiService
import com.dralelia.data.repositories.DriverRepository
import com.dralelia.data.repositories.DriverResult
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.models.Trip
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Logger
import com.dralelia.utils.TripPersistenceHelper

class MainViewModel(
    private val apiService: ApiService,
    private val authManager: AuthManager,
    private val offlineQueueRepository: OfflineQueueRepository,
    private val tripPersistenceHelper: TripPersistenceHelper,
    private val driverRepository: DriverRepository
) : BaseViewModel() {
    
    private val _driverStatus = MutableLiveData<DriverStatus>()
    private val _currentTrip = MutableLiveData<Trip?>()
    private val _hasManualTrip = MutableLiveData<Boolean>() // Indica si el viaje actual es manual
    private var activeManualTripId: Int? = null
    
    fun loadActiveTrip() {
        launch {
            try {
                // This check must run first: if a trip completion is still queued offline, loading
                // from the server could reopen a trip the driver already closed. The status stays
                // CIERRE_PENDIENTE until the queue drains.
                if (offlineQueueRepository.hasPendingTripCompletion()) {
                    Logger.i("Hay un cierre de viaje pendiente; no se reabrirá desde el servidor")
                    _driverStatus.value = DriverStatus.CIERRE_PENDIENTE
                    return@launch
                }
                // When a manual trip is found, it takes priority and the API lookup below is
                // skipped.
                if (tryLoadActiveManualTrip()) return@launch

                // API-first (no depende de 401 para recuperar el viaje activo)
                when (val result = driverRepository.getDriverActiveTrips()) {
                    is DriverResult.Success -> {
                        // Only the first active trip is used; any others returned are ignored.
                        val activeTrip = result.data.firstOrNull()
                        if (activeTrip != null) {
                            val currentTripId = _currentTrip.value?.id
                            // The trip is replaced and persisted only when its id differs from the
                            // one in memory. With the same id, local status is kept and only the
                            // UI flow state is refreshed.
                            if (currentTripId != activeTrip.id) {
                                val mergedTrip = mergeTripFromApi(activeTrip)
                                _currentTrip.value = mergedTrip
                                tripPersistenceHelper.saveActiveTrip(mergedTrip)
                                _driverStatus.value = DriverStatus.OCUPADO
                            }
                            // This runs even when nothing changed, so the UI matches the current
                            // trip after a reload.
                            updateTripFlowUiState()
                            return@launch
                        }
                    }
                    is DriverResult.Error -> {
                        Logger.w("Fallback loadActiveTrip: ${result.message}")
                    }
                    else -> {}
                }
                
                // Si no hubo respuesta útil en endpoints nuevos, conservar viaje local
                // y continuar con la verificación legacy.
                val response = apiService.getDriverTrips(10, 0, null)
                
                // Because body() was checked for null in this same condition, the !! on the next
                // line cannot throw.
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    val trips = body.trips
                    
                    val activeTrips = listOf("ACEPTADO", "EN_CAMINO_PASAJERO", "EN_CURSO")
                    // Only the first page is searched (limit 10, offset 0), so an active trip
                    // beyond it is not found. The first match in server order wins.
                    val activeTrip = trips.filter { it.status in activeTrips }.firstOrNull()
                    
                    if (activeTrip != null) {
                        // Verificar si ya tenemos este viaje cargado
                        val currentTripId = _currentTrip.value?.id
                        if (currentTripId == activeTrip.id) {
                            // Viaje ya cargado localmente - conciliar estado local con el de la API
                            val apiTripStatus = activeTrip.status
                            val localTripStatus = _currentTrip.value?.status
                            
                            // Localmente el pasajero aún no abordó, aunque la API ya indique viaje en curso
                            val localAwaitingBoarding = localTripStatus in listOf("ACEPTADO", "EN_CAMINO_PASAJERO")
                            val apiInProgress = apiTripStatus in listOf("EN_CURSO", "EN_VIAJE")
                            val apiConsideredCancelled = apiTripStatus !in activeTrips

                            if (apiConsideredCancelled) {
                                Logger.i(
                                    "Viaje #${activeTrip.id} ya no está activo (estado: $apiTripStatus). Limpiando."
                                )
                                _currentTrip.value = null
                                tripPersistenceHelper.clearActiveTrip()
                                _driverStatus.value = DriverStatus.LIBRE
                                stopTaximeterService()
                            } else if (localAwaitingBoarding && apiInProgress) {
                                // Conservar el estado local hasta que se confirme 'Pasajero a bordo'
                                val updatedTrip = mergeTripFromApi(activeTrip).copy(
                                    status = localTripStatus!!
                                )
                                // The merged trip keeps the local pre-boarding status and is not
                                // persisted. The taximeter stays off until the driver confirms
                                // 'Pasajero a bordo', even if the server already reports the trip
                                // in progress.
                                _currentTrip.value = updatedTrip
                                stopTaximeterService()
                                Logger.i("Viaje #${activeTrip.id}: API dice $apiTripStatus pero localmente $localTripStatus - no iniciar taxímetro hasta 'Pasajero a bordo'")
                            } else {
                                // Estado y progreso están alineados con el servidor
                                _currentTrip.value = mergeTripFromApi(activeTrip)
                                if (apiTripStatus in listOf("EN_CURSO", "EN_VIAJE")) {
                                    // The taximeter only runs for in-progress statuses. Any other
                                    // status stops it, so a restart never leaves it running for a
                                    // trip that hasn't started.
                                    startTaximeterService(activeTrip.id)
                                } else {
                                    stopTaximeterService()
                                }
                            }
                        } else {
                            // Viaje nuevo encontrado desde API
                            Logger.i("Viaje activo encontrado: #${activeTrip.id}, estado: ${activeTrip.status}")
                            val updatedTrip = mergeTripFromApi(activeTrip)
                            _currentTrip.value = updatedTrip
                            tripPersistenceHelper.saveActiveTrip(updatedTrip)
                            // A newly found trip always marks the driver OCUPADO, whatever its
                            // stage.
                            _driverStatus.value = DriverStatus.OCUPADO
                            
                            // IMPORTANTE: Solo iniciar taxímetro si el viaje está EN_CURSO o EN_VIAJE
                            // No iniciar en estado ACEPTADO o EN_CAMINO_PASAJERO
                            if (activeTrip.status in listOf("EN_CURSO", "EN_VIAJE")) {
                                // The taximeter starts only for EN_CURSO or EN_VIAJE. For ACEPTADO
                                // and EN_CAMINO_PASAJERO it waits for boarding.
                                startTaximeterService(activeTrip.id)
                                Logger.i("Taxímetro iniciado para viaje #${activeTrip.id} (estado: ${activeTrip.status})")
                            } else {
                                Logger.i("Viaje #${activeTrip.id} en estado ${activeTrip.status}: taxímetro no inicia hasta 'Pasajero a bordo'")
                            }
                        }
                        updateTripFlowUiState()
                    } else {
                        // Limpiar estado local si el backend ya no tiene viaje activo
                        _hasManualTrip.value = false
                        // Manual-trip markers are reset here, because the server reported no
                        // active trip.
                        activeManualTripId = null
                        // Si había un viaje cargado, limpiar su persistencia
                        if (_currentTrip.value != null) {
                            // Only persisted data is cleared. _currentTrip is left as it is, so
                            // the profile check below runs only when no trip is held in memory.
                            tripPersistenceHelper.clearActiveTrip()
                        }
                        stopTaximeterService()
                        
                        if (_currentTrip.value == null) {
                            // Verificar que el estado del vehículo en el servidor sea coherente
                            val driverProfile = apiService.getDriverProfile()
                            if (driverProfile.isSuccessful && driverProfile.body() != null) {
                                val driverStatus = driverProfile.body()!!.vehicle?.status?.uppercase()
                                // Si el estado del driver es OCUPADO pero no hay viajes, hay una inconsistencia
                                if (driverStatus == "OCUPADO" && _driverStatus.value != DriverStatus.OCUPADO) {
                                    Logger.w("Vehículo marcado como OCUPADO pero no hay viajes activos. Sincronizando estado a LIBRE...")
                                    syncVehicleStatusToLibre()
                                }
                            }
                        }
                    }
                } else if (response.code() == 401) {
                    // Manejar error 401 explícitamente - limpiar tokens y forzar re-login
                    Logger.w("Token expirado al cargar viaje activo - código 401")
                    // A 401 clears tokens but leaves trip state untouched, so the trip can still
                    // be recovered after logging in again.
                    authManager.clearTokens()
                } else {
                    // Si no pudimos obtener viajes y no hay viaje local, verificar el estado del vehículo
                    if (_currentTrip.value == null) {
                        val driverProfile = apiService.getDriverProfile()
                        if (driverProfile.isSuccessful && driverProfile.body() != null) {
                            val driverStatus = driverProfile.body()!!.vehicle?.status?.uppercase()
                            if (driverStatus == "OCUPADO" && _driverStatus.value != DriverStatus.OCUPADO) {
                                Logger.w("Vehículo marcado como OCUPADO pero no hay viajes activos. Sincronizando estado a LIBRE...")
                                syncVehicleStatusToLibre()
                            }
                        }
                    }
                }
            } catch (e: JsonSyntaxException) {
                // This catch must stay above the generic Exception handler. JsonSyntaxException is
                // a subclass, so it would never be reached otherwise.
                Logger.e(e, "Error parseando respuesta de viaje activo (puede ser token expirado o formato incorrecto)")
                // Si hay error de parsing, podría ser por token expirado
                // Limpiar tokens para forzar re-login
                authManager.clearTokens()
            } catch (e: Exception) {
                Logger.e(e, "Error cargando viaje activo")
                // Si hay error de conexión, intentar usar viaje local si existe
                if (_currentTrip.value != null) {
                    // On other errors (such as connectivity), a trip already in memory is
                    // re-checked. Otherwise, the manual-trip endpoint is tried.
                    checkCurrentTripStatus()
                } else {
                    loadActiveManualTrip()
                }
            }
        }
    }
    
    /**
     * Cargar viaje manual activo desde el backend
     */
    private fun loadActiveManualTrip() {
        launch {
            try {
                // tryLoadActiveManualTrip runs first. Local state is cleared only if it finds
                // nothing and the current trip was marked manual, so a regular trip is never wiped
                // here.
                if (!tryLoadActiveManualTrip() && _hasManualTrip.value == true) {
                    Logger.i("El viaje manual ya no está activo. Limpiando estado local.")
                    _currentTrip.value = null
                    tripPersistenceHelper.clearActiveTrip()
                    _driverStatus.value = DriverStatus.LIBRE
                    _hasManualTrip.value = false
                    activeManualTripId = null
                    tripPersistenceHelper.clearActiveTrip()
                    stopTaximeterService()
                }
            } catch (e: Exception) {
                // Failures are only logged, leaving the current local state in place.
                Logger.e(e, "Error cargando viaje manual activo")
            }
        }
    }
}
