/*
 * Holds pending requests in offline_queue, read highest priority first and oldest first within a
 * priority. Failures bump retryCount and keep the last error, and location entries can be trimmed
 * oldest first.
 */
package com.dralelia.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dralelia.data.database.entities.OfflineQueueEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface OfflineQueueDao {
    @Query("SELECT * FROM offline_queue ORDER BY priority DESC, createdAt ASC")
    suspend fun getAllItems(): List<OfflineQueueEntity>
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: OfflineQueueEntity)
    
    @Delete
    suspend fun delete(item: OfflineQueueEntity)
    
    @Query("DELETE FROM offline_queue")
    suspend fun deleteAll()
    
    @Query("SELECT COUNT(*) FROM offline_queue")
    suspend fun getCount(): Int
    
    @Query("SELECT COUNT(*) FROM offline_queue")
    fun getCountFlow(): Flow<Int>
    
    @Query("SELECT COUNT(*) FROM offline_queue WHERE endpoint = 'location'")
    suspend fun getLocationCount(): Int
    
    /**
     * Removes the count oldest 'location' rows by createdAt. A count of 0 removes none, and a
     * count above the total removes them all.
     */
    @Query("DELETE FROM offline_queue WHERE endpoint = 'location' AND id IN (SELECT id FROM offline_queue WHERE endpoint = 'location' ORDER BY createdAt ASC LIMIT :count)")
    suspend fun deleteOldestLocations(count: Int)
    
    @Query("UPDATE offline_queue SET retryCount = retryCount + 1, lastError = :lastError WHERE id = :id")
    suspend fun recordFailure(id: Long, lastError: String)

    /**
     * This uses the same order as getAllItems, so a priority-20 item queued later still comes
     * before an older priority-10 one.
     */
    @Query("SELECT * FROM offline_queue ORDER BY priority DESC, createdAt ASC LIMIT 1")
    suspend fun getOldestItem(): OfflineQueueEntity?
}
