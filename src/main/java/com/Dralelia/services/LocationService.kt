/*
 * Tracks the driver's location while tracking is on, publishes valid fixes to registered callbacks
 * and to a live-state WebSocket message, and writes throttled points into a persistent offline
 * queue. startTracking wires the GPS stream into a per-fix pipeline: validate, update
 * currentLocation, notify callbacks, send live state when fare tracking is off, then queue for
 * sync. A separate periodic loop re-queues the latest fix when no sync has happened on the wall
 * clock for the interval. Throttling, heading derivation and the online flag are plain fields
 * shared between these coroutines. stopTracking clears every callback, so callers must register
 * again on the next start.
 */
package com.dralelia.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import androidx.core.location.LocationCompat
import com.google.gson.Gson
import com.dralelia.api.UpdateLocationRequest
import com.dralelia.data.database.entities.OfflineQueueEntity
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.gps.GPSManager
import com.dralelia.gps.LocationValidator
import com.dralelia.taximeter.LiveTaximeterStateStore
import com.dralelia.utils.LocationTimestampHelper
import com.dralelia.utils.Logger
import com.dralelia.utils.NetworkMonitor
import com.dralelia.utils.TripPersistenceHelper
import com.dralelia.websocket.WebSocketManager
import com.dralelia.workers.SyncWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Servicio principal de tracking de ubicación.
 *
 * Gestiona:
 * - Tracking continuo de ubicación
 * - Filtrado y validación
 * - Cálculo de velocidad y heading
 * - Sincronización con backend
 * - Manejo de offline queue
 */
