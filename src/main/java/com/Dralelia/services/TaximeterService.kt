/*
 * Meters a taxi trip inside a foreground Android service. GPS samples from LocationService pass a
 * quality check and FareLocationFilter, accepted segments go into a HybridFareMeter, and the
 * meter's clock units become a fare: flag drop plus units, night and weekend surcharges, and
 * selected discount codes. A loop ticking once a second recomputes that fare, broadcasts it within
 * the app as ACTION_UPDATE, publishes it to LiveTaximeterStateStore and saves the session through
 * MeterSessionDao, normally no more than once every five seconds, so a recreated service can
 * resume the same trip from the database. Start, stop and discount changes arrive as intent
 * actions in onStartCommand, and the tariff loaded from the server stays fixed while a trip runs.
 * The running flag, session id, anchor location, tariff and meter are shared by the timer,
 * location and persistence coroutines, and a mutex orders the database writes so that closing a
 * session comes after any save already queued.
 */
package com.dralelia.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.dralelia.api.ApiService
import com.dralelia.data.database.dao.MeterSessionDao
import com.dralelia.data.database.entities.MeterSessionEntity
import com.dralelia.gps.FareLocationFilter
import com.dralelia.gps.FareLocationSample
import com.dralelia.gps.GPSManager
import com.dralelia.gps.LocationValidator
import com.dralelia.models.CurrentFareResponse
import com.dralelia.models.FareConfig
import com.dralelia.taximeter.CLASSIC_METER_ALGORITHM_VERSION
import com.dralelia.taximeter.FareSpeedSmoother
import com.dralelia.taximeter.HybridFareMeter
import com.dralelia.taximeter.HybridFareMeterState
import com.dralelia.taximeter.LiveTaximeterState
import com.dralelia.taximeter.LiveTaximeterStateStore
import com.dralelia.ui.MainActivity
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Constants
import com.dralelia.utils.Logger
import com.dralelia.utils.NetworkMonitor
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.Response

@AndroidEntryPoint
class TaximeterService : Hilt_TaximeterService() {
    
    @Inject
    lateinit var apiService: ApiService
    
    @Inject
    lateinit var authManager: AuthManager

    @Inject
    lateinit var locationService: LocationService

    @Inject
    lateinit var gpsManager: GPSManager

    @Inject
    lateinit var liveTaximeterStateStore: LiveTaximeterStateStore

    @Inject
    lateinit var networkMonitor: NetworkMonitor

    @Inject
    lateinit var meterSessionDao: MeterSessionDao

    /**
     * All background work runs on this scope. SupervisorJob keeps one failing child, such as a
     * throwing network call, from cancelling the timer and location loops. onDestroy cancels the
     * whole scope, which also drops any queued session save that has not yet run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Job handles let a relaunch cancel the earlier instance first. sessionLoadJob is shared by
     * restoreActiveSession and startTaximeter, so a start request cancels a restore still pending
     * from onCreate and only one of them can set up the session.
     */
    private var configLoadJob: Job? = null
    private var sessionLoadJob: Job? = null
    private var configRefreshJob: Job? = null
    private var serverUpdateJob: Job? = null
    private var connectivityObserverJob: Job? = null
    
    // Indica si se consulta la tarifa al servidor; false = modo local
    private var useServerMode: Boolean = true
    
    /**
     * Holds the fare with surcharges and discounts as computed by updateCurrentFare. It starts at
     * 0, is set to the flag drop when a trip starts, and keeps its last value after a stop so that
     * callers can still read the total.
     */
    private val _currentFare = MutableStateFlow(0.0)
    val currentFare: StateFlow<Double> = _currentFare.asStateFlow()
    
    private val _totalDistance = MutableStateFlow(0.0) // en metros
    val totalDistance: StateFlow<Double> = _totalDistance.asStateFlow()
    
    /**
     * Counts one-second ticks while a trip runs, so it falls behind the wall clock whenever the
     * process is paused or killed. Code that reports elapsed time goes through
     * currentElapsedSeconds, which takes the larger of this counter and the time since startTime.
     */
    private val _elapsedTime = MutableStateFlow(0L) // en segundos
    val elapsedTime: StateFlow<Long> = _elapsedTime.asStateFlow()
    
    /**
     * Wall-clock and monotonic marks of the trip start, which isLocationBeforeTripStart uses to
     * drop samples captured before the trip began. restoreSession clears the monotonic mark, so a
     * restored trip is checked against wall-clock time only.
     */
    private var startTime: Long? = null
    private var startElapsedRealtimeNanos: Long? = null
    /**
     * Anchor for the next segment: each new sample's distance and elapsed time are measured
     * against it. It moves when a sample is accepted, when it is the first one, or after a
     * coverage gap. A rejected sample leaves it in place, so the next sample spans the whole
     * stretch from the last good point.
     */
    internal var lastLocation: Location? = null
    internal var lastLocationTime: Long = 0L
    private var startLocation: Location? = null
    private var currentTripId: Int? = null
    private var isManualTrip: Boolean = false // Indica si es un trip manual
    private var currentManualTripId: Int? = null // ID del trip manual si isManualTrip = true
    /**
     * A fresh UUID for each newly started trip and the primary key of the persisted row. A queued
     * save compares it with the id it captured, so a save made for a session that has since been
     * replaced is not written.
     */
    private var currentSessionId: String? = null
    private var appliedDiscountCodes: List<String> = emptyList()
    /**
     * Time of the last accepted persist request, which throttles persistActiveSession. It is set
     * when a write is queued, not when the write completes, so a failed write still delays the
     * next one by the full interval.
     */
    private var lastSessionPersistAtMs: Long = 0L
    private var lastServerUpdate: Long = 0L
    private val gson = Gson()
    
    // Configuración de tarifa (cargada del servidor)
    private var fareConfig: FareConfig? = null
    /**
     * Serialises upsert and markCompleted. A stop therefore waits for any save already in
     * progress, and a save that starts later sees sessionClosed and skips the write.
     */
    private val sessionPersistenceMutex = Mutex()
    private val fareSpeedSmoother = FareSpeedSmoother(5)
    /**
     * Created for each trip from the tariff, or rebuilt from saved state on restore. While it is
     * null, snapshot-based values fall back to zero units and updateCurrentFare returns without
     * changing the fare.
     */
    private var fareMeter: HybridFareMeter? = null
    private var distanceUnits = 0
    private var idleUnits = 0
    
    // Timer para tiempo detenido en modo local
    private var idleStartTime: Long? = null
    private var idleSeconds: Double = 0.0
    private var isIdle: Boolean = false
    
    // Validador mínimo antes de tarifar
    internal val fareLocationValidator = LocationValidator()

    /**
     * Volatile because the persistence coroutine on Dispatchers.IO reads this flag after the main
     * or Default thread has set it during a stop.
     */
    @Volatile
    private var sessionClosed = false
    
    val isRunning: Boolean
        get() = _isRunning
    
    private var _isRunning = false
    
    companion object {
        /**
         * START begins or resumes a trip, STOP ends it, SET_DISCOUNTS replaces the discount codes,
         * and UPDATE is the action of the in-app broadcast that carries the fare state.
         */
        const val ACTION_START = "com.dralelia.action.START_TAXIMETER"
        const val ACTION_STOP = "com.dralelia.action.STOP_TAXIMETER"
        const val ACTION_UPDATE = "com.dralelia.action.TAXIMETER_UPDATE"
        const val ACTION_SET_DISCOUNTS = "com.dralelia.action.SET_TAXIMETER_DISCOUNTS"
        const val EXTRA_DISCOUNT_CODES = "DISCOUNT_CODES"
        const val EXTRA_FARE_INFO = "fare_info"
        const val EXTRA_IS_MANUAL_TRIP = "IS_MANUAL_TRIP"
        const val EXTRA_MANUAL_TRIP_ID = "MANUAL_TRIP_ID"
        /**
         * Minimum gap between unforced session saves; calls with force = true ignore it.
         */
        private const val SESSION_PERSIST_INTERVAL_MS = 5_000L
    }
    
    // Método auxiliar para escribir logs de debug
    internal fun writeDebugLog(location: String, message: String, data: Map<String, Any?>, hypothesisId: String) {
        try {
            val logFile = File("c:\\Mis_Programas\\428000\\Dralelia\\android\\.cursor\\debug.log")
            logFile.parentFile?.mkdirs()
            val logEntry = mapOf(
                "id" to "log_${System.currentTimeMillis()}_${(0..999).random()}",
                "timestamp" to System.currentTimeMillis(),
                "location" to location,
                "message" to message,
                "data" to data,
                "sessionId" to "debug-session",
                "runId" to "run1",
                "hypothesisId" to hypothesisId
            )
            val gson = Gson()
            logFile.appendText(gson.toJson(logEntry) + "\n")
        } catch (e: Exception) {
            // Ignorar errores de logging
        }
    }
    
    /**
     * Returning null means clients cannot bind; they talk to the service only through start
     * intents and the UPDATE broadcast.
     */
    override fun onBind(intent: Intent?): IBinder? = null
    
