/*
 * Reads and writes GPS fixes in the locations table and tracks a synced flag. Unsynced rows are
 * streamed or counted for upload, marked synced by id, and synced rows older than a cutoff are
 * purged.
 */
package com.dralelia.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dralelia.data.database.entities.LocationEntity

import java.util.Date

import kotlinx.coroutines.flow.Flow

@Dao
interface LocationDao {
    @Query("SELECT * FROM locations WHERE synced = 0 ORDER BY timestamp ASC")
    fun getUnsyncedLocations(): Flow<List<LocationEntity>>
    
    /**
     * REPLACE overwrites any row with the same id. An id of 0 lets SQLite assign one, and the
     * returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocation(location: LocationEntity): Long
    
    /**
     * The default conflict strategy aborts, so a single duplicate id fails the whole batch.
     */
    @Insert
    suspend fun insertLocations(locations: List<LocationEntity>)
    
    @Update
    suspend fun updateLocation(location: LocationEntity)
    
    @Query("UPDATE locations SET synced = 1 WHERE id = :id")
    suspend fun markAsSynced(id: Long)
    
    @Query("UPDATE locations SET synced = 1 WHERE id IN (:ids)")
    suspend fun markAsSynced(ids: List<Long>)
    
    @Query("SELECT COUNT(*) FROM locations WHERE synced = 0")
    suspend fun getUnsyncedCount(): Int
    
    /**
     * This filters on createdAt, the insert time, not on the fix timestamp. Unsynced rows are kept
     * regardless of age.
     */
    @Query("DELETE FROM locations WHERE synced = 1 AND createdAt < :beforeDate")
    suspend fun deleteSyncedLocationsBefore(beforeDate: Date)
    
    @Query("SELECT * FROM locations WHERE id = :id")
    suspend fun getLocationById(id: Long): LocationEntity?
    
    @Query("SELECT * FROM locations ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLastLocation(): LocationEntity?
    
    @Query("SELECT * FROM locations ORDER BY timestamp DESC LIMIT :limit")
    fun getRecentLocations(limit: Int = 100): Flow<List<LocationEntity>>
    
    @Query("DELETE FROM locations WHERE id = :id")
    suspend fun deleteLocation(id: Long)
    
    @Query("DELETE FROM locations")
    suspend fun deleteAll()
}
