package com.dralelia.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.data.repositories.TripRepository
import com.dralelia.domain.TripFlowCoordinator
import com.dralelia.domain.TripFlowUiState
import com.dralelia.models.Trip
import com.dralelia.models.TripCompletionResponse
import com.dralelia.utils.Logger
import com.dralelia.utils.TripPersistenceHelper
import com.dralelia.workers.SyncWorker
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class MainViewModel(application: Application) : BaseViewModel(application) {
    private val context: Context = application.applicationContext
    private val tripRepository  = TripRepository.getInstance(context)
    private val offlineQueueRepository = OfflineQueueRepository.getInstance(context)
    private val tripPersistenceHelper = TripPersistenceHelper.getInstance(context)
    private val tripFlowCoordinator: TripFlowCoordinator = YangoTripFlowCoordinator(context)

    private val _driverStatus       = MutableLiveData<DriverStatus>()
    private val _currentTrip        = MutableLiveData<Trip?>()
    private val _tripFlowUiState    = MutableLiveData<TripFlowUiState>()
    private val _tripFlowMessage    = MutableLiveData<String?>()
    private val _hasManualTrip      = MutableLiveData<Boolean>()

    private val _taximeterFare      = MutableLiveData<Double>()
    private val _flagDrop           = MutableLiveData<Double>()
    private val _distanceUnits      = MutableLiveData<Int>()
    private val _idleUnits          = MutableLiveData<Int>()
    private val _farePerUnit        = MutableLiveData<Double>()

    private var activeMeterSessionId: String? = null
    private var latestMeterDistanceKm: Double = 0.0
    private var latestMeterDurationMinutes: Int = 0
    private var latestMeterElapsedSeconds: Long = 0L
    private var latestMeterIdleSeconds: Double = 0.0
    private var latestSecondsPerIdleUnit: Int = 0
    private var latestMetersPerUnit: Int = 0
    private var latestMeterDistanceFactor: Double = 0.0
    private var latestMeterAlgorithmVersion: String? = null
    private var latestClockUnits: Int = 0
    private var latestClockProgress: Double = 0.0
    private var latestBillableTimeSeconds: Double = 0.0
    private var latestBillableDistanceMeters: Double = 0.0
    private var latestCrossoverSpeedKmh: Double = 0.0

    private val _isCompletingTrip   = MutableLiveData(false)

    private val _tripCompletionData = MutableLiveData<TripCompletionResponse?>()

    private var noShowTickerJob: Job? = null

    /**
     * Ends the given trip once: manual trips go through their own path; metered trips send the
     * full taximeter snapshot, then the local trip state is reset and the driver status is set
     * from the offline queue.
     */
    fun completeTrip(tripId: Int) {
        // A repeated tap while a completion is running is dropped, so the trip is never submitted
        // twice in parallel.
        if (_isCompletingTrip.value == true) {
            Logger.w("Ya hay un cierre de viaje en curso; se ignora el toque repetido")
            return
        }

        // Set before the coroutine starts so that a second call arriving before the launch runs
        // still sees the guard.
        _isCompletingTrip.value = true

        launch {
        try {
            // The persisted flag is also checked, because the live value may be unset, for example
            // after the process is recreated.
            val endedManually = _hasManualTrip.value == true || tripPersistenceHelper.isActiveTripManual()

            if (endedManually) {
                Logger.i("Viaje #$tripId es manual. Cerrando con su endpoint específico")
                val wasEnded = endManualTripInternal()
                if (!wasEnded) {
                    _tripFlowMessage.value = "No se pudo completar el viaje. Verificá que el GPS esté disponible."
                }
                return@launch
            }

            // Direct sending is allowed only if pending locations flushed within 3 seconds and the
            // device is not known to be offline.
            val locationsFlushed = flushPendingLocations(timeoutMs = 3000L)
            // With no fare reading the trip is sent with a fare of 0.0.
            val fare = _taximeterFare.value ?: 0.0
            var completedDistanceKm = latestMeterDistanceKm
            var completedDurationMinutes = latestMeterDurationMinutes

            Logger.i(
                "Completando viaje #$tripId con datos del taxímetro: " +
                    "fare=$$fare, distance=${completedDistanceKm} km, duration=${completedDurationMinutes} min"
            )

            val completion = tripRepository.completeTrip(
                tripId = tripId,
                finalFare = fare,
                taximeterDistanceKm = completedDistanceKm,
                taximeterDurationMinutes = completedDurationMinutes,
                taximeterDurationSeconds = latestMeterElapsedSeconds,
                taximeterSessionId = activeMeterSessionId,
                distanceUnits = _distanceUnits.value,
                idleUnits = _idleUnits.value,
                idleSeconds = latestMeterIdleSeconds,
                flagDrop = _flagDrop.value,
                farePerDistanceUnit = _farePerUnit.value,
                secondsPerIdleUnit = latestSecondsPerIdleUnit,
                metersPerDistanceUnit = latestMetersPerUnit,
                meterDistanceFactor = latestMeterDistanceFactor,
                meterAlgorithmVersion = latestMeterAlgorithmVersion,
                clockUnits = latestClockUnits,
                clockProgress = latestClockProgress,
                billableTimeSeconds = latestBillableTimeSeconds,
                billableDistanceMeters = latestBillableDistanceMeters,
                crossoverSpeedKmh = latestCrossoverSpeedKmh,
                allowDirectSend = locationsFlushed && isOnline.value != false
            )

            // A null result means nothing was recorded, so the trip, timers and taximeter stay
            // active and the driver can retry.
            if (completion == null) {
                Logger.w("No se pudo completar el viaje o no se recibieron datos")
                _tripFlowMessage.value = "No se pudo completar el viaje. Intentá nuevamente."
                return@launch
            }

            // A completion still waiting in the offline queue triggers the critical sync;
            // otherwise a normal sync runs.
            if (offlineQueueRepository.hasPendingTripCompletion()) {
                SyncWorker.enqueueCritical(context)
            } else {
                SyncWorker.enqueue(context)
            }

            tripRepository.clearIncomingTripOffer()
            _tripCompletionData.value = completion
            _currentTrip.value = null
            tripPersistenceHelper.clearActiveTrip()
            noShowTickerJob?.cancel()
            // The queue is checked again here, so a completion still pending leaves the driver in
            // CIERRE_PENDIENTE instead of LIBRE.
            _driverStatus.value = if (offlineQueueRepository.hasPendingTripCompletion()) {
                DriverStatus.CIERRE_PENDIENTE
            } else {
                DriverStatus.LIBRE
            }
            stopTaximeterService()
            loadStats()
            // The recent trips are reloaded one second after the stats.
            delay(1000)
            loadRecentTrips(completedTripId = tripId)

            // Runs as a separate coroutine, so the finally block below releases the guard without
            // waiting for the follow-up.
            launch {
                completeTripFollowUp(tripId)
            }
        } catch (e: Exception) {
            Logger.e(e, "Error completando viaje")
            _tripFlowMessage.value = "No se pudo completar el viaje. Intentá nuevamente."
        } finally {
            // Runs on every exit path, including the manual early return and the failure returns,
            // so completion can always be attempted again.
            _isCompletingTrip.value = false
        }
        }
    }

    fun clearTripFlowMessage() {
        _tripFlowMessage.value = null
    }

    /**
     * The no-show ticker is re-evaluated each time the UI state is recomputed from the current
     * trip.
     */
    fun updateTripFlowUiState() {
        _tripFlowUiState.value = tripFlowCoordinator.computeUiState(_currentTrip.value)
        maybeStartNoShowTicker()
    }
}