    /**
     * Steps run in order: the channel must exist before onStartCommand posts the notification.
     * restoreActiveSession runs before any command, so a trip survives a restart that comes
     * without an intent. The location collector and the timer run for the life of the service but
     * charge nothing until a trip is running.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        restoreActiveSession()
        loadFareConfig() // Cargar configuración de tarifas del servidor
        startConfigRefreshTimer()
        startLocationUpdates()
        startTimer()
    }
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Posted on every command, before the action is handled, so the service is promoted to
        // foreground even when the action is STOP or unknown. Android requires a service started
        // with startForegroundService to do this quickly.
        startForeground(Constants.NOTIFICATION_ID_TAXIMETER, createNotification())
        
        // After a START_STICKY restart the intent is null, so the else branch runs and tries to
        // restore the saved session.
        when (intent?.action) {
            ACTION_START -> {
                // Verificar si viene con discountCodes
                val discountCodes = intent.getStringArrayListExtra(EXTRA_DISCOUNT_CODES)
                    ?.distinct()
                    .orEmpty()
                appliedDiscountCodes = discountCodes

                // getIntExtra returns -1 when the extra is absent, and takeIf turns that or any
                // non-positive id into null, which startTaximeter rejects.
                val tripId = intent.getIntExtra("TRIP_ID", -1).takeIf { it > 0 }
                val isManualTrip = intent.getBooleanExtra(EXTRA_IS_MANUAL_TRIP, false)
                val manualTripId = intent.getIntExtra(EXTRA_MANUAL_TRIP_ID, -1).takeIf { it > 0 }
                startTaximeter(tripId, isManualTrip, manualTripId)
            }
            ACTION_SET_DISCOUNTS -> {
                // Replaces the code list rather than adding to it; sending an empty list removes
                // all discounts. A running trip is repriced, saved and broadcast at once instead
                // of waiting for the next timer tick.
                appliedDiscountCodes = intent.getStringArrayListExtra(EXTRA_DISCOUNT_CODES)
                    ?.distinct()
                    .orEmpty()

                if (_isRunning) {
                    updateCurrentFare()
                    persistActiveSession(force = true)
                    sendTaximeterUpdate()
                }
            }
            ACTION_STOP -> stopTaximeter()
            else -> restoreActiveSession()
        }
        
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service gets a null intent and falls through to restoreActiveSession.
        return START_STICKY
    }
    
    private fun createNotificationChannel() {
        // Notification channels exist only from Android O on. The id "taximeter" must match the
        // one passed to NotificationCompat.Builder in createNotification, or the notification has
        // no channel on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "taximeter",
                "Taxímetro en ejecución",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Notificación para el servicio de taxímetro"
                setShowBadge(false)
            }
            
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }
    
    private fun createNotification(): Notification {
        // Tapping the notification opens MainActivity in a fresh task; CLEAR_TASK drops whatever
        // activities were already in that task.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        
        return NotificationCompat.Builder(this, "taximeter")
            .setContentTitle("Taxímetro activo")
            .setContentText("Calculando tarifa en tiempo real")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }
    
    private fun loadFareConfig() {
        // Cancelling the earlier job keeps two loads from racing to set fareConfig, for example
        // the refresh timer firing while startFreshTaximeter is waiting for a load.
        configLoadJob?.cancel()
        configLoadJob = scope.launch {
            try {
                val response = apiService.getFareConfig()
                if (response.isSuccessful && response.body() != null) {
                    // While a trip runs with a tariff, a newer server tariff is not applied, so
                    // the meter, surcharges and persisted fareConfigJson stay the same for the
                    // whole trip.
                    if (_isRunning && fareConfig != null) {
                        Logger.i("Tarifa del servidor actualizada; se aplicará al próximo viaje")
                        return@launch
                    }
                    // firstLoad is true only when no tariff existed before. If a trip was running
                    // without one, its fare is set to the new flag drop and broadcast immediately.
                    val firstLoad = fareConfig == null
                    val cfg = response.body()!!
                    fareConfig = cfg
                    writeDebugLog(
                        location = "TaximeterService.kt:201",
                        message = "Configuración cargada del servidor",
                        data = mapOf("flag_drop" to cfg.flag_drop, "fare_per_unit" to cfg.fare_per_unit, "night_surcharge" to cfg.night_surcharge, "weekend_surcharge" to cfg.weekend_surcharge),
                        hypothesisId = "H4"
                    )
                    Logger.i("✅ Configuración de tarifas cargada: flag_drop=$${cfg.flag_drop}, fare_per_unit=$${cfg.fare_per_unit}, meters_per_unit=${cfg.meters_per_unit}, seconds_per_unit_idle=${cfg.seconds_per_unit_idle}, meter_distance_factor=${cfg.meter_distance_factor}")

                    if (_isRunning) {
                        if (firstLoad) _currentFare.value = cfg.flag_drop
                        Logger.i("Enviando actualización de taxímetro con configuración cargada...")
                        sendTaximeterUpdate()
                    }
                } else {
                    Logger.w("❌ No se pudo cargar configuración de tarifas desde el servidor")
                    // A failed load clears the tariff only when no trip runs, so the next start
                    // waits for a fresh load instead of using an old tariff. A running trip keeps
                    // the tariff it started with.
                    if (!_isRunning) fareConfig = null
                }
            } catch (e: Exception) {
                Logger.e(e, "❌ Error cargando configuración de tarifas")
                if (!_isRunning) fareConfig = null
            }
        }
    }
    
    /**
     * Each pass waits first, so the first refresh happens one interval after onCreate, which
     * already loaded the tariff once. The loop ends when the scope is cancelled.
     */
    private fun startConfigRefreshTimer() {
        configRefreshJob?.cancel()
        configRefreshJob = scope.launch {
            while (isActive) {
                // Esperar 30 minutos antes de actualizar la configuración
                delay(Constants.FARE_CONFIG_REFRESH_INTERVAL)

                Logger.i("🔄 Actualizando configuración de tarifas...")
                loadFareConfig()
            }
        }
    }
    
    /**
     * Builds the UPDATE broadcast from getCurrentFareInfo, so it carries the same fare that
     * updateCurrentFare stores. Each map value is read with a safe cast and a default, so a key
     * that is missing or has another type is sent as 0, 0.0 or 1.0 instead of throwing.
     */
    internal fun sendTaximeterUpdate() {
        val fareInfo = getCurrentFareInfo()
        val fareValue = fareInfo["fare"] as? Double ?: 0.0
        val flagDrop = fareInfo["flag_drop"] as? Double ?: 0.0
        val distanceKm = fareInfo["distance_km"] as? Double ?: 0.0
        writeDebugLog(
            location = "TaximeterService.kt:252",
            message = "sendTaximeterUpdate - valores antes de enviar",
            data = mapOf("totalDistanceMeters" to _totalDistance.value, "distanceKm" to distanceKm, "fare" to fareValue, "flagDrop" to flagDrop),
            hypothesisId = "H3"
        )
        Logger.i("📤 Enviando broadcast: fare=$${fareValue}, flag_drop=$${flagDrop}")

        @Suppress("UNCHECKED_CAST")
        val fareBreakdown = fareInfo["fare_breakdown"] as? Map<String, Any?> ?: emptyMap()
        val appliedSurcharges = fareBreakdown["applied_surcharges"] as? List<*> ?: emptyList<Any?>()
        val appliedDiscounts = fareBreakdown["applied_discounts"] as? List<*> ?: emptyList<Any?>()

        // setPackage limits delivery to receivers in this app's own package.
        val intent = Intent(ACTION_UPDATE).apply {
            setPackage(applicationContext.packageName)
            putExtra("fare", fareValue)
            putExtra("distance_km", distanceKm)
            putExtra("duration_minutes", fareInfo["duration_minutes"] as? Int ?: 0)
            putExtra(
                "elapsed_seconds",
                fareInfo["elapsed_seconds"] as? Long ?: 0L
            )
            putExtra("flag_drop", flagDrop)
            putExtra("total_units", fareInfo["total_units"] as? Int ?: 0)
            putExtra("fare_per_unit", fareInfo["fare_per_unit"] as? Double ?: 0.0)
            putExtra("idle_units", fareInfo["idle_units"] as? Int ?: 0)
            putExtra("distance_units", fareInfo["distance_units"] as? Int ?: 0)
            putExtra("clock_units", fareInfo["clock_units"] as? Int ?: 0)
            putExtra("clock_progress", fareInfo["clock_progress"] as? Double ?: 0.0)
            putExtra("billable_time_seconds", fareInfo["billable_time_seconds"] as? Double ?: 0.0)
            putExtra("billable_distance_meters", fareInfo["billable_distance_meters"] as? Double ?: 0.0)
            putExtra("crossover_speed_kmh", fareInfo["crossover_speed_kmh"] as? Double ?: 0.0)
            putExtra("meter_algorithm_version", CLASSIC_METER_ALGORITHM_VERSION)
            putExtra("seconds_per_idle_unit", fareInfo["seconds_per_idle_unit"] as? Int ?: 0)
            putExtra("meters_per_unit", fareInfo["meters_per_unit"] as? Int ?: 0)
            putExtra("meter_distance_factor", fareInfo["meter_distance_factor"] as? Double ?: 1.0)
            // -1 marks a missing trip or manual trip id, because Intent extras cannot carry a null
            // Int.
            putExtra("trip_id", currentTripId ?: -1)
            putExtra("is_manual_trip", isManualTrip)
            putExtra("manual_trip_id", currentManualTripId ?: -1)
            putExtra("meter_session_id", currentSessionId)
            // The last coordinates are sent only when an anchor exists, so receivers must handle
            // their absence before the first sample.
            lastLocation?.let { location ->
                putExtra("meter_last_latitude", location.latitude)
                putExtra("meter_last_longitude", location.longitude)
            }
            putExtra("idle_seconds", fareInfo["idle_seconds"] as? Double ?: 0.0)

            // The lists are added only when they are not empty, so a receiver sees a missing extra
            // rather than an empty list when no surcharge or discount applies. Each entry is sent
            // as its toString().
            if (appliedSurcharges.isNotEmpty()) {
                putStringArrayListExtra("applied_surcharges", ArrayList(appliedSurcharges.mapNotNull { it?.toString() }))
            }
            if (appliedDiscounts.isNotEmpty()) {
                putStringArrayListExtra("applied_discounts", ArrayList(appliedDiscounts.mapNotNull { it?.toString() }))
            }

            // useServerMode is set to false when a trip starts or is restored, so trips metered
            // here are reported as offline mode.
            putExtra("is_offline_mode", !useServerMode)
        }
        
        sendBroadcast(intent)
        writeDebugLog(
            location = "TaximeterService.kt:286",
            message = "Broadcast enviado",
            data = mapOf("distanceKm" to distanceKm, "fare" to fareValue, "flagDrop" to flagDrop, "packageName" to applicationContext.packageName),
            hypothesisId = "E"
        )
        Logger.d("✅ Broadcast enviado con flag_drop=$${flagDrop}, package=${applicationContext.packageName}")
    }
    
