/*
 * Defines a Room row for a queued HTTP request: endpoint, method, JSON body and headers, plus
 * retry count, priority and last error.
 */
package com.dralelia.data.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import java.util.Date

/**
 * The unique index blocks duplicate non-null idempotencyKey values; SQLite treats nulls as
 * distinct, so keyless rows never collide.
 */
@Entity(tableName = "offline_queue", indices = [Index(value = ["idempotencyKey"], unique = true)])
data class OfflineQueueEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val endpoint: String,
    val method: String,
    val bodyJson: String,
    val headersJson: String = "{}",
    val createdAt: Date = Date(),
    val retryCount: Int = 0,
    val idempotencyKey: String? = null,
    val priority: Int = PRIORITY_NORMAL,
    val lastError: String? = null
) {
    companion object {
        const val PRIORITY_LOCATION = 0
        const val PRIORITY_NORMAL = 10
        const val PRIORITY_TRIP_CLOSE = 100
    }
}