@Singleton
class LocationService @Inject constructor(
    private val gpsManager: GPSManager,
    @ApplicationContext private val context: Context,
    private val networkMonitor: NetworkMonitor,
    private val offlineQueueRepository: OfflineQueueRepository,
    private val tripPersistenceHelper: TripPersistenceHelper,
    private val webSocketManager: WebSocketManager,
    private val liveTaximeterStateStore: LiveTaximeterStateStore
) {

    /**
     * Used both in the stream filter and again in doSyncLocation, so a point reaching the queue
     * has passed validateForDriverPresenceSync on every path.
     */
    private val locationValidator = LocationValidator()
    /**
     * SupervisorJob keeps one failing child, such as the location stream, from cancelling the
     * network observer or the periodic sync loop; the scope itself is never cancelled.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // State flows
    private val _isTracking = MutableStateFlow(false)
    val isTracking: StateFlow<Boolean> = _isTracking.asStateFlow()

    /**
     * Holds only fixes that passed validation, never raw GPS output; the periodic loop and
     * publishCurrentLiveState read from here.
     */
    private val _currentLocation = MutableStateFlow<Location?>(null)
    val currentLocation: StateFlow<Location?> = _currentLocation.asStateFlow()

    /**
     * Written only by the network observer in init and read when building live state and log
     * lines.
     */
    private var isOnline = false
    /**
     * Heading state kept across fixes by resolveHeading: the last computed heading and the anchor
     * point a displacement bearing is measured from.
     */
    private var lastKnownHeading: Double? = null
    private var lastLocationForHeading: Location? = null
    /**
     * Volatile because setFareTrackingActive may be called from a different thread than the IO
     * coroutine that reads this per fix.
     */
    @Volatile
    private var fareTrackingActive = false

    // Callbacks
    private val locationCallbacks = CopyOnWriteArrayList<(Location) -> Unit>()

    // Sync
    private var periodicSyncJob: Job? = null
    /**
     * Wall-clock time of the last queued point, checked by the periodic loop only.
     */
    private var lastSyncTime = 0L
    /**
     * GPS monotonic time of the newest queued point; zero means nothing queued yet, which
     * syncLocationIfNeeded treats as "sync now".
     */
    private var lastSyncedElapsedRealtimeNanos = 0L
    /**
     * Serves as the threshold on both clocks: wall-clock milliseconds in the periodic loop and
     * elapsed-realtime milliseconds in syncLocationIfNeeded.
     */
    private val SYNC_INTERVAL_MS = 5000L // Sincronizar cada 5 segundos
    private val gson = Gson()


    /**
     * Starts when the singleton is built and runs for its lifetime, independent of tracking; every
     * switch to online enqueues the worker so queued points can drain.
     */
    init {
        // Observar estado de red
        networkMonitor.isOnline
            .onEach { online ->
                isOnline = online
                if (online) {
                    triggerSyncWorker()
                }
            }
            .launchIn(serviceScope)
    }

    /**
     * Verifica si tenemos permisos de ubicación necesarios
     */
    private fun hasLocationPermissions(): Boolean {
        // Either permission is enough, so a coarse-only grant still lets tracking start.
        val hasFineLocation = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val hasCoarseLocation = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val hasPermissions = hasFineLocation || hasCoarseLocation
        
        if (!hasPermissions) {
            Logger.w("LocationService: Permisos básicos de ubicación NO otorgados")
        }
        
        return hasPermissions
    }

    /**
     * Inicia el tracking de ubicación.
     * REGISTRA el callback y arranca el servicio si no está tracking.
     */
    fun startTracking(callback: ((Location) -> Unit)? = null): Boolean {
        // The callback is added before the tracking check, so a call while already tracking
        // returns true with the callback subscribed; adding the same lambda twice notifies it
        // twice.
        Logger.i("📍 LocationService.startTracking() llamado - isTracking actual: ${_isTracking.value}")
        
        // Registrar callback si se proporciona
        callback?.let { locationCallbacks.add(it) }

        // Si ya está tracking, solo nos suscribimos
        if (_isTracking.value == true) {
            Logger.d("📍 LocationService: Ya está tracking activo, callback registrado")
            return true
        }

        // Verificar permisos
        val hasPermission = hasLocationPermissions()
        Logger.d("📍 LocationService: Verificación de permisos - resultado: $hasPermission")
        if (!hasPermission) {
            Logger.w("❌ LocationService: Permisos de ubicación no otorgados. No se puede iniciar tracking.")
            return false
        }

        Logger.i("🚀 LocationService: Iniciando tracking de ubicación GPS")
        Logger.d("📍 LocationService: GPS disponible: ${gpsManager.isGPSAvailable()}")
        Logger.d("📍 LocationService: Estado de red: $isOnline")

        // Set before starting anything so the periodic loop's condition holds on its first check;
        // each failure path below resets it.
        _isTracking.value = true

        try {
            // Iniciar LocationTrackingService primero
            Logger.d("📍 LocationService: Iniciando LocationTrackingService...")
            // The foreground tracking service is started before GPS collection begins; a
            // SecurityException here is caught below and turns into a false return.
            LocationTrackingService.startService(context)
            Logger.d("📍 LocationService: LocationTrackingService iniciado")

            // Iniciar tracking GPS del gestor
            Logger.d("📍 LocationService: Iniciando GPSManager.startTracking()...")
            // Collection runs in serviceScope; its Job is not stored, so stopTracking ends it
            // through gpsManager.stopTracking rather than by cancellation.
            gpsManager.startTracking()
                .onEach { location ->
                    Logger.d("📍 LocationService: Nueva ubicación recibida del GPSManager - lat: ${location.latitude}, lon: ${location.longitude}, accuracy: ${location.accuracy}m, provider: ${location.provider}")
                    
                    // Validar ubicación para la sincronización de presencia del conductor
                    val isValid = locationValidator.validateForDriverPresenceSync(location)
                    Logger.d("📍 LocationService: Validación sync conductor - resultado: $isValid")
                    
                    // Rejected fixes change no state: currentLocation, callbacks, live state and
                    // sync are all skipped.
                    if (isValid) {
                        Logger.d("✅ LocationService: Ubicación válida, actualizando estado y sincronizando...")
                        _currentLocation.value = location

                        // Notificar callbacks
                        locationCallbacks.forEach { callback ->
                            try {
                                callback(location)
                            } catch (e: Exception) {
                                Logger.e(e, "❌ LocationService: Error en callback de ubicación")
                            }
                        }

                        // While fare tracking is active, live state is not sent per fix; it goes
                        // out only through publishCurrentLiveState.
                        if (!fareTrackingActive) {
                            sendLiveState(location)
                        }

                        // Sincronizar con backend si corresponde
                        syncLocationIfNeeded(location)
                    } else {
                        Logger.w("⚠️ LocationService: Ubicación rechazada por LocationValidator - lat: ${location.latitude}, lon: ${location.longitude}, accuracy: ${location.accuracy}m, provider: ${location.provider}")
                    }
                }
                .catch { error ->
                    Logger.e(error, "❌ LocationService: Error en tracking de ubicación")
                    // After a stream error tracking reads as stopped, which also ends the periodic
                    // loop at its next check, but GPS and the foreground service are left running
                    // until stopTracking or a new start.
                    _isTracking.value = false
                }
                .launchIn(serviceScope)

            // Job periódico de sincronización
            periodicSyncJob?.cancel()
            // Any loop from an earlier start is cancelled first so only one runs at a time.
            periodicSyncJob = serviceScope.launch {
                while (isActive && _isTracking.value == true) {
                    delay(SYNC_INTERVAL_MS)
                    val location = _currentLocation.value
                    // Example: with the last queue at 12:00:00.000 and the loop waking at
                    // 12:00:05.200, 5200 >= 5000 so the current fix is queued again; after a
                    // recent stream sync it waits another cycle.
                    if (location != null && System.currentTimeMillis() - lastSyncTime >= SYNC_INTERVAL_MS) {
                        doSyncLocation(location)
                    }
                }
            }

            Logger.i("✅ LocationService: Tracking iniciado exitosamente")
            return true

        } catch (e: SecurityException) {
            Logger.e(e, "❌ LocationService: Error de seguridad al iniciar LocationTrackingService")
            _isTracking.value = false
            return false
        } catch (e: Exception) {
            Logger.e(e, "❌ LocationService: Error inesperado al iniciar tracking")
            _isTracking.value = false
            return false
        }
    }

    /**
     * Detiene el tracking de ubicación
     */
    fun stopTracking() {
        // Calling stop when not tracking does nothing, so callbacks stay registered in that case.
        if (_isTracking.value == false) return

        _isTracking.value = false

        periodicSyncJob?.cancel()
        periodicSyncJob = null

        // GPS is stopped before the foreground service, and callbacks are cleared last.
        gpsManager.stopTracking()
        LocationTrackingService.stopService(context)

        // Limpiar callbacks
        locationCallbacks.clear()
    }

    /**
     * Quita un callback registrado con startTracking; el tracking sigue para los demás.
     */
    fun removeCallback(callback: (Location) -> Unit) {
        locationCallbacks.remove(callback)
    }

    /**
     * Obtiene la ubicación actual (última conocida)
     */
    suspend fun getCurrentLocation(): Location? {
        // Prefers the last validated fix and only asks GPSManager when tracking has produced none.
        return _currentLocation.value ?: gpsManager.getLastKnownLocation()
    }

    /**
     * Obtiene el flow de ubicaciones
     */
    fun getLocationFlow(): Flow<Location> {
        // Emits the current value first, then every later validated fix; null before the first fix
        // is filtered out.
        return currentLocation.filterNotNull()
    }

    /**
     * Verifica disponibilidad de GPS
     */
    fun isGPSAvailable(): Boolean {
        return gpsManager.isGPSAvailable()
    }

    fun setFareTrackingActive(active: Boolean) {
        // Clearing the taximeter store when fare tracking ends means a later live-state message
        // has no stale meter block.
        fareTrackingActive = active
        if (!active) liveTaximeterStateStore.clear()
        gpsManager.setFareTrackingActive(active)
    }

    private fun sendLiveState(location: Location) {
        // Sends nothing when the network or the socket is down; live state is never queued, unlike
        // the PUT points.
        if (!isOnline || !webSocketManager.isConnected.value) return
        val payload = mutableMapOf<String, Any>(
            "type" to "driver_live_state",
            "latitude" to location.latitude,
            "longitude" to location.longitude,
            "captured_at" to LocationTimestampHelper.fromGpsTimeMillis(location.time, true),
            "sequence_id" to location.elapsedRealtimeNanos.toString(),
            "tracking_mode" to if (fareTrackingActive) "TAXIMETER" else "PRESENCE"
        )
        // Optional fields are added only when present: a zero accuracy is omitted, and speed m/s
        // becomes km/h, e.g. 10 m/s becomes 36.0.
        if (location.hasAccuracy() && location.accuracy > 0f) {
            payload["accuracy"] = location.accuracy.toDouble()
        }
        if (location.hasSpeed() && location.speed >= 0f) {
            payload["speed_kmh"] = location.speed * 3.6
        }
        // Calling this updates the shared heading anchor, just as building the queued request
        // does.
        resolveHeading(location)?.let { payload["heading"] = it }
        tripPersistenceHelper.getActiveTripId()?.let { payload["trip_id"] = it }
        if (fareTrackingActive) {
            // Only reachable with fare tracking on, which from the stream happens just through
            // publishCurrentLiveState; a null snapshot sends the message without a meter block.
            liveTaximeterStateStore.snapshot()?.let { meterState ->
                payload["meter"] = mapOf(
                    "fare" to meterState.fare,
                    "clock_units" to meterState.clockUnits,
                    "clock_progress" to meterState.clockProgress,
                    "elapsed_seconds" to meterState.elapsedSeconds,
                    "idle_seconds" to meterState.idleSeconds,
                    "distance_meters" to meterState.distanceMeters,
                    "algorithm_version" to meterState.algorithmVersion,
                    "updated_at_ms" to meterState.updatedAtMs
                )
            }
        }
        webSocketManager.send(payload)
    }

    fun publishCurrentLiveState() {
        if (!fareTrackingActive) return
        // Sends nothing if no validated fix exists yet.
        _currentLocation.value?.let(::sendLiveState)
    }

    /**
     * Sincroniza ubicación con el backend si es necesario (cada 5 segundos de tiempo GPS)
     */
    private suspend fun syncLocationIfNeeded(location: Location) {
        // Uses GPS elapsed time, not receive time. Example: last queued at 1_000_000_000 ns and
        // this fix at 4_500_000_000 ns gives 3500 ms, below 5000, so it is skipped.
        val timeSinceLastSync = if (lastSyncedElapsedRealtimeNanos > 0) {
            (location.elapsedRealtimeNanos - lastSyncedElapsedRealtimeNanos) / 1_000_000L
        } else {
            Long.MAX_VALUE
        }

        Logger.d("📍 LocationService.syncLocationIfNeeded() - tiempo GPS desde última sync: ${timeSinceLastSync}ms")

        // An older fix gives a negative difference and is also skipped, so out-of-order samples
        // never reach the queue from this path.
        if (timeSinceLastSync < SYNC_INTERVAL_MS) {
            Logger.d("📍 LocationService: muestra GPS demasiado cercana o fuera de orden")
            return
        }

        doSyncLocation(location)
    }

    /**
     * Guarda en la misma cola persistente de ubicación que consume el Worker.
     */
    private suspend fun doSyncLocation(location: Location) {
        // Re-validates because the periodic loop calls this directly with a stored fix.
        if (!locationValidator.validateForDriverPresenceSync(location)) {
            Logger.w("⚠️ LocationService: Ubicación inválida (sync), saltando sincronización - lat: ${location.latitude}, lon: ${location.longitude}, accuracy: ${location.accuracy}m")
            return
        }

        // Actualizar marcas de la última sincronización
        lastSyncTime = System.currentTimeMillis()
        // The GPS mark only moves forward, so a stale fix re-queued by the periodic loop cannot
        // pull it back.
        if (location.elapsedRealtimeNanos > lastSyncedElapsedRealtimeNanos) {
            lastSyncedElapsedRealtimeNanos = location.elapsedRealtimeNanos
        }
        // Points are always written to the persistent queue first, online or not; the worker is
        // what actually sends them.
        queueLocationForOffline(location)
        Logger.i("📦 LocationService: punto GPS persistido; redReportada=$isOnline")

        // Enqueued after every stored point, in addition to the enqueue on each switch to online.
        triggerSyncWorker()
    }

    /**
     * Guarda una ubicación para sincronización posterior.
     */
    private suspend fun queueLocationForOffline(location: Location) {
        // The request carries the GPS time and elapsedRealtimeNanos, so re-queueing the same fix
        // yields the same idempotency key below.
        val request = location.toUpdateLocationRequest()
        val requestBody = gson.toJson(request)
        // Clave por punto GPS concreto (timestamp + secuencia)
        val coalesceKey = "location:${request.timestamp}:${request.sequence_id}"
        // The key is built from the timestamp and sequence id of the fix, so two different fixes
        // get different keys.
        offlineQueueRepository.addRequest(
            endpoint = "driver/location",
            method = "PUT",
            bodyJson = requestBody,
            idempotencyKey = coalesceKey,
            priority = OfflineQueueEntity.PRIORITY_LOCATION
        )

        Logger.d("Ubicación guardada en cola offline con timestamp GPS: ${request.timestamp}")
    }

    /**
     * Convierte Location a UpdateLocationRequest
     */
    private fun Location.toUpdateLocationRequest(): UpdateLocationRequest {
        // Accuracy of zero or less and negative speed become null, matching the live-state
        // payload; heading comes from resolveHeading, which updates shared state as a side effect.
        return UpdateLocationRequest(
            latitude = latitude,
            longitude = longitude,
            timestamp = LocationTimestampHelper.fromGpsTimeMillis(
                time,
                true
            ),
            accuracy = if (hasAccuracy() && accuracy > 0) accuracy.toDouble() else null,
            speed_kmh = if (hasSpeed() && speed >= 0) speed * 3.6 else null,
            heading = resolveHeading(this),
            provider = provider,
            sequence_id = elapsedRealtimeNanos.toString(),
            elapsed_realtime_nanos = elapsedRealtimeNanos,
            is_mock = LocationCompat.isMock(this),
            trip_id = tripPersistenceHelper.getActiveTripId()
        )
    }


    /**
     * Resuelve el heading priorizando el dato del proveedor y cayendo al rumbo derivado del desplazamiento.
     */
    private fun resolveHeading(location: Location): Double? {
        // A provider bearing always wins and resets the anchor to this fix. Example: a bearing of
        // -90 is stored as 270.
        return if (location.hasBearing()) {
            normalizeHeading(location.bearing.toDouble()).also { heading ->
                lastKnownHeading = heading
                lastLocationForHeading = Location(location)
            }
        } else {
            val previous = lastLocationForHeading

            when {
                // Without a bearing, a heading is derived only after moving at least 10 m from the
                // anchor; the anchor then moves here.
                previous != null && previous.distanceTo(location) >= 10f -> {
                    normalizeHeading(previous.bearingTo(location).toDouble()).also { heading ->
                        lastKnownHeading = heading
                        lastLocationForHeading = Location(location)
                    }
                }

                // Under 10 m with a positive accuracy, the anchor moves to this fix and the
                // previous heading is returned, so the 10 m is measured between consecutive fixes.
                // When both payloads are built for one fix, the second call sees distance 0 and
                // returns the heading the first call produced.
                location.accuracy > 0f -> {
                    lastLocationForHeading = Location(location)
                    lastKnownHeading
                }

                else -> lastKnownHeading
            }
        }
    }

    /**
     * Normaliza el heading al rango [0, 360).
     */
    private fun normalizeHeading(value: Double): Double {
        // Kotlin's % keeps the sign of the dividend, hence the added 360: -90 becomes (-90 + 360)
        // % 360 = 270, and 450 becomes (90 + 360) % 360 = 90.
        return (value % 360.0 + 360.0) % 360.0
    }

    /**
     * Dispara el Worker de sincronización
     */
    private fun triggerSyncWorker() {
        // Called from both the network observer and every queued point, so it can be invoked many
        // times in a row.
        SyncWorker.enqueue(context)
    }
}