    /**
     * The collector runs for the life of the service, and every sample reaches processLocation
     * whether or not a trip runs. processLocation therefore checks the running flag itself before
     * it charges anything.
     */
    private fun startLocationUpdates() {
        // Escuchar actualizaciones de ubicación para cálculo local
        scope.launch {
            locationService.startTracking()

            locationService.getLocationFlow().collect { location ->
                processLocation(location)
            }
        }
    }
    
    /**
     * Every second while a trip runs: one tick is added, the fare is recomputed and broadcast, the
     * live state is published, and a throttled save is attempted. With no trip, the loop only
     * sleeps.
     */
    private fun startTimer() {
        // Actualizar tiempo cada segundo
        scope.launch {
            while (isActive) {
                delay(1000)
                if (_isRunning) {
                    _elapsedTime.value = _elapsedTime.value + 1
                    updateCurrentFare()
                    sendTaximeterUpdate()
                    locationService.publishCurrentLiveState()
                    persistActiveSession()
                }
            }
        }
    }
    
    /**
     * Steps: quality check, drop samples from before the trip, then either start an anchor (first
     * sample) or measure a segment from the anchor. FareLocationFilter judges the segment, an
     * accepted segment is charged through the meter when a trip runs, and then the anchor moves
     * and the fare is saved. Called from the location collector, so it also runs when no trip is
     * active.
     */
    internal fun processLocation(location: Location) {
        if (!fareLocationValidator.validateForFare(location)) {
            Logger.w("⚠️ Taxímetro: muestra GPS descartada por calidad")
            return
        }

        // Samples queued before the start would otherwise form a first segment that spans the time
        // before the trip began.
        if (isLocationBeforeTripStart(location)) {
            Logger.d("📍 Taxímetro: punto anterior al inicio ignorado")
            return
        }

        writeDebugLog(
            location = "TaximeterService.kt:293",
            message = "processLocation ENTRY",
            data = mapOf(
                "isRunning" to _isRunning,
                "lastLocationIsNull" to (lastLocation == null),
                "fareConfigIsNull" to (fareConfig == null),
                "totalDistanceBefore" to _totalDistance.value
            ),
            hypothesisId = "C"
        )
        // The anchor is copied into a local so that the whole method works against one value even
        // if the field changes meanwhile.
        val lastLoc = lastLocation

        // Hora de la muestra GPS
        val currentTimeMs = location.time

        // With an anchor, the sample is treated as a segment end; without one, it only becomes the
        // new anchor.
        if (lastLoc != null) {
            // Calcular distancia usando Location.distanceTo()
            val distanceMeters = location.distanceTo(lastLoc).toDouble()
            // Device speeds are converted from m/s to km/h with the factor 3.6. The speed ceiling
            // depends on the signed-in username and may be computed with a null name when no user
            // data exists.
            @Suppress("DEPRECATION")
            val decision = FareLocationFilter.evaluate(
                previous = FareLocationSample(
                    capturedAtMs = lastLoc.time,
                    elapsedRealtimeNanos = lastLoc.elapsedRealtimeNanos,
                    nativeSpeedKmh = if (lastLoc.hasSpeed()) lastLoc.speed * 3.6 else null
                ),
                current = FareLocationSample(
                    capturedAtMs = location.time,
                    elapsedRealtimeNanos = location.elapsedRealtimeNanos,
                    nativeSpeedKmh = if (location.hasSpeed()) location.speed * 3.6 else null
                ),
                rawDistanceMeters = distanceMeters,
                maxSpeedKmh = FareLocationFilter.maxSpeedKmhForUsername(authManager.getUserData()?.username)
            )
            // A rejected segment adds no distance. The fare is still recomputed and saved, because
            // time keeps running on the meter.
            if (!decision.accepted) {
                Logger.w(
                    "⚠️ Taxímetro: segmento GPS no cobrable reason=${decision.reason}, " +
                        "distance=${distanceMeters.toInt()}m speed=${decision.calculatedSpeedKmh.toInt()}km/h"
                )
                // After a coverage gap the new sample becomes the anchor, so the next segment is
                // measured from here and not across the gap. The smoother restarts from this
                // sample's own speed. For any other reason the old anchor stays.
                if (decision.reason == "coverage_gap") {
                    fareMeter?.confirmLiveTime(currentTimeMs)
                    val gapSpeed = if (location.hasSpeed() && location.speed >= 0f) {
                        location.speed * 3.6
                    } else {
                        null
                    }
                    fareSpeedSmoother.reset(gapSpeed)
                    lastLocation = location
                    lastLocationTime = currentTimeMs
                    Logger.i("📍 Nueva ancla GPS después de hueco de cobertura")
                }
                updateCurrentFare()
                persistActiveSession()
                return
            }
            // The filter's distance is charged, not the raw distanceTo value, so the two can
            // differ.
            val measuredDistanceMeters = decision.distanceMeters
            
            writeDebugLog(
                location = "TaximeterService.kt:302",
                message = "Distancia calculada",
                data = mapOf(
                    "distance" to measuredDistanceMeters,
                    "lastLat" to lastLoc.latitude,
                    "lastLng" to lastLoc.longitude,
                    "currentLat" to location.latitude,
                    "currentLng" to location.longitude
                ),
                hypothesisId = "D"
            )
            
            // Calcular tiempo transcurrido desde última medición
            val elapsedSeconds = decision.elapsedSeconds
            
            // Acumular distancia solo con configuración y taxímetro en marcha, porque
            // processLocation se llama desde el flow continuo también fuera de un viaje
            val config = fareConfig
            writeDebugLog(
                location = "TaximeterService.kt:313",
                message = "Verificando config antes de acumular",
                data = mapOf(
                    "configIsNull" to (config == null),
                    "distance" to measuredDistanceMeters,
                    "distanceGreaterThan2" to (measuredDistanceMeters > 2.0),
                    "totalDistanceBefore" to _totalDistance.value
                ),
                hypothesisId = "A"
            )
            
            // processLocation runs on every sample, so both a tariff and a running trip are
            // required before anything is charged. Without them the sample still becomes the
            // anchor below.
            if (config != null && _isRunning) {
                // Aplicar un suavizado corto a la velocidad.
                val nativeSpeedKmh = if (location.hasSpeed() && location.speed >= 0f) {
                    location.speed * 3.6
                } else {
                    null
                }
                val rawSpeedKmh = decision.calculatedSpeedKmh
                // A negative or missing device speed is passed as null, leaving the smoother only
                // the speed calculated from distance and time. The smoothed value picks the
                // meter's charge mode for this segment.
                val smoothedSpeedKmh = fareSpeedSmoother.add(nativeSpeedKmh, rawSpeedKmh)

                val chargeMode = fareMeter?.addSegment(
                    rawDistanceMeters = measuredDistanceMeters,
                    elapsedSeconds = elapsedSeconds,
                    capturedAtMs = currentTimeMs,
                    classificationSpeedKmh = smoothedSpeedKmh
                )
                // A segment the meter charged in "TIME" mode marks the trip idle from this
                // sample's time; any other mode, or a null meter, clears the idle state.
                isIdle = chargeMode == "TIME"
                idleStartTime = if (isIdle) currentTimeMs else null

                writeDebugLog(
                    location = "TaximeterService.kt:361",
                    message = "Evaluando acumulación de distancia",
                    data = mapOf(
                        "distance" to measuredDistanceMeters,
                        "chargeMode" to chargeMode,
                        "speedKmh" to rawSpeedKmh,
                        "nativeSpeedKmh" to nativeSpeedKmh,
                        "smoothedSpeedKmh" to smoothedSpeedKmh,
                        "totalDistanceBefore" to _totalDistance.value
                    ),
                    hypothesisId = "B"
                )
                
                // Acumular distancia independientemente del estado detenido/movimiento
                val totalDistanceBefore = _totalDistance.value
                // Every accepted segment adds to the displayed distance, whether the meter charged
                // it by time or by distance, so distance and fare units can grow at different
                // rates.
                _totalDistance.value += measuredDistanceMeters
                // distanceUnits mirrors the meter's clock units after this segment and is only
                // logged at stop time.
                distanceUnits = fareMeter?.snapshot(System.currentTimeMillis())?.clockUnits ?: 0
                
                writeDebugLog(
                    location = "TaximeterService.kt:368",
                    message = "Distancia acumulada",
                    data = mapOf(
                        "distanceAdded" to measuredDistanceMeters,
                        "totalDistanceBefore" to totalDistanceBefore,
                        "totalDistanceAfter" to _totalDistance.value,
                        "clockUnits" to distanceUnits,
                        "chargeMode" to chargeMode
                    ),
                    hypothesisId = "D"
                )
            } else {
                writeDebugLog(
                    location = "TaximeterService.kt:313",
                    message = "Config es null - distancia NO acumulada",
                    data = mapOf(
                        "distance" to measuredDistanceMeters,
                        "totalDistance" to _totalDistance.value
                    ),
                    hypothesisId = "A"
                )
            }
        } else {
            // First sample of a trip, or the first after startFreshTaximeter cleared the anchor.
            // The meter is told the live time and the smoother restarts from the device speed, but
            // no distance is charged.
            fareMeter?.confirmLiveTime(currentTimeMs)
            val startSpeedKmh = if (location.hasSpeed() && location.speed >= 0f) {
                location.speed * 3.6
            } else {
                null
            }
            fareSpeedSmoother.reset(startSpeedKmh)
            // Primera ubicación
            startLocation = location
            Logger.d("📍 Primera ubicación recibida: ${location.latitude}, ${location.longitude}")
        }
        
        lastLocation = location
        lastLocationTime = currentTimeMs
        
        updateCurrentFare()
        persistActiveSession()
    }

