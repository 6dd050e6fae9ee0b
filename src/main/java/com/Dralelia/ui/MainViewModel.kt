/*
 * Backs the driver's main screen. It exposes driver, shift, trip, taximeter and statistics state
 * as LiveData and keeps that state in step with the server, WebSocket events and the taximeter
 * service. WebSocket handlers and taximeter broadcasts feed _currentTrip, _driverStatus and the
 * meter fields, and the close and cancel paths reset those fields together. A close goes to the
 * API when possible and otherwise to the offline queue, which leaves the driver in
 * CIERRE_PENDIENTE and blocks new trips and status changes. Only handleTaximeterUpdate writes the
 * latest* meter fields, and they become the closing request's meter data.
 */
package com.dralelia.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.dralelia.api.ApiService
import com.dralelia.api.EmergencyRequest
import com.dralelia.api.EndManualTripRequest
import com.dralelia.api.ManualTripDiscountsRequest
import com.dralelia.api.StartManualTripRequest
import com.dralelia.api.UpdateStatusRequest
import com.dralelia.data.database.entities.OfflineQueueEntity
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.data.repositories.DriverRepository
import com.dralelia.data.repositories.DriverResult
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.data.repositories.TripRepository
import com.dralelia.domain.TripFlowCoordinator
import com.dralelia.domain.TripFlowUiState
import com.dralelia.models.DriverSettlementItem
import com.dralelia.models.DriverShiftResponse
import com.dralelia.models.FareDiscount
import com.dralelia.models.ShiftExpenseItem
import com.dralelia.models.ShiftSettlementPreview
import com.dralelia.models.Trip
import com.dralelia.models.TripCompletionResponse
import com.dralelia.services.EmergencyService
import com.dralelia.services.LocationService
import com.dralelia.services.TaximeterService
import com.dralelia.services.TripService
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Logger
import com.dralelia.utils.NetworkMonitor
import com.dralelia.utils.TaxiNotificationManager
import com.dralelia.utils.TripPersistenceHelper
import com.dralelia.websocket.WebSocketManager
import com.dralelia.workers.SyncWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.Instant
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Tiempo máximo de la petición HTTP al completar un viaje. */
private const val COMPLETION_HTTP_TIMEOUT_MS = 10_000L

/** Tiempo máximo de vaciado de ubicaciones al completar un viaje. */
private const val COMPLETION_LOCATION_FLUSH_TIMEOUT_MS = 3_000L

