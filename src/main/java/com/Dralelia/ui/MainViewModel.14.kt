package com.dralelia.ui

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.dralelia.data.repositories.DriverRepository
import com.dralelia.data.repositories.DriverResult
import com.dralelia.data.repositories.TripRepository
import com.dralelia.domain.TripFlowCoordinator
import com.dralelia.domain.TripFlowUiState
import com.dralelia.models.Trip
import com.dralelia.utils.TripPersistenceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        private const val NO_SHOW_TICKER_INTERVAL_MS = 1_000L
    }

    private val tripRepository: TripRepository = TripRepository(application)
    private val driverRepository: DriverRepository = DriverRepository(application)
    private val tripPersistenceHelper: TripPersistenceHelper = TripPersistenceHelper(application)
    private val tripFlowCoordinator = TripFlowCoordinator()

    private val _driverStatus = MutableLiveData<DriverStatus>()

    private val _currentTrip = MutableLiveData<Trip?>()

    private val _cancelTripMessage = MutableLiveData<String?>()

    private var noShowTickerJob: Job? = null

    private val _tripFlowUiState = MutableLiveData<TripFlowUiState>()

    private val _tripFlowMessage = MutableLiveData<String?>()

    // ===== LLEGADA AL PUNTO Y NO-SHOW =====

    // Recomputes the trip flow state every second until no-show cancellation
    // becomes available or the countdown runs out.
    private fun maybeStartNoShowTicker() {
        // Cancel any earlier ticker first so repeated calls never leave two loops posting state
        // for the same trip.
        noShowTickerJob?.cancel()
        val trip = _currentTrip.value ?: return
        if (trip.driverArrivedAt.isNullOrBlank()) return
        // Only trips still waiting for the passenger can end in a no-show; the status is
        // uppercased so the check ignores case.
        if (trip.status.uppercase() !in setOf("ASIGNADO", "ACEPTADO", "EN_CAMINO_PASAJERO")) return

        noShowTickerJob = viewModelScope.launch {
            while (isActive) {
                // Reads the live trip on every tick rather than the snapshot above, so updates
                // arriving mid-countdown are reflected.
                val state = tripFlowCoordinator.computeUiState(_currentTrip.value)
                _tripFlowUiState.postValue(state)
                if (state.canCancelNoShow) {
                    // Mark the trip eligible locally so the cancel option stays enabled after the
                    // ticker stops; postValue is needed because this runs inside the coroutine
                    // loop.
                    _currentTrip.postValue(_currentTrip.value?.copy(noShowCancelEligible = true))
                    break
                }
                // Stop when no countdown applies or it has reached zero; a null countdown would
                // otherwise keep the loop ticking with nothing left to wait for.
                if (state.noShowCountdownSeconds == null || state.noShowCountdownSeconds <= 0) {
                    break
                }
                delay(NO_SHOW_TICKER_INTERVAL_MS)
            }
        }
    }

    fun markArrivedAtPickup(tripId: Int) {
        launch {
            when (val result = driverRepository.markArrivedAtPickup(tripId)) {
                is DriverResult.Success -> {
                    val resp = result.data
                    _currentTrip.value = _currentTrip.value?.let { trip ->
                        tripFlowCoordinator.applyArrivedResponse(
                            trip = trip,
                            driverArrivedAt = resp.driverArrivedAt,
                            status = resp.status,
                            noShowWaitSeconds = resp.noShowWaitSeconds,
                            noShowCancelEligible = resp.noShowCancelEligible
                        )
                    }
                    // Persist after applying the response so a restored trip keeps the arrival
                    // time and no-show fields.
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
            when (val result = driverRepository.cancelTrip(tripId, "passenger_no_show")) {
                is DriverResult.Success -> {
                    // Stop the ticker before clearing the trip so it cannot post eligibility onto
                    // a trip that no longer exists.
                    noShowTickerJob?.cancel()
                    tripRepository.clearIncomingTripOffer()
                    _currentTrip.value = null
                    _driverStatus.value = DriverStatus.LIBRE
                    stopTaximeterService()
                    // Clear the saved trip as well, so a restart does not bring the cancelled trip
                    // back.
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
        val updateType = json.get("update_type")?.asString ?: return
        val tripId = json.get("trip_id")?.asInt ?: return
        // Updates for any trip other than the one shown are ignored, including when no trip is
        // active.
        if (_currentTrip.value?.id != tripId) return

        if (updateType == "driver_arrived_at_pickup") {
            val driverArrivedAt = json.get("driver_arrived_at")?.asString
            val status = json.get("status")?.asString
            _currentTrip.value = _currentTrip.value?.let { trip ->
                tripFlowCoordinator.applyArrivedResponse(
                    trip = trip,
                    driverArrivedAt = driverArrivedAt,
                    status = status,
                    noShowWaitSeconds = trip.noShowWaitSeconds,
                    noShowCancelEligible = false
                )
            }
            updateTripFlowUiState()
        }
    }

    private fun applyNoShowEligibleFromWebSocket() {
        _currentTrip.value = _currentTrip.value?.copy(noShowCancelEligible = true)
        updateTripFlowUiState()
    }

    fun cancelTrip(tripId: Int) {
        launch {
            when (val result = driverRepository.cancelTrip(tripId)) {
                is DriverResult.Success -> {
                    _cancelTripMessage.value = result.data.message ?: "Viaje cancelado"
                }
                is DriverResult.Error -> {
                    _cancelTripMessage.value = result.message
                }
            }
        }
    }

    fun clearCancelTripMessage() {
        _cancelTripMessage.value = null
    }

    suspend fun refreshTripFromApi(tripId: Int): Trip? {
        val apiTrip = withContext(Dispatchers.IO) {
            tripRepository.fetchTripFromApi(tripId)
        }
        if (apiTrip != null) {
            // A failed fetch (null) leaves the current trip as it was.
            _currentTrip.value = apiTrip
        }
        return apiTrip
    }

    private fun mergeTripFromApi(apiTrip: Trip): Trip {
        val current = _currentTrip.value
        // With no current trip, or a different one, the API copy is used unchanged.
        if (current == null || current.id != apiTrip.id) return apiTrip
        // Fields the API leaves null fall back to the local values, so arrival and no-show data
        // are not lost on refresh.
        return apiTrip.copy(
            driverArrivedAt = apiTrip.driverArrivedAt ?: current.driverArrivedAt,
            noShowCancelEligible = apiTrip.noShowCancelEligible ?: current.noShowCancelEligible,
            noShowWaitSeconds = apiTrip.noShowWaitSeconds ?: current.noShowWaitSeconds,
        )
    }

}