    /**
     * Prefers the monotonic clock when both sides have it. A sample with elapsedRealtimeNanos 0,
     * or a restored trip whose monotonic start is null, is compared by wall-clock time instead.
     * With no start time at all, nothing is treated as early, so samples pass when no trip has
     * started.
     */
    private fun isLocationBeforeTripStart(location: Location): Boolean {
        val startNanos = startElapsedRealtimeNanos
        if (startNanos != null && location.elapsedRealtimeNanos > 0L) {
            return location.elapsedRealtimeNanos < startNanos
        }

        val startedAt = startTime
        return startedAt != null && location.time < startedAt
    }
    
    /**
     * Returns without change unless a trip runs, a tariff exists and the meter exists. Otherwise
     * it takes the fare from getCurrentFareInfo, so the stored fare, the broadcast and the live
     * state include the same surcharges and discounts. Falls back to the flag drop only if the map
     * has no Double fare.
     */
    private fun updateCurrentFare() {
        if (!_isRunning) return
        val config = fareConfig ?: run {
            Logger.w("⚠️ No se puede calcular tarifa: configuración no disponible")
            return
        }
        val nowMs = System.currentTimeMillis()
        val snapshot = fareMeter?.snapshot(nowMs) ?: return
        // Misma tarifa que el broadcast: recargos nocturno / fin de semana y descuentos.
        val finalFare = getCurrentFareInfo()["fare"] as? Double ?: config.flag_drop

        _currentFare.value = finalFare
        // Publishes one snapshot taken at nowMs, so its clock units and idle seconds belong to the
        // same moment, while the fare comes from a second snapshot taken inside
        // getCurrentFareInfo.
        liveTaximeterStateStore.update(
            LiveTaximeterState(
                fare = finalFare,
                clockUnits = snapshot.clockUnits,
                clockProgress = snapshot.clockProgress,
                elapsedSeconds = currentElapsedSeconds(nowMs),
                idleSeconds = snapshot.totalIdleSeconds,
                distanceMeters = _totalDistance.value,
                algorithmVersion = CLASSIC_METER_ALGORITHM_VERSION,
                updatedAtMs = nowMs
            )
        )
    }

    /**
     * The factor is clamped to the range 1.0 to 1.15: a configured 0.9 becomes 1.0 and 1.2 becomes
     * 1.15. The meter and the log use the clamped value, while the broadcast sends the configured
     * one.
     */
    private fun meterDistanceFactor(config: FareConfig): Double =
        config.meter_distance_factor.coerceIn(1.0, 1.15)

    private fun billableDistanceUnits(rawDistanceMeters: Double, config: FareConfig): Int {
        if (config.meters_per_unit <= 0) return 0
        return (rawDistanceMeters * meterDistanceFactor(config) / config.meters_per_unit).toInt()
    }

    /**
     * Each selected discount in selectableDiscounts multiplies the running amount, so discounts
     * compound: with 10% and 20% selected, 100 becomes 90 and then 72. Codes not offered by the
     * tariff are ignored. Returns the discounted amount with one label for each applied discount.
     */
    private fun applyConfiguredDiscounts(
        amount: Double,
        config: FareConfig
    ): Pair<Double, List<String>> {
        var result = amount
        val applied = mutableListOf<String>()
        val selectedCodes = appliedDiscountCodes.toSet()

        config.selectableDiscounts().forEach { discount ->
            if (selectedCodes.contains(discount.code)) {
                // A percent above 100 gives a negative factor, which is clamped to zero, so the
                // amount becomes 0 instead of negative.
                result *= (1 - (discount.percent / 100.0)).coerceAtLeast(0.0)
                // Whole percents are shown without decimals: 10.0 shows as "10", while 12.5 stays
                // "12.5".
                val percentText =
                    if (discount.percent % 1.0 == 0.0) discount.percent.toInt().toString()
                    else discount.percent.toString()
                applied.add("${discount.label} (${percentText}%)")
            }
        }

        return result to applied
    }
    
    /**
     * A null or non-positive trip id is refused. The remaining work happens in a coroutine, so
     * when this returns the trip may not be running yet; callers learn of it through broadcasts or
     * isRunning.
     */
    fun startTaximeter(tripId: Int? = null, isManual: Boolean = false, manualTripId: Int? = null) {
        if (tripId == null || tripId <= 0) {
            Logger.w("⚠️ No se puede iniciar taxímetro: tripId inválido ($tripId)")
            return
        }

        // A repeated start for the trip already running does not reset it. It only turns fare
        // tracking back on and, when asked, marks the trip as manual with the given id, saving at
        // once. A start for a different trip while one runs goes on to the lookup below.
        if (_isRunning && currentTripId == tripId) {
            locationService.setFareTrackingActive(true)
            if (isManual) {
                isManualTrip = true
                currentManualTripId = manualTripId
                persistActiveSession(force = true)
            }
            return
        }

        // A saved session that is still active for this trip is resumed instead of starting over.
        // A failed lookup counts as no session, so a fresh meter starts.
        sessionLoadJob?.cancel()
        sessionLoadJob = scope.launch {
            val existingSession = try {
                meterSessionDao.getActiveForTrip(tripId)
            } catch (error: Exception) {
                Logger.e(error, "No se pudo buscar la sesión persistida del taxímetro")
                null
            }
            if (existingSession != null) {
                restoreSession(
                    saved = existingSession,
                    manualHint = isManual,
                    manualTripIdHint = manualTripId
                )
            } else {
                startFreshTaximeter(tripId, isManual, manualTripId)
            }
        }
    }

