package com.dralelia.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralelia.api.ApiService
import com.dralelia.data.repositories.DriverRepository
import com.dralelia.data.repositories.DriverResult
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.services.LocationService
import com.dralelia.utils.AuthManager
import com.dralelia.websocket.WebSocketManager
import com.dralelia.workers.SyncWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MainViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    private val webSocketManager: WebSocketManager,
    private val locationService: LocationService,
    private val authManager: AuthManager,
    internal val offlineQueueRepository: OfflineQueueRepository,
    internal val apiService: ApiService,
    internal val driverRepository: DriverRepository
) : BaseViewModel() {

    private val _driverName = MutableLiveData<String>()

    private val _vehicleInfo = MutableLiveData<String>()

    private val _rating = MutableLiveData<String>()
    val rating: LiveData<String> = _rating

    private val _shiftStateLoaded          = MutableLiveData(false)

    private var activeTripSyncJob: Job? = null

    /**
     * Encola la sincronización de la cola offline (crítica si hay un cierre de viaje
     * pendiente) y espera hasta `timeoutMs` a que no queden ubicaciones pendientes.
     * Devuelve false si al agotarse el tiempo aún quedan ubicaciones.
     */
    private suspend fun flushPendingLocations(timeoutMs: Long = 30_000): Boolean {
        if (offlineQueueRepository.hasPendingTripCompletion()) {
            SyncWorker.enqueueCritical(context)
        } else {
            SyncWorker.enqueue(context)
        }
        // The worker is enqueued even when no locations are pending, so a pending trip completion
        // or other queued items are still sent before returning true.
        if (!offlineQueueRepository.hasPendingLocations()) return true

        val pollInterval = 1_000L
        var elapsed = 0L
        // Polls once per second; with the default 30_000 ms this checks at most 30 times, and the
        // first check comes one second after enqueueing.
        while (elapsed < timeoutMs) {
            delay(pollInterval)
            elapsed += pollInterval
            if (!offlineQueueRepository.hasPendingLocations()) return true
        }
        com.dralelia.utils.Logger.w("⚠️ Quedaron ubicaciones pendientes después de ${timeoutMs}ms")
        return false
    }

    /**
     * Cancela la coroutine de sync del viaje activo, desconecta el WebSocket
     * y detiene el GPS.
     */
    fun stopServices() {
        activeTripSyncJob?.cancel()
        activeTripSyncJob = null
        webSocketManager.disconnect()
        locationService.stopTracking()
    }

    /**
     * Logout completo: desconecta todo, avisa al backend (un fallo solo se registra),
     * borra los tokens y llama a `onComplete` en el hilo principal.
     */
    fun performLogout(onComplete: () -> Unit) {
        disconnectAll()
        // disconnectAll runs synchronously before the remote call, so services stop even if the
        // backend request hangs or fails.
        launch {
            try {
                apiService.driverLogout()
            } catch (e: Exception) {
                com.dralelia.utils.Logger.w("Logout remoto: ${e.message}")
            }
            // Tokens are cleared only after the logout request, so that request can still carry
            // the current credentials.
            authManager.clearTokens()
            // onComplete usually navigates or touches views, so it is switched to the main thread
            // explicitly.
            withContext(Dispatchers.Main) { onComplete() }
        }
    }

    /**
     * Desconexión ordenada:
     *   1. Cancelar sync coroutine y desconectar WS
     *   2. Detener tracking GPS
     *   3. Detener servicios Android
     */
    fun disconnectAll() {
        com.dralelia.utils.Logger.i("MainViewModel: Desconectando todos los servicios por logout")
        // Same first two steps as stopServices, but this also stops the Android services, which
        // keep running after tracking stops.
        activeTripSyncJob?.cancel()
        activeTripSyncJob = null
        webSocketManager.disconnect()
        locationService.stopTracking()
        // A stopService failure is only logged, so logout continues regardless.
        try {
            val tripServiceIntent = Intent(context, com.dralelia.services.TripService::class.java)
            context.stopService(tripServiceIntent)
            val locationServiceIntent = Intent(context, com.dralelia.services.LocationTrackingService::class.java)
            context.stopService(locationServiceIntent)
            com.dralelia.utils.Logger.i("MainViewModel: Todos los servicios detenidos")
        } catch (e: Exception) {
            com.dralelia.utils.Logger.e(e, "Error deteniendo servicios")
        }
    }

    fun loadDriverInfo() {
        launch {
            try {
                val response = apiService.getDriverProfile()
                if (response.isSuccessful && response.body() != null) {
                    val profile = response.body()!!
                    _driverName.value = profile.full_name ?: profile.username
                    val plateNumber = profile.vehicle_plate ?: profile.vehicle?.plateNumber
                    val model = profile.vehicle_model
                        ?: listOfNotNull(profile.vehicle?.brand, profile.vehicle?.model).joinToString(" ")
                    _vehicleInfo.value = buildString {
                        if (!plateNumber.isNullOrBlank()) {
                            append("Vehículo: $plateNumber")
                            // The model is appended only when a plate exists; without a plate the
                            // text is always "Vehículo: ---".
                            if (model.isNotBlank()) append(" - $model")
                        } else {
                            append("Vehículo: ---")
                        }
                    }
                    // One decimal place, for example 4.87 becomes "4.9"; the decimal separator
                    // follows the default locale.
                    _rating.value = profile.rating?.let { "%.1f".format(it) } ?: "--"
                } else if (response.code() == 401) {
                    com.dralelia.utils.Logger.w("Token expirado al cargar perfil del conductor - código 401")
                    // After a 401 the stored tokens are cleared, but the name is still taken from
                    // the locally cached user.
                    authManager.clearTokens()
                    val user = authManager.getCurrentUser()
                    _driverName.value = user?.full_name ?: user?.username ?: "Usuario"
                } else {
                    com.dralelia.utils.Logger.w("Error cargando perfil: código ${response.code()}")
                    val user = authManager.getCurrentUser()
                    _driverName.value = user?.full_name ?: user?.username ?: "Usuario"
                }
            } catch (e: Exception) {
                com.dralelia.utils.Logger.e(e, "Error cargando información del conductor")
                val user = authManager.getCurrentUser()
                _driverName.value = user?.full_name ?: user?.username ?: "Usuario"
            }
        }
    }

    // Carga el estado del turno desde el backend; si no hay turno activo, abre uno
    fun loadShift() {
        launch {
            try {
                when (val result = driverRepository.getDriverShift()) {
                    is DriverResult.Success -> {
                        val shift = result.data.shift
                        // A shift present but inactive is handled the same as no shift at all.
                        if (shift != null && shift.active) {
                            applyShiftResponse(result.data)
                        } else {
                            // No hay turno activo — abrir uno nuevo
                            when (val startResult = driverRepository.startDriverShift()) {
                                is DriverResult.Success -> applyShiftResponse(startResult.data)
                                is DriverResult.Error   -> {
                                    com.dralelia.utils.Logger.w("auto-start turno: ${startResult.message}")
                                    // If opening a shift fails, the original response without an
                                    // active shift is still applied, so the UI shows the backend's
                                    // last known state.
                                    applyShiftResponse(result.data)
                                }
                            }
                        }
                    }
                    is DriverResult.Error ->
                        com.dralelia.utils.Logger.w("loadShift: ${result.message}")
                }
            } finally {
                // Marcar que el estado fue verificado, también si la carga falló
                _shiftStateLoaded.postValue(true)
            }
        }
    }

}