/**
 * Hilt builds this with application-scoped dependencies. The internal constructor properties and
 * internal fields are shared with the package's extension functions, such as syncStatus,
 * clearCompletedTrip and handleTripCancellation, so narrowing their visibility breaks those files.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    internal val apiService: ApiService,
    private val locationService: LocationService,
    internal val tripRepository: TripRepository,
    private val networkMonitor: NetworkMonitor,
    private val authManager: AuthManager,
    private val webSocketManager: WebSocketManager,
    internal val offlineQueueRepository: OfflineQueueRepository,
    internal val tripPersistenceHelper: TripPersistenceHelper,
    internal val driverRepository: DriverRepository,
    private val tripFlowCoordinator: TripFlowCoordinator,
    @ApplicationContext internal val context: Context
) : BaseViewModel() {

    // Solicitud entrante de viaje
    val incomingTripRequest: Flow<TripEntity?> = tripRepository.incomingTripRequest

    // Estado de conexion de red
    val isOnline: LiveData<Boolean> = networkMonitor.isOnline.asLiveData()

    // Estado del conductor
    internal val _driverStatus = MutableLiveData(DriverStatus.LIBRE)
    /**
     * Main-thread code writes this with value, while applyShiftResponse uses postValue. A posted
     * value is applied later on the main thread, so it can overwrite a status that was set
     * directly in between.
     */
    val driverStatus: LiveData<DriverStatus> = _driverStatus

    /**
     * Gate for opening manual trips: setStatus(OCUPADO) and startManualTripIfShiftActive do
     * nothing unless this is true. Only applyShiftResponse writes it.
     */
    private val _shiftActive = MutableLiveData(false)
    val shiftActive: LiveData<Boolean> = _shiftActive
    /**
     * Turns true once loadShift finishes, whether it succeeded or not, and nothing here sets it
     * back to false. This lets the UI tell "not checked yet" apart from "no shift".
     */
    private val _shiftStateLoaded = MutableLiveData(false)
    val shiftStateLoaded: LiveData<Boolean> = _shiftStateLoaded
    /**
     * Filled by loadShiftSettlementPreview. It is set to null when that call fails and by
     * clearShiftSettlementPreview.
     */
    private val _shiftSettlementPreview = MutableLiveData<ShiftSettlementPreview?>(null)
    val shiftSettlementPreview: LiveData<ShiftSettlementPreview?> = _shiftSettlementPreview
    /**
     * One-shot text from the shift-closing and preview calls. The UI clears it with
     * clearShiftEndMessage so a new observer does not see it again.
     */
    private val _shiftEndMessage = MutableLiveData<String?>(null)
    val shiftEndMessage: LiveData<String?> = _shiftEndMessage
    /**
     * Raised after a deferred close, or after a settled close whose response carried no
     * settlement. clearLogoutAfterShiftEnd resets it.
     */
    private val _logoutAfterShiftEnd = MutableLiveData(false)
    val logoutAfterShiftEnd: LiveData<Boolean> = _logoutAfterShiftEnd
    /** Liquidación del último viaje completado. */
    private val _completedSettlement = MutableLiveData<DriverSettlementItem?>(null)
    /**
     * Set only by endShiftWithSettlement when the response has a settlement; in that case the
     * logout flag is not raised.
     */
    val completedSettlement: LiveData<DriverSettlementItem?> = _completedSettlement

    // Viaje actual
    internal val _currentTrip = MutableLiveData<Trip?>()
    /**
     * The loaded trip, or null for none. Most handlers compare an incoming trip id with its id
     * before acting. The close and cancel paths null it together with the persisted copy and the
     * status.
     */
    val currentTrip: LiveData<Trip?> = _currentTrip

    // Estadisticas del conductor
    private val _todayEarnings = MutableLiveData(0)
    /**
     * Filled by loadStats through toInt, from either stats source.
     */
    val todayEarnings: LiveData<Int> = _todayEarnings

    private val _todayTrips = MutableLiveData(0)
    /**
     * Today's trip count from loadStats. It is reset to 0 when the legacy earnings response has no
     * today block.
     */
    val todayTrips: LiveData<Int> = _todayTrips

    /**
     * Text such as "1h 5m" or "5m" from startOnlineTimeTracking. It stays "--" until tracking
     * starts.
     */
    private val _onlineTime = MutableLiveData("--")
    val onlineTime: LiveData<String> = _onlineTime

    private val _rating = MutableLiveData("--")
    /**
     * One-decimal text from loadDriverInfo or loadStats. loadStats overwrites it only when the
     * stats carry a rating.
     */
    val rating: LiveData<String> = _rating

    internal val _cancelTripMessage = MutableLiveData<String?>(null)
    /**
     * One-shot cancellation message, also written by handleTripCancellation and cleared with
     * clearCancelTripMessage.
     */
    val cancelTripMessage: LiveData<String?> = _cancelTripMessage

    private val _tripFlowUiState = MutableLiveData(TripFlowUiState())
    /**
     * Derived from _currentTrip by tripFlowCoordinator, either on demand in updateTripFlowUiState
     * or every second by the no-show ticker.
     */
    val tripFlowUiState: LiveData<TripFlowUiState> = _tripFlowUiState

    private val _tripFlowMessage = MutableLiveData<String?>(null)
    /**
     * One-shot text for trip-flow failures and blocked actions, cleared with clearTripFlowMessage.
     */
    val tripFlowMessage: LiveData<String?> = _tripFlowMessage

    private val _isCompletingTrip = MutableLiveData(false)
    /**
     * Double-tap guard for completeTrip. It is set before the coroutine starts and reset in that
     * coroutine's finally block.
     */
    val isCompletingTrip: LiveData<Boolean> = _isCompletingTrip

    // Estadisticas por jornada
    private val _timeLibreHours = MutableLiveData(0.0)
    /**
     * These four per-shift figures come only from the driver stats call in loadStats. The legacy
     * earnings fallback leaves them unchanged.
     */
    val timeLibreHours: LiveData<Double> = _timeLibreHours

    private val _timeOcupadoHours = MutableLiveData(0.0)
    val timeOcupadoHours: LiveData<Double> = _timeOcupadoHours

    private val _distanceLibreKm = MutableLiveData(0.0)
    val distanceLibreKm: LiveData<Double> = _distanceLibreKm

    private val _distanceOcupadoKm = MutableLiveData(0.0)
    val distanceOcupadoKm: LiveData<Double> = _distanceOcupadoKm

    // Notificaciones y perfil
    private val _notificationCount = MutableLiveData(0)
    /**
     * Set only through updateNotificationCount.
     */
    val notificationCount: LiveData<Int> = _notificationCount

    private val _driverName = MutableLiveData("")
    /**
     * The profile name, falling back to username. When the profile call fails, the stored user's
     * name or "Usuario" is used.
     */
    val driverName: LiveData<String> = _driverName

    private val _vehicleInfo = MutableLiveData("")
    /**
     * A single display line that loadDriverInfo builds from the plate and model.
     */
    val vehicleInfo: LiveData<String> = _vehicleInfo

    // Viajes recientes
    private val _recentTrips = MutableLiveData<List<Trip>>(emptyList())
    /**
     * Written by loadRecentTrips, newest first. If a reload after a close returns an empty list,
     * the previous contents are kept.
     */
    @Suppress("unused")
    val recentTrips: LiveData<List<Trip>> = _recentTrips

    // Estado del GPS
    private val _gpsEnabled = MutableLiveData(true)
    /**
     * Changed only by refreshGpsState. It starts as true before any check has been made.
     */
    val gpsEnabled: LiveData<Boolean> = _gpsEnabled

    // Datos de completar viaje
    private val _tripCompletionData = MutableLiveData<TripCompletionResponse?>(null)
    /**
     * Completion screen data. It comes from completeTrip, from endManualTripInternal on success,
     * or from finishQueuedManualTrip with pendingSync set. clearTripCompletionData empties it so a
     * new observer does not reopen the screen.
     */
    val tripCompletionData: LiveData<TripCompletionResponse?> = _tripCompletionData

    // Indica si hay un viaje manual activo
    private val _hasManualTrip = MutableLiveData(tripPersistenceHelper.isActiveTripManual())
    /**
     * Starts from the persisted manual flag, so a new view model still routes LIBRE and
     * completeTrip to the manual endpoint. Taximeter broadcasts, manual loads and closes change it
     * later.
     */
    val hasManualTrip: LiveData<Boolean> = _hasManualTrip

    private val _availableDiscounts = MutableLiveData<List<FareDiscount>>(emptyList())
    /**
     * Discounts the server offers for the manual trip. They are used to turn applied codes into
     * labels.
     */
    val availableDiscounts: LiveData<List<FareDiscount>> = _availableDiscounts

    private val _appliedDiscountCodes = MutableLiveData<List<String>>(emptyList())
    /**
     * Codes applied to the manual trip. They go to the taximeter when it starts and on every
     * change through sendDiscountsToTaximeter.
     */
    val appliedDiscountCodes: LiveData<List<String>> = _appliedDiscountCodes

    // ID del viaje manual activo
    private var activeManualTripId: Int? = tripPersistenceHelper.getActiveManualTripId()
    /** True when the last active-manual-trip lookup got no usable answer from the server. */
    private var manualTripLookupFailed: Boolean = false
    /**
     * The online-time loop and its start instant; restarting tracking replaces both.
     */
    private var onlineTimeJob: Job? = null
    private var onlineTimeStart: Date? = null
    private var taximeterUpdateJob: Job? = null
    /**
     * Only one ETA loop runs, because startEtaCalculation cancels the previous job first.
     */
    private var etaUpdateJob: Job? = null
    /**
     * Shared with extension functions. Every path that starts, completes or cancels a trip cancels
     * this job, so the ticker stops posting state for a trip that has moved on.
     */
    internal var noShowTickerJob: Job? = null
    /** Job del loop de sync del viaje activo */
    private var activeTripSyncJob: Job? = null
    /**
     * The taximeter session from the last broadcast that carried one. Both close paths send it,
     * and it is part of the manual close's idempotency key, which uses "legacy" when it is null.
     */
    private var activeMeterSessionId: String? = null
    /**
     * The latest* fields hold the last taximeter broadcast's figures, clamped to non-negative in
     * handleTaximeterUpdate. They are sent as the meter data when a trip closes.
     */
    private var latestMeterDurationMinutes: Int = 0
    private var latestMeterDistanceKm: Double = 0.0
    /**
     * Defaults to 1.0, the same default used when a broadcast lacks meter_distance_factor.
     */
    private var latestMeterDistanceFactor: Double = 1.0
    /**
     * The meter's last position from broadcasts. endManualTripInternal uses it when no current
     * location can be read.
     */
    private var lastMeterLatitude: Double? = null
    private var lastMeterLongitude: Double? = null
    private var latestMeterAlgorithmVersion: String? = null
    private var latestMeterElapsedSeconds: Long = 0L
    private var latestBillableDistanceMeters: Double = 0.0
    private var latestBillableTimeSeconds: Double = 0.0
    private var latestMetersPerUnit: Int = 0
    private var latestSecondsPerIdleUnit: Int = 0
    private var latestMeterIdleSeconds: Double = 0.0
    private var latestClockUnits: Int = 0
    private var latestClockProgress: Double = 0.0
    private var latestCrossoverSpeedKmh: Double = 0.0

    // Taximetro
    private val _taximeterFare = MutableLiveData(0.0)
    /**
     * The displayed fare. This value, not a recalculation, becomes final_fare when a trip is
     * closed.
     */
    val taximeterFare: LiveData<Double> = _taximeterFare

    private val _tripDuration = MutableLiveData("0 min")
    val tripDuration: LiveData<String> = _tripDuration

    private val _distanceKm = MutableLiveData("0 km")
    /**
     * Formatted with two decimals in the default locale, so 3.456 becomes "3.46 km" or "3,46 km".
     */
    val distanceKm: LiveData<String> = _distanceKm

    private val _flagDrop = MutableLiveData(0.0)
    /**
     * Only overwritten with positive values, so the last flag drop stays visible after the meter
     * stops, which stopTaximeterService relies on.
     */
    val flagDrop: LiveData<Double> = _flagDrop

    private val _totalUnits = MutableLiveData(0)
    /**
     * Raw total_units from the breakdown. A value of zero switches the displayed fare to the flag
     * drop.
     */
    val totalUnits: LiveData<Int> = _totalUnits

    private val _distanceUnits = MutableLiveData(0)
    /**
     * Holds clock_units from the breakdown, falling back to distance_units, and is sent as
     * distance_units when a trip closes.
     */
    val distanceUnits: LiveData<Int> = _distanceUnits

    private val _idleUnits = MutableLiveData(0)
    val idleUnits: LiveData<Int> = _idleUnits

    /**
     * clock_progress (0..1) as a truncated whole percent, so 0.457 becomes 45.
     */
    private val _clockProgressPercent = MutableLiveData(0)
    val clockProgressPercent: LiveData<Int> = _clockProgressPercent

    /**
     * Starts at 25.0 and changes only when a breakdown carries a positive fare_per_unit.
     */
    private val _farePerUnit = MutableLiveData(25.0)
    val farePerUnit: LiveData<Double> = _farePerUnit

    /**
     * Whole seconds, truncated from the broadcast's idle seconds.
     */
    private val _idleSeconds = MutableLiveData(0)
    val idleSeconds: LiveData<Int> = _idleSeconds

    private val _appliedSurcharges = MutableLiveData<List<String>>(emptyList())
    val appliedSurcharges: LiveData<List<String>> = _appliedSurcharges

    private val _isTaximeterOffline = MutableLiveData(false)
    /**
     * Mirrors is_offline_mode from each broadcast, and is false when the extra is absent.
     */
    val isTaximeterOffline: LiveData<Boolean> = _isTaximeterOffline

    private val _etaCountdown = MutableLiveData("--:--")
    /**
     * "MM:SS" to the pickup point, or "--:--" when no estimate applies.
     */
    val etaCountdown: LiveData<String> = _etaCountdown

    private val _tripProgress = MutableLiveData(0)
    /**
     * Percent of the planned distance covered, from 0 to 100, for EN_CURSO trips only.
     */
    val tripProgress: LiveData<Int> = _tripProgress

    // Cola offline
    internal val _pendingSyncCount = MutableLiveData(0)
    /**
     * The offline queue size, written by updatePendingSyncCount, forceSync and the collector
     * started in observeOfflineStatus.
     */
    val pendingSyncCount: LiveData<Int> = _pendingSyncCount

    private val _isSyncing = MutableLiveData(false)
    /**
     * True only while forceSync is waiting on the queue.
     */
    val isSyncing: LiveData<Boolean> = _isSyncing


    fun refreshGpsState() {
        // Reads GPS availability once; nothing else updates gpsEnabled.
        _gpsEnabled.value = locationService.isGPSAvailable()
    }

    fun clearTripCompletionData() {
        _tripCompletionData.value = null
    }

    private fun writeDebugLog(location: String, message: String, data: Map<String, Any?>, hypothesisId: String) {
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
            logFile.appendText(Gson().toJson(logEntry) + "\n")
        } catch (e: Exception) {
            // Ignorar error
        }
    }

    /**
     * Handles status taps. LIBRE closes a manual or EN_CURSO trip instead of just switching,
     * OCUPADO with no loaded trip opens a manual trip, and any other request is set locally and
     * then sent. Example: with a manual trip active, setStatus(LIBRE) calls endManualTrip, and the
     * status changes only when the close ends or is queued.
     */
    fun setStatus(status: DriverStatus) {
        // Mientras haya un cierre pendiente de sincronizar, no se permiten cambios de estado.
        if (_driverStatus.value == DriverStatus.CIERRE_PENDIENTE) {
            // Any requested status is refused here, LIBRE included. refreshPendingClosureState
            // moves back to LIBRE once the queue no longer holds a close.
            _tripFlowMessage.value = "Esperá a que se sincronice el cierre anterior."
            return
        }
        // Repeating the current status does nothing, so a tap on the active status sends no
        // request.
        if (_driverStatus.value == status) return

        // Manejar cambio a LIBRE (viaje manual o viaje normal)
        if (status == DriverStatus.LIBRE) {
            // PRIORIDAD 1: Si hay viaje manual, cerrarlo y mostrar valores a cobrar
            if (_hasManualTrip.value == true) {
                Logger.i("Cambiando a LIBRE: finalizando viaje manual y mostrando valores a cobrar")
                // endManualTrip runs in its own coroutine, and the close itself changes the status
                // and trip state.
                endManualTrip()
                return
            }
            // PRIORIDAD 2: Si hay viaje EN_CURSO, completarlo automáticamente
            _currentTrip.value?.let { trip ->
                if (trip.status == "EN_CURSO") {
                    Logger.i("Cambiando a LIBRE: completando viaje EN_CURSO #${trip.id} y mostrando valores a cobrar")
                    // completeTrip decides the final status: LIBRE, or CIERRE_PENDIENTE when the
                    // close is still queued.
                    completeTrip(trip.id)
                    return
                }
            }
            // Si no hay viaje, cambiar a LIBRE y sincronizar
            launch {
                Logger.i("Cambiando estado del conductor a LIBRE (sin viajes activos)")
                // Set locally before the request. syncStatus only logs failures, so a rejected
                // update leaves the screen on LIBRE while the server keeps its previous status.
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
                // The request is dropped apart from the log. The status keeps its old value and
                // the UI gets no message.
                return
            }
            Logger.i("Cambiando a OCUPADO: iniciando viaje manual automáticamente")
            // The status is not set to OCUPADO here; tryLoadActiveManualTrip sets it once the
            // created trip is loaded.
            startManualTrip()
            return
        }

        // Para el resto de los casos, sincronizar normalmente
        _driverStatus.value = status
        // Covers OFFLINE, and OCUPADO with a trip already loaded. The local value changes first
        // and the server is told in the background.
        launch { syncStatus(status) }
    }

    /**
     * Opens a manual trip at the current position and then loads it from the server. It does not
     * check the shift itself; setStatus and startManualTripIfShiftActive do that.
     */
    fun startManualTrip() {
        launch {
            // Si hay un cierre de viaje pendiente de sincronizar, no iniciar otro viaje.
            if (offlineQueueRepository.hasPendingTripCompletion()) {
                // A queued close blocks a new trip. The driver is put into CIERRE_PENDIENTE and a
                // critical sync is requested so the pending close can go out.
                _driverStatus.value = DriverStatus.CIERRE_PENDIENTE
                _tripFlowMessage.value = "Hay un viaje anterior pendiente de sincronizar."
                SyncWorker.enqueueCritical(context)
                return@launch
            }

            // Without a current location the coroutine returns silently, and the UI gets no
            // message.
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
                    // The response body is not read. Trip state, status and meter come from
                    // loadActiveManualTrip.
                    loadActiveManualTrip()
                } else {
                    Logger.w("⚠️ Error al iniciar viaje manual: código ${response.code()}")

                    // Si el error es 400 porque ya existe un viaje manual, simplemente cargarlo
                    if (response.code() == 400) {
                        // The error body is read only for 400 responses and is used only for the
                        // duplicate check below.
                        val errorBody = response.errorBody()?.string()
                        Logger.d("Cuerpo del error: $errorBody")

                        // A 400 whose body says a manual trip already exists is treated like
                        // success, and the existing trip is loaded. Any other 400 is only logged.
                        if (errorBody != null && errorBody.contains("Ya existe un viaje manual")) {
                            Logger.w("Ya existe un viaje manual activo. Cargando...")
                            // Cargar el viaje existente en lugar de mostrar error
                            loadActiveManualTrip()
                            return@launch
                        }
                        Logger.e("Error iniciando viaje manual: ${response.code()}")
                    } else if (response.code() == 401) {
                        // Unlike loadStats and loadActiveTrip, a 401 here does not clear tokens.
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

    fun endManualTrip() {
        // Fire-and-forget form whose false result is only logged. completeTrip calls
        // endManualTripInternal directly so it can show a message.
        launch {
            val success = endManualTripInternal()
            if (!success) {
                Logger.w("No se pudo finalizar el viaje manual")
            }
        }
    }

    // Ends the manual trip on the server; when offline, timed out, on retryable HTTP errors
    // or on exceptions the completion is queued and the trip is finished locally.
    private suspend fun endManualTripInternal(): Boolean {
        // Waits up to COMPLETION_LOCATION_FLUSH_TIMEOUT_MS (3 s) for queued GPS points. If any
        // remain, the close goes to the offline queue instead of the API.
        val locationsSynced = flushPendingLocations(timeoutMs = COMPLETION_LOCATION_FLUSH_TIMEOUT_MS)
        val currentLoc = locationService.getCurrentLocation()
        // Falls back to the meter's last broadcast position. If neither is available, false is
        // returned before anything is sent and the trip stays open.
        val lat = currentLoc?.latitude ?: lastMeterLatitude
        val lon = currentLoc?.longitude ?: lastMeterLongitude
        
        if (lat == null || lon == null) {
            Logger.w("No hay ubicación GPS para finalizar viaje manual")
            return false
        }

        // May be null; the request also carries manual_trip_id and the meter session id.
        val tripId = _currentTrip.value?.id

        // The displayed fare is what gets billed, or 0.0 if the display never received a value.
        val finalFare = _taximeterFare.value ?: 0.0
        val distanceKm = latestMeterDistanceKm
        val durationMinutes = latestMeterDurationMinutes
        // Built once and reused by the direct call and every queued path, so a queued close sends
        // the same figures the online one would.
        val endTripRequest = EndManualTripRequest(
            latitude = lat,
            longitude = lon,
            trip_id = tripId,
            manual_trip_id = activeManualTripId,
            meter_session_id = activeMeterSessionId,
            final_fare = finalFare,
            actual_distance_km = distanceKm,
            actual_duration_minutes = durationMinutes,
            elapsed_seconds = latestMeterElapsedSeconds,
            distance_units = _distanceUnits.value,
            idle_units = _idleUnits.value,
            idle_seconds = latestMeterIdleSeconds,
            flag_drop = _flagDrop.value,
            fare_per_unit = _farePerUnit.value,
            seconds_per_idle_unit = latestSecondsPerIdleUnit,
            meters_per_unit = latestMetersPerUnit,
            meter_distance_factor = latestMeterDistanceFactor,
            meter_algorithm_version = latestMeterAlgorithmVersion,
            clock_units = latestClockUnits,
            clock_progress = latestClockProgress,
            billable_time_seconds = latestBillableTimeSeconds,
            billable_distance_meters = latestBillableDistanceMeters,
            crossover_speed_kmh = latestCrossoverSpeedKmh
        )
        
        return try {
            Logger.i("Finalizando viaje manual...")
            Logger.d("Datos antes de finalizar: currentTripId=$tripId, finalFare=$finalFare, distanceKm=$distanceKm, durationMinutes=$durationMinutes")

            // Unsynced GPS points or a known offline state queue the close and finish the trip
            // locally, returning true. A null isOnline value counts as online.
            if (!locationsSynced || isOnline.value == false) {
                queueManualTripCompletion(endTripRequest, tripId, if (!locationsSynced) "ubicaciones GPS pendientes" else "sin conexión")
                finishQueuedManualTrip(finalFare, distanceKm, durationMinutes)
                return true
            }

            // Capped at COMPLETION_HTTP_TIMEOUT_MS (10 s); a timeout is handled like no
            // connection.
            val response = withTimeoutOrNull(COMPLETION_HTTP_TIMEOUT_MS) {
                apiService.endManualTrip(endTripRequest)
            }

            if (response == null) {
                queueManualTripCompletion(endTripRequest, tripId, "timeout de ${COMPLETION_HTTP_TIMEOUT_MS}ms")
                finishQueuedManualTrip(finalFare, distanceKm, durationMinutes)
                return true
            }
            
            // Success needs a body. A 2xx response without one falls to the error branch below
            // and, since its code is not in the retry list, returns false.
            if (response.isSuccessful && response.body() != null) {
                val completionResponse = response.body()!!
                val serverSummary = completionResponse.tripSummary
                Logger.d("Respuesta de endManualTrip: manual_trip_id=${completionResponse.manualTripId}, trip_id=${completionResponse.tripId}, trip_summary=$serverSummary")
                
                // Ensure tripId is set from response, fallback to currentTripId
                val completedTripId = completionResponse.tripId ?: tripId
                // Uses the trip id from the response, falling back to the local one; both may be
                // null.
                tripRepository.markTripCompleted(completedTripId)
                Logger.i("Viaje manual finalizado: manual_trip_id=${completionResponse.manualTripId}, trip_id=$completedTripId")
                
                // Update completion data with correct trip_id; use the summary's fare when the meter shows none
                val updatedCompletion = TripCompletionResponse(
                    finalFare = if (finalFare > 0) finalFare else serverSummary?.finalFare,
                    actualDistanceKm = distanceKm,
                    actualDurationMinutes = durationMinutes,
                    tripId = completedTripId,
                    receipt = completionResponse.receipt,
                    appliedDiscounts = serverSummary?.appliedDiscounts ?: selectedDiscountLabels(),
                )
                
                // The meter fare wins when it is positive; otherwise the server summary's fare is
                // used. Example: a meter of 0.0 with a summary of 1500 shows 1500, while a meter
                // of 1200 shows 1200 whatever the summary says. Discounts come from the summary,
                // or from the local selection when the summary has none.
                _tripCompletionData.value = updatedCompletion
                Logger.i("Viaje manual finalizado exitosamente. Tarifa: ${updatedCompletion.finalFare}")

                // The meter is stopped first, then local state is reset. Unlike the queued path,
                // this ends in LIBRE and also clears both discount lists.
                stopTaximeterService()
                // Limpiar estado del viaje actual
                _currentTrip.value = null
                _driverStatus.value = DriverStatus.LIBRE
                _hasManualTrip.value = false
                _availableDiscounts.value = emptyList()
                _appliedDiscountCodes.value = emptyList()
                activeManualTripId = null
                tripPersistenceHelper.clearActiveTrip()
                // Awaited here, so the LIBRE update is sent before the reloads start.
                syncStatus(DriverStatus.LIBRE)
                
                // Recargar datos
                loadStats()
                
                // Esperar un momento antes de recargar viajes recientes
                delay(1000)
                
                // Buscar específicamente el viaje completado usando el trip_id
                if (completedTripId != null && completedTripId > 0) {
                    // After a 1 s pause, recent trips are reloaded. Passing the id lets
                    // loadRecentTrips fetch that trip by itself when the list does not contain it
                    // yet.
                    Logger.d("Buscando viaje #$completedTripId en la lista de viajes recientes...")
                    loadRecentTrips(completedTripId = completedTripId)
                } else {
                    Logger.w("⚠️ No hay trip_id disponible. Recargando lista completa de viajes recientes...")
                    loadRecentTrips()
                }
                
                // Volver a buscar después de un delay más largo
                launch {
                    // A second reload 3 s later runs in its own coroutine, so the method returns
                    // without waiting for it.
                    delay(3000) // 3 segundos después
                    if (completedTripId != null && completedTripId > 0) {
                        Logger.d("Volviendo a buscar viaje #$completedTripId después de 3 segundos...")
                        loadRecentTrips(completedTripId = completedTripId)
                    } else {
                        loadRecentTrips()
                    }
                }
                true
            } else {
                val code = response.code()
                // 401, 408, 429 and any 5xx are handled as transient: the close is queued and the
                // trip is finished locally. Example: 503 returns true with pendingSync set, while
                // 422 returns false and leaves the trip and meter as they were.
                if (code == 401 || code == 408 || code == 429 || code >= 500) {
                    queueManualTripCompletion(endTripRequest, tripId, "HTTP $code")
                    finishQueuedManualTrip(finalFare, distanceKm, durationMinutes)
                    return true
                }
                Logger.e("Error finalizando viaje manual: código $code")
                val errorBody = response.errorBody()?.string()
                Logger.e("Respuesta del servidor: $errorBody")
                false
            }
        } catch (e: Exception) {
            Logger.e(e, "Error finalizando viaje manual")
            // An exception in the try block also queues the close and finishes the trip locally,
            // returning true.
            queueManualTripCompletion(endTripRequest, tripId, e.message)
            finishQueuedManualTrip(finalFare, distanceKm, durationMinutes)
            return true
        }
    }

    /**
     * Stores the close in the offline queue with trip-close priority, marks the trip as awaiting
     * completion and requests a critical sync. Nothing is queued when neither a manual trip id nor
     * a trip id is known.
     */
    private suspend fun queueManualTripCompletion(
        request: EndManualTripRequest,
        tripId: Int?,
        reason: String?
    ) {
        // Prefers the manual trip id. Example: manual id 42 with session s1 gives the key
        // manual-complete:42:s1, and the same trip and session always produce the same key.
        val targetTripId = activeManualTripId ?: tripId ?: return
        offlineQueueRepository.addRequest(
            endpoint = "driver/manual-trip/end",
            method = "POST",
            bodyJson = Gson().toJson(request),
            idempotencyKey = "manual-complete:$targetTripId:${activeMeterSessionId ?: "legacy"}",
            priority = OfflineQueueEntity.PRIORITY_TRIP_CLOSE
        )
        // Uses the request's trip id, falling back to the argument when that is null.
        tripRepository.markTripCompletionPending(request.trip_id ?: tripId)
        SyncWorker.enqueueCritical(context)
        Logger.w("Cierre manual guardado para sincronizar: $reason")
    }

    /**
     * Runs after every queued close. Unlike the success path, it keeps the discount lists, sends
     * no status to the server and sets CIERRE_PENDIENTE, which blocks new trips until
     * refreshPendingClosureState sees the queue empty.
     */
    private fun finishQueuedManualTrip(
        finalFare: Double,
        distanceKm: Double,
        durationMinutes: Int
    ) {
        // Builds the completion screen locally from the meter's last figures; pendingSync tells
        // the UI that the server has not confirmed this fare yet.
        _tripCompletionData.value = TripCompletionResponse(
            finalFare = finalFare,
            actualDistanceKm = distanceKm,
            actualDurationMinutes = durationMinutes,
            appliedDiscounts = selectedDiscountLabels(),
            pendingSync = true,
            message = "Viaje cerrado en el teléfono; sincronización pendiente"
        )
        stopTaximeterService()
        _currentTrip.value = null
        _driverStatus.value = DriverStatus.CIERRE_PENDIENTE
        _hasManualTrip.value = false
        activeManualTripId = null
        tripPersistenceHelper.clearActiveTrip()
    }

    /**
     * The defaults for isManual and manualTripId are read from current state at call time. A null
     * or non-positive tripId starts nothing, so a trip id of 0 leaves the meter off.
     */
    private fun startTaximeterService(
        tripId: Int? = null,
        isManual: Boolean = _hasManualTrip.value == true,
        manualTripId: Int? = activeManualTripId
    ) {
        // Validate tripId before starting the service
        if (tripId == null || tripId <= 0) {
            Logger.w("⚠️ No se puede iniciar servicio de taxímetro: tripId inválido ($tripId)")
            return
        }
        val serviceIntent = Intent(context, TaximeterService::class.java).apply {
            action = TaximeterService.ACTION_START
            putExtra("TRIP_ID", tripId)
            putExtra("IS_MANUAL_TRIP", isManual)
            // Enviar descuentos aplicados al taxímetro
            val discountCodes = _appliedDiscountCodes.value ?: emptyList()
            // The current discount codes are included in the start intent.
            putStringArrayListExtra("DISCOUNT_CODES", ArrayList(discountCodes))
            // The manual trip id extra is added only when it is known.
            if (manualTripId != null) {
                putExtra("MANUAL_TRIP_ID", manualTripId)
            }
        }
        
        // Start service; foreground service on API 26+
        try {
            // From Android 8 (API 26), a service started this way must be started with
            // startForegroundService and must then call startForeground itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                // Fallback for API < 26
                context.startService(serviceIntent)
            }
            Logger.i("Taxímetro iniciado para viaje: $tripId")
            startTaximeterUpdates()
        } catch (e: Exception) {
            Logger.e(e, "Error iniciando servicio de taxímetro")
        }
    }
    
    /**
     * Called by every path that ends or drops a trip, whether or not a meter was started; it
     * always sends ACTION_STOP.
     */
    internal fun stopTaximeterService() {
        stopTaximeterUpdates()
        
        val serviceIntent = Intent(context, TaximeterService::class.java).apply {
            action = TaximeterService.ACTION_STOP
        }
        context.startService(serviceIntent)
        
        // NOTA: El flag_drop se mantiene para mostrar el último valor hasta que
        // se inicie un nuevo viaje. Esto permite que el conductor vea el precio final
        // en la pantalla de completación incluso después de que el taxímetro se detenga.
    }
    
    /**
     * Restaura el taxímetro si hay un viaje activo.
     */
    fun restoreTaximeterIfNeeded(tripId: Int) {
        Logger.i("Restaurando taxímetro para viaje #$tripId si es necesario")
        // Performs no check of its own. startTaximeterService rejects invalid ids and takes the
        // manual flag and id from current state.
        startTaximeterService(tripId = tripId)
    }
    
    /**
     * Consumes ACTION_UPDATE broadcasts from TaximeterService and ignores other actions. It copies
     * the meter figures into the latest* fields used at close time, updates the manual-trip
     * identity, then rebuilds a fareInfo map for updateTaximeterDisplay. DEPRECATION covers the
     * Bundle.get call below.
     */
    @Suppress("DEPRECATION")
    fun handleTaximeterUpdate(intent: Intent) {
        if (intent.action == TaximeterService.ACTION_UPDATE) {
            val fare = intent.getDoubleExtra("fare", 0.0)
            val flagDrop = intent.getDoubleExtra("flag_drop", 0.0)
            // Read through Bundle.get and Number so an Int, Long or Double extra all work;
            // getDoubleExtra returns the default for a non-double extra.
            val idleSeconds = (intent.extras?.get("idle_seconds") as? Number)?.toDouble() ?: 0.0
            val distanceKm = intent.getDoubleExtra("distance_km", 0.0)
            latestMeterDistanceKm = distanceKm.coerceAtLeast(0.0)
            latestMeterDurationMinutes = intent.getIntExtra("duration_minutes", 0).coerceAtLeast(0)
            latestMeterElapsedSeconds = intent.getLongExtra("elapsed_seconds", 0L).coerceAtLeast(0L)
            latestMeterIdleSeconds = idleSeconds.coerceAtLeast(0.0)
            latestSecondsPerIdleUnit = intent.getIntExtra("seconds_per_idle_unit", 0).coerceAtLeast(0)
            latestMetersPerUnit = intent.getIntExtra("meters_per_unit", 0).coerceAtLeast(0)
            latestMeterDistanceFactor = intent.getDoubleExtra("meter_distance_factor", 1.0).coerceAtLeast(0.0)
            latestMeterAlgorithmVersion = intent.getStringExtra("meter_algorithm_version")
            // Falls back to total_units when clock_units is absent; negative values clamp to 0.
            latestClockUnits = intent.getIntExtra("clock_units", intent.getIntExtra("total_units", 0)).coerceAtLeast(0)
            // Clamped into 0..1, so 1.3 becomes 1.0.
            latestClockProgress = intent.getDoubleExtra("clock_progress", 0.0).coerceIn(0.0, 1.0)
            // Defaults to the raw idle seconds from the same broadcast, then clamps to
            // non-negative.
            latestBillableTimeSeconds = intent.getDoubleExtra("billable_time_seconds", idleSeconds).coerceAtLeast(0.0)
            latestBillableDistanceMeters = intent.getDoubleExtra("billable_distance_meters", 0.0).coerceAtLeast(0.0)
            latestCrossoverSpeedKmh = intent.getDoubleExtra("crossover_speed_kmh", 0.0).coerceAtLeast(0.0)

            val broadcastTripId = intent.getIntExtra("trip_id", -1)
            // Manual identity changes only when a broadcast has a positive trip id and an
            // is_manual_trip extra. Other broadcasts leave _hasManualTrip and activeManualTripId
            // alone.
            if (broadcastTripId > 0 && intent.hasExtra("is_manual_trip")) {
                val broadcastIsManual = intent.getBooleanExtra("is_manual_trip", false)
                _hasManualTrip.value = broadcastIsManual
                // A missing or non-positive manual_trip_id becomes null and replaces any earlier
                // id, so -1 gives null.
                val manualTripId = intent.getIntExtra("manual_trip_id", -1).takeIf { it > 0 }
                activeManualTripId = manualTripId
                if (broadcastIsManual) {
                    // Persisted so that a new view model can restore the manual flag and id.
                    tripPersistenceHelper.saveManualTripIdentity(manualTripId)
                } else {
                    tripPersistenceHelper.clearManualTripIdentity()
                }
            }
            // A broadcast without a session id keeps the previous one.
            activeMeterSessionId = intent.getStringExtra("meter_session_id") ?: activeMeterSessionId
            // Both coordinates must be present; otherwise the last known position is kept.
            if (intent.hasExtra("meter_last_latitude") && intent.hasExtra("meter_last_longitude")) {
                lastMeterLatitude = intent.getDoubleExtra("meter_last_latitude", 0.0)
                lastMeterLongitude = intent.getDoubleExtra("meter_last_longitude", 0.0)
            }
            
            // Leer estado offline del intent
            val isOffline = intent.getBooleanExtra("is_offline_mode", false)
            _isTaximeterOffline.value = isOffline
            
            writeDebugLog("MainViewModel.kt:369", "Broadcast recibido", mapOf("distanceKm" to distanceKm, "fare" to fare, "flagDrop" to flagDrop, "idleSeconds" to idleSeconds), "F")
            
            Logger.i("📊 Broadcast recibido: fare=$$fare, flag_drop=$$flagDrop, idle_seconds=$idleSeconds")

            // CRÍTICO: Actualizar flag_drop INMEDIATAMENTE si es mayor que 0
            // Esto asegura que la app móvil muestre el flag_drop actualizado
            // en tiempo real sin esperar a que se complete el viaje.
            if (flagDrop > 0) {
                // Positive flag drops are stored here and again in updateTaximeterDisplay; zero
                // never replaces an earlier value.
                val oldFlag = _flagDrop.value
                _flagDrop.value = flagDrop
                Logger.i("🔄 Flag drop actualizado INMEDIATAMENTE: $$oldFlag -> $$flagDrop")
            }
            
            // A missing list becomes empty, which updateTaximeterDisplay reads as no surcharges.
            val appliedSurcharges = intent.getStringArrayListExtra("applied_surcharges") ?: emptyList<String>()

            // Rebuilds the map shape that updateTaximeterDisplay parses. clock_units and
            // clock_progress carry the clamped values, while total_units, fare_per_unit,
            // idle_units, distance_units and duration_minutes are the raw extras.
            val fareInfo = mapOf(
                "fare" to fare,
                "distance_km" to distanceKm,
                "duration_minutes" to intent.getIntExtra("duration_minutes", 0),
                "idle_seconds" to idleSeconds,
                "fare_breakdown" to mapOf(
                    "flag_drop" to flagDrop,
                    "total_units" to intent.getIntExtra("total_units", 0),
                    "fare_per_unit" to intent.getDoubleExtra("fare_per_unit", 0.0),
                    "idle_units" to intent.getIntExtra("idle_units", 0),
                    "idle_seconds" to idleSeconds,
                    "distance_units" to intent.getIntExtra("distance_units", 0),
                    "clock_units" to latestClockUnits,
                    "clock_progress" to latestClockProgress,
                    "applied_surcharges" to appliedSurcharges
                ),
                "applied_surcharges" to appliedSurcharges
            )
            
            updateTaximeterDisplay(fareInfo)
        }
    }
    
    private fun startTaximeterUpdates() {
        // Las actualizaciones se manejan vía BroadcastReceiver
        Logger.i("Taxímetro iniciado, esperando actualizaciones")
    }
    
    /**
     * ✅ Actualizar display del taxímetro con datos extraídos de manera segura
     */
    fun updateTaximeterDisplay(fareInfo: Map<String, Any?>) {
        // Every entry is read defensively: a missing or non-numeric value becomes 0, so a partial
        // map still refreshes the display.
        val fare = (fareInfo["fare"] as? Number)?.toDouble() ?: 0.0
        val distanceKmValue = (fareInfo["distance_km"] as? Number)?.toDouble() ?: 0.0
        val durationMinutes = (fareInfo["duration_minutes"] as? Number)?.toInt() ?: 0
        // A missing or non-map breakdown is treated as empty, which leaves every breakdown figure
        // at its default.
        val breakdown = fareInfo["fare_breakdown"] as? Map<*, *> ?: emptyMap<String, Any?>()

        writeDebugLog(
            "MainViewModel.kt:413",
            "updateTaximeterDisplay ENTRY",
            mapOf(
                "distanceKm" to distanceKmValue,
                "fare" to fare,
                "durationMinutes" to durationMinutes,
                "distanceKmBefore" to _distanceKm.value
            ),
            "G"
        )

        val flagDrop = (breakdown["flag_drop"] as? Number)?.toDouble() ?: 0.0
        Logger.d("📊 Actualizando taxímetro: fare=\$$fare, flag_drop=\$$flagDrop, breakdown=$breakdown")

        if (flagDrop > 0.0) {
            val previousFlagDrop = _flagDrop.value
            _flagDrop.value = flagDrop
            Logger.d("✅ Flag drop actualizado: \$$previousFlagDrop -> \$$flagDrop")
        } else {
            Logger.w("⚠️ Flag drop recibido es 0 o inválido: $flagDrop")
        }

        // With units counted, the display shows the fare, else the flag drop, else the previous
        // value. With zero units it shows the flag drop even when the fare is larger. Example:
        // units 0, fare 900 and flag 700 show 700; units 3 and fare 900 show 900; units 3, fare 0
        // and flag 0 keep the last shown fare.
        val totalUnits = (breakdown["total_units"] as? Number)?.toInt() ?: 0

        // Sin fichas acumuladas se muestra la bajada de bandera
        val displayFare = if (totalUnits != 0) {
            when {
                fare > 0.0 -> fare
                flagDrop > 0.0 -> flagDrop
                else -> _taximeterFare.value ?: 0.0
            }
        } else {
            flagDrop
        }

        writeDebugLog(
            "MainViewModel.kt:474",
            "Calculando displayFare",
            mapOf(
                "fare" to fare,
                "flagDrop" to flagDrop,
                "displayFareBefore" to displayFare
            ),
            "H1"
        )
        // This becomes final_fare in both close paths.
        _taximeterFare.value = displayFare
        writeDebugLog(
            "MainViewModel.kt:483",
            "_taximeterFare actualizado",
            mapOf(
                "displayFare" to displayFare,
                "taximeterFareValue" to _taximeterFare.value
            ),
            "H1"
        )

        // String.format uses the default locale, so the separator may be a comma, as in "3,46 km".
        val formattedDistance = String.format("%.2f", distanceKmValue) + " km"
        _distanceKm.value = formattedDistance
        writeDebugLog(
            "MainViewModel.kt:452",
            "_distanceKm actualizado",
            mapOf(
                "distanceKm" to distanceKmValue,
                "distanceKmFormatted" to formattedDistance,
                "distanceKmAfter" to _distanceKm.value
            ),
            "G"
        )

        // With no units, anything under a minute shows as 0 min; otherwise minutes are shown as
        // received.
        val displayDuration = if (totalUnits == 0 && durationMinutes < 1) 0 else durationMinutes
        _tripDuration.value = "$displayDuration min"

        _totalUnits.value = totalUnits

        // Prefers clock_units, then distance_units, then 0.
        val clockUnits = (breakdown["clock_units"] as? Number)?.toInt()
            ?: (breakdown["distance_units"] as? Number)?.toInt()
            ?: 0
        _distanceUnits.value = clockUnits
        Logger.d("⏱️ Fichas del reloj actualizadas: $clockUnits")

        val idleUnits = (breakdown["idle_units"] as? Number)?.toInt() ?: 0
        _idleUnits.value = idleUnits

        val clockProgress = (breakdown["clock_progress"] as? Number)?.toDouble() ?: 0.0
        // Clamped, then scaled and truncated, so 0.999 gives 99.
        _clockProgressPercent.value = (clockProgress.coerceIn(0.0, 1.0) * 100).toInt()

        val farePerUnit = (breakdown["fare_per_unit"] as? Number)?.toDouble() ?: 0.0
        // Zero or missing values are ignored, so the last positive rate stays.
        if (farePerUnit > 0.0) {
            _farePerUnit.value = farePerUnit
        }

        // The root idle_seconds comes first, then the breakdown's. The value is truncated, so 12.7
        // shows as 12.
        val idleSeconds = (fareInfo["idle_seconds"] as? Number)?.toInt()
            ?: (breakdown["idle_seconds"] as? Number)?.toInt()
            ?: 0
        _idleSeconds.value = idleSeconds
        Logger.d("⏱️ Tiempo detenido actualizado: ${idleSeconds}s")

        // Los recargos pueden venir dentro del desglose o en la raíz de la respuesta
        val breakdownSurcharges = breakdown["applied_surcharges"] as? List<*>
        // The breakdown list wins when it is non-empty, then the root list; otherwise the
        // surcharges are cleared. Non-string entries are dropped.
        if (!breakdownSurcharges.isNullOrEmpty()) {
            _appliedSurcharges.value = breakdownSurcharges.mapNotNull { it as? String }
        } else {
            val rootSurcharges = fareInfo["applied_surcharges"] as? List<*>
            if (!rootSurcharges.isNullOrEmpty()) {
                _appliedSurcharges.value = rootSurcharges.mapNotNull { it as? String }
            } else {
                _appliedSurcharges.value = emptyList()
            }
        }

        // Progress uses the raw distance from the map, not the formatted text.
        updateTripProgress(distanceKmValue)

        Logger.d(
            "✅ Taxímetro actualizado: fare=\$$displayFare, flag_drop=\$${_flagDrop.value}, " +
                "total_units=${_totalUnits.value}, surcharges=${_appliedSurcharges.value}"
        )
    }

    /**
     * Progreso del viaje en curso como porcentaje de la distancia total (máximo 100)
     */
    private fun updateTripProgress(distanceTraveledKm: Double) {
        // Only EN_CURSO trips with a positive planned distance get progress; anything else resets
        // it to 0. Example: 3.2 km of 8 km gives 40, and 9 km of 8 km gives 100.
        val trip = _currentTrip.value
        if (trip != null && trip.status == "EN_CURSO") {
            val totalDistanceKm = trip.distanceKm
            if (totalDistanceKm != null && totalDistanceKm > 0.0) {
                val progress = (distanceTraveledKm / totalDistanceKm * 100).toInt()
                _tripProgress.value = minOf(progress, 100)
            } else {
                _tripProgress.value = 0
            }
        } else {
            _tripProgress.value = 0
        }
    }

    fun stopTaximeterUpdates() {
        taximeterUpdateJob?.cancel()
        taximeterUpdateJob = null
    }

    /**
     * ✅ ETA (Estimated Time of Arrival) - Iniciar cálculo automático del tiempo estimado
     * Se ejecuta cada segundo para mantener el estimado actualizado
     */
    fun startEtaCalculation() {
        // Restarting cancels any previous loop first. stopEtaCalculation also resets the text to
        // "--:--".
        stopEtaCalculation() // Asegurarse de detener cálculo anterior

        etaUpdateJob = viewModelScope.launch {
            while (isActive) {
                // The first estimate appears after one second, not at once.
                delay(1000) // Actualizar cada segundo

                val trip = _currentTrip.value
                val currentLocation = locationService.getCurrentLocation()

                // Solo calcular ETA si el viaje está aceptado o en camino
                if (trip != null &&
                    (trip.status in listOf("ACEPTADO", "EN_CAMINO_PASAJERO")) &&
                    trip.originLatitude != null &&
                    trip.originLongitude != null &&
                    currentLocation != null) {

                    // Only ACEPTADO and EN_CAMINO_PASAJERO trips with origin coordinates and a
                    // current location are estimated; every other case shows "--:--".
                    val eta = calculateEta(
                        currentLocation.latitude,
                        currentLocation.longitude,
                        trip.originLatitude,
                        trip.originLongitude
                    )

                    _etaCountdown.value = formatEtaTime(eta)

                } else {
                    // Si no hay viaje activo, mostrar guiones
                    _etaCountdown.value = "--:--"
                }
            }
        }
    }

    /**
     * ✅ ETA - Detener cálculo automático
     */
    fun stopEtaCalculation() {
        etaUpdateJob?.cancel()
        etaUpdateJob = null
        _etaCountdown.value = "--:--"
    }

    /**
     * ✅ ETA - Calcular estimado de llegada basado en distancia y velocidad promedio
     */
    private fun calculateEta(
        currentLat: Double, currentLon: Double,
        destLat: Double, destLon: Double
    ): Long {
        // Straight-line distance divided by 9.72 m/s, truncated. Example: 3,000 m gives 308 s,
        // shown as 05:08.
        val distance = calculateDistance(currentLat, currentLon, destLat, destLon)
        val etaSeconds = (distance / 9.72).toLong() // Velocidad promedio en m/s (aprox. 35 km/h)

        // Aplicar mínimo de 0 segundos (no valores negativos)
        return maxOf(etaSeconds, 0L)
    }

    /**
     * ✅ ETA - Calcular distancia entre dos puntos usando fórmula de Haversine
     */
    private fun calculateDistance(
        lat1: Double, lon1: Double,
        lat2: Double, lon2: Double
    ): Double {
        val earthRadius = 6371000.0 // Radio de la Tierra en metros

        val latDiff = Math.toRadians(lat2 - lat1)
        val lonDiff = Math.toRadians(lon2 - lon1)

        val a = sin(latDiff / 2) * sin(latDiff / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(lonDiff / 2) * sin(lonDiff / 2)

        // c is the central angle in radians; multiplied by the mean Earth radius in metres, it
        // gives the distance. Example: 0.01° of latitude comes to about 1,112 m.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return earthRadius * c
    }

    /**
     * ✅ ETA - Formatear tiempo estimado en formato MM:SS
     */
    private fun formatEtaTime(seconds: Long): String {
        // Zero also shows as "--:--", so being at the pickup shows dashes rather than 00:00.
        // Example: 65 s gives "01:05", and past 99 minutes the minutes field grows to three
        // digits.
        return if (seconds > 0) {
            val minutes = seconds / 60
            val remainingSeconds = seconds % 60
            String.format("%02d:%02d", minutes, remainingSeconds)
        } else {
            "--:--"
        }
    }

    /**
     * ✅ Inicializar servicios y verificar viaje activo
     */
    fun initializeServices() {
        // ✅ IMPORTANTE: Conectar WebSocket PRIMERO, independientemente del estado en línea
        connectWebSocket()

        // Iniciar servicios
        startTripService()
        // The order is: handlers are registered inside connectWebSocket before connecting, then
        // TripService and GPS tracking start, then the offline observers, and the active-trip sync
        // loop starts last. Each call launches another pair of offline collectors; only the sync
        // loop replaces its previous job.
        startLocationTracking()  // ✅ Iniciar tracking GPS

        // Configurar observables de offline
        observeOfflineStatus()
        // Initial one-off read of the queue size.
        updatePendingSyncCount() // ✅ Actualizar contador de sincronización inicial

        // ✅ Sincronizar estado del viaje activo
        startActiveTripSync()
    }

    // Sincroniza el viaje activo cada 30 s con viaje o estado OCUPADO, cada 60 s en otro caso
    private fun startActiveTripSync() { activeTripSyncJob?.cancel(); activeTripSyncJob = viewModelScope.launch(exceptionHandler) { try { delay(if (_currentTrip.value == null && _driverStatus.value != DriverStatus.OCUPADO) 60000L else 30000L) } catch (e: Exception) { Logger.e(e, "Error crítico en startActiveTripSync"); return@launch }; try { while (true) { try { Logger.d("Sincronizando viaje activo con el servidor..."); loadActiveTrip() } catch (e: Exception) { Logger.e(e, "Error en loadActiveTrip durante sincronización") }; delay(if (_currentTrip.value == null && _driverStatus.value != DriverStatus.OCUPADO) 60000L else 30000L) } } catch (e: Exception) { Logger.e(e, "Error crítico en startActiveTripSync") } } }
    
    /**
     * Handlers are registered before the connect call, so events delivered right after the socket
     * opens find a handler. A false result logs a warning and an exception logs an error; neither
     * is rethrown.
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
                // For trip_request, a message without trip_id is ignored. Missing addresses become
                // empty strings and missing coordinates become 0.0. A JSON null in any field read
                // with asString, asInt or asDouble throws, and the catch below drops the whole
                // message.
                val tripId = json.get("trip_id")?.asInt
                if (tripId != null) {
                    Logger.i("WebSocket: Solicitud de viaje recibida #$tripId")
                    
                    // Crear TripEntity desde JSON
                    val originAddress = json.get("origin_address")?.asString ?: ""
                    val destinationAddress = json.get("destination_address")?.asString ?: ""
                    val originLat = json.get("origin_latitude")?.asDouble ?: 0.0
                    val originLng = json.get("origin_longitude")?.asDouble ?: 0.0
                    val destLat = json.get("destination_latitude")?.asDouble ?: 0.0
                    val destLng = json.get("destination_longitude")?.asDouble ?: 0.0
                    val estimatedFare = json.get("estimated_fare")?.asDouble
                    val estimatedDistance = json.get("estimated_distance_km")?.asDouble
                    // Labels joined with commas, or null; see parseServiceOptionLabels.
                    val serviceOptionLabels = parseServiceOptionLabels(json)
                    val disabilityNotes = json.get("disability_notes")?.asString
                    // A missing status defaults to SOLICITADO.
                    val statusValue = json.get("status")?.asString ?: "SOLICITADO"
                    
                    // Fields the event does not carry are 0 or null. The offer reaches the
                    // repository through emitTripRequestToDriver in a coroutine.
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
                    launch { emitTripRequestToDriver(tripEntity, tripId) }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_request desde WebSocket")
            }
        }
        
        // Handler para viajes asignados pendientes de aceptación (trip_assigned_pending_accept)
        webSocketManager.registerHandler("trip_assigned_pending_accept") { json ->
            try {
                // Same parsing as trip_request but without fare, distance, service options or
                // notes. It is forwarded through emitTripOfferToDriver, which calls the same
                // repository handler.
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
                    
                    launch { emitTripOfferToDriver(tripEntity, tripId) }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_assigned_pending_accept desde WebSocket")
            }
        }
        
        // Handler para viajes asignados manualmente por el operador (trip_accepted)
        webSocketManager.registerHandler("trip_accepted") { json ->
            try {
                // Only the id is read. Any other trip data for this event comes from
                // loadManualAssignment.
                val tripId = json.get("trip_id")?.asInt ?: return@registerHandler
                Logger.i("WebSocket: Viaje #$tripId asignado manualmente por operador (trip_accepted)")
                launch { loadManualAssignment(tripId) }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_accepted desde WebSocket")
            }
        }
        
        // Handler para viajes completados (trip_completed)
        webSocketManager.registerHandler("trip_completed") { json ->
            try {
                // Ignored unless the id matches the loaded trip, so completions for other trips
                // leave the driver's state alone.
                val tripId = json.get("trip_id")?.asInt
                if (tripId != null) {
                    Logger.i("WebSocket: Viaje #$tripId completado")
                    
                    // Solo si es el viaje actual
                    if (_currentTrip.value?.id == tripId) {
                        launch { clearCompletedTrip(tripId) }
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_completed desde WebSocket")
            }
        }

        webSocketManager.registerHandler("trip_update") { json ->
            try {
                // Parsing and id checks happen inside handleTripUpdateFromWebSocket.
                handleTripUpdateFromWebSocket(json)
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_update desde WebSocket")
            }
        }

        // The payload is not read; eligibility is set on whichever trip is loaded.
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
                    // JSON null is filtered out before asString, which would throw on it. A
                    // missing or null message falls back to the default text.
                    val message = json.get("message")?.takeIf { !it.isJsonNull }?.asString
                        ?: "El viaje fue cancelado por la central."
                    Logger.i("WebSocket: Viaje #$tripId cancelado")
                    // Unlike trip_completed, cancellations are not checked against _currentTrip.
                    // handleTripCancellation gets every trip id that arrives.
                    launch { handleTripCancellation(tripId, message) }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_cancelled desde WebSocket")
            }
        }
    }
    
    /**
     * Plain startService; a failure is only logged.
     */
    private fun startTripService() {
        try {
            val intent = Intent(context, TripService::class.java)
            context.startService(intent)
        } catch (e: Exception) {
            Logger.e(e, "Error iniciando TripService")
        }
    }
    
    private fun startLocationTracking() {
        Logger.i("🚀 MainViewModel.startLocationTracking() llamado")
        Logger.d("📍 MainViewModel: GPS disponible: ${locationService.isGPSAvailable()}")
        // Each fix is only logged. The only outcome checked is the boolean return value, and
        // false covers both missing permissions and other failures.
        val success = locationService.startTracking(callback = LocationUpdateLogger)
        if (success) {
            Logger.i("✅ MainViewModel: Tracking de ubicación iniciado exitosamente")
        } else {
            Logger.w("❌ MainViewModel: No se pudo iniciar tracking de ubicación - permisos no otorgados o error")
        }
    }
    
    private fun observeOfflineStatus() {
        launch {
            // Every offline-to-online change syncs the pending queue.
            networkMonitor.isOnline.collect(OfflineStatusCollector(this))
        }
        launch {
            offlineQueueRepository.getPendingCountFlow().collect(PendingSyncCountCollector(this))
        }
    }

    fun setManualTripDiscount(code: String, enabled: Boolean) {
        val previous = _appliedDiscountCodes.value ?: emptyList()
        val updated = previous.toMutableList().apply {
            // Enabling an applied code adds no duplicate, and disabling removes every copy.
            // Example: [A] with B enabled gives [A, B], and then disabling A gives [B].
            if (enabled && !contains(code)) add(code)
            if (!enabled) removeAll { it == code }
        }
        // Applied locally first; rolled back to the previous codes if the server does not accept it.
        _appliedDiscountCodes.value = updated
        // The meter gets the new list at once, before the server answers.
        sendDiscountsToTaximeter(updated)

        launch {
            try {
                // The whole list is sent, not just the change.
                val res = apiService.setManualTripDiscounts(ManualTripDiscountsRequest(updated))
                if (res.isSuccessful && res.body() != null) {
                    val body = res.body()!!
                    // Server values replace the local ones when present; an absent field keeps the
                    // local list.
                    body.availableDiscounts?.let { _availableDiscounts.value = it }
                    body.appliedDiscountCodes?.let {
                        _appliedDiscountCodes.value = it
                        sendDiscountsToTaximeter(it)
                    }
                } else {
                    _appliedDiscountCodes.value = previous
                    sendDiscountsToTaximeter(previous)
                    _tripFlowMessage.value = "No se pudo guardar el descuento"
                }
            } catch (e: Exception) {
                _appliedDiscountCodes.value = previous
                sendDiscountsToTaximeter(previous)
                _tripFlowMessage.value = "No se pudo guardar el descuento"
                Logger.e(e, "Error guardando descuento del viaje manual")
            }
        }
    }

    /**
     * Sent with plain startService even when no meter is running.
     */
    private fun sendDiscountsToTaximeter(codes: List<String>) {
        context.startService(
            Intent(context, TaximeterService::class.java).apply {
                action = TaximeterService.ACTION_SET_DISCOUNTS
                putStringArrayListExtra("DISCOUNT_CODES", ArrayList(codes))
            }
        )
    }

    /**
     * Returns labels for the applied codes found in availableDiscounts, in that list's order;
     * codes missing there are dropped. Example: 10.0 gives "Label (10%)" and 12.5 gives "Label
     * (12.5%)".
     */
    private fun selectedDiscountLabels(): List<String> {
        val applied = _appliedDiscountCodes.value?.toSet() ?: emptySet()
        val discounts = _availableDiscounts.value ?: emptyList()
        return discounts.filter { it.code in applied }.map {
            val pct = if (it.percent % 1.0 == 0.0) it.percent.toInt() else it.percent
            "${it.label} (${pct}%)"
        }
    }

    /**
     * Moves into CIERRE_PENDIENTE while the queue reports a pending close and no trip is loaded.
     * Once it no longer does, it moves back to LIBRE and reloads stats and recent trips. The LIBRE
     * change is not sent to the server here.
     */
    internal suspend fun refreshPendingClosureState() {
        if (offlineQueueRepository.hasPendingTripCompletion()) {
            if (_currentTrip.value == null) _driverStatus.value = DriverStatus.CIERRE_PENDIENTE
        } else if (_driverStatus.value == DriverStatus.CIERRE_PENDIENTE) {
            _driverStatus.value = DriverStatus.LIBRE
            loadStats()
            loadRecentTrips()
        }
    }

    fun updatePendingSyncCount() {
        launch {
            // Read in a coroutine, so the badge keeps its old value until the query returns.
            _pendingSyncCount.value = offlineQueueRepository.getPendingCount()
        }
    }

    fun forceSync() {
        launch {
            // isSyncing stays true while flushPendingLocations polls, up to its 30 s default.
            // Errors are logged, and the flag is always reset in finally.
            _isSyncing.value = true
            try {
                flushPendingLocations()
                _pendingSyncCount.postValue(offlineQueueRepository.getPendingCount())
            } catch (e: Exception) {
                Logger.e(e, "Error forzando sincronización")
            } finally {
                _isSyncing.value = false
            }
        }
    }

    /**
     * Encola la sincronización de la cola offline (crítica si hay un cierre de viaje
     * pendiente) y espera hasta `timeoutMs` a que no queden ubicaciones pendientes.
     * Devuelve false si al agotarse el tiempo aún quedan ubicaciones.
     */
    private suspend fun flushPendingLocations(timeoutMs: Long = 30_000): Boolean {
        // Requests the critical sync when a trip close is queued and the normal one otherwise;
        // either way, the sync is requested before locations are checked.
        if (offlineQueueRepository.hasPendingTripCompletion()) {
            SyncWorker.enqueueCritical(context)
        } else {
            SyncWorker.enqueue(context)
        }
        if (!offlineQueueRepository.hasPendingLocations()) return true

        // Polls once per second. Example: with 3,000 ms it checks after 1, 2 and 3 s. The first
        // check waits a full second, so any wait costs at least 1 s.
        val pollInterval = 1_000L
        var elapsed = 0L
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
        // Lighter than disconnectAll: Android services keep running and no state is reset.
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
        // Runs before the coroutine, so the WebSocket and GPS are already stopped when the server
        // is told.
        disconnectAll()
        launch {
            try {
                apiService.driverLogout()
            } catch (e: Exception) {
                com.dralelia.utils.Logger.w("Logout remoto: ${e.message}")
            }
            authManager.clearTokens()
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
        activeTripSyncJob?.cancel()
        activeTripSyncJob = null
        webSocketManager.disconnect()
        locationService.stopTracking()
        // stopService on a service that is not running just returns false. An exception skips the
        // remaining stop.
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

    /**
     * Builds the name, vehicle line and rating from the profile. Example: plate AB123 with model
     * "X Y" gives "Vehículo: AB123 - X Y", and no plate gives "Vehículo: ---" even when a model
     * exists.
     */
    fun loadDriverInfo() {
        launch {
            try {
                val response = apiService.getDriverProfile()
                if (response.isSuccessful && response.body() != null) {
                    val profile = response.body()!!
                    _driverName.value = profile.full_name ?: profile.username
                    val plateNumber = profile.vehicle_plate ?: profile.vehicle?.plateNumber
                    // Without vehicle_model, brand and model are joined with a space. With
                    // neither, the result is an empty string, which the blank check below skips.
                    val model = profile.vehicle_model
                        ?: listOfNotNull(profile.vehicle?.brand, profile.vehicle?.model).joinToString(" ")
                    _vehicleInfo.value = buildString {
                        if (!plateNumber.isNullOrBlank()) {
                            append("Vehículo: $plateNumber")
                            if (model.isNotBlank()) append(" - $model")
                        } else {
                            append("Vehículo: ---")
                        }
                    }
                    // Formatted with one decimal in the default locale; null shows "--".
                    _rating.value = profile.rating?.let { "%.1f".format(it) } ?: "--"
                } else if (response.code() == 401) {
                    com.dralelia.utils.Logger.w("Token expirado al cargar perfil del conductor - código 401")
                    // Tokens are cleared before the fallback name is read from the stored user.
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
                // An inactive or missing shift triggers startDriverShift. If that fails, the first
                // inactive response is applied, so shiftActive ends up false. A failed lookup
                // applies nothing.
                when (val result = driverRepository.getDriverShift()) {
                    is DriverResult.Success -> {
                        val shift = result.data.shift
                        if (shift != null && shift.active) {
                            applyShiftResponse(result.data)
                        } else {
                            // No hay turno activo — abrir uno nuevo
                            when (val startResult = driverRepository.startDriverShift()) {
                                is DriverResult.Success -> applyShiftResponse(startResult.data)
                                is DriverResult.Error   -> {
                                    com.dralelia.utils.Logger.w("auto-start turno: ${startResult.message}")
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

    /**
     * Only opens a shift; with one already active it does nothing, so closing goes through
     * endShiftDeferred or endShiftWithSettlement.
     */
    fun toggleShift() {
        if (_shiftActive.value == true) return
        startShift()
    }

    fun startShift() {
        launch {
            // Failures are only logged, and shiftActive keeps its value.
            when (val result = driverRepository.startDriverShift()) {
                is DriverResult.Success -> {
                    applyShiftResponse(result.data)
                }
                is DriverResult.Error -> {
                    Logger.e("startShift: ${result.message}")
                }
                else -> { }
            }
        }
    }

    /**
     * Fetches the settlement preview. On error the message is shown and any old preview is
     * dropped.
     */
    fun loadShiftSettlementPreview() {
        launch {
            when (val result = driverRepository.getShiftSettlementPreview()) {
                is DriverResult.Success -> {
                    _shiftSettlementPreview.postValue(result.data.preview)
                }
                is DriverResult.Error -> {
                    _shiftEndMessage.postValue(result.message)
                    _shiftSettlementPreview.postValue(null)
                }
                else -> { }
            }
        }
    }

    fun endShiftDeferred() {
        launch {
            // settle=false closes without a settlement. Example: pendingCarryover 12345.6 shows
            // $12345 in the message, while zero or null shows the no-settlement text. In both
            // cases the logout flag is raised.
            when (val result = driverRepository.endDriverShift(settle = false)) {
                is DriverResult.Success -> {
                    applyShiftResponse(result.data)
                    val pending = result.data.pendingCarryover
                    val msg = when {
                        pending != null && pending > 0 ->
                            "Turno cerrado. Bruto acumulado para el pr\u00f3ximo turno: $${pending.toInt()}"
                        else -> "Turno cerrado sin rendici\u00f3n"
                    }
                    _shiftEndMessage.postValue(msg)
                    _logoutAfterShiftEnd.postValue(true)
                }
                is DriverResult.Error -> _shiftEndMessage.postValue(result.message)
                else -> { }
            }
        }
    }

    fun endShiftWithSettlement(commissionPercent: Double, expenses: List<ShiftExpenseItem>) {
        launch {
            // Sends the commission and expenses with settle=true. The message uses finalAmount,
            // else amount, truncated. With a settlement, the UI gets completedSettlement instead
            // of the logout flag.
            when (val result = driverRepository.endDriverShift(
                settle = true,
                commissionPercent = commissionPercent,
                expenses = expenses
            )) {
                is DriverResult.Success -> {
                    applyShiftResponse(result.data)
                    val settlement = result.data.settlement
                    val total = settlement?.finalAmount ?: settlement?.amount
                    val msg = when {
                        total != null -> "Turno cerrado. Rendici\u00f3n enviada: $${total.toInt()}"
                        else -> "Turno cerrado y rendici\u00f3n enviada"
                    }
                    _shiftEndMessage.postValue(msg)
                    if (settlement != null) {
                        _completedSettlement.postValue(settlement)
                    } else {
                        _logoutAfterShiftEnd.postValue(true)
                    }
                }
                is DriverResult.Error -> _shiftEndMessage.postValue(result.message)
                else -> { }
            }
        }
    }

    fun clearShiftEndMessage() {
        _shiftEndMessage.value = null
    }

    fun clearLogoutAfterShiftEnd() {
        _logoutAfterShiftEnd.value = false
    }

    fun clearShiftSettlementPreview() {
        _shiftSettlementPreview.value = null
    }

    fun clearCompletedSettlement() {
        _completedSettlement.value = null
    }

    private fun applyShiftResponse(data: DriverShiftResponse) {
        // Posted, so these values land on the main thread later.
        _shiftActive.postValue(data.shift?.active == true)
        // The status match is case-insensitive. FUERA_DE_SERVICIO maps to OFFLINE, and any other
        // value or null leaves driverStatus unchanged.
        when (data.vehicleStatus?.uppercase()) {
            "OCUPADO" -> _driverStatus.postValue(DriverStatus.OCUPADO)
            "FUERA_DE_SERVICIO" -> _driverStatus.postValue(DriverStatus.OFFLINE)
            "LIBRE" -> _driverStatus.postValue(DriverStatus.LIBRE)
        }
    }

    fun startManualTripIfShiftActive() {
        // Requires an active shift and no loaded trip but, unlike setStatus, ignores the current
        // status.
        if (_shiftActive.value != true) {
            Logger.w("Viaje manual bloqueado: turno inactivo")
            return
        }
        if (_currentTrip.value != null) {
            return
        }
        startManualTrip()
    }

    fun loadStats() {
        launch {
            try {
                // On success, the stats call fills every counter and returns. If it fails, the
                // legacy earnings call below fills only earnings and trips.
                when (val result = driverRepository.getDriverStats()) {
                    is DriverResult.Success -> {
                        val data = result.data
                        _todayEarnings.value = data.todayEarnings.toInt()
                        _todayTrips.value = data.todayTrips
                        _timeLibreHours.value = data.timeLibreHours
                        _timeOcupadoHours.value = data.timeOcupadoHours
                        _distanceLibreKm.value = data.distanceLibreKm
                        _distanceOcupadoKm.value = data.distanceOcupadoKm
                        data.rating?.let {
                            _rating.value = String.format(Locale.getDefault(), "%.1f", it)
                        }
                        return@launch
                    }
                    is DriverResult.Error -> {
                        // Continuar con fallback legacy si /driver/stats falla
                        Logger.w("Error /driver/stats: ${result.message}")
                    }
                    else -> {
                    }
                }

                // Fallback compatible con backend actual
                val date = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                    .format(java.util.Date())
                // Both bounds are today's date in the device's time zone, formatted as yyyy-MM-dd.
                val response = apiService.getDriverEarnings(startDate = date, endDate = date)
                val earningsData = response.body()

                if (response.isSuccessful && earningsData != null) {
                    Logger.d("MainViewModel: Cargando estadísticas - success=${earningsData.success}")
                    // A response without a today block resets both counters to 0 rather than
                    // keeping the old values.
                    earningsData.today?.let { today ->
                        _todayEarnings.value = today.earnings.toInt()
                        _todayTrips.value = today.trips
                        Logger.d("MainViewModel: Estadísticas de hoy - earnings=${today.earnings}, trips=${today.trips}")
                    } ?: run {
                        Logger.w("MainViewModel: No hay datos de 'today' en la respuesta")
                        _todayEarnings.value = 0
                        _todayTrips.value = 0
                    }
                } else {
                    if (response.code() == 401) {
                        Logger.w("Token expirado al cargar estadísticas - código 401")
                        // A 401 clears tokens; other errors are only logged.
                        authManager.clearTokens()
                    } else {
                        Logger.w("Error cargando estadísticas: código ${response.code()}")
                        Logger.w("Error body: ${response.errorBody()?.string()}")
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error cargando estadísticas")
            }
        }
    }

    /**
     * Actualiza el contador de notificaciones
     */
    fun updateNotificationCount(count: Int) {
        _notificationCount.value = count
    }

    /**
     * Carga los viajes recientes del conductor
     */
    fun loadRecentTrips(completedTripId: Int? = null) {
        launch {
            try {
                Logger.d("🔄 Cargando viajes recientes...")
                // Fetches the newest 10 trips. When completedTripId is missing from them, that
                // trip is fetched by id and put first, so a just-closed trip shows even if the
                // list lags behind.
                val response = apiService.getDriverTrips(limit = 10, offset = 0)
                if (response.isSuccessful && response.body() != null) {
                    val trips = response.body()!!.trips
                    
                    // Verificar específicamente si el viaje completado está en la lista recibida del backend
                    var completedTripFromBackend: Trip? = null
                    if (completedTripId != null) {
                        val completedTripInList = trips.find { it.id == completedTripId }
                        if (completedTripInList != null) {
                            Logger.d("✅ Viaje #$completedTripId encontrado en la lista de viajes recientes")
                        } else {
                            Logger.w("⚠️ Viaje #$completedTripId no encontrado en la lista de viajes recientes. Buscando específicamente...")
                            // Intentar obtener el viaje directamente para agregarlo manualmente
                            try {
                                val singleTripResponse = apiService.getTripById(completedTripId)
                                if (singleTripResponse.isSuccessful && singleTripResponse.body() != null) {
                                    completedTripFromBackend = singleTripResponse.body()
                                    Logger.d("✅ Viaje #$completedTripId encontrado específicamente. Agregando a la lista...")
                                } else {
                                    Logger.w("⚠️ No se pudo obtener el viaje #$completedTripId específicamente (código: ${singleTripResponse.code()})")
                                }
                            } catch (e: Exception) {
                                Logger.e(e, "❌ Error buscando viaje #$completedTripId específicamente")
                            }
                        }
                    }
                    
                    Logger.d("📋 IDs de viajes recibidos del backend: ${trips.map { it.id }.joinToString(", ")}")
                    
                    // Ordenar viajes por fecha más reciente (completed_at o requested_at)
                    val sortedTrips = trips.sortedByDescending { trip ->
                        try {
                            // Priorizar completed_at si está disponible, sino usar requested_at
                            val date = trip.completedAt?.time ?: trip.requestedAt?.let {
                                // The sort key is completedAt, else requestedAt parsed as an
                                // instant. A string with no Z, no + and no trailing -hh:mm offset
                                // is read as UTC by appending Z, and anything unparsable sorts
                                // last with 0.
                                try {
                                    // Intentar parsear como Instant (ISO 8601 con zona horaria)
                                    val instant = if (it.endsWith("Z") || it.contains("+") || 
                                                     (it.length >= 6 && (it.substring(it.length - 6).startsWith("+") || 
                                                                         it.substring(it.length - 6).startsWith("-")))) {
                                        Instant.parse(it)
                                    } else {
                                        // Si no tiene zona horaria, asumir UTC
                                        Instant.parse(it + "Z")
                                    }
                                    instant.toEpochMilli()
                                } catch (e: Exception) {
                                    0L
                                }
                            } ?: 0L
                            date
                        } catch (e: Exception) {
                            0L
                        }
                    }
                    
                    // Si encontramos el viaje completado pero no está en la lista, agregarlo al inicio
                    val finalSortedTrips = if (completedTripFromBackend != null) {
                        // Added only if sorting did not already include it.
                        val tripExists = sortedTrips.any { it.id == completedTripFromBackend!!.id }
                        if (!tripExists) {
                            Logger.d("📌 Colocando viaje recién completado #${completedTripFromBackend!!.id} al inicio de la lista")
                            listOf(completedTripFromBackend!!) + sortedTrips
                        } else {
                            sortedTrips
                        }
                    } else {
                        sortedTrips
                    }
                    
                    Logger.d("✅ Viajes recientes cargados: ${finalSortedTrips.size} viajes (total recibidos: ${trips.size})")
                    if (finalSortedTrips.isEmpty() && trips.isNotEmpty()) {
                        Logger.w("⚠️ ADVERTENCIA: Se recibieron ${trips.size} viajes pero la lista ordenada está vacía")
                    }
                    finalSortedTrips.forEachIndexed { index, trip ->
                        // Log detallado de cada viaje para debugging
                        val completedTime = trip.completedAt?.time
                        val createdTime = trip.createdAt?.time
                        val requestedTime = trip.requestedAt?.let {
                            try {
                                // Intentar parsear como Instant (ISO 8601)
                                val instant = if (it.endsWith("Z") || it.contains("+") || 
                                                 (it.length >= 6 && (it.substring(it.length - 6).startsWith("+") || 
                                                                     it.substring(it.length - 6).startsWith("-")))) {
                                    Instant.parse(it)
                                } else {
                                    Instant.parse(it + "Z")
                                }
                                instant.toEpochMilli()
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val sortDate = completedTime ?: createdTime ?: requestedTime ?: Long.MIN_VALUE
                        Logger.d("  ${index + 1}. Viaje #${trip.id} - ${trip.status} - Origen: ${trip.originAddress} - Destino: ${trip.destinationAddress} - SortKey: $sortDate (completedAt: $completedTime, createdAt: $createdTime, requestedAt: ${trip.requestedAt} -> $requestedTime)")
                    }
                    // Fallback: si se acaba de completar y la lista vino vacía, mantenemos la actual para evitar pantalla en blanco
                    if (completedTripId != null && finalSortedTrips.isEmpty() && _recentTrips.value?.isNotEmpty() == true) {
                        Logger.w("⚠️ Backend devolvió lista vacía tras completar viaje. Manteniendo lista actual para evitar UI vacía.")
                    } else {
                        _recentTrips.value = finalSortedTrips
                        Logger.d("📋 Lista de viajes recientes actualizada en LiveData: ${finalSortedTrips.size} viajes")
                    }
                } else {
                    if (response.code() == 401) {
                        Logger.w("❌ Token expirado al cargar viajes recientes - código 401")
                        authManager.clearTokens()
                    } else {
                        Logger.w("❌ Error cargando viajes: código ${response.code()}, mensaje: ${response.message()}")
                    }
                }
            } catch (e: JsonSyntaxException) {
                Logger.e(e, "❌ Error parseando respuesta de viajes (puede ser token expirado o formato incorrecto)")
                // Si hay error de parsing, puede ser porque el token expiró y el servidor devolvió HTML/error
                // Limpiar tokens
                authManager.clearTokens()
            } catch (e: Exception) {
                Logger.e(e, "❌ Error cargando viajes recientes")
            }
        }
    }

    /**
     * Acepta un viaje
     */
    fun acceptTrip(tripId: Int) {
        // The offer is cleared before the accept call, so a failed accept still leaves it cleared.
        // On success the notification is dismissed and loadActiveTrip loads the trip.
        launch {
            try {
                // Limpiar oferta de viaje
                tripRepository.clearIncomingTripOffer(tripId)
                
                if (tripRepository.acceptTrip(tripId)) {
                    // Cancelar notificación del viaje aceptado
                    val notificationManager = TaxiNotificationManager(context)
                    notificationManager.cancelTripRequestNotification(tripId)
                    loadActiveTrip()
                }
            } catch (e: Exception) {
                Logger.e(e, "Error aceptando viaje")
            }
        }
    }

    fun rejectTrip(tripId: Int, reason: String? = null) {
        launch {
            try {
                // Same order as acceptTrip: the offer is cleared even when the reject call fails.
                tripRepository.clearIncomingTripOffer(tripId)
                tripRepository.rejectTrip(tripId, reason)
            } catch (e: Exception) {
                com.dralelia.utils.Logger.e(e, "Error rechazando viaje")
            }
        }
    }

    // Parsear etiquetas de opciones de servicio; se usa "label" y, si falta, "code"
    private fun parseServiceOptionLabels(json: JsonObject): String? {
        // Example: [{label: A}, {code: B}, {label: ""}, "x"] gives "A, B", because a blank label
        // is not replaced by its code. No array, or no usable entry, gives null.
        val arr = json.getAsJsonArray("service_option_labels") ?: return null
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
        // Starts the ride, and is blocked while a close is queued. On success it sets OCUPADO,
        // moves the local trip to EN_CURSO, stops the no-show ticker and starts the meter.
        launch {
            try {
                if (offlineQueueRepository.hasPendingTripCompletion()) {
                    _driverStatus.setValue(DriverStatus.CIERRE_PENDIENTE)
                    _tripFlowMessage.setValue("Hay un viaje anterior pendiente de sincronizar.")
                    return@launch
                }

                com.dralelia.utils.Logger.i("AgentDebug H2: startTrip called tripId=$tripId")
                val result = tripRepository.startTrip(tripId)
                com.dralelia.utils.Logger.i("AgentDebug H2: startTrip result success=$result")

                if (result) {
                    _driverStatus.value = DriverStatus.OCUPADO
                    // copy keeps every other field. With no trip loaded this stays null, yet the
                    // meter still starts for tripId.
                    _currentTrip.value = _currentTrip.value?.copy(status = "EN_CURSO")
                    
                    // updateTripFlowUiState restarts the ticker only for pre-boarding statuses, so
                    // after EN_CURSO it stays stopped.
                    noShowTickerJob?.cancel()
                    updateTripFlowUiState()
                    startTaximeterService(tripId)
                }
            } catch (e: Exception) {
                com.dralelia.utils.Logger.e(e, "Error iniciando viaje")
            }
        }
    }

    /**
     * Closes a trip from the meter's last figures. Manual trips go through endManualTripInternal,
     * and others through tripRepository.completeTrip, which is told whether to try the API. A
     * non-null result resets the trip and sets LIBRE, or CIERRE_PENDIENTE when the queue still
     * holds a close.
     */
    fun completeTrip(tripId: Int) {
        // Checked and set on the main thread before the coroutine starts, so a second tap sees
        // true at once.
        if (_isCompletingTrip.value == true) {
            Logger.w("Ya hay un cierre de viaje en curso; se ignora el toque repetido")
            return
        }

        _isCompletingTrip.value = true

        launch {
        try {
            // Either the live flag or the persisted one is enough to route to the manual endpoint.
            val endedManually = _hasManualTrip.value == true || tripPersistenceHelper.isActiveTripManual()

            if (endedManually) {
                Logger.i("Viaje #$tripId es manual. Cerrando con su endpoint específico")
                val wasEnded = endManualTripInternal()
                if (!wasEnded) {
                    _tripFlowMessage.value = "No se pudo completar el viaje. Verificá que el GPS esté disponible."
                }
                // The early return still runs the finally block, which clears _isCompletingTrip.
                return@launch
            }

            // Waits up to 3 s for queued GPS points; the result decides attemptRemote below.
            val locationsFlushed = flushPendingLocations(timeoutMs = COMPLETION_LOCATION_FLUSH_TIMEOUT_MS)
            val fare = _taximeterFare.value ?: 0.0
            var completedDistanceKm = latestMeterDistanceKm
            var completedDurationMinutes = latestMeterDurationMinutes

            Logger.i(
                "Completando viaje #$tripId con datos del taxímetro: " +
                    "fare=$$fare, distance=${completedDistanceKm} km, duration=${completedDurationMinutes} min"
            )

            // attemptRemote is false when GPS points are still queued or the network is known to
            // be offline; a null isOnline counts as online.
            val completion = tripRepository.completeTrip(
                tripId = tripId,
                finalFare = fare,
                actualDistanceKm = completedDistanceKm,
                actualDurationMinutes = completedDurationMinutes,
                elapsedSeconds = latestMeterElapsedSeconds,
                meterSessionId = activeMeterSessionId,
                distanceUnits = _distanceUnits.value,
                idleUnits = _idleUnits.value,
                idleSeconds = latestMeterIdleSeconds,
                flagDrop = _flagDrop.value,
                farePerUnit = _farePerUnit.value,
                secondsPerIdleUnit = latestSecondsPerIdleUnit,
                metersPerUnit = latestMetersPerUnit,
                meterDistanceFactor = latestMeterDistanceFactor,
                meterAlgorithmVersion = latestMeterAlgorithmVersion,
                clockUnits = latestClockUnits,
                clockProgress = latestClockProgress,
                billableTimeSeconds = latestBillableTimeSeconds,
                billableDistanceMeters = latestBillableDistanceMeters,
                crossoverSpeedKmh = latestCrossoverSpeedKmh,
                attemptRemote = locationsFlushed && isOnline.value != false
            )

            // A null result leaves the trip, status and meter untouched so the driver can retry.
            if (completion == null) {
                Logger.w("No se pudo completar el viaje o no se recibieron datos")
                _tripFlowMessage.value = "No se pudo completar el viaje. Intentá nuevamente."
                return@launch
            }

            // Requests the critical sync when the repository queued the close.
            if (offlineQueueRepository.hasPendingTripCompletion()) {
                SyncWorker.enqueueCritical(context)
            } else {
                SyncWorker.enqueue(context)
            }

            // The status becomes LIBRE only if the queue no longer reports a pending close. Unlike
            // the manual success path, syncStatus is not called here.
            tripRepository.clearIncomingTripOffer()
            _tripCompletionData.value = completion
            _currentTrip.value = null
            tripPersistenceHelper.clearActiveTrip()
            noShowTickerJob?.cancel()
            _driverStatus.value = if (offlineQueueRepository.hasPendingTripCompletion()) {
                DriverStatus.CIERRE_PENDIENTE
            } else {
                DriverStatus.LIBRE
            }
            stopTaximeterService()
            loadStats()
            delay(1000)
            loadRecentTrips(completedTripId = tripId)

            launch {
                CompleteTripReload(this, tripId).invoke()
            }
        } catch (e: Exception) {
            Logger.e(e, "Error completando viaje")
            _tripFlowMessage.value = "No se pudo completar el viaje. Intentá nuevamente."
        } finally {
            // Cleared only after the 1 s pause and the first reload request, so repeat taps stay
            // ignored until then.
            _isCompletingTrip.value = false
        }
        }
    }

    fun clearTripFlowMessage() {
        _tripFlowMessage.value = null
    }

    fun updateTripFlowUiState() {
        // Each refresh also re-evaluates the no-show ticker, which is cancelled first.
        _tripFlowUiState.value = tripFlowCoordinator.computeUiState(_currentTrip.value)
        maybeStartNoShowTicker()
    }

    companion object {
        /**
         * Period of the no-show ticker.
         */
        private const val NO_SHOW_TICKER_INTERVAL_MS = 1_000L
    }

    // ===== LLEGADA AL PUNTO Y NO-SHOW =====

    // Recomputes the trip flow state every second until no-show cancellation
    // becomes available or the countdown runs out.
    private fun maybeStartNoShowTicker() {
        noShowTickerJob?.cancel()
        val trip = _currentTrip.value ?: return
        // The ticker starts only after arrival has been recorded and while the trip is ASIGNADO,
        // ACEPTADO or EN_CAMINO_PASAJERO, compared case-insensitively. Otherwise it just stays
        // cancelled.
        if (trip.driverArrivedAt.isNullOrBlank()) return
        if (trip.status.uppercase() !in setOf("ASIGNADO", "ACEPTADO", "EN_CAMINO_PASAJERO")) return

        noShowTickerJob = viewModelScope.launch {
            while (isActive) {
                val state = tripFlowCoordinator.computeUiState(_currentTrip.value)
                _tripFlowUiState.postValue(state)
                if (state.canCancelNoShow) {
                    // Eligibility is written into the trip copy so later recomputations keep it,
                    // and then the loop ends.
                    _currentTrip.postValue(_currentTrip.value?.copy(noShowCancelEligible = true))
                    break
                }
                // A null or spent countdown also ends the loop, for example 0 seconds left.
                if (state.noShowCountdownSeconds == null || state.noShowCountdownSeconds <= 0) {
                    break
                }
                delay(NO_SHOW_TICKER_INTERVAL_MS)
            }
        }
    }

    fun markArrivedAtPickup(tripId: Int) {
        launch {
            // Applies the server's arrival time, status, wait and eligibility to the loaded trip,
            // persists it, and restarts the ticker through updateTripFlowUiState.
            when (val result = driverRepository.markArrivedAtPickup(tripId)) {
                is DriverResult.Success -> {
                    val resp = result.data
                    _currentTrip.value = _currentTrip.value?.let { trip ->
                        tripFlowCoordinator.applyArrivedResponse(
                            trip = trip,
                            arrivedAt = resp.driverArrivedAt,
                            status = resp.status,
                            waitSeconds = resp.noShowWaitSeconds,
                            eligible = resp.noShowCancelEligible
                        )
                    }
                    tripPersistenceHelper.saveActiveTrip(_currentTrip.value)
                    _tripFlowMessage.value = resp.message ?: "Llegada registrada"
                    updateTripFlowUiState()
                }
                is DriverResult.Error -> {
                    _tripFlowMessage.value = result.message
                }
            }
        }
    }

    fun cancelTripNoShow(tripId: Int) {
        launch {
            // Same reset as cancelTrip, but with the passenger_no_show reason and its own default
            // message. On error only the message is set.
            when (val result = driverRepository.cancelTrip(tripId, "passenger_no_show")) {
                is DriverResult.Success -> {
                    noShowTickerJob?.cancel()
                    tripRepository.clearIncomingTripOffer()
                    _currentTrip.value = null
                    _driverStatus.value = DriverStatus.LIBRE
                    stopTaximeterService()
                    tripPersistenceHelper.clearActiveTrip()
                    updateTripFlowUiState()
                    _cancelTripMessage.value = result.data.message ?: "Viaje cancelado sin penalización"
                }
                is DriverResult.Error -> {
                    _cancelTripMessage.value = result.message
                }
            }
        }
    }

    private fun handleTripUpdateFromWebSocket(json: JsonObject) {
        // Updates without a type or id, or for another trip, are ignored, and only
        // driver_arrived_at_pickup is applied. Eligibility is set to false and the local wait is
        // kept, leaving eligibility to the ticker or the no-show event.
        val updateType = json.get("update_type")?.asString ?: return
        val tripId = json.get("trip_id")?.asInt ?: return
        if (_currentTrip.value?.id != tripId) return

        if (updateType == "driver_arrived_at_pickup") {
            val driverArrivedAt = json.get("driver_arrived_at")?.asString
            val status = json.get("status")?.asString
            _currentTrip.value = _currentTrip.value?.let { trip ->
                tripFlowCoordinator.applyArrivedResponse(
                    trip = trip,
                    arrivedAt = driverArrivedAt,
                    status = status,
                    waitSeconds = trip.noShowWaitSeconds,
                    eligible = false
                )
            }
            updateTripFlowUiState()
        }
    }

    private fun applyNoShowEligibleFromWebSocket() {
        // Applies to the loaded trip whatever its id. With no trip loaded, nothing changes apart
        // from the UI refresh.
        _currentTrip.value = _currentTrip.value?.copy(noShowCancelEligible = true)
        updateTripFlowUiState()
    }

    fun cancelTrip(tripId: Int) {
        launch {
        try {
            Logger.i("AgentDebug H3: cancelTrip called tripId=${tripId}")
            // Local state is reset only after the server accepts. On error the trip stays and the
            // server's message is shown.
            val result = driverRepository.cancelTrip(tripId)
            when (result) {
                is DriverResult.Success -> {
                    // CRÍTICO: Detener el ticker del temporizador de no-show
                    noShowTickerJob?.cancel()
                    
                    // Limpiar estado del viaje
                    tripRepository.clearIncomingTripOffer()
                    _currentTrip.value = null
                    
                    // Resetear estado del conductor a LIBRE
                    _driverStatus.value = DriverStatus.LIBRE
                    
                    // Detener TaximeterService
                    stopTaximeterService()
                    
                    // Limpiar estado persistido
                    tripPersistenceHelper.clearActiveTrip()
                    updateTripFlowUiState()
                    
                    val message = result.data.message ?: "Viaje cancelado"
                    _cancelTripMessage.value = message
                }
                is DriverResult.Error -> {
                    _cancelTripMessage.value = result.message
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "Error cancelando viaje")
            _cancelTripMessage.value = "Error al cancelar el viaje"
        }
        }
    }

    fun clearCancelTripMessage() {
        _cancelTripMessage.value = null
    }

    suspend fun refreshTripFromApi(tripId: Int): Trip? {
        // Fetched on IO and stored as returned, without mergeTripFromApi. A null result leaves the
        // current trip as it is.
        val apiTrip = withContext(Dispatchers.IO) {
            tripRepository.fetchTripFromApi(tripId)
        }
        if (apiTrip != null) {
            _currentTrip.value = apiTrip
        }
        return apiTrip
    }

    private fun mergeTripFromApi(apiTrip: Trip): Trip {
        val current = _currentTrip.value
        // For the same trip, local arrival and no-show values fill in where the API returns null.
        // Example: an API driverArrivedAt of null with a local value keeps the local one, while a
        // different id returns the API trip unchanged.
        if (current == null || current.id != apiTrip.id) return apiTrip
        return apiTrip.copy(
            driverArrivedAt = apiTrip.driverArrivedAt ?: current.driverArrivedAt,
            noShowCancelEligible = apiTrip.noShowCancelEligible ?: current.noShowCancelEligible,
            noShowWaitSeconds = apiTrip.noShowWaitSeconds ?: current.noShowWaitSeconds,
        )
    }

    /**
     * Reconciles the local trip with the server in this order: a queued close wins
     * (CIERRE_PENDIENTE, no reload), then an active manual trip, then the active-trips endpoint,
     * then the legacy trips list. Parse errors clear tokens. Other errors check the loaded trip by
     * id or, with none loaded, the manual endpoint.
     */
    fun loadActiveTrip() {
        launch {
            try {
                if (offlineQueueRepository.hasPendingTripCompletion()) {
                    Logger.i("Hay un cierre de viaje pendiente; no se reabrirá desde el servidor")
                    _driverStatus.value = DriverStatus.CIERRE_PENDIENTE
                    return@launch
                }
                // A restored manual trip ends the check; a thrown error goes to the catch below.
                if (tryLoadActiveManualTrip()) return@launch

                // API-first (no depende de 401 para recuperar el viaje activo)
                when (val result = driverRepository.getDriverActiveTrips()) {
                    is DriverResult.Success -> {
                        // Only the first active trip is used. A new id replaces and persists the
                        // trip and sets OCUPADO, while the same id leaves the local copy and its
                        // status untouched. The meter is not started on this path.
                        val activeTrip = result.data.firstOrNull()
                        if (activeTrip != null) {
                            val currentTripId = _currentTrip.value?.id
                            if (currentTripId != activeTrip.id) {
                                val mergedTrip = mergeTripFromApi(activeTrip)
                                _currentTrip.value = mergedTrip
                                tripPersistenceHelper.saveActiveTrip(mergedTrip)
                                _driverStatus.value = DriverStatus.OCUPADO
                            }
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
                
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    val trips = body.trips
                    
                    // Only these statuses count as active on the legacy path.
                    val activeTrips = listOf("ACEPTADO", "EN_CAMINO_PASAJERO", "EN_CURSO")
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
                                // Example: local ACEPTADO with API EN_CURSO keeps ACEPTADO and
                                // stops the meter until startTrip confirms boarding.
                                _currentTrip.value = updatedTrip
                                stopTaximeterService()
                                Logger.i("Viaje #${activeTrip.id}: API dice $apiTripStatus pero localmente $localTripStatus - no iniciar taxímetro hasta 'Pasajero a bordo'")
                            } else {
                                // Estado y progreso están alineados con el servidor
                                _currentTrip.value = mergeTripFromApi(activeTrip)
                                // Each sync of an EN_CURSO or EN_VIAJE trip sends ACTION_START
                                // again.
                                if (apiTripStatus in listOf("EN_CURSO", "EN_VIAJE")) {
                                    startTaximeterService(activeTrip.id)
                                } else {
                                    stopTaximeterService()
                                }
                            }
                        } else {
                            // Viaje nuevo encontrado desde API
                            Logger.i("Viaje activo encontrado: #${activeTrip.id}, estado: ${activeTrip.status}")
                            // A different trip replaces the local one, is persisted and sets
                            // OCUPADO. The meter starts only if the status is EN_CURSO or
                            // EN_VIAJE.
                            val updatedTrip = mergeTripFromApi(activeTrip)
                            _currentTrip.value = updatedTrip
                            tripPersistenceHelper.saveActiveTrip(updatedTrip)
                            _driverStatus.value = DriverStatus.OCUPADO
                            
                            // IMPORTANTE: Solo iniciar taxímetro si el viaje está EN_CURSO o EN_VIAJE
                            // No iniciar en estado ACEPTADO o EN_CAMINO_PASAJERO
                            if (activeTrip.status in listOf("EN_CURSO", "EN_VIAJE")) {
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
                        activeManualTripId = null
                        // Si había un viaje cargado, limpiar su persistencia
                        if (_currentTrip.value != null) {
                            tripPersistenceHelper.clearActiveTrip()
                        }
                        // With no active trip on the list, the manual flags are reset and the
                        // meter is stopped.
                        stopTaximeterService()
                        
                        if (_currentTrip.value == null) {
                            // Verificar que el estado del vehículo en el servidor sea coherente
                            val driverProfile = apiService.getDriverProfile()
                            // Only when no trip is loaded: if the server marks the vehicle OCUPADO
                            // while the local status is not, the server is reset to LIBRE.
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
                    // A 401 clears tokens to force a new login.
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
                Logger.e(e, "Error parseando respuesta de viaje activo (puede ser token expirado o formato incorrecto)")
                // Si hay error de parsing, podría ser por token expirado
                // Limpiar tokens para forzar re-login
                authManager.clearTokens()
            } catch (e: Exception) {
                Logger.e(e, "Error cargando viaje activo")
                // Si hay error de conexión, intentar usar viaje local si existe
                if (_currentTrip.value != null) {
                    // After a network error, a loaded trip is checked by id; otherwise the manual
                    // endpoint is tried.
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
                // Clears the local manual trip only when the lookup succeeded, reported no trip,
                // and a manual trip was marked active. A 401 or a failed lookup leaves state as it
                // is.
                if (!tryLoadActiveManualTrip() && !manualTripLookupFailed && _hasManualTrip.value == true) {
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
                Logger.e(e, "Error cargando viaje manual activo")
            }
        }
    }

    // ========== MANEJO DE VIAJE MANUAL ==========

    /**
     * Intenta cargar desde el servidor un taximetro manual activo del taxista actual.
     * Siempre consulta el servidor.
     * Returns: true si se recupero un taximetro manual activo, false en caso contrario.
     */
    private suspend fun tryLoadActiveManualTrip(): Boolean {
        // Reset first so the flag reflects this lookup only; loadActiveManualTrip reads it right
        // after.
        manualTripLookupFailed = false
        val response = apiService.getActiveManualTrip()
        
        // 401: token expirado
        if (response.code() == 401) {
            Logger.w("Token expirado al cargar viaje manual activo - código 401")
            manualTripLookupFailed = true
            return false
        }
        
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            val manual = body.manualTrip

            if (body.hasActiveTrip && manual != null) {
                // Usar trip_id si existe; si no, el id del viaje manual
                val tripId = manual.tripId ?: manual.id
                // A minimal trip: the id, the start location and "EN_VIAJE", with the other fields
                // null or false.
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
                // Discounts are set before the meter starts, so the start intent carries the
                // applied codes.
                _availableDiscounts.value = manual.availableDiscounts ?: emptyList()
                _appliedDiscountCodes.value = manual.appliedDiscountCodes ?: emptyList()
                // Recuperar el ID del servicio manual
                activeManualTripId = manual.id
                tripPersistenceHelper.saveManualTripIdentity(manual.id)

                startTaximeterService(tripId, true, manual.id)
                updateTripFlowUiState()

                return true
            }
        } else {
            // Any other failure also marks the lookup failed. A success with no active trip
            // returns false with the flag clear.
            Logger.d("No se pudo consultar viaje manual activo: código ${response.code()}")
            manualTripLookupFailed = true
        }
        return false
    }

    // ========== VERIFICACIÓN DE ESTADO DEL VIAJE ==========
    
    private fun checkCurrentTripStatus() {
        // Checks the loaded trip by id. COMPLETADO, CANCELADO, any status outside the three active
        // ones, or a 404 clears it, sets LIBRE and stops the meter; other codes are only logged.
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
                } else if (response.code() == 404) {
                    // El viaje ya no existe en el servidor, limpiarlo
                    Logger.w("No se pudo obtener el viaje #$tripId. Limpiando viaje actual.")
                    _currentTrip.value = null
                    _driverStatus.value = DriverStatus.LIBRE
                    stopTaximeterService()
                } else {
                    Logger.w("No se pudo verificar el viaje #$tripId: código ${response.code()}")
                }
            } catch (e: Exception) {
                Logger.e(e, "Error verificando estado del viaje #$tripId")
            }
        }
    }
    
    // ========== TIEMPO ONLINE ==========
    
    fun startOnlineTimeTracking() {
        // Restarting resets the start time to now. The text updates at once and then every 60 s.
        // Example: 3,900,000 ms elapsed gives "1h 5m", and 240,000 ms gives "4m".
        onlineTimeStart = Date()
        onlineTimeJob?.cancel()
        onlineTimeJob = viewModelScope.launch(exceptionHandler) {
            while (true) {
                onlineTimeStart?.let { start ->
                    val diff = Date().time - start.time
                    val hours = diff / (1000 * 60 * 60)
                    val minutes = (diff % (1000 * 60 * 60)) / (1000 * 60)
                    _onlineTime.value = if (hours > 0) {
                        "${hours}h ${minutes}m"
                    } else {
                        "${minutes}m"
                    }
                }
                delay(60000)
            }
        }
    }
    
    
    /**
     * Sincroniza el estado del vehículo a LIBRE
     */
    private fun syncVehicleStatusToLibre() {
        // The local status becomes LIBRE only after the server accepts.
        launch {
            try {
                Logger.i("Sincronizando estado del vehículo a LIBRE...")
                val request = UpdateStatusRequest(status = "LIBRE")
                val response = apiService.updateDriverStatus(request)
                
                if (response.isSuccessful) {
                    Logger.i("Estado del vehículo sincronizado a LIBRE exitosamente")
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
                // Uses a fresh location, else the last cached one. With neither, the message goes
                // to EmergencyService without coordinates.
                val loc = locationService.getCurrentLocation() ?: locationService.currentLocation.value
                // EmergencyService posts it, so the report is sent even if this screen closes.
                context.startService(Intent(context, EmergencyService::class.java)
                    .putExtra(EmergencyService.EXTRA_MESSAGE, message)
                    .apply { loc?.let { putExtra(EmergencyService.EXTRA_LATITUDE, it.latitude).putExtra(EmergencyService.EXTRA_LONGITUDE, it.longitude) } })
            } catch (e: Exception) {
                Logger.e(e, "Error reportando emergencia")
            }
        }
    }
    
    suspend fun getTripById(tripId: Int): TripEntity? {
        // Reads from the repository only; the loaded trip is not changed.
        return tripRepository.getTripById(tripId)
    }
    
    
    override fun onCleared() {
        noShowTickerJob?.cancel()
        super.onCleared()
        onlineTimeJob?.cancel()
    }
}
