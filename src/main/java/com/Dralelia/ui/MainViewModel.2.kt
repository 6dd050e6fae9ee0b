package com.dralelia.ui

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.google.gson.Gson
import com.dralelia.api.ApiService
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.data.repositories.DriverRepository
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.data.repositories.TripRepository
import com.dralelia.domain.TripFlowCoordinator
import com.dralelia.domain.TripFlowUiState
import com.dralelia.models.DriverSettlementItem
import com.dralelia.models.FareDiscount
import com.dralelia.models.ShiftSettlementPreview
import com.dralelia.models.Trip
import com.dralelia.models.TripCompletionResponse
import com.dralelia.services.LocationService
import com.dralelia.utils.AuthManager
import com.dralelia.utils.NetworkMonitor
import com.dralelia.utils.TripPersistenceHelper
import com.dralelia.websocket.WebSocketManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

/**
 * Holds the driver home screen's state as LiveData, and also shift, trip, taximeter and
 * offline-queue state. Each value has a private mutable holder and a public read-only view, so
 * only this class can change it.
 */
class MainViewModel @Inject constructor(
    private val apiService: ApiService,
    private val locationService: LocationService,
    private val tripRepository: TripRepository,
    private val networkMonitor: NetworkMonitor,
    private val authManager: AuthManager,
    private val webSocketManager: WebSocketManager,
    private val offlineQueueRepository: OfflineQueueRepository,
    private val tripPersistenceHelper: TripPersistenceHelper,
    private val driverRepository: DriverRepository,
    private val tripFlowCoordinator: TripFlowCoordinator,
    @ApplicationContext private val context: Context
) : BaseViewModel() {

    // Solicitud entrante de viaje
    val incomingTripRequest: Flow<TripEntity?> = tripRepository.getIncomingTripRequest()

    // Estado de conexion de red
    val isOnline: LiveData<Boolean> = networkMonitor.isOnline.asLiveData()

    // Estado del conductor
    private val _driverStatus = MutableLiveData(DriverStatus.LIBRE)
    val driverStatus: LiveData<DriverStatus> = _driverStatus

    private val _shiftActive = MutableLiveData(false)
    val shiftActive: LiveData<Boolean> = _shiftActive
    /**
     * Stays false until the shift state has been read. The UI can then tell "not loaded yet" apart
     * from a real "no active shift", which `shiftActive` alone shows as false either way.
     */
    private val _shiftStateLoaded = MutableLiveData(false)
    val shiftStateLoaded: LiveData<Boolean> = _shiftStateLoaded
    private val _shiftSettlementPreview = MutableLiveData<ShiftSettlementPreview?>(null)
    val shiftSettlementPreview: LiveData<ShiftSettlementPreview?> = _shiftSettlementPreview
    private val _shiftEndMessage = MutableLiveData<String?>(null)
    val shiftEndMessage: LiveData<String?> = _shiftEndMessage
    private val _logoutAfterShiftEnd = MutableLiveData(false)
    /**
     * When true, the UI should log out after the shift has ended.
     */
    val logoutAfterShiftEnd: LiveData<Boolean> = _logoutAfterShiftEnd
    /** Liquidación del último viaje completado. */
    private val _completedSettlement = MutableLiveData<DriverSettlementItem?>(null)
    val completedSettlement: LiveData<DriverSettlementItem?> = _completedSettlement

    // Viaje actual
    private val _currentTrip = MutableLiveData<Trip?>()
    val currentTrip: LiveData<Trip?> = _currentTrip

    // Estadisticas del conductor
    private val _todayEarnings = MutableLiveData(0)
    val todayEarnings: LiveData<Int> = _todayEarnings

    private val _todayTrips = MutableLiveData(0)
    val todayTrips: LiveData<Int> = _todayTrips

    /**
     * "--" means the value is not known yet. It is not a zero.
     */
    private val _onlineTime = MutableLiveData("--")
    val onlineTime: LiveData<String> = _onlineTime

    private val _rating = MutableLiveData("--")
    val rating: LiveData<String> = _rating

    private val _cancelTripMessage = MutableLiveData<String?>(null)
    val cancelTripMessage: LiveData<String?> = _cancelTripMessage

    private val _tripFlowUiState = MutableLiveData(TripFlowUiState())
    val tripFlowUiState: LiveData<TripFlowUiState> = _tripFlowUiState

    private val _tripFlowMessage = MutableLiveData<String?>(null)
    val tripFlowMessage: LiveData<String?> = _tripFlowMessage

    private val _isCompletingTrip = MutableLiveData(false)
    val isCompletingTrip: LiveData<Boolean> = _isCompletingTrip

    // Estadisticas por jornada
    private val _timeLibreHours = MutableLiveData(0.0)
    val timeLibreHours: LiveData<Double> = _timeLibreHours

    private val _timeOcupadoHours = MutableLiveData(0.0)
    val timeOcupadoHours: LiveData<Double> = _timeOcupadoHours

    private val _distanceLibreKm = MutableLiveData(0.0)
    val distanceLibreKm: LiveData<Double> = _distanceLibreKm

    private val _distanceOcupadoKm = MutableLiveData(0.0)
    val distanceOcupadoKm: LiveData<Double> = _distanceOcupadoKm

    // Notificaciones y perfil
    private val _notificationCount = MutableLiveData(0)
    val notificationCount: LiveData<Int> = _notificationCount

    private val _driverName = MutableLiveData("")
    val driverName: LiveData<String> = _driverName

    private val _vehicleInfo = MutableLiveData("")
    val vehicleInfo: LiveData<String> = _vehicleInfo

    // Viajes recientes
    private val _recentTrips = MutableLiveData<List<Trip>>(emptyList())
    /**
     * No code shown here reads this list, so the unused warning is suppressed.
     */
    @Suppress("unused")
    val recentTrips: LiveData<List<Trip>> = _recentTrips

    // Estado del GPS
    private val _gpsEnabled = MutableLiveData(true)
    val gpsEnabled: LiveData<Boolean> = _gpsEnabled

    // Datos de completar viaje
    private val _tripCompletionData = MutableLiveData<TripCompletionResponse?>(null)
    val tripCompletionData: LiveData<TripCompletionResponse?> = _tripCompletionData

    // Indica si hay un viaje manual activo
    private val _hasManualTrip = MutableLiveData(tripPersistenceHelper.isActiveTripManual())
    /**
     * Starts from the value that `tripPersistenceHelper` has saved, not from false. A manual trip
     * that was running before the process restarted is still shown as active.
     */
    val hasManualTrip: LiveData<Boolean> = _hasManualTrip

    private val _availableDiscounts = MutableLiveData<List<FareDiscount>>(emptyList())
    val availableDiscounts: LiveData<List<FareDiscount>> = _availableDiscounts

    private val _appliedDiscountCodes = MutableLiveData<List<String>>(emptyList())
    val appliedDiscountCodes: LiveData<List<String>> = _appliedDiscountCodes

    // ID del viaje manual activo
    private var activeManualTripId: Int? = tripPersistenceHelper.getActiveManualTripId()
    /**
     * Each Job is kept nullable so it can be cancelled and replaced. A loop that is started again
     * does not run twice at the same time.
     */
    private var onlineTimeJob: Job? = null
    private var onlineTimeStart: Date? = null
    private var taximeterUpdateJob: Job? = null
    private var etaUpdateJob: Job? = null
    private var noShowTickerJob: Job? = null
    /** Job del loop de sync del viaje activo */
    private var activeTripSyncJob: Job? = null
    private var activeMeterSessionId: String? = null
    /**
     * These hold the last taximeter readings. They start at neutral values (zero units, zero
     * distance) until the first meter update arrives.
     */
    private var latestMeterDurationMinutes: Int = 0
    private var latestMeterDistanceKm: Double = 0.0
    /**
     * A factor of 1.0 leaves distance unchanged, so an unset factor does not scale the fare.
     */
    private var latestMeterDistanceFactor: Double = 1.0
    /**
     * Stays null until a first position is recorded. A null value means there is no previous point
     * to measure distance from.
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
    val taximeterFare: LiveData<Double> = _taximeterFare

    private val _tripDuration = MutableLiveData("0 min")
    val tripDuration: LiveData<String> = _tripDuration

    private val _distanceKm = MutableLiveData("0 km")
    val distanceKm: LiveData<String> = _distanceKm

    private val _flagDrop = MutableLiveData(0.0)
    val flagDrop: LiveData<Double> = _flagDrop

    private val _totalUnits = MutableLiveData(0)
    val totalUnits: LiveData<Int> = _totalUnits

    private val _distanceUnits = MutableLiveData(0)
    val distanceUnits: LiveData<Int> = _distanceUnits

    private val _idleUnits = MutableLiveData(0)
    val idleUnits: LiveData<Int> = _idleUnits

    private val _clockProgressPercent = MutableLiveData(0)
    val clockProgressPercent: LiveData<Int> = _clockProgressPercent

    /**
     * Starts at 25.0 per unit, and the display uses it until a meter update changes it.
     */
    private val _farePerUnit = MutableLiveData(25.0)
    val farePerUnit: LiveData<Double> = _farePerUnit

    private val _idleSeconds = MutableLiveData(0)
    val idleSeconds: LiveData<Int> = _idleSeconds

    private val _appliedSurcharges = MutableLiveData<List<String>>(emptyList())
    val appliedSurcharges: LiveData<List<String>> = _appliedSurcharges

    private val _isTaximeterOffline = MutableLiveData(false)
    val isTaximeterOffline: LiveData<Boolean> = _isTaximeterOffline

    /**
     * "--:--" is shown while no ETA has been computed.
     */
    private val _etaCountdown = MutableLiveData("--:--")
    val etaCountdown: LiveData<String> = _etaCountdown

    private val _tripProgress = MutableLiveData(0)
    val tripProgress: LiveData<Int> = _tripProgress

    // Cola offline
    private val _pendingSyncCount = MutableLiveData(0)
    val pendingSyncCount: LiveData<Int> = _pendingSyncCount

    private val _isSyncing = MutableLiveData(false)
    val isSyncing: LiveData<Boolean> = _isSyncing


    fun refreshGpsState() {
        // The GPS state is read once per call and not observed. The UI must call this again, for
        // example on resume, to notice a change.
        _gpsEnabled.value = locationService.isGPSAvailable()
    }

    fun clearTripCompletionData() {
        // Resetting to null stops observers from showing the same completion result again after a
        // configuration change.
        _tripCompletionData.value = null
    }

    // #region agent log
    private fun writeDebugLog(location: String, message: String, data: Map<String, Any>, hypothesisId: String) {
        // Any failure here is swallowed. Debug logging can never interrupt the view model's flow.
        try {
            val logFile = File("c:\\Mis_Programas\\428000\\Dralelia\\android\\.cursor\\debug.log")
            logFile.parentFile?.mkdirs()
            // The id joins the current millis with a random number from 0 to 999. Two entries
            // written in the same millisecond are then unlikely to share an id.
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
            // Each entry is written as one JSON object followed by a newline, so the file can be
            // read line by line. The file is appended to, never overwritten.
            logFile.appendText(Gson().toJson(logEntry) + "\n")
        } catch (e: Exception) {
            // Ignorar error
        }
    }
    // #endregion
}
