package com.dralelia.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralelia.api.EndManualTripRequest
import com.dralelia.data.repositories.TripRepository
import com.dralelia.models.FareDiscount
import com.dralelia.models.Trip
import com.dralelia.models.TripCompletionResponse
import com.dralelia.services.LocationService
import com.dralelia.utils.Logger
import com.dralelia.utils.TripPersistenceHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class MainViewModel(
    private val locationService: LocationService,
    private val tripRepository: TripRepository,
    private val tripPersistenceHelper: TripPersistenceHelper
) : BaseViewModel() {

    private val isOnline: LiveData<Boolean> = MutableLiveData<Boolean>()

    private val _driverStatus = MutableLiveData<DriverStatus>()

    private val _currentTrip = MutableLiveData<Trip?>()

    private val _tripCompletionData = MutableLiveData<TripCompletionResponse?>()

    private val _hasManualTrip = MutableLiveData<Boolean>(false)

    private val _availableDiscounts = MutableLiveData<List<FareDiscount>>(emptyList())

    private val _appliedDiscountCodes = MutableLiveData<List<String>>(emptyList())

    private var activeManualTripId: Int? = null
    private var activeMeterSessionId: String? = null
    private var lastMeterLatitude: Double? = null
    private var lastMeterLongitude: Double? = null
    private val _taximeterFare = MutableLiveData<Double>(0.0)

    private val _flagDrop = MutableLiveData<Double>(0.0)

    private val _distanceUnits = MutableLiveData<Int>(0)

    private val _idleUnits = MutableLiveData<Int>(0)

    private val _farePerUnit = MutableLiveData<Double>(0.0)

    private var latestMeterDistanceKm: Double = 0.0
    private var latestMeterDurationMinutes: Int = 0
    private var latestMeterElapsedSeconds: Long = 0
    private var latestMeterIdleSeconds: Double = 0.0
    private var latestSecondsPerIdleUnit: Int = 0
    private var latestMetersPerUnit: Int = 0
    private var latestMeterDistanceFactor: Double = 0.0
    private var latestCrossoverSpeedKmh: Double = 0.0
    private var latestClockUnits: Int = 0
    private var latestClockProgress: Double = 0.0
    private var latestBillableTimeSeconds: Double = 0.0
    private var latestBillableDistanceMeters: Double = 0.0
    private var latestMeterAlgorithmVersion: String? = null

    // Ends the manual trip on the server; when offline, timed out, on retryable HTTP errors
    // or on exceptions the completion is queued and the trip is finished locally.
    private suspend fun endManualTripInternal(): Boolean {
        // Pending GPS points are flushed first so the server computes the route with every
        // location. If the flush does not finish within 3 s, the completion is queued instead of
        // sent.
        val locationsSynced = flushPendingLocations(timeoutMs = 3000L)
        val currentLoc = locationService.getCurrentLocation()
        // Falls back to the last position the meter recorded when the service has no current fix.
        val lat = currentLoc?.latitude ?: lastMeterLatitude
        val lon = currentLoc?.longitude ?: lastMeterLongitude
        
        if (lat == null || lon == null) {
            Logger.w("No hay ubicación GPS para finalizar viaje manual")
            return false
        }

        val tripId = _currentTrip.value?.id

        val finalFare = _taximeterFare.value ?: 0.0
        val distanceKm = latestMeterDistanceKm
        val durationMinutes = latestMeterDurationMinutes
        val endTripRequest = EndManualTripRequest(
            latitude = lat,
            longitude = lon,
            tripId = tripId,
            manualTripId = activeManualTripId,
            sessionId = activeMeterSessionId,
            finalFare = finalFare,
            distanceKm = distanceKm,
            durationMinutes = durationMinutes,
            elapsedSeconds = latestMeterElapsedSeconds,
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
            crossoverSpeedKmh = latestCrossoverSpeedKmh
        )
        
        // Returns true whenever the trip ends on the driver's side, whether confirmed by the
        // server or queued. It returns false only when there is no position at all or the server
        // rejects the request with a non-retryable HTTP code, and in those cases the trip stays
        // active.
        return try {
            Logger.i("Finalizando viaje manual...")
            Logger.d("Datos antes de finalizar: currentTripId=$tripId, finalFare=$finalFare, distanceKm=$distanceKm, durationMinutes=$durationMinutes")

            // An unsynced location queue takes priority over the offline check when choosing the
            // queue reason. A null online state is not treated as offline.
            if (!locationsSynced || isOnline.value == false) {
                queueManualTripCompletion(endTripRequest, tripId, if (!locationsSynced) "ubicaciones GPS pendientes" else "sin conexión")
                finishQueuedManualTrip(finalFare, distanceKm, durationMinutes)
                return true
            }

            // A null result means the 10 s limit elapsed; a response that merely failed is not
            // null and is handled below.
            val response = withTimeoutOrNull(10000L) {
                apiService.endManualTripResponse(endTripRequest)
            }

            if (response == null) {
                queueManualTripCompletion(endTripRequest, tripId, "timeout de 10000ms")
                finishQueuedManualTrip(finalFare, distanceKm, durationMinutes)
                return true
            }
            
            if (response.isSuccessful && response.body() != null) {
                val completionResponse = response.body()!!
                val serverSummary = completionResponse.tripSummary
                Logger.d("Respuesta de endManualTrip: manual_trip_id=${completionResponse.manualTripId}, trip_id=${completionResponse.tripId}, trip_summary=$serverSummary")
                
                // Ensure tripId is set from response, fallback to currentTripId
                val completedTripId = completionResponse.tripId ?: tripId
                tripRepository.markTripCompleted(completedTripId)
                Logger.i("Viaje manual finalizado: manual_trip_id=${completionResponse.manualTripId}, trip_id=$completedTripId")
                
                // Update completion data with correct trip_id; use the summary's fare when the meter shows none
                val updatedCompletion = TripCompletionResponse(
                    finalFare = if (finalFare > 0) finalFare else serverSummary?.finalFare,
                    distanceKm = distanceKm,
                    durationMinutes = durationMinutes,
                    tripId = completedTripId,
                    receipt = completionResponse.receipt,
                    appliedDiscounts = serverSummary?.appliedDiscounts ?: selectedDiscountLabels(),
                    manualTrip = true
                )
                
                _tripCompletionData.value = updatedCompletion
                Logger.i("Viaje manual finalizado exitosamente. Tarifa: ${updatedCompletion.finalFare}")

                // The meter is stopped before the trip state is cleared so no further fare ticks
                // land on an ended trip.
                stopTaximeterService()
                // Limpiar estado del viaje actual
                _currentTrip.value = null
                _driverStatus.value = DriverStatus.LIBRE
                _hasManualTrip.value = false
                _availableDiscounts.value = emptyList()
                _appliedDiscountCodes.value = emptyList()
                // activeMeterSessionId and the last meter coordinates are not reset here.
                activeManualTripId = null
                // Persistence is cleared so a restart does not restore the finished trip.
                tripPersistenceHelper.clearActiveTrip()
                syncStatus(DriverStatus.LIBRE)
                
                // Recargar datos
                loadStats()
                
                // Esperar un momento antes de recargar viajes recientes
                delay(1000)
                
                // Buscar específicamente el viaje completado usando el trip_id
                if (completedTripId != null && completedTripId > 0) {
                    Logger.d("Buscando viaje #$completedTripId en la lista de viajes recientes...")
                    loadRecentTrips(completedTripId = completedTripId)
                } else {
                    Logger.w("⚠️ No hay trip_id disponible. Recargando lista completa de viajes recientes...")
                    loadRecentTrips()
                }
                
                // Volver a buscar después de un delay más largo
                launch {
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
                // Only 401, 408, 429 and 5xx count as retryable, so they are queued like a
                // timeout. Any other 4xx is treated as a definite rejection and leaves the trip
                // open for the driver to retry.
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
            queueManualTripCompletion(endTripRequest, tripId, e.message)
            finishQueuedManualTrip(finalFare, distanceKm, durationMinutes)
            return true
        }
    }

}
