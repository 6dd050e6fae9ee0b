/*
 * Drains a persisted queue of offline API requests to the server from a background WorkManager job
 * that runs only while a network connection is available. doWork runs three stages in a fixed
 * order. First it sends all queued location updates as timestamp-ordered batches. Then it replays
 * critical trip-closing items, oldest first. Last, it sends the remaining items one by one via
 * getNextItem. Every network call is reduced to a SyncOutcome, which decides whether an item is
 * removed, has its failure recorded, or ends the run with retry or failure. The companion
 * schedules the job as unique work under one name, and KEEP or REPLACE decides whether an already
 * pending run survives.
 */
package com.dralelia.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.dralelia.api.ApiService
import com.dralelia.api.EndManualTripRequest
import com.dralelia.api.UpdateLocationRequest
import com.dralelia.data.database.dao.TripDao
import com.dralelia.data.database.entities.OfflineQueueEntity
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.domain.OfflineSyncPolicy
import com.dralelia.models.CompleteTripRequest
import com.dralelia.models.LocationBatchItem
import com.dralelia.models.LocationBatchPayload
import com.dralelia.models.LocationBatchResponse
import com.dralelia.utils.LocationTimestampHelper
import com.dralelia.utils.Logger
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Worker para sincronizar items offline cuando hay conexión
 * Funciona en background para enviar datos acumulados
 */