    /**
     * Needs a tariff; it triggers a load and polls for it. Then it resets every per-trip field,
     * builds a new meter that starts in the stopped state at startTime, saves once with force, and
     * asks the server for state in the background.
     */
    private suspend fun startFreshTaximeter(
        tripId: Int,
        isManual: Boolean,
        manualTripId: Int?
    ) {
        // If a trip is already running, for example one restored meanwhile by another job, it is
        // left untouched and the new trip is not started.
        if (_isRunning) return

        // Asegurar que la configuración esté cargada antes de iniciar
        if (fareConfig == null) {
            Logger.e("❌ No se puede iniciar taxímetro: configuración de tarifas no disponible. Esperando carga...")
            loadFareConfig()
            // Esperar hasta 5 segundos a que cargue la configuración
            var attempts = 0
            // Polls up to 10 times at 500 ms, about five seconds, for loadFareConfig to succeed.
            // If no tariff arrives, the trip does not start and nothing is broadcast.
            while (fareConfig == null && attempts < 10) {
                delay(500)
                attempts++
            }
            if (fareConfig == null) {
                Logger.e("❌ No se pudo cargar configuración después de 5 segundos. El taxímetro no puede iniciar.")
                return
            }
        }
        val config = fareConfig ?: return

        currentTripId = tripId
        currentManualTripId = manualTripId
        isManualTrip = isManual
        // A new session id means an earlier persisted row for another trip is not overwritten; it
        // stays as its own row.
        currentSessionId = UUID.randomUUID().toString()
        sessionClosed = false
        _isRunning = true
        // Trips are always metered here; the server is only queried once, through syncWithServer
        // below.
        useServerMode = false // Siempre modo local

        startTime = System.currentTimeMillis()
        // Monotonic start mark, so samples captured before this instant are dropped even if the
        // device's wall clock jumps.
        startElapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        locationService.setFareTrackingActive(true)
        _currentFare.value = config.flag_drop
        _totalDistance.value = 0.0
        _elapsedTime.value = 0L
        distanceUnits = 0
        idleUnits = 0
        idleSeconds = 0.0

        // The meter is built from the tariff as it stands now and reset to startTime in the
        // stopped state, so time charging can begin before the first sample arrives.
        fareMeter = HybridFareMeter(
            metersPerUnit = config.meters_per_unit.toDouble(),
            secondsPerIdleUnit = config.seconds_per_unit_idle.toDouble(),
            distanceFactor = meterDistanceFactor(config)
        ).also { meter ->
            meter.reset(nowMs = startTime!!, initiallyStopped = true)
        }
        fareSpeedSmoother.reset()
        // The idle timer starts with the trip, matching the meter that starts stopped.
        isIdle = true // Iniciar como detenido desde el principio
        idleStartTime = startTime // Iniciar cronómetro desde el inicio

        startLocation = null
        // Clearing the anchor makes the next accepted sample only start an anchor, so no distance
        // is charged from a point recorded before this trip.
        lastLocation = null
        lastLocationTime = 0L

        Logger.i("✅ Taxímetro híbrido iniciado para viaje: $tripId (flag_drop=$${config.flag_drop}, factor=${meterDistanceFactor(config)}) - Detención iniciada desde el inicio")

        // Siempre usar modo local, no consultar servidor durante el viaje
        persistActiveSession(force = true)
        // Runs separately so the server sync does not hold up the start.
        scope.launch {
            // When the server reports this same trip, syncWithServer can raise the local distance
            // and replace startTime, which in turn moves the elapsed time and the early-sample
            // cutoff.
            syncWithServer()
        }
    }

    /**
     * Resumes whatever session the DAO reports as active, if any, when no trip is running here.
     * Called on create and on intents with no known action. A failed read means nothing is
     * restored.
     */
    private fun restoreActiveSession() {
        if (_isRunning) return
        sessionLoadJob?.cancel()
        sessionLoadJob = scope.launch {
            val activeSession = try {
                meterSessionDao.getActive()
            } catch (error: Exception) {
                Logger.e(error, "No se pudo cargar la sesión activa del taxímetro")
                null
            }
            activeSession?.let { restoreSession(it) }
        }
    }

    /**
     * Rebuilds the trip from a saved row: tariff and meter state come back from JSON and the meter
     * is restored. Fields are taken from the row and merged with the hints from a START intent,
     * then the trip is priced, saved and broadcast. If anything throws, such as malformed JSON,
     * the error is logged and the trip is not marked running.
     */
    private fun restoreSession(
        saved: MeterSessionEntity,
        manualHint: Boolean = false,
        manualTripIdHint: Int? = null
    ) {
        try {
            // The tariff saved with the session is used, not the current server tariff, so the
            // fare continues at the rates the trip began with.
            val restoredConfig = gson.fromJson(saved.fareConfigJson, FareConfig::class.java)
            val restoredMeterState = gson.fromJson(saved.meterStateJson, HybridFareMeterState::class.java)
            fareConfig = restoredConfig
            fareMeter = HybridFareMeter(
                metersPerUnit = restoredConfig.meters_per_unit.toDouble(),
                secondsPerIdleUnit = restoredConfig.seconds_per_unit_idle.toDouble(),
                distanceFactor = meterDistanceFactor(restoredConfig)
            ).also { meter -> meter.restore(restoredMeterState) }
            currentSessionId = saved.sessionId
            currentTripId = saved.tripId
            // Manual status can be raised by the intent hint but never cleared by it: a saved
            // manual trip stays manual. A saved manual trip id wins over the hint.
            isManualTrip = saved.isManual || manualHint
            currentManualTripId = saved.manualTripId ?: manualTripIdHint
            startTime = saved.startedAtEpochMs
            // The monotonic start is dropped because elapsedRealtime counts from boot, and a saved
            // value may come from another boot; isLocationBeforeTripStart then uses startTime.
            startElapsedRealtimeNanos = null
            // Elapsed time is the larger of the saved counter and the wall-clock time since the
            // start. Example: saved 120 s, started 600 s ago, gives 600 s. A start in the future
            // counts as 0.
            _elapsedTime.value = maxOf(
                saved.elapsedSeconds,
                ((System.currentTimeMillis() - saved.startedAtEpochMs).coerceAtLeast(0L) / 1000)
            )
            _totalDistance.value = saved.rawDistanceMeters.coerceAtLeast(0.0)
            // The restored fare is never below the flag drop; updateCurrentFare below then
            // replaces it with a fresh calculation from the restored meter.
            _currentFare.value = saved.currentFare.coerceAtLeast(restoredConfig.flag_drop)
            distanceUnits = fareMeter?.snapshot(System.currentTimeMillis())?.clockUnits ?: 0
            idleUnits = 0
            idleSeconds = fareMeter?.snapshot(System.currentTimeMillis())?.totalIdleSeconds ?: 0.0
            // The trip counts as idle if the meter last charged by time or holds a stop time. The
            // idle start falls back to the stop time when no segment time was saved.
            isIdle = restoredMeterState.lastMode == "TIME" || restoredMeterState.stoppedAtMs != null
            idleStartTime = restoredMeterState.lastSegmentAtMs ?: restoredMeterState.stoppedAtMs
            // The saved last point becomes the anchor, so the next live sample is measured from
            // where the trip was when last saved. If no coordinates were saved, the next sample
            // starts a new anchor instead.
            lastLocation = saved.toLocation()
            fareSpeedSmoother.reset(saved.lastSpeedMetersPerSecond?.let { it * 3.6 })
            startLocation = lastLocation
            lastLocationTime = saved.lastLocationTimeMs ?: 0L
            sessionClosed = false
            _isRunning = true
            locationService.setFareTrackingActive(true)
            useServerMode = false
            updateCurrentFare()
            persistActiveSession(force = true)
            sendTaximeterUpdate()
            Logger.i(
                "✅ Taxímetro restaurado: viaje=${saved.tripId}, manual=$isManualTrip, " +
                    "distancia=${saved.rawDistanceMeters.toInt()}m"
            )
        } catch (error: Exception) {
            Logger.e(error, "La sesión persistida del taxímetro no se pudo restaurar")
        }
    }

    /**
     * Rebuilds the saved anchor under the provider name "persisted_meter"; returns null unless
     * both coordinates were saved. Its time falls back to the row's update time, and optional
     * fields are set only when they were saved, otherwise keeping Location's defaults.
     */
    private fun MeterSessionEntity.toLocation(): Location? {
        val latitude = lastLatitude ?: return null
        val longitude = lastLongitude ?: return null
        return Location("persisted_meter").apply {
            this.latitude = latitude
            this.longitude = longitude
            time = lastLocationTimeMs ?: updatedAtEpochMs
            lastElapsedRealtimeNanos?.let { elapsedRealtimeNanos = it }
            lastAccuracyMeters?.let { accuracy = it }
            lastSpeedMetersPerSecond?.let { speed = it }
        }
    }

