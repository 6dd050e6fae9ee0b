/*
 * Defines one stored location fix, with optional sensor readings and a synced flag that
 * LocationDao sets when the fix is uploaded.
 */
package com.dralelia.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Date

/**
 * timestamp and createdAt both default to the moment the object is constructed.
 */
@Entity(tableName = "locations")
data class LocationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float,
    val altitude: Double? = null,
    val altitudeAccuracy: Float? = null,
    val speed: Float? = null,
    val course: Float? = null,
    val timestamp: Date = Date(),
    val source: String = "GPS",
    val synced: Boolean = false,
    val createdAt: Date = Date()
)
