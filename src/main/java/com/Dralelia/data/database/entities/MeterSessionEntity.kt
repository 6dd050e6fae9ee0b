/*
 * Defines a Room table row for one fare-meter session, keyed by a string sessionId, holding fare
 * settings and meter state as JSON text alongside distance, elapsed time, current fare and the
 * last location fix.
 */
package com.dralelia.data.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index on tripId then status serves lookups by trip alone or by trip and status
 * together, but not by status alone.
 */
@Entity(tableName = "meter_sessions", indices = [Index(value = ["tripId", "status"])])
data class MeterSessionEntity(
    @PrimaryKey
    val sessionId: String,
    val tripId: Int,
    val manualTripId: Int? = null,
    val isManual: Boolean = false,
    val status: String = STATUS_ACTIVE,
    val startedAtEpochMs: Long,
    val updatedAtEpochMs: Long,
    val fareConfigJson: String,
    val meterStateJson: String,
    val rawDistanceMeters: Double,
    val elapsedSeconds: Long,
    val currentFare: Double,
    val lastLatitude: Double? = null,
    val lastLongitude: Double? = null,
    val lastLocationTimeMs: Long? = null,
    val lastElapsedRealtimeNanos: Long? = null,
    val lastAccuracyMeters: Float? = null,
    val lastSpeedMetersPerSecond: Float? = null
) {
    companion object {
        const val STATUS_ACTIVE = "active"
        const val STATUS_COMPLETED = "completed"
    }
}
