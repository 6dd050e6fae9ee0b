/*
 * Stores outgoing API requests in a local queue through the DAO so they can be sent later, and
 * exposes reads of that queue to whatever drains it. A sender takes an item with getNextItem. It
 * then calls removeItem once the request goes through, or recordFailure to keep the item along
 * with the error. Priority separates location updates, which are capped, from trip closes, which
 * hasPendingTripCompletion looks for.
 */
package com.dralelia.data.repositories

import com.dralelia.data.database.dao.OfflineQueueDao
import com.dralelia.data.database.entities.OfflineQueueEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Maneja el encolamiento de acciones del conductor para enviarlas al servidor
 * cuando recupere la señal de red.
 */
@Singleton
class OfflineQueueRepository @Inject constructor(
    private val offlineQueueDao: OfflineQueueDao
) {
    /**
     * Cap on queued location items; no other priority is capped here.
     */
    private val maxLocationQueueSize = 10000
    
    suspend fun addRequest(
        endpoint: String,
        method: String,
        bodyJson: String = "{}",
        headersJson: String? = null,
        idempotencyKey: String? = null,
        priority: Int = OfflineQueueEntity.PRIORITY_NORMAL
    ) {
        // Ubicaciones (prioridad 0): si se excede el límite,
        // eliminar las más viejas.
        if (priority == OfflineQueueEntity.PRIORITY_LOCATION) {
            val count = offlineQueueDao.getLocationCount()
            if (count >= maxLocationQueueSize) {
                // Deletes just enough for the new insert to land at the cap. With 10000 queued,
                // 10000 - 10000 + 1 = 1 is deleted; with 10005 queued, 6 are deleted and the new
                // item brings the count back to 10000.
                offlineQueueDao.deleteOldestLocations(count - maxLocationQueueSize + 1)
            }
        }

        // Null headers are stored as an empty JSON object, so this path never writes a null
        // headersJson.
        val item = OfflineQueueEntity(
            endpoint = endpoint,
            method = method,
            bodyJson = bodyJson,
            headersJson = headersJson ?: "{}",
            idempotencyKey = idempotencyKey,
            priority = priority
        )
        offlineQueueDao.insert(item)
    }
    
    suspend fun getNextItem(): OfflineQueueEntity? {
        return offlineQueueDao.getOldestItem()
    }
    
    suspend fun removeItem(item: OfflineQueueEntity) {
        offlineQueueDao.delete(item)
    }
    
    suspend fun recordFailure(item: OfflineQueueEntity, error: String) {
        offlineQueueDao.recordFailure(item.id, error)
    }
    
    suspend fun getPendingCount(): Int {
        return offlineQueueDao.getCount()
    }
    
    fun getPendingCountFlow(): Flow<Int> {
        return offlineQueueDao.getCountFlow()
    }
    
    suspend fun getAllItems(): List<OfflineQueueEntity> {
        return offlineQueueDao.getAllItems()
    }
    
    /**
     * Indica si hay posiciones GPS pendientes de sincronizar.
     */
    suspend fun hasPendingLocations(): Boolean {
        return offlineQueueDao.getLocationCount() > 0
    }

    /** true si hay una finalización de viaje encolada (prioridad >= 100) */
    suspend fun hasPendingTripCompletion(): Boolean {
        // Loads every queued row and filters in memory, rather than counting with a query.
        return offlineQueueDao.getAllItems().any { it.priority >= OfflineQueueEntity.PRIORITY_TRIP_CLOSE }
    }

    suspend fun clearQueue() {
        offlineQueueDao.deleteAll()
    }
}