    /**
     * Saves the running trip as one row keyed by session id. Unforced calls are throttled to one
     * every five seconds. Any missing piece (session, trip, start, tariff, meter) skips the save.
     * The row is built on the calling thread, so it holds the values of this moment, and it is
     * written later on Dispatchers.IO.
     */
    private fun persistActiveSession(force: Boolean = false) {
        if (!_isRunning || sessionClosed) return
        val nowMs = System.currentTimeMillis()
        if (!force && nowMs - lastSessionPersistAtMs < SESSION_PERSIST_INTERVAL_MS) return

        val sessionId = currentSessionId ?: return
        val tripId = currentTripId ?: return
        val startedAt = startTime ?: return
        val config = fareConfig ?: return
        val meterState = fareMeter?.exportState() ?: return
        val lastLocationSnapshot = lastLocation
        val manualTripId = currentManualTripId
        val manualTrip = isManualTrip
        // The row carries everything restoreSession needs: the tariff and meter state as JSON, the
        // totals, and the anchor's coordinates, time, monotonic stamp, accuracy and speed.
        val entity = MeterSessionEntity(
            sessionId = sessionId,
            tripId = tripId,
            manualTripId = manualTripId,
            isManual = manualTrip,
            startedAtEpochMs = startedAt,
            updatedAtEpochMs = nowMs,
            fareConfigJson = gson.toJson(config),
            meterStateJson = gson.toJson(meterState),
            rawDistanceMeters = _totalDistance.value,
            elapsedSeconds = _elapsedTime.value,
            currentFare = _currentFare.value,
            lastLatitude = lastLocationSnapshot?.latitude,
            lastLongitude = lastLocationSnapshot?.longitude,
            lastLocationTimeMs = lastLocationSnapshot?.time,
            lastElapsedRealtimeNanos = lastLocationSnapshot?.elapsedRealtimeNanos,
            lastAccuracyMeters = lastLocationSnapshot?.accuracy,
            lastSpeedMetersPerSecond = lastLocationSnapshot?.speed
        )
        lastSessionPersistAtMs = nowMs
        // The write runs under the same mutex as markCompleted and checks again that the session
        // is open and unchanged. A save queued just before a stop therefore cannot overwrite the
        // row after it is marked completed.
        scope.launch(Dispatchers.IO) {
            sessionPersistenceMutex.withLock {
                if (!sessionClosed && currentSessionId == sessionId) {
                    meterSessionDao.upsert(entity)
                }
            }
        }
    }

    private fun observeConnectivity() {
        connectivityObserverJob?.cancel()
        connectivityObserverJob = scope.launch {
            networkMonitor.isOnline.collect { isOnline ->
                if (_isRunning) {
                    if (isOnline && !useServerMode) {
                        Logger.i("🌐 Conexión restaurada, volviendo a modo servidor")
                        useServerMode = true
                        startServerBasedTaximeter()
                    } else if (!isOnline && useServerMode) {
                        Logger.i("📡 Sin conexión, cambiando a modo offline")
                        useServerMode = false
                        // El modo offline ya está activo con los datos locales
                    }
                }
            }
        }
    }

