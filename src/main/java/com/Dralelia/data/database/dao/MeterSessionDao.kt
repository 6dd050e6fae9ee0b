/*
 * Persists one row per meter session, keyed by sessionId. It finds the session still in status
 * 'active' and closes it by switching the status to 'completed'.
 */
package com.dralelia.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dralelia.data.database.entities.MeterSessionEntity

@Dao
interface MeterSessionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(session: MeterSessionEntity)

    /**
     * LIMIT 1 has no ORDER BY, so if several rows are active, which one is returned is not fixed.
     */
    @Query("SELECT * FROM meter_sessions WHERE status = 'active' LIMIT 1")
    suspend fun getActive(): MeterSessionEntity?

    @Query("SELECT * FROM meter_sessions WHERE tripId = :tripId AND status = 'active' LIMIT 1")
    suspend fun getActiveForTrip(tripId: Int): MeterSessionEntity?

    @Query("UPDATE meter_sessions SET status = 'completed', updatedAtEpochMs = :updatedAtEpochMs WHERE sessionId = :sessionId")
    suspend fun markCompleted(sessionId: String, updatedAtEpochMs: Long)
}
