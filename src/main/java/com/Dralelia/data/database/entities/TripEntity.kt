package com.dralelia.data.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Date

/**
 * Viaje guardado en local. Cada origen (WebSocket, API, historial) rellena solo lo que trae; el
 * resto queda en su valor por defecto.
 */
@Entity(tableName = "trips")
data class TripEntity(
    @PrimaryKey
    val id: Int,
    val clientId: Int? = null,
    val passengerId: Int? = null,
    val driverId: Int? = null,
    val vehicleId: Int? = null,
    val deviceId: String? = null,
    val status: String = "SOLICITADO",
    val originLatitude: Double? = null,
    val originLongitude: Double? = null,
    val originAddress: String? = null,
    val destinationLatitude: Double? = null,
    val destinationLongitude: Double? = null,
    val destinationAddress: String? = null,
    val approxLatitude: Double? = null,
    val approxLongitude: Double? = null,
    val distanceKm: Double? = null,
    val estimatedDistance: Double? = null,
    val estimatedDistanceKm: Double? = null,
    val actualDistanceKm: Double? = null,
    val estimatedDuration: Int? = null,
    val estimatedDurationMinutes: Int? = null,
    val estimatedFare: Double? = null,
    val finalFare: Double? = null,
    val serviceOptionLabels: String? = null,
    val disabilityNotes: String? = null,
    val clientName: String? = null,
    val clientPhone: String? = null,
    val driverName: String? = null,
    val bidWindowEndsAt: String? = null,
    val bidDurationSeconds: Int? = null,
    val tripTime: Date? = null,
    val createdAt: Date? = null,
    val acceptedAt: Date? = null,
    @ColumnInfo(name = "startTime")
    val startedAt: Date? = null,
    @ColumnInfo(name = "endTime")
    val completedAt: Date? = null,
    val updatedAt: Date? = null,
    val lastUpdated: Date? = null,
    val cachedAt: Date? = null
)