    private fun startServerBasedTaximeter() {
        serverUpdateJob?.cancel()
        serverUpdateJob = scope.launch {
            while (_isRunning && isActive) {
                try {
                    if (useServerMode) {
                        val isOnline = try {
                            networkMonitor.isOnline.first()
                        } catch (_: Exception) {
                            false
                        }

                        if (isOnline) {
                            var response: Response<CurrentFareResponse>? = null

                            // 1) Intentar primero el viaje formal del pasajero.
                            try {
                                response = apiService.getCurrentPassengerTripFare()
                            } catch (_: Exception) {
                                // Se intentará el fallback más abajo.
                            }

                            // 2) Fallback a viaje manual cuando el endpoint formal no aplica.
                            if (response?.code() == 404 ||
                                (response?.isSuccessful == true && response.body()?.hasData == false)
                            ) {
                                response = try {
                                    apiService.getCurrentManualTripFare()
                                } catch (_: Exception) {
                                    null
                                }
                            }

                            if (response == null) {
                                useServerMode = false
                            }
                            response?.let { res ->
                                if (res.isSuccessful && res.body() != null) {
                                    val fareData = res.body()!!
                                    if (fareData.hasData && isServerDataForCurrentTrip(fareData)) {
                                        updateFromServerData(fareData)
                                        lastServerUpdate = System.currentTimeMillis()
                                        syncLocalStateWithServer(fareData)
                                        sendTaximeterUpdateFromServer(fareData)
                                    }
                                } else if (res.code() == 404) {
                                    Logger.d("No hay viaje activo en servidor")
                                } else {
                                    useServerMode = false
                                }
                            }
                        } else {
                            useServerMode = false
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(e, "Error consultando servidor")
                    useServerMode = false
                }
                delay(1000) // Actualizar cada segundo
            }
        }
    }
    
    /**
     * Used after syncWithServer finds data for the current trip. Local totals only rise: each
     * becomes the larger of the local and server values, so a lagging server never lowers
     * distance. The server's start time, when it can be parsed, replaces startTime.
     */
    private fun syncLocalStateWithServer(fareData: CurrentFareResponse) {
        // Sincronizar estado local con los datos del servidor
        // IMPORTANTE: Actualizar también tiempo detenido desde el servidor
        fareConfig ?: return
        // Example: 1200 m locally and 1500 m on the server gives 1500 m; the reverse keeps 1500 m
        // as well.
        _totalDistance.value = maxOf(_totalDistance.value, fareData.distanceMeters)
        distanceUnits = maxOf(distanceUnits, fareData.distanceUnits)
        idleUnits = maxOf(idleUnits, fareData.idleUnits)
        idleSeconds = maxOf(idleSeconds, fareData.idleSeconds)
        // Sincronizar estado de detención desde el servidor
        if (isIdle) {
            // While idle, the local idle timer restarts from now.
            idleStartTime = System.currentTimeMillis() // Reiniciar contador local desde ahora
        }
        Logger.d("🔄 Tiempo detenido sincronizado desde servidor: ${fareData.idleSeconds}s")
        // Actualizar startTime desde started_at del servidor
        fareData.startedAt?.let { startedAtStr ->
            try {
                // The server time is read first as an ISO instant with a zone. Otherwise it is
                // read as a local date-time with six fractional digits, in the device's time zone.
                // If both fail, startTime stays unchanged.
                val startedAt = try {
                    Instant.parse(startedAtStr).toEpochMilli()
                } catch (e: Exception) {
                    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")
                    LocalDateTime.parse(startedAtStr, formatter)
                        .atZone(ZoneId.systemDefault())
                        .toInstant()
                        .toEpochMilli()
                }
                // Solo actualizar si el startTime localmente es diferente
                if (startTime == null || startTime != startedAt) {
                    // A new startTime moves currentElapsedSeconds, the minute count in
                    // getCurrentFareInfo and the early-sample cutoff for trips without a monotonic
                    // start.
                    startTime = startedAt
                    // Si está detenido desde el inicio, actualizar el cronómetro de detención también
                    if (isIdle && idleStartTime == null) {
                        idleStartTime = startedAt
                        Logger.d("⏱️ Estado de detención inicializado desde inicio del viaje: $startedAt")
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error parseando started_at: $startedAtStr")
            }
        }
        
        // Log de sincronización para debugging
        val currentFare = _currentFare.value
        val currentDistance = _totalDistance.value
        val gapSeconds = fareData.gpsCoverageGapSeconds
        Logger.d("🔄 Estado local reconciliado con servidor: fare=$currentFare, distance=$currentDistance, gpsGaps=${gapSeconds}s")
    }
    
    private fun updateFromServerData(fareData: CurrentFareResponse) {
        // Actualizar desde datos del servidor
        val maxFare = maxOf(_currentFare.value, fareData.currentFare)
        _currentFare.value = maxFare
        
        val maxDistance = maxOf(_totalDistance.value, fareData.distanceMeters)
        _totalDistance.value = maxDistance
        
        // Calcular tiempo transcurrido
        fareData.startedAt?.let {
            try {
                val serverStartedAtMs = Instant.parse(it).toEpochMilli()
                val elapsed = (System.currentTimeMillis() - serverStartedAtMs) / 1000
                _elapsedTime.value = elapsed
            } catch (e: Exception) {
                // Ignorar error de parseo
            }
        }
    }
    
    private fun sendTaximeterUpdateFromServer(fareData: CurrentFareResponse) {
        // Calcular tiempo detenido local si está activo
        val localIdleSeconds = if (isIdle && idleStartTime != null) {
            val currentTime = System.currentTimeMillis()
            val localIdle = (currentTime - idleStartTime!!) / 1000.0
            idleSeconds + localIdle
        } else {
            idleSeconds
        }
        
        // Combinar con datos del servidor (usar el máximo)
        val totalIdleSeconds = if (fareData.idleSeconds > 0) {
            maxOf(fareData.idleSeconds, localIdleSeconds)
        } else {
            localIdleSeconds
        }
        
        val maxFare = maxOf(_currentFare.value, fareData.currentFare)
        val maxDistance = maxOf(_totalDistance.value, fareData.distanceMeters)
        val serverClockUnits = fareData.clockUnits ?: fareData.totalUnits
        val authoritativeClockUnits = maxOf(distanceUnits, serverClockUnits)
        
        val intent = Intent(ACTION_UPDATE).apply {
            setPackage(applicationContext.packageName)
            putExtra("fare", maxFare)
            putExtra("distance_km", maxDistance / 1000.0)
            putExtra("distance_meters", maxDistance)
            putExtra("duration_minutes", fareData.durationMinutes)
            putExtra("elapsed_seconds", currentElapsedSeconds())
            putExtra("flag_drop", fareData.flagDrop)
            putExtra("total_units", authoritativeClockUnits)
            putExtra("fare_per_unit", fareData.farePerUnit)
            putExtra("idle_units", 0)
            putExtra("distance_units", authoritativeClockUnits)
            putExtra("clock_units", authoritativeClockUnits)
            putExtra("clock_progress", fareData.clockProgress ?: 0.0)
            putExtra("billable_time_seconds", fareData.billableTimeSeconds ?: totalIdleSeconds)
            putExtra("billable_distance_meters", fareData.billableDistanceMeters ?: 0.0)
            putExtra("crossover_speed_kmh", fareData.crossoverSpeedKmh ?: 0.0)
            putExtra("meter_algorithm_version", fareData.meterAlgorithmVersion ?: CLASSIC_METER_ALGORITHM_VERSION)
            putExtra("idle_seconds", totalIdleSeconds) // Incluir tiempo detenido total
            fareConfig?.let { config ->
                putExtra("seconds_per_idle_unit", config.seconds_per_unit_idle)
                putExtra("meters_per_unit", config.meters_per_unit)
                putExtra("meter_distance_factor", config.meter_distance_factor)
            }
            putExtra("is_offline_mode", false)
            // Incluir tripId, isManualTrip y manualTripId
            putExtra("trip_id", currentTripId ?: -1)
            putExtra("is_manual_trip", isManualTrip)
            putExtra("manual_trip_id", currentManualTripId ?: -1)
            putExtra("meter_session_id", currentSessionId)
            lastLocation?.let { location ->
                putExtra("meter_last_latitude", location.latitude)
                putExtra("meter_last_longitude", location.longitude)
            }
            val appliedSurcharges = fareData.appliedSurcharges
            if (!appliedSurcharges.isNullOrEmpty()) {
                putStringArrayListExtra("applied_surcharges", ArrayList(appliedSurcharges))
            }
        }

        sendBroadcast(intent)
    }

    /**
     * Asks the passenger trip endpoint first and, on 404 or a reply with no data, the manual trip
     * endpoint. The answer is applied only when it has data and matches the local trip id. A
     * network or parse error is logged and the local state is kept.
     */
    internal suspend fun syncWithServer() {
        try {
            val response = apiService.getCurrentPassengerTripFare()

            // Fallback happens only for "not found" or "no data"; other error codes from the first
            // endpoint are checked as they are and then ignored.
            val needsManualFallback = response.code() == 404 ||
                (response.isSuccessful && response.body()?.hasData == false)

            val finalResponse = if (needsManualFallback) {
                apiService.getCurrentManualTripFare()
            } else {
                response
            }

            if (finalResponse.isSuccessful && finalResponse.body() != null) {
                val serverData = finalResponse.body()!!
                if (serverData.hasData && isServerDataForCurrentTrip(serverData)) {
                    syncLocalStateWithServer(serverData)
                    Logger.i("✅ Sincronizado con servidor después de reconexión")
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "Error sincronizando con servidor")
        }
    }

    /**
     * Server data is accepted only when both sides have a trip id and the ids are equal. A missing
     * id on either side rejects it, so data for an unknown trip never changes local totals.
     */
    private fun isServerDataForCurrentTrip(
        fareData: CurrentFareResponse
    ): Boolean {
        val localTripId = currentTripId ?: return false
        val serverTripId = fareData.tripId ?: return false
        if (localTripId != serverTripId) {
            Logger.w("⚠️ Taxímetro: respuesta de otro viaje ignorada local=$localTripId server=$serverTripId")
            return false
        }
        return true
    }
    
    /**
     * Finishes the meter at the current time and prices the trip while it is still marked running,
     * because updateCurrentFare does nothing once _isRunning is false. It then clears the live
     * state, closes the session and marks the row completed, waiting on the mutex, and returns the
     * final fare. Unlike stopTaximeter, it leaves the service and its notification in place.
     */
    suspend fun stopTaximeterAndSaveFare(): Double {
        fareMeter?.finish(System.currentTimeMillis())
        isIdle = false
        idleStartTime = null
        updateCurrentFare()
        val finalFare = _currentFare.value
        liveTaximeterStateStore.clear()
        val closingSessionId = currentSessionId
        // sessionClosed is set before _isRunning is cleared, so a save queued just before finds
        // the session closed and skips its write.
        sessionClosed = true
        _isRunning = false
        locationService.setFareTrackingActive(false)
        if (closingSessionId != null) {
            withContext(Dispatchers.IO) {
                sessionPersistenceMutex.withLock {
                    meterSessionDao.markCompleted(
                        sessionId = closingSessionId,
                        updatedAtEpochMs = System.currentTimeMillis()
                    )
                }
            }
        }

        // Registrar en logs la tarifa final del viaje activo
        currentTripId?.let { tripId ->
            try {
                val distance = _totalDistance.value
                Logger.i("Tarifa final para viaje $tripId: $${finalFare} (distancia: ${distance}m, fichas: distancia=$distanceUnits, detenido=$idleUnits)")
            } catch (e: Exception) {
                Logger.e(e, "Error guardando tarifa final")
            }
        }

        Logger.i("Taxímetro detenido. Total: $${finalFare}")
        return finalFare
    }

    /**
     * Stops without finishing the meter or repricing, so the last computed fare stands. It stops
     * fare tracking, clears the live state and drops the foreground notification. stopSelf runs
     * only after the row is marked completed, or at once when no session exists, so the service
     * stays alive until the database write is done.
     */
    fun stopTaximeter() {
        val closingSessionId = currentSessionId
        sessionClosed = true
        _isRunning = false
        locationService.setFareTrackingActive(false)
        liveTaximeterStateStore.clear()
        serverUpdateJob?.cancel()
        serverUpdateJob = null
        connectivityObserverJob?.cancel()
        connectivityObserverJob = null
        
        Logger.i("Taxímetro detenido. Total: $${_currentFare.value}")
        // STOP_FOREGROUND_REMOVE replaces the boolean form from Android S on; both remove the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        if (closingSessionId == null) {
            stopSelf()
        } else {
            // finally makes the service stop even when markCompleted throws.
            scope.launch(Dispatchers.IO) {
                try {
                    sessionPersistenceMutex.withLock {
                        meterSessionDao.markCompleted(
                            sessionId = closingSessionId,
                            updatedAtEpochMs = System.currentTimeMillis()
                        )
                    }
                } catch (error: Exception) {
                    Logger.e(error, "No se pudo cerrar la sesión persistida del taxímetro")
                } finally {
                    stopSelf()
                }
            }
        }
    }

    /**
     * Accepts a multiplier or a percent. Null or values up to 1.0 mean no surcharge. Values above
     * 10 are read as percents, so 50 gives 1.5, and values from just above 1 to 10 are used as
     * multipliers, so 1.5 stays 1.5.
     */
    private fun surchargeMultiplierFrom(raw: Double?): Double {
        if (raw == null || raw <= 1.0) return 1.0
        // Soporta tanto formato multiplicador (1.5) como porcentaje (50)
        return if (raw > 10.0) 1.0 + (raw / 100.0) else raw
    }

    /**
     * Only an explicit false disables the surcharge; a null flag counts as enabled whenever the
     * raw value gives a multiplier above 1.
     */
    private fun isSurchargeActive(enabled: Boolean?, raw: Double?): Boolean {
        if (enabled == false) return false
        return surchargeMultiplierFrom(raw) > 1.0
    }
    
    /**
     * Main pricing: units come from a meter snapshot at this moment, the subtotal is flag drop
     * plus units times fare per unit, and surcharges multiply it once there is at least one unit.
     * Discounts are then applied to either the surcharged subtotal or the bare flag drop. Without
     * a tariff it returns a zero-fare map that still carries distance and time.
     */
    fun getCurrentFareInfo(): Map<String, Any?> {
        val currentTimeMs = System.currentTimeMillis()
        val totalSeconds = currentElapsedSeconds(currentTimeMs)
        val minutes = (totalSeconds / 60).toInt()
        // Without a tariff the fare is 0, not a flag drop, and the map has no idle_seconds, tariff
        // parameters or discount keys, so readers fall back to their own defaults.
        val config = fareConfig ?: return mapOf(
            "fare" to 0.0,
            "distance_km" to _totalDistance.value / 1000.0,
            "duration_minutes" to minutes,
            "elapsed_seconds" to totalSeconds,
            "distance_units" to 0,
            "idle_units" to 0,
            "clock_units" to 0,
            "clock_progress" to 0.0,
            "billable_time_seconds" to 0.0,
            "billable_distance_meters" to 0.0,
            "crossover_speed_kmh" to 0.0,
            "meter_algorithm_version" to CLASSIC_METER_ALGORITHM_VERSION,
            "short_idle_units" to 0,
            "total_units" to 0,
            "flag_drop" to 0.0,
            "fare_per_unit" to 0.0,
            "units_fare" to 0.0,
            "fare_breakdown" to emptyMap<String, Any?>()
        )
        // One snapshot feeds all unit, idle and billable values, so they describe the same
        // instant. Without a meter they are all zero, and the fare is the flag drop after
        // discounts.
        val meterSnapshot = fareMeter?.snapshot(currentTimeMs)
        val displayedIdleSeconds = meterSnapshot?.totalIdleSeconds ?: 0.0
        val clockUnits = meterSnapshot?.clockUnits ?: 0
        val totalUnits = meterSnapshot?.clockUnits ?: 0
        
        // Cálculo base usando totalUnits (incluye distancia e idle)
        val unitsFare = totalUnits * config.fare_per_unit
        // Example: flag drop 50, fare per unit 5 and 12 clock units give units fare 60 and
        // subtotal 110.
        val subtotal = config.flag_drop + unitsFare
        writeDebugLog(
            location = "TaximeterService.kt:704",
            message = "Cálculo de subtotal",
            data = mapOf(
                "flagDrop" to config.flag_drop,
                "unitsFare" to unitsFare,
                "subtotal" to subtotal,
                "totalUnits" to totalUnits
            ),
            hypothesisId = "FARE_CALC"
        )

        // Aplicar recargos por reglas (noche / fin de semana)
        val appliedSurcharges = mutableListOf<String>()
        var surchargeMultiplier = 1.0
        var isNightTime = false
        var isWeekend = false

        // Surcharges start only after the first unit. With zero units the fare is the flag drop
        // without any surcharge, though discounts still apply.
        if (totalUnits > 0) {
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

            // Noche: de 22:00 a 06:00
            isNightTime = (hour >= 22 || hour < 6)
            // The device's local hour and weekday decide night (22:00 up to 06:00) and weekend
            // (Saturday or Sunday).
            val nightMultiplier = surchargeMultiplierFrom(config.night_surcharge)

            // Fin de semana: sábado o domingo
            isWeekend = (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)
            val weekendMultiplier = surchargeMultiplierFrom(config.weekend_surcharge)

            writeDebugLog(
                location = "TaximeterService.kt:722",
                message = "Antes de calcular recargos",
                data = mapOf(
                    "night_surcharge_raw" to config.night_surcharge,
                    "weekend_surcharge_raw" to config.weekend_surcharge,
                    "isNightTime" to isNightTime,
                    "isWeekend" to isWeekend,
                    "totalUnits" to totalUnits
                ),
                hypothesisId = "H4"
            )

            // Night and weekend multiply together. Example: subtotal 110 at 23:00 on a Saturday,
            // with night 1.2 and weekend 20 (read as 1.2), gives 110 × 1.44 = 158.4 before
            // discounts.
            if (isNightTime && isSurchargeActive(config.night_surcharge_enabled, config.night_surcharge)) {
                surchargeMultiplier *= nightMultiplier
                appliedSurcharges.add("Recargo nocturno")
                writeDebugLog(
                    location = "TaximeterService.kt:730",
                    message = "Recargo nocturno aplicado",
                    data = mapOf(
                        "night_surcharge_raw" to config.night_surcharge,
                        "nightMultiplier" to nightMultiplier,
                        "surchargeMultiplier_after" to surchargeMultiplier
                    ),
                    hypothesisId = "H4"
                )
            }
            if (isWeekend && isSurchargeActive(config.weekend_surcharge_enabled, config.weekend_surcharge)) {
                surchargeMultiplier *= weekendMultiplier
                appliedSurcharges.add("Recargo fin de semana")
                writeDebugLog(
                    location = "TaximeterService.kt:747",
                    message = "Recargo fin de semana aplicado",
                    data = mapOf(
                        "weekend_surcharge_raw" to config.weekend_surcharge,
                        "weekendMultiplier" to weekendMultiplier,
                        "surchargeMultiplier_after" to surchargeMultiplier
                    ),
                    hypothesisId = "H4"
                )
            }
        }
        
        val finalFare = when {
            totalUnits > 0 -> subtotal * surchargeMultiplier
            else -> config.flag_drop
        }
        if (totalUnits <= 0) {
            writeDebugLog(
                location = "TaximeterService.kt:765",
                message = "Sin unidades - solo bajada de bandera",
                data = mapOf(
                    "totalUnits" to totalUnits,
                    "finalFare" to finalFare,
                    "flag_drop" to config.flag_drop
                ),
                hypothesisId = "FARE_CALC"
            )
        }
        // This amount is reported as pre_discount_fare and is the base that
        // applyConfiguredDiscounts reduces to the final fare.
        val preDiscountFare = if (totalUnits > 0) subtotal * surchargeMultiplier else config.flag_drop
        val (finalFareWithDiscounts, appliedDiscounts) = applyConfiguredDiscounts(preDiscountFare, config)
        
        writeDebugLog(
            location = "TaximeterService.kt:727",
            message = "Cálculo de tarifa final",
            data = mapOf(
                "subtotal" to subtotal,
                "surchargeMultiplier" to surchargeMultiplier,
                "nightSurcharge" to config.night_surcharge,
                "weekendSurcharge" to config.weekend_surcharge,
                "isNightTime" to isNightTime,
                "isWeekend" to isWeekend,
                "finalFare" to finalFareWithDiscounts,
                "totalUnits" to totalUnits
            ),
            hypothesisId = "FARE_CALC"
        )
        
        val totalMinutes = if (startTime != null && _isRunning) {
            ((System.currentTimeMillis() - startTime!!) / 60000).toInt()
        } else {
            minutes
        }
        
        // Construir fare_breakdown como JSON-serializable
        val fareBreakdown = mapOf(
            "flag_drop" to config.flag_drop,
            "distance_units" to clockUnits,
            "idle_units" to 0,
            "clock_units" to clockUnits,
            "clock_progress" to (meterSnapshot?.clockProgress ?: 0.0),
            "short_idle_units" to 0,
            "total_units" to totalUnits,
            "fare_per_unit" to config.fare_per_unit,
            "units_fare" to unitsFare,
            "subtotal" to subtotal,
            "surcharge_multiplier" to surchargeMultiplier,
            "applied_surcharges" to appliedSurcharges,
            "applied_discounts" to appliedDiscounts
        )
        
        // The fare here is the discounted amount that updateCurrentFare stores and
        // sendTaximeterUpdate broadcasts. All units are reported as clock units, so distance_units
        // equals clock_units and idle_units is always 0. Billable time adds the meter's closed
        // time plus the seconds of the current time-mode stretch.
        return mapOf(
            "fare" to finalFareWithDiscounts,
            "pre_discount_fare" to preDiscountFare,
            "distance_km" to _totalDistance.value / 1000.0,
            "duration_minutes" to minutes,
            "elapsed_seconds" to totalSeconds,
            "distance_units" to clockUnits,
            "idle_seconds" to displayedIdleSeconds,
            "idle_units" to 0,
            "clock_units" to clockUnits,
            "clock_progress" to (meterSnapshot?.clockProgress ?: 0.0),
            "billable_time_seconds" to
                ((meterSnapshot?.billableTimeSeconds ?: 0.0) + (meterSnapshot?.currentTimeModeSeconds ?: 0.0)),
            "billable_distance_meters" to (meterSnapshot?.billableDistanceMeters ?: 0.0),
            "crossover_speed_kmh" to (meterSnapshot?.crossoverSpeedKmh ?: 0.0),
            "meter_algorithm_version" to CLASSIC_METER_ALGORITHM_VERSION,
            "short_idle_units" to 0,
            "total_units" to totalUnits,
            "flag_drop" to config.flag_drop,
            "fare_per_unit" to config.fare_per_unit,
            "seconds_per_idle_unit" to config.seconds_per_unit_idle,
            "meters_per_unit" to config.meters_per_unit,
            "meter_distance_factor" to config.meter_distance_factor,
            "units_fare" to unitsFare,
            "fare_breakdown" to fareBreakdown, // Como objeto JSON-serializable
            "applied_surcharges" to appliedSurcharges,
            "applied_discounts" to appliedDiscounts
        )
    }
    
    /**
     * Returns the larger of the tick counter and the whole seconds since startTime. Example: 100
     * ticks but a start 300 s ago gives 300. A start time in the future counts as 0, and with no
     * start the counter alone is used.
     */
    private fun currentElapsedSeconds(nowMs: Long = System.currentTimeMillis()): Long {
        val derivedFromStart = startTime?.let { (nowMs - it).coerceAtLeast(0L) / 1000 } ?: 0L
        return maxOf(_elapsedTime.value, derivedFromStart)
    }
    
    /**
     * Turns off fare tracking and removes the notification even if no stop action arrived. It
     * leaves the persisted session open, so a later service instance can restore the trip.
     */
    override fun onDestroy() {
        locationService.setFareTrackingActive(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        getSystemService(NotificationManager::class.java)?.cancel(Constants.NOTIFICATION_ID_TAXIMETER)
        configLoadJob?.cancel()
        configRefreshJob?.cancel()
        serverUpdateJob?.cancel()
        connectivityObserverJob?.cancel()
        // Cancelling the scope ends every remaining coroutine, including the timer, the location
        // collector and any session write still waiting on the mutex.
        scope.cancel()
        super.onDestroy()
    }
}
