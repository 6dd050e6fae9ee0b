package com.dralelia.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.models.Trip
import com.dralelia.services.LocationService
import com.dralelia.services.TripService
import com.dralelia.utils.Logger
import com.dralelia.websocket.WebSocketManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainViewModel(
    private val context: Context
) : BaseViewModel() {
    private val locationService = LocationService(context)
    
    private val webSocketManager = WebSocketManager.getInstance()
    
    // Estados del dispositivo
    private val _driverStatus = MutableLiveData<DriverStatus>()
    
    private val _currentTrip = MutableLiveData<Trip?>()
    
    private var activeTripSyncJob: Job? = null
    
    // Sincroniza el viaje activo cada 30 s con viaje o estado OCUPADO, cada 60 s en otro caso
    private fun startActiveTripSync() { activeTripSyncJob?.cancel(); activeTripSyncJob = viewModelScope.launch(getExceptionHandler()) { try { delay(if (_currentTrip.value == null && _driverStatus.value != DriverStatus.OCUPADO) 60000L else 30000L) } catch (e: Exception) { Logger.e(e, "Error crítico en startActiveTripSync"); return@launch }; try { while (true) { try { Logger.d("Sincronizando viaje activo con el servidor..."); loadActiveTrip() } catch (e: Exception) { Logger.e(e, "Error en loadActiveTrip durante sincronización") }; delay(if (_currentTrip.value == null && _driverStatus.value != DriverStatus.OCUPADO) 60000L else 30000L) } } catch (e: Exception) { Logger.e(e, "Error crítico en startActiveTripSync") } } }
    
    /**
     * Handlers are registered before connect so that no event that arrives right after the socket
     * opens finds an event type with no handler.
     */
    private fun connectWebSocket() {
        // Configurar handlers de viajes desde WebSocket
        setupWebSocketTripHandlers()
        
        // Conectar WebSocket
        launch {
            try {
                val connected = webSocketManager.connect()
                if (connected) {
                    Logger.i("WebSocket conectado exitosamente")
                } else {
                    // A false result is only logged. Reconnecting is left to WebSocketManager, so
                    // the view model makes no retry of its own here.
                    Logger.w("WebSocket no se pudo conectar inmediatamente, se reintentará automáticamente")
                }
            } catch (e: Exception) {
                Logger.e(e, "Error conectando WebSocket")
            }
        }
    }
    
    /**
     * Configura handlers para viajes desde WebSocket
     */
    private fun setupWebSocketTripHandlers() {
        // Handler para solicitudes de viaje (trip_request)
        webSocketManager.registerHandler("trip_request") { json ->
            try {
                // A message with no trip_id is dropped without a log. Every other field falls back
                // to a default, so a partial payload still builds an entity.
                val tripId = json.get("trip_id")?.asInt
                if (tripId != null) {
                    Logger.i("WebSocket: Solicitud de viaje recibida #$tripId")
                    
                    // Crear TripEntity desde JSON
                    val originAddress = json.get("origin_address")?.asString ?: ""
                    val destinationAddress = json.get("destination_address")?.asString ?: ""
                    // Missing coordinates become 0.0, not null. Later code cannot tell a missing
                    // position from a real point at latitude 0, longitude 0.
                    val originLat = json.get("origin_latitude")?.asDouble ?: 0.0
                    val originLng = json.get("origin_longitude")?.asDouble ?: 0.0
                    val destLat = json.get("destination_latitude")?.asDouble ?: 0.0
                    val destLng = json.get("destination_longitude")?.asDouble ?: 0.0
                    val estimatedFare = json.get("estimated_fare")?.asDouble
                    val estimatedDistance = json.get("estimated_distance_km")?.asDouble
                    val serviceOptionLabels = parseServiceOptionLabels(json)
                    val disabilityNotes = json.get("disability_notes")?.asString
                    // With no status in the message, the trip is treated as SOLICITADO.
                    val statusValue = json.get("status")?.asString ?: "SOLICITADO"
                    
                    // clientId is always 0 and the client, driver and bid fields are null here.
                    // The entity holds only what this event carries, not a complete trip.
                    val tripEntity = TripEntity(
                        id = tripId,
                        clientId = 0,
                        driverId = null,
                        deviceId = null,
                        status = statusValue,
                        originLatitude = originLat,
                        originLongitude = originLng,
                        originAddress = originAddress,
                        destinationLatitude = destLat,
                        destinationLongitude = destLng,
                        destinationAddress = destinationAddress,
                        estimatedDistance = estimatedDistance,
                        estimatedDuration = null,
                        estimatedFare = estimatedFare,
                        approxLatitude = null,
                        approxLongitude = null,
                        serviceOptionLabels = serviceOptionLabels,
                        disabilityNotes = disabilityNotes,
                        clientName = null,
                        clientPhone = null,
                        driverName = null,
                        bidWindowEndsAt = null,
                        bidDurationSeconds = null
                    )
                    
                    // Procesar solicitud
                    launch(tripRequestTask(tripEntity, tripId))
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_request desde WebSocket")
            }
        }
        
        // Handler para viajes asignados pendientes de aceptación (trip_assigned_pending_accept)
        webSocketManager.registerHandler("trip_assigned_pending_accept") { json ->
            try {
                val tripId = json.get("trip_id")?.asInt
                if (tripId != null) {
                    Logger.i("WebSocket: Viaje #$tripId asignado pendiente de aceptación")
                    
                    // Crear TripEntity desde JSON
                    val originAddress = json.get("origin_address")?.asString ?: ""
                    val destinationAddress = json.get("destination_address")?.asString ?: ""
                    val originLat = json.get("origin_latitude")?.asDouble ?: 0.0
                    val originLng = json.get("origin_longitude")?.asDouble ?: 0.0
                    val destLat = json.get("destination_latitude")?.asDouble ?: 0.0
                    val destLng = json.get("destination_longitude")?.asDouble ?: 0.0
                    val statusValue = json.get("status")?.asString ?: "SOLICITADO"
                    
                    // Unlike trip_request, this event fills no fare, distance, service options or
                    // disability notes, and those fields stay null even when the payload has them.
                    val tripEntity = TripEntity(
                        id = tripId,
                        clientId = 0,
                        driverId = null,
                        deviceId = null,
                        status = statusValue,
                        originLatitude = originLat,
                        originLongitude = originLng,
                        originAddress = originAddress,
                        destinationLatitude = destLat,
                        destinationLongitude = destLng,
                        destinationAddress = destinationAddress,
                        estimatedDistance = null,
                        estimatedDuration = null,
                        estimatedFare = null,
                        approxLatitude = null,
                        approxLongitude = null,
                        serviceOptionLabels = null,
                        disabilityNotes = null,
                        clientName = null,
                        clientPhone = null,
                        driverName = null,
                        bidWindowEndsAt = null,
                        bidDurationSeconds = null
                    )
                    
                    launch(tripAssignedPendingTask(tripEntity, tripId))
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_assigned_pending_accept desde WebSocket")
            }
        }
        
        // Handler para viajes asignados manualmente por el operador (trip_accepted)
        webSocketManager.registerHandler("trip_accepted") { json ->
            try {
                // Only the id is read. Any other trip data for this event comes from
                // tripAcceptedTask.
                val tripId = json.get("trip_id")?.asInt ?: return@registerHandler
                Logger.i("WebSocket: Viaje #$tripId asignado manualmente por operador (trip_accepted)")
                launch(tripAcceptedTask(tripId))
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_accepted desde WebSocket")
            }
        }
        
        // Handler para viajes completados (trip_completed)
        webSocketManager.registerHandler("trip_completed") { json ->
            try {
                val tripId = json.get("trip_id")?.asInt
                if (tripId != null) {
                    Logger.i("WebSocket: Viaje #$tripId completado")
                    
                    // Solo si es el viaje actual
                    if (_currentTrip.value?.id == tripId) {
                        // A completion for any trip other than the one in _currentTrip is logged
                        // but not acted on. If no trip is loaded, nothing runs.
                        launch(tripCompletedTask(tripId))
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_completed desde WebSocket")
            }
        }

        webSocketManager.registerHandler("trip_update") { json ->
            try {
                handleTripUpdateFromWebSocket(json)
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_update desde WebSocket")
            }
        }

        // The payload is ignored. The no-show eligibility is applied without checking which trip
        // the message names.
        webSocketManager.registerHandler("passenger_no_show_cancel_eligible") { _ ->
            try {
                applyNoShowEligibleFromWebSocket()
            } catch (e: Exception) {
                Logger.e(e, "Error procesando passenger_no_show_cancel_eligible")
            }
        }
        
        // Handler para cancelaciones (trip_cancelled)
        webSocketManager.registerHandler("trip_cancelled") { json ->
            try {
                val tripId = json.get("trip_id")?.asInt
                if (tripId != null) {
                    // An explicit JSON null in message is filtered out before asString, because
                    // asString on a JSON null would throw. Both null and missing fall back to the
                    // default text.
                    val message = json.get("message")?.takeIf { !it.isJsonNull }?.asString
                        ?: "El viaje fue cancelado por la central."
                    Logger.i("WebSocket: Viaje #$tripId cancelado")
                    // Unlike trip_completed, cancellations are not checked against _currentTrip.
                    // tripCancelledTask gets every trip id that arrives.
                    launch(tripCancelledTask(tripId, message))
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_cancelled desde WebSocket")
            }
        }
    }
    
    private fun startTripService() {
        try {
            val intent = Intent(context, TripService::class.java)
            // A failure to start the service, for example a start refused while the app is in the
            // background, is logged and swallowed, so the view model keeps working without
            // TripService.
            context.startService(intent)
        } catch (e: Exception) {
            Logger.e(e, "Error iniciando TripService")
        }
    }
    
    private fun startLocationTracking() {
        Logger.i("🚀 MainViewModel.startLocationTracking() llamado")
        Logger.d("📍 MainViewModel: GPS disponible: ${locationService.isGPSAvailable()}")
        // The started callback is empty. The only outcome checked is the boolean return value, and
        // false covers both missing permissions and other failures.
        val success = locationService.startTracking(onTrackingStarted = { })
        if (success) {
            Logger.i("✅ MainViewModel: Tracking de ubicación iniciado exitosamente")
        } else {
            Logger.w("❌ MainViewModel: No se pudo iniciar tracking de ubicación - permisos no otorgados o error")
        }
    }
    
}