@HiltWorker
class SyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val offlineQueueRepository: OfflineQueueRepository,
    private val apiService: ApiService,
    private val tripDao: TripDao
) : CoroutineWorker(appContext, workerParams) {

    private val gson = Gson()
    /**
     * Compared with the retryCount held by a non-critical queue item: at or above it, a failing
     * item is dropped instead of holding back the rest of the queue.
     */
    private val MAX_RETRIES = 5

    /**
     * The stages are strictly sequential. A failed location batch ends the run before any critical
     * or ordinary item is sent, and a failed critical item ends it before ordinary items.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        Logger.i("🔄 Iniciando SyncWorker...")

        val batchOutcome = syncLocationBatch()
        if (!batchOutcome.success) {
            // Uses runAttemptCount, WorkManager's attempt counter for this work request, rather
            // than any per-item count, because the batch step spans many queue items.
            val shouldRetryCritical = OfflineSyncPolicy.shouldRetryCritical(runAttemptCount, batchOutcome.retryable)
            Logger.w("⚠️ Falló el batch de ubicaciones: ${batchOutcome.detail}; ${if (shouldRetryCritical) "se reintentará" else "se detienen los reintentos automáticos"}")
            return@withContext if (shouldRetryCritical) Result.retry() else Result.failure()
        }

        // Los cierres críticos (prioridad >= 100) se sincronizan primero, en orden de creación
        val criticalItems = offlineQueueRepository.getAllItems()
            .filter { it.priority >= OfflineQueueEntity.PRIORITY_TRIP_CLOSE }
            .sortedBy { it.createdAt }
        // Critical items are processed until the first failure, which returns immediately, so a
        // later trip close never overtakes an earlier one that is still pending.
        for (criticalItem in criticalItems) {
            val outcome = try {
                processQueueItem(criticalItem)
            } catch (e: Exception) {
                Logger.e(e, "Error sincronizando cierre ${criticalItem.id}")
                // A thrown exception is treated like a transient failure, so it counts as
                // retryable.
                SyncOutcome(false, retryable = true, detail = e.message)
            }
            if (outcome.success) {
                // The local trip status is updated before the queue entry is removed. A crash
                // between the two leaves the entry queued, so it is sent again rather than lost.
                markTripCompletionSynced(criticalItem)
                offlineQueueRepository.removeItem(criticalItem)
            } else {
                offlineQueueRepository.recordFailure(criticalItem, outcome.detail ?: "No se pudo sincronizar el cierre")
                // The retry decision here uses the item's own retryCount, so a trip close that
                // keeps failing is eventually retained with Result.failure instead of retrying
                // forever.
                return@withContext if (OfflineSyncPolicy.shouldRetryCritical(criticalItem.retryCount, outcome.retryable)) {
                    Result.retry()
                } else {
                    Logger.e("Cierre ${criticalItem.id} retenido después de ${criticalItem.retryCount + 1} intentos: ${outcome.detail}")
                    Result.failure()
                }
            }
        }

        // A null result means nothing but the already handled batch and critical items was queued,
        // so the run succeeds.
        var item = offlineQueueRepository.getNextItem()
        if (item == null) {
            Logger.d("Cola offline vacía")
            return@withContext Result.success()
        }
        
        var successCount = 0
        var failCount = 0

        while (item != null) {
            try {
                // Verificar si es una ubicación (PUT driver/location) - procesar en batch
                if (item.endpoint.contains("driver/location") && item.method == "PUT") {
                    // No sincronizar individualmente, esperar batch
                    Logger.d("Ubicación agregada durante la sincronización; se procesará en el próximo batch")
                    // A location entry here was queued after the batch step read the queue.
                    // Returning retry leaves it for the next run's batch step, and no further
                    // items are processed in this run.
                    return@withContext Result.retry()
                }
                
                Logger.d("Procesando item offline: ${item.endpoint} (ID: ${item.id})")

                // Intentar sincronizar el item
                val result = processQueueItem(item)
                
                if (result.success) {
                    // Eliminar de la cola si se sincronizó correctamente
                    offlineQueueRepository.removeItem(item)
                    // Removal happens only after the server accepted the request.
                    successCount++
                    Logger.d("✅ Item ${item.id} sincronizado exitosamente")
                } else {
                    // Incrementar retry count y guardar el último error para diagnóstico.
                    offlineQueueRepository.recordFailure(item, result.detail ?: "Respuesta no exitosa")
                    
                    // Si se excedió el máximo de intentos, eliminar el item
                    if (item.retryCount >= MAX_RETRIES) {
                        // Once the limit is reached, the item is removed and counted as a failure,
                        // and the loop moves on to the next item.
                        Logger.w("⚠️ Item ${item.id} eliminado después de $MAX_RETRIES intentos")
                        offlineQueueRepository.removeItem(item)
                        failCount++
                    } else {
                        // Below the limit, the loop breaks so the item stays queued for a later
                        // run and no other item is sent in this run.
                        Logger.w("⚠️ Item ${item.id} falló, se reintentará (intento ${item.retryCount + 1}/$MAX_RETRIES)")
                        failCount++
                        break // No continuar con otros items si uno falló
                    }
                }
            } catch (e: Exception) {
                // processQueueItem already turns its own exceptions into outcomes, so this path is
                // reached when a repository or logging call throws. The retry limit is applied the
                // same way as for a failed response.
                Logger.e(e, "Error al sincronizar item ${item.id}")
                // Incrementar retry count y guardar el error.
                offlineQueueRepository.recordFailure(item, e.message ?: e.javaClass.name)
                
                if (item.retryCount >= MAX_RETRIES) {
                    Logger.w("⚠️ Item ${item.id} eliminado después de error después de $MAX_RETRIES intentos")
                    offlineQueueRepository.removeItem(item)
                    failCount++
                } else {
                    failCount++
                    break // No continuar con otros items si uno falló
                }
            }
            
            // Obtener el siguiente item para la siguiente iteración
            item = offlineQueueRepository.getNextItem()
        }
        
        Logger.i("✅ SyncWorker completado: $successCount procesados, $failCount fallos")
        
        // Retry is requested only when nothing succeeded. For example, 2 successes followed by 1
        // failure returns success and leaves the failed item queued. An item dropped at the retry
        // limit also counts as a failure, so a run that only dropped items still returns retry.
        if (failCount > 0 && successCount == 0) {
            // Si todos fallaron, reintentar
            return@withContext Result.retry()
        }
        
        Result.success()
    }
    
    /**
     * Sincroniza ubicaciones en lotes ordenados por timestamp.
     * Una ubicación offline sin timestamp usable se elimina para no
     * provocar un rechazo por missing_timestamp en el servidor.
     */
    private suspend fun syncLocationBatch(): SyncOutcome {
        // The outer try turns any unexpected exception into a retryable failure, so doWork always
        // receives an outcome.
        return try {
            // Selects location entries with the same endpoint-and-method test that doWork and
            // processQueueItem use.
            val locationItems = offlineQueueRepository.getAllItems()
                .filter { it.endpoint.contains("driver/location") && it.method == "PUT" }

            if (locationItems.isEmpty()) {
                Logger.d("No hay ubicaciones offline para sincronizar")
                // No location entries counts as success, so doWork moves on to the critical items.
                return SyncOutcome(true)
            }

            Logger.i("📦 Sincronizando ${locationItems.size} ubicaciones en batch...")

            // An entry without numeric latitude or longitude maps to null and is deleted as
            // corrupt below. An entry without a usable timestamp is removed right here.
            val parsedItems = locationItems.mapNotNull { item ->
                try {
                    // Gson's untyped Map parsing is why every numeric field is read through Number
                    // and converted explicitly.
                    val locationMap = gson.fromJson(item.bodyJson, Map::class.java) as Map<*, *>
                    val latitude = (locationMap["latitude"] as? Number)?.toDouble() ?: return@mapNotNull null
                    val longitude = (locationMap["longitude"] as? Number)?.toDouble() ?: return@mapNotNull null
                    val timestamp = LocationTimestampHelper.fromLocationMap(locationMap)
                    if (timestamp == null) {
                        Logger.w("⚠️ Ubicación offline ID=${item.id} sin timestamp usable; se descarta (evitaría missing_timestamp en el servidor)")
                        offlineQueueRepository.removeItem(item)
                        return@mapNotNull null
                    }
                    val locationBatchItem = LocationBatchItem(
                        latitude = latitude,
                        longitude = longitude,
                        timestamp = timestamp,
                        accuracy = (locationMap["accuracy"] as? Number)?.toDouble(),
                        speedKmh = (locationMap["speed_kmh"] as? Number)?.toDouble(),
                        heading = (locationMap["heading"] as? Number)?.toDouble(),
                        provider = locationMap["provider"] as? String,
                        sequenceId = locationMap["sequence_id"]?.toString(),
                        elapsedRealtimeNanos = (locationMap["elapsed_realtime_nanos"] as? Number)?.toLong(),
                        isMock = locationMap["is_mock"] as? Boolean ?: false,
                        tripId = (locationMap["trip_id"] as? Number)?.toInt()
                    )
                    // The queue entity stays paired with its payload so that only the entries the
                    // server confirms are removed later.
                    item to locationBatchItem
                } catch (e: Exception) {
                    Logger.e(e, "Error parseando ubicación del item ${item.id}")
                    null
                }
            }

            // Deletes every location entry that did not parse into a pair. This covers missing
            // coordinates, parse exceptions and the timestamp-less entries already removed above.
            locationItems
                .filter { item -> parsedItems.none { it.first.id == item.id } }
                .forEach { corrupt ->
                    Logger.w("⚠️ Eliminando ubicación offline corrupta ID=${corrupt.id}")
                    offlineQueueRepository.removeItem(corrupt)
                }

            // Success is returned even though entries were discarded, because retrying cannot
            // repair them.
            if (parsedItems.isEmpty()) {
                Logger.w("No quedaron ubicaciones válidas para batch")
                return SyncOutcome(true)
            }

            // Orden creciente por timestamp
            val orderedItems = parsedItems.sortedBy { it.second.timestamp.orEmpty() }
            var confirmedCount = 0
            try {
                // Sends at most 50 points per request; for example, 120 points go out as chunks of
                // 50, 50 and 20. A return inside this inline forEach exits syncLocationBatch.
                // Chunks confirmed before it stay removed, and later chunks are not sent.
                orderedItems.chunked(50).forEach { chunk ->
                    val batchResponse = apiService.sendLocationBatch(
                        LocationBatchPayload(chunk.map { it.second })
                    )
                    if (!batchResponse.isSuccessful) {
                        Logger.w("⚠️ Error sincronizando batch: ${batchResponse.code()}")
                        // A non-2xx status stops at this chunk, and toSyncOutcome decides whether
                        // the status is retryable.
                        return toSyncOutcome(batchResponse)
                    }
                    val removed = removeConfirmedBatchItems(chunk, batchResponse.body())
                    confirmedCount += removed
                    Logger.i("✅ Confirmadas $removed/${chunk.size} ubicaciones del batch (${confirmedCount}/${orderedItems.size})")
                    // A partially confirmed chunk stops the batch with a retryable outcome. The
                    // unconfirmed points remain queued for the next run.
                    if (removed < chunk.size) {
                        Logger.w("⚠️ Quedaron ${chunk.size - removed} puntos sin persistir; se reintentará")
                        return SyncOutcome(false, retryable = true, detail = "El servidor no confirmó todos los puntos")
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error enviando batch de ubicaciones")
                return SyncOutcome(false, retryable = true, detail = e.message)
            }

            Logger.i("✅ Sincronización batch completada: $confirmedCount ubicaciones")
            SyncOutcome(true)
        } catch (e: Exception) {
            Logger.e(e, "Error en sincronización batch")
            SyncOutcome(false, retryable = true, detail = e.message)
        }
    }


    /**
     * Removes the queue entries the server confirmed and returns how many it removed.
     * syncLocationBatch compares that count with the chunk size to detect partial persistence.
     */
    private suspend fun removeConfirmedBatchItems(
        batch: List<Pair<com.dralelia.data.database.entities.OfflineQueueEntity, LocationBatchItem>>,
        response: LocationBatchResponse?
    ): Int {
        val results = response?.results.orEmpty()
        // Without per-point results, the chunk counts as fully accepted when the body is null or
        // reports zero rejected points. A nonzero rejected count confirms and removes nothing.
        if (results.isEmpty()) {
            if (response != null && response.rejected != 0) return 0
            batch.forEach { (item, _) -> offlineQueueRepository.removeItem(item) }
            return batch.size
        }
        var confirmed = 0
        // Each point takes the first result that the policy calls confirmed and that matches it by
        // sequenceId or by its position in this chunk. For example, a point at index 3 with no
        // sequenceId matches a confirmed result with index 3.
        batch.forEachIndexed { batchIndex, (queueItem, locationItem) ->
            val result = results.firstOrNull { result ->
                OfflineSyncPolicy.isLocationConfirmed(locationItem.tripId, result.persisted, result.rejectReason) &&
                    ((locationItem.sequenceId != null && result.sequenceId == locationItem.sequenceId) ||
                        result.index == batchIndex)
            }
            if (result != null) {
                offlineQueueRepository.removeItem(queueItem)
                confirmed++
            }
        }
        return confirmed
    }

    /**
     * Procesa un item individual de la cola offline
     */
    private suspend fun processQueueItem(item: OfflineQueueEntity): SyncOutcome {
        // Sends one queued request to the API call chosen by its endpoint and method. Any
        // exception, including a body or path that fails to parse, becomes a retryable failure.
        return try {
            // Procesar según el endpoint
            when {
                item.endpoint.contains("driver/location") && item.method == "PUT" -> {
                    val request = gson.fromJson(item.bodyJson, UpdateLocationRequest::class.java)
                    val response = apiService.updateDriverLocation(request)
                    toSyncOutcome(response)
                }
                item.endpoint == "driver/manual-trip/end" && item.method == "POST" -> {
                    val request = gson.fromJson(item.bodyJson, EndManualTripRequest::class.java)
                    val response = apiService.endManualTrip(request)
                    toSyncOutcome(response)
                }
                item.endpoint.startsWith("trips/") && item.endpoint.endsWith("/complete") && item.method == "POST" -> {
                    // Takes the id from a path such as "trips/42/complete", giving 42. A
                    // non-numeric segment throws and is caught below.
                    val tripId = item.endpoint.removePrefix("trips/").substringBefore('/').toInt()
                    val request = gson.fromJson(item.bodyJson, CompleteTripRequest::class.java)
                    val response = apiService.completeTrip(tripId, request)
                    toSyncOutcome(response)
                }
                else -> {
                    Logger.w("Tipo de endpoint no soportado: ${item.endpoint} ${item.method}")
                    // Not retryable, so an unsupported critical item ends the run with failure
                    // instead of retry.
                    SyncOutcome(false, detail = "Endpoint no soportado")
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "Error procesando item ${item.id}")
            SyncOutcome(false, retryable = true, detail = e.message)
        }
    }

    /**
     * A 2xx response gives success with no detail. A failure such as 503 gives detail "HTTP 503",
     * and OfflineSyncPolicy decides whether that code is retryable.
     */
    private fun toSyncOutcome(response: retrofit2.Response<*>): SyncOutcome {
        return SyncOutcome(
            success = response.isSuccessful,
            retryable = !response.isSuccessful &&
                OfflineSyncPolicy.isRetryableHttpCode(response.code()),
            detail = if (response.isSuccessful) null else "HTTP ${response.code()}"
        )
    }

    /**
     * retryable defaults to false, so a failure built without it stops the automatic retries.
     */
    private data class SyncOutcome(
        val success: Boolean,
        val retryable: Boolean = false,
        val detail: String? = null
    )

    /**
     * Marks the local trip "COMPLETADO" with the current time after its close reached the server.
     * The id comes from the request path for completeTrip or from the body for a manual trip end.
     * For any other critical endpoint, or an unparsable path id, the method does nothing.
     */
    private suspend fun markTripCompletionSynced(item: OfflineQueueEntity) {
        val tripId = when {
            item.endpoint.startsWith("trips/") && item.endpoint.endsWith("/complete") ->
                item.endpoint.removePrefix("trips/").substringBefore('/').toIntOrNull()
            item.endpoint == "driver/manual-trip/end" ->
                gson.fromJson(item.bodyJson, EndManualTripRequest::class.java).trip_id
            else -> null
        } ?: return
        tripDao.updateTripStatus(tripId, "COMPLETADO", Date())
    }
    
    companion object {
        /**
         * Both enqueue paths share this name, so at most one sync job exists at a time.
         */
        const val UNIQUE_WORK_NAME = "driver_offline_sync"
        
        /**
         * Encola el worker para que se ejecute cuando haya conexión
         *
         * @param context Contexto de la aplicación
         */
        fun enqueue(context: Context) {
            // KEEP no cancela un trabajo de sincronización ya encolado.
            enqueue(context, ExistingWorkPolicy.KEEP)
        }

        /**
         * REPLACE cancels any pending or running sync job under the same name and schedules a
         * fresh one, so a trip close does not wait behind an older run.
         */
        fun enqueueCritical(context: Context) {
            enqueue(context, ExistingWorkPolicy.REPLACE)
        }

        /** Programa el backlog por conectividad, no por reloj fijo. */
        private fun enqueue(context: Context, policy: ExistingWorkPolicy) {
            // Requiring a connected network makes the job wait for connectivity instead of failing
            // offline.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // No backoff is configured here, so a Result.retry() is rescheduled with WorkManager's
            // default backoff policy.
            val syncWorkRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_WORK_NAME,
                policy,
                syncWorkRequest
            )
        }
    }
}
