/*
 * Links the driver's trip lifecycle between the remote API and the local trip table, and publishes
 * the current incoming offer to observers. Offers arrive either as broadcast hints, which are
 * deduplicated per trip id over a 90-second window, or as dispatch offers, which are always
 * emitted. Both go into a replay-1 shared flow, which is cleared by emitting null. Accept, reject,
 * start and complete call the API first and write the local status only afterwards. Completion
 * falls back to the offline queue on no network, a timeout, retryable HTTP codes or an exception,
 * and returns a locally built pending result.
 */
package com.dralelia.data.repositories

import com.google.gson.Gson
import com.dralelia.api.ApiService
import com.dralelia.data.database.dao.TripDao
import com.dralelia.data.database.entities.OfflineQueueEntity
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.models.CompleteTripRequest
import com.dralelia.models.Trip
import com.dralelia.models.TripCompletionResponse
import com.dralelia.utils.Logger
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Limit for the completion HTTP call only; the other API calls here have no timeout of their own.
 * Going past it is handled like being offline.
 */
private const val COMPLETION_HTTP_TIMEOUT_MS = 10_000L

@Singleton
class TripRepository @Inject constructor(
    private val apiService: ApiService,
    private val tripDao: TripDao,
    private val offlineQueueRepository: OfflineQueueRepository
) {
    
    // Oferta entrante actual; replay = 1 conserva la última oferta (o null si se limpió)
    private val _incomingTripRequest = MutableSharedFlow<TripEntity?>(replay = 1)
    /**
     * Read-only view, so only this repository can emit or clear offers.
     */
    val incomingTripRequest: Flow<TripEntity?> = _incomingTripRequest.asSharedFlow()
    
    /**
     * Comes straight from the DAO, so it reflects whatever the database writes below produce.
     */
    val activeTrip: Flow<TripEntity?> = tripDao.getActiveTripFlow()
    /**
     * Maps each trip id to the wall-clock millis of its last offer from either source; entries
     * older than dedupeWindowMs are purged on each broadcast hint.
     */
    private val recentlyBroadcastTripIds = ConcurrentHashMap<Int, Long>()
    private val dedupeWindowMs = 90_000L

    /**
     * Emits a broadcast trip unless the same id was offered within the last 90 s. Example: a
     * broadcast at t = 0 s is emitted, the same trip again at t = 30 s is dropped, and at t = 100
     * s the old entry has been purged, so it is emitted again.
     */
    suspend fun handleBroadcastTripHint(trip: TripEntity) {
        val now = System.currentTimeMillis()
        // Purging first keeps the map from growing with ids that never come back.
        recentlyBroadcastTripIds.entries.removeIf { (_, timestamp) ->
            now - timestamp > dedupeWindowMs
        }

        val alreadyBroadcast = recentlyBroadcastTripIds[trip.id]
        if (alreadyBroadcast != null && now - alreadyBroadcast < dedupeWindowMs) {
            Logger.d("TripRepository: Ignorando broadcast duplicado del viaje #${trip.id}")
            return
        }

        // The timestamp is refreshed only when the hint is actually emitted, so dropped duplicates
        // do not extend the window.
        recentlyBroadcastTripIds[trip.id] = now
        // Emitir el viaje detectado por broadcast solo como hint.
        _incomingTripRequest.emit(trip)
    }

    /**
     * Unlike broadcast hints, dispatch offers are never filtered and always replace the current
     * offer.
     */
    suspend fun handleDispatchTripOffer(trip: TripEntity) {
        // Registrar la oferta para que un broadcast posterior del mismo viaje se ignore
        recentlyBroadcastTripIds[trip.id] = System.currentTimeMillis()
        _incomingTripRequest.emit(trip)
    }
    
    // Maneja un nuevo viaje como hint de broadcast
    suspend fun handleNewTrip(trip: TripEntity) {
        // Behaves exactly like a broadcast hint, including deduplication.
        handleBroadcastTripHint(trip)
    }

    /**
     * With an id, clears only when the offer held in the replay cache has that id, and returns
     * false otherwise; without an id it clears unconditionally. Example: offer #5 is showing,
     * clearIncomingTripOffer(7) returns false and #5 stays.
     */
    suspend fun clearIncomingTripOffer(tripId: Int? = null): Boolean {
        if (tripId != null) {
            val currentTrip = _incomingTripRequest.replayCache.firstOrNull()
            if (currentTrip?.id != tripId) {
                return false
            }
        }

        // Emitting null, rather than resetting the cache, makes null the replayed value, so new
        // collectors see that no offer is pending.
        _incomingTripRequest.emit(null)
        return true
    }
    
    // Obtener viaje por ID desde la BD local
    suspend fun getTripById(tripId: Int): TripEntity? {
        return tripDao.getTripById(tripId)
    }
    
    // Obtener viaje desde API
    suspend fun fetchTripFromApi(tripId: Int): Trip? {
        // Gives the parsed body on a 2xx response, and null for error codes, an empty body or any
        // exception, so callers cannot tell these cases apart.
        return try {
            val response = apiService.getTripById(tripId)
            if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e(e, "Error fetching trip $tripId from API")
            null
        }
    }
    
    // Convertir Trip de API a TripEntity local
    fun tripToEntity(trip: Trip): TripEntity {
        // estimatedDistanceKm is filled from the same distanceKm value, tripTime comes from
        // createdAt, and lastUpdated is the time of conversion.
        return TripEntity(
            id = trip.id,
            passengerId = trip.passengerId,
            driverId = trip.driverId,
            vehicleId = trip.vehicleId,
            status = trip.status,
            originLatitude = trip.originLatitude,
            originLongitude = trip.originLongitude,
            originAddress = trip.originAddress,
            destinationLatitude = trip.destinationLatitude,
            destinationLongitude = trip.destinationLongitude,
            destinationAddress = trip.destinationAddress,
            distanceKm = trip.distanceKm,
            estimatedDistanceKm = trip.distanceKm,
            estimatedFare = trip.estimatedFare,
            finalFare = trip.finalFare,
            tripTime = trip.createdAt,
            acceptedAt = trip.acceptedAt,
            startedAt = trip.startedAt,
            completedAt = trip.completedAt,
            lastUpdated = java.util.Date()
        )
    }
    
    /**
     * Failures are logged and swallowed; the caller gets no result either way.
     */
    suspend fun fetchActiveTrips() {
        try {
            // Obtener viajes activos del conductor
            val response = apiService.getDriverTrips(
                limit = 10,
                offset = 0,
                status = null
            )
            if (response.isSuccessful) {
                response.body()
            }
        } catch (e: Exception) {
            Logger.e(e, "Error fetching active trips")
        }
    }
    
    /**
     * Returns true on any 2xx answer, whether or not it carried the trip. The offer is cleared
     * only if it still shows this trip, as clearIncomingTripOffer decides.
     */
    suspend fun acceptTrip(tripId: Int): Boolean {
        return try {
            Logger.i("TripRepository: Intentando aceptar viaje #$tripId")
            val response = apiService.acceptTrip(tripId)
            if (response.isSuccessful) {
                // Limpiar oferta
                clearIncomingTripOffer(tripId)
                
                // Obtener datos completos del viaje desde la respuesta del backend
                val acceptedTrip = response.body()
                // With a body, the server's trip is written through insertTrip. acceptedAt falls
                // back to the current time when the server sends none, and tripTime, startedAt and
                // completedAt are not set on this path.
                if (acceptedTrip != null) {
                    Logger.i("TripRepository: Viaje #$tripId aceptado exitosamente")
                    // Convertir Trip a TripEntity y guardar en BD
                    val tripEntity = TripEntity(
                        id = acceptedTrip.id,
                        passengerId = acceptedTrip.passengerId,
                        driverId = acceptedTrip.driverId,
                        vehicleId = acceptedTrip.vehicleId,
                        status = acceptedTrip.status,  // Del backend
                        originLatitude = acceptedTrip.originLatitude,
                        originLongitude = acceptedTrip.originLongitude,
                        originAddress = acceptedTrip.originAddress,
                        destinationLatitude = acceptedTrip.destinationLatitude,
                        destinationLongitude = acceptedTrip.destinationLongitude,
                        destinationAddress = acceptedTrip.destinationAddress,
                        distanceKm = acceptedTrip.distanceKm,
                        estimatedDistanceKm = acceptedTrip.distanceKm,
                        estimatedFare = acceptedTrip.estimatedFare,
                        finalFare = acceptedTrip.finalFare,
                        acceptedAt = acceptedTrip.acceptedAt ?: java.util.Date(),
                        lastUpdated = java.util.Date()
                    )
                    tripDao.insertTrip(tripEntity)
                    Logger.i("TripRepository: Viaje #$tripId guardado completo en BD con estado: ${acceptedTrip.status}")
                } else {
                    // Fallback: sin datos del viaje, solo actualizar el estado local
                    Logger.w("TripRepository: Respuesta exitosa pero sin datos del viaje")
                    tripDao.updateTripStatus(tripId, "ACEPTADO", java.util.Date())
                }
                true
            } else {
                // Si el error es 409 (Conflict), el viaje ya no está disponible
                // Limpiar la oferta
                if (response.code() == 409) {
                    clearIncomingTripOffer(tripId)
                    Logger.i("TripRepository: Viaje #$tripId ya no disponible (409), oferta limpiada")
                }
                // Any other failure code leaves the offer in place, so the driver can still act on
                // it.
                val errorBody = response.errorBody()?.string()
                Logger.e("Error accepting trip: ${response.code()} - $errorBody")
                false
            }
        } catch (e: Exception) {
            Logger.e(e, "Exception accepting trip")
            false
        }
    }
    
    /**
     * The offer is cleared only after the server confirms; on an error or an exception it stays,
     * and nothing is written to the trip table.
     */
    suspend fun rejectTrip(tripId: Int, reason: String? = null): Boolean {
        return try {
            Logger.i("TripRepository: Intentando rechazar viaje #$tripId reason=${reason ?: "manual"}")
            val response = apiService.rejectTrip(tripId, reason)
            if (response.isSuccessful) {
                // Limpiar oferta
                clearIncomingTripOffer(tripId)
                Logger.i("TripRepository: Viaje #$tripId rechazado exitosamente, oferta limpiada")
                true
            } else {
                val errorBody = response.errorBody()?.string()
                Logger.e("Error rejecting trip: ${response.code()} - $errorBody")
                false
            }
        } catch (e: Exception) {
            Logger.e(e, "Exception rejecting trip")
            false
        }
    }
    
    suspend fun startTrip(tripId: Int): Boolean {
        return try {
            val response = apiService.startTrip(tripId)
            // The local status moves to EN_CURSO only after the server accepts; failures leave the
            // row unchanged and return false.
            if (response.isSuccessful) {
                // Actualizar estado del viaje en BD local
                tripDao.updateTripStatus(tripId, "EN_CURSO", java.util.Date())
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Logger.e(e, "Exception starting trip")
            false
        }
    }
    
    /**
     * Sends the meter results that finish a trip, or stores them for later. Returns the merged
     * server result on success, a pendingSync result when the request was queued, or null when the
     * server rejected it with a non-retryable code.
     */
    suspend fun completeTrip(
        tripId: Int,
        finalFare: Double? = null,
        actualDistanceKm: Double? = null,
        actualDurationMinutes: Int? = null,
        elapsedSeconds: Long? = null,
        meterSessionId: String? = null,
        distanceUnits: Int? = null,
        idleUnits: Int? = null,
        idleSeconds: Double? = null,
        flagDrop: Double? = null,
        farePerUnit: Double? = null,
        secondsPerIdleUnit: Int? = null,
        metersPerUnit: Int? = null,
        meterDistanceFactor: Double? = null,
        meterAlgorithmVersion: String? = null,
        clockUnits: Int? = null,
        clockProgress: Double? = null,
        billableTimeSeconds: Double? = null,
        billableDistanceMeters: Double? = null,
        crossoverSpeedKmh: Double? = null,
        attemptRemote: Boolean = true
    ): TripCompletionResponse? {
        // Built before the try so the same request can be queued from the catch block.
        val request = CompleteTripRequest(
            finalFare = finalFare,
            actualDistanceKm = actualDistanceKm,
            actualDurationMinutes = actualDurationMinutes,
            elapsedSeconds = elapsedSeconds,
            meterSessionId = meterSessionId,
            distanceUnits = distanceUnits,
            idleUnits = idleUnits,
            idleSeconds = idleSeconds,
            flagDrop = flagDrop,
            farePerUnit = farePerUnit,
            secondsPerIdleUnit = secondsPerIdleUnit,
            metersPerUnit = metersPerUnit,
            meterDistanceFactor = meterDistanceFactor,
            meterAlgorithmVersion = meterAlgorithmVersion,
            clockUnits = clockUnits,
            clockProgress = clockProgress,
            billableTimeSeconds = billableTimeSeconds,
            billableDistanceMeters = billableDistanceMeters,
            crossoverSpeedKmh = crossoverSpeedKmh
        )

        return try {
            // With attemptRemote false, no HTTP call is made and the request goes straight to the
            // queue.
            if (!attemptRemote) {
                queueTripCompletion(tripId, request, meterSessionId, "sin conexión")
                return localPendingCompletion(finalFare, actualDistanceKm, actualDurationMinutes)
            }

            // withTimeoutOrNull returns null once the 10 s limit passes, and that case is handled
            // the same as being offline.
            val response = withTimeoutOrNull(COMPLETION_HTTP_TIMEOUT_MS) { apiService.completeTrip(tripId, request) }
            if (response == null) {
                queueTripCompletion(tripId, request, meterSessionId, "timeout de 10000ms")
                return localPendingCompletion(finalFare, actualDistanceKm, actualDurationMinutes)
            }

            when {
                response.isSuccessful && response.body() != null -> {
                    val serverResponse = response.body()!!
                    // Fare precedence is the caller's metered fare if positive, then the server's
                    // if positive, else the server's value as it is. Example: caller 52.0 and
                    // server 45.5 give 52.0; caller 0.0 and server 45.5 give 45.5; caller null and
                    // server 0.0 give 0.0.
                    val authoritativeFare = finalFare?.takeIf { it > 0 }
                        ?: serverResponse.finalFare?.takeIf { it > 0 }
                        ?: serverResponse.finalFare
                    // Distance and duration from the caller override the server's; server values
                    // fill in only what the caller left null.
                    val mergedCompletion = serverResponse.copy(
                        finalFare = authoritativeFare ?: serverResponse.finalFare,
                        actualDistanceKm = actualDistanceKm ?: serverResponse.actualDistanceKm,
                        actualDurationMinutes = actualDurationMinutes ?: serverResponse.actualDurationMinutes
                    )
                    // The status is written before the row is read back, so the copy saved below
                    // carries COMPLETADO and does not restore the old status.
                    tripDao.updateTripStatus(tripId, "COMPLETADO", java.util.Date())
                    // If no local row exists, only the status update above runs, and the fare and
                    // distance are not stored.
                    tripDao.getTripById(tripId)?.let { existingTrip ->
                        tripDao.updateTrip(
                            existingTrip.copy(
                                finalFare = authoritativeFare ?: existingTrip.finalFare,
                                distanceKm = mergedCompletion.actualDistanceKm ?: actualDistanceKm ?: existingTrip.distanceKm,
                            )
                        )
                    }
                    Logger.i("TripRepository: Viaje #$tripId completado. Tarifa: $authoritativeFare (backend: ${serverResponse.finalFare}), Distancia: ${mergedCompletion.actualDistanceKm} km, Duración: ${mergedCompletion.actualDurationMinutes} min")
                    mergedCompletion
                }
                // These codes are treated as temporary (expired auth, request timeout, rate limit,
                // server errors), so the completion is queued for retry.
                response.code() == 401 || response.code() == 408 || response.code() == 429 || response.code() >= 500 -> {
                    queueTripCompletion(tripId, request, meterSessionId, "HTTP ${response.code()}")
                    localPendingCompletion(finalFare, actualDistanceKm, actualDurationMinutes)
                }
                else -> {
                    // Any other code, including a 2xx with an empty body, is final: nothing is
                    // queued, the local status is left as it was, and null is returned.
                    Logger.e("Error completing trip: ${response.code()} - ${response.errorBody()?.string()}")
                    null
                }
            }
        } catch (e: Exception) {
            // Network errors and other exceptions queue the completion just like a timeout, with
            // the exception message logged as the reason.
            Logger.e(e, "Exception completing trip")
            queueTripCompletion(tripId, request, meterSessionId, e.message)
            localPendingCompletion(finalFare, actualDistanceKm, actualDurationMinutes)
        }
    }

    /**
     * Queues the completion at PRIORITY_TRIP_CLOSE, the priority
     * OfflineQueueRepository.hasPendingTripCompletion checks for, then marks the trip
     * CIERRE_PENDIENTE locally.
     */
    private suspend fun queueTripCompletion(
        tripId: Int,
        request: CompleteTripRequest,
        meterSessionId: String?,
        reason: String?
    ) {
        // The idempotency key ties the queued request to the trip and the meter session. Trip 42
        // with session abc gives complete:42:abc, and without a session it gives
        // complete:42:legacy, so every queued close of the same trip and session carries the same
        // key.
        offlineQueueRepository.addRequest(
            endpoint = "trips/$tripId/complete",
            method = "POST",
            bodyJson = Gson().toJson(request),
            idempotencyKey = "complete:$tripId:${meterSessionId ?: "legacy"}",
            priority = OfflineQueueEntity.PRIORITY_TRIP_CLOSE
        )
        markTripCompletionPending(tripId)
        Logger.w("Cierre de viaje #$tripId guardado para sincronizar: $reason")
    }

    /**
     * Null, zero and negative ids are ignored, so calls made without a known trip do nothing.
     */
    suspend fun markTripCompletionPending(tripId: Int?) {
        if (tripId != null && tripId > 0) {
            tripDao.updateTripStatus(tripId, "CIERRE_PENDIENTE", java.util.Date())
        }
    }

    /**
     * Same id guard as markTripCompletionPending, but sets COMPLETADO instead.
     */
    suspend fun markTripCompleted(tripId: Int?) {
        if (tripId != null && tripId > 0) {
            tripDao.updateTripStatus(tripId, "COMPLETADO", java.util.Date())
        }
    }

    /**
     * Echoes the caller's own values with pendingSync set, since no server data exists yet; fields
     * not passed keep the constructor's defaults.
     */
    private fun localPendingCompletion(
        finalFare: Double?,
        actualDistanceKm: Double?,
        actualDurationMinutes: Int?
    ): TripCompletionResponse {
        return TripCompletionResponse(
            finalFare = finalFare,
            actualDistanceKm = actualDistanceKm,
            actualDurationMinutes = actualDurationMinutes,
            pendingSync = true,
            message = "Viaje cerrado en el teléfono; sincronización pendiente"
        )
    }
    
    /**
     * Insert errors are logged and not rethrown, so callers cannot tell whether the write
     * happened.
     */
    suspend fun saveTrip(trip: TripEntity) {
        try {
            tripDao.insertTrip(trip)
            Logger.i("TripRepository: Viaje #${trip.id} guardado/actualizado en BD con estado: ${trip.status}")
        } catch (e: Exception) {
            Logger.e(e, "Error guardando viaje en BD")
        }
    }
}
