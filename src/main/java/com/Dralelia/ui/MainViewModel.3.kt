package com.dralelia.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dralelia.api.ApiService
import com.dralelia.api.StartManualTripRequest
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.models.Trip
import com.dralelia.services.LocationService
import com.dralelia.utils.Logger
import com.dralelia.workers.SyncWorker

class MainViewModel(
    private val application: TaxiApplication,
    private val prefs: PreferencesManager
) : BaseViewModel() {
    private val context = application.applicationContext

    private val apiService = RetrofitClient.getApiService(prefs)
    private val offlineQueueRepository = OfflineQueueRepository(application.database.pendingTripDao())
    private val locationService = LocationService(context)

    private val _driverStatus = MutableLiveData(DriverStatus.OCUPADO)

    private val _shiftActive = MutableLiveData(false)

    private val _currentTrip = MutableLiveData<Trip?>()

    private val _tripFlowMessage = MutableLiveData<String?>()

    private val _hasManualTrip = MutableLiveData(false)

    /**
     * A pending trip closure blocks every change, even a request for the current status, so this
     * check must stay ahead of the equality check below.
     */
    fun setStatus(status: DriverStatus) {
        // Mientras haya un cierre pendiente de sincronizar, no se permiten cambios de estado.
        if (_driverStatus.value == DriverStatus.CIERRE_PENDIENTE) {
            _tripFlowMessage.value = "Esperá a que se sincronice el cierre anterior."
            return
        }
        if (_driverStatus.value == status) return

        // Manejar cambio a LIBRE (viaje manual o viaje normal)
        if (status == DriverStatus.LIBRE) {
            // PRIORIDAD 1: Si hay viaje manual, cerrarlo y mostrar valores a cobrar
            if (_hasManualTrip.value == true) {
                Logger.i("Cambiando a LIBRE: finalizando viaje manual y mostrando valores a cobrar")
                endManualTrip()
                return
            }
            // PRIORIDAD 2: Si hay viaje EN_CURSO, completarlo automáticamente
            _currentTrip.value?.let { trip ->
                if (trip.status == "EN_CURSO") {
                    Logger.i("Cambiando a LIBRE: completando viaje EN_CURSO #${trip.id} y mostrando valores a cobrar")
                    completeTrip(trip.id)
                    return
                }
            }
            // Si no hay viaje, cambiar a LIBRE y sincronizar
            launch {
                Logger.i("Cambiando estado del conductor a LIBRE (sin viajes activos)")
                _driverStatus.value = DriverStatus.LIBRE
                syncStatus(DriverStatus.LIBRE)
            }
            return // Importante: salir aquí para evitar sincronización doble
        }

        // Manejar cambio a OCUPADO sin viaje actual: iniciar viaje manual
        if (status == DriverStatus.OCUPADO && _currentTrip.value == null) {
            // No permitir OCUPADO si el turno no está activo
            if (_shiftActive.value != true) {
                Logger.w("OCUPADO bloqueado: turno inactivo")
                return
            }
            Logger.i("Cambiando a OCUPADO: iniciando viaje manual automáticamente")
            startManualTrip()
            return
        }

        // Para el resto de los casos, sincronizar normalmente
        _driverStatus.value = status
        syncStatus(status)
    }

    /**
     * The server receives the enum constant name, so renaming a DriverStatus value changes what is
     * sent.
     */
    private fun syncStatus(status: DriverStatus) {
        launch {
            try {
                apiService.updateDriverStatus(mapOf("status" to status.name))
            } catch (e: Exception) {
                // No revertimos el estado local, se queda el cambio visual del usuario.
                android.util.Log.e("MainViewModel", "syncStatus failed", e)
            }
        }
    }

    fun startManualTrip() {
        launch {
            // Si hay un cierre de viaje pendiente de sincronizar, no iniciar otro viaje.
            if (offlineQueueRepository.hasPendingTripCompletion()) {
                _driverStatus.value = DriverStatus.CIERRE_PENDIENTE
                _tripFlowMessage.value = "Hay un viaje anterior pendiente de sincronizar."
                SyncWorker.enqueueCritical(context)
                return@launch
            }

            // Without a location fix, no request is sent and nothing is shown to the driver.
            val location = locationService.getCurrentLocation() ?: return@launch
            val request = StartManualTripRequest(
                location.latitude,
                location.longitude
            )

            try {
                Logger.i("🚀 Iniciando viaje manual...")
                val response = apiService.startManualTrip(request)
                if (response.isSuccessful) {
                    Logger.i("✅ Viaje manual creado exitosamente")
                    loadActiveManualTrip()
                } else {
                    Logger.w("⚠️ Error al iniciar viaje manual: código ${response.code()}")

                    // Si el error es 400 porque ya existe un viaje manual, simplemente cargarlo
                    if (response.code() == 400) {
                        // The error body can only be read once, so it is stored in a variable and
                        // reused.
                        val errorBody = response.errorBody()?.string()
                        Logger.d("Cuerpo del error: $errorBody")

                        if (errorBody != null && errorBody.contains("Ya existe un viaje manual")) {
                            Logger.w("Ya existe un viaje manual activo. Cargando...")
                            // Cargar el viaje existente en lugar de mostrar error
                            loadActiveManualTrip()
                            return@launch
                        }
                        Logger.e("Error iniciando viaje manual: ${response.code()}")
                    } else if (response.code() == 401) {
                        Logger.e("Token expirado. El usuario deberá iniciar sesión nuevamente.")
                    } else {
                        Logger.e("Error iniciando viaje manual: ${response.code()}")
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error iniciando viaje manual")
            }
        }
    }

    /**
     * The driver only finds out that the trip did not end through the log. The status is not
     * changed here.
     */
    fun endManualTrip() {
        launch {
            val success = endManualTripInternal()
            if (!success) {
                Logger.w("No se pudo finalizar el viaje manual")
            }
        }
    }

}
