/*
 * Queries and changes the trips table: single trips by id, the active trip, filtered lists sorted
 * newest startTime first, and status updates. The Flow variants re-emit whenever the trips table
 * changes.
 */
package com.dralelia.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dralelia.data.database.entities.TripEntity

import java.util.Date

import kotlinx.coroutines.flow.Flow

@Dao
interface TripDao {
    @Query("SELECT * FROM trips WHERE id = :tripId")
    suspend fun getTripById(tripId: Int): TripEntity?
    
    @Query("SELECT * FROM trips WHERE id = :tripId")
    fun getTripByIdFlow(tripId: Int): Flow<TripEntity?>
    
    /**
     * LIMIT 1 has no ORDER BY, so if several trips are active, the row returned is not fixed.
     */
    @Query("SELECT * FROM trips WHERE status = 'active' LIMIT 1")
    suspend fun getActiveTrip(): TripEntity?
    
    @Query("SELECT * FROM trips WHERE status = 'active' LIMIT 1")
    fun getActiveTripFlow(): Flow<TripEntity?>
    
    /**
     * Room expands the list into the IN clause. An empty list matches no rows.
     */
    @Query("SELECT * FROM trips WHERE status IN (:statuses) ORDER BY startTime DESC")
    fun getTripsByStatus(statuses: List<String>): Flow<List<TripEntity>>
    
    @Query("SELECT * FROM trips ORDER BY startTime DESC")
    fun getAllTrips(): Flow<List<TripEntity>>
    
    /**
     * REPLACE makes this an upsert on the primary key. In contrast, insertTrips uses the default
     * strategy, which aborts on a duplicate.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTrip(trip: TripEntity)
    
    @Insert
    suspend fun insertTrips(trips: List<TripEntity>)
    
    @Update
    suspend fun updateTrip(trip: TripEntity)
    
    @Delete
    suspend fun deleteTrip(trip: TripEntity)

    @Query("DELETE FROM trips WHERE id = :tripId")
    suspend fun deleteTripById(tripId: Int)
    
    @Query("DELETE FROM trips")
    suspend fun deleteAll()
    
    @Query("SELECT * FROM trips WHERE driverId = :driverId ORDER BY startTime DESC")
    fun getTripsByDriver(driverId: Int): Flow<List<TripEntity>>
    
    @Query("SELECT * FROM trips WHERE status = 'completed' AND endTime >= :timestamp ORDER BY endTime DESC")
    suspend fun getCompletedTripsSince(timestamp: Long): List<TripEntity>
    
    /**
     * updatedAt passes through Converters as epoch milliseconds. An unknown tripId updates
     * nothing.
     */
    @Query("UPDATE trips SET status = :status, updatedAt = :updatedAt WHERE id = :tripId")
    suspend fun updateTripStatus(tripId: Int, status: String, updatedAt: Date)
}
