/*
 * Holds one ride as decoded from JSON, with @SerializedName mapping snake_case keys such as
 * passenger_id onto the properties; localOnly and uiFareOverride carry no annotation, so they
 * match keys spelled exactly as the property names. Apart from id, localOnly and status, every
 * field is nullable. status defaults to "SOLICITADO", which isPending counts as pending. The four
 * computed flags read only status. A status in none of their lists, such as "FINALIZADO", makes
 * all four false. isCancelled is a substring test, so "CANCELADO_CONDUCTOR" also returns true.
 * requestedAt and driverArrivedAt are kept as raw strings, while the other timestamps are Date
 * values.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Modelo de Viaje
 */
data class Trip(
    val id: Int,
    @SerializedName("passenger_id")
    val passengerId: Int? = null,
    @SerializedName("passenger_name")
    val passengerName: String? = null,
    @SerializedName("passenger_phone")
    val passengerPhone: String? = null,
    @SerializedName("driver_id")
    val driverId: Int? = null,
    @SerializedName("vehicle_id")
    val vehicleId: Int? = null,
    val status: String = "SOLICITADO",
    
    @SerializedName("origin_latitude")
    val originLatitude: Double? = null,
    @SerializedName("origin_longitude")
    val originLongitude: Double? = null,
    @SerializedName("origin_address")
    val originAddress: String? = null,
    
    @SerializedName("destination_latitude")
    val destinationLatitude: Double? = null,
    @SerializedName("destination_longitude")
    val destinationLongitude: Double? = null,
    @SerializedName("destination_address")
    val destinationAddress: String? = null,
    
    @SerializedName("distance_km")
    val distanceKm: Double? = null,

    @SerializedName("estimated_fare")
    val estimatedFare: Double? = null,
    @SerializedName("final_fare")
    val finalFare: Double? = null,
    @SerializedName("requested_at")
    val requestedAt: String? = null,
    @SerializedName("created_at")
    val createdAt: Date? = null,
    @SerializedName("accepted_at")
    val acceptedAt: Date? = null,
    @SerializedName("started_at")
    val startedAt: Date? = null,
    @SerializedName("completed_at")
    val completedAt: Date? = null,
    
    @SerializedName("passenger_rating")
    val passengerRating: Double? = null,
    @SerializedName("driver_rating")
    val driverRating: Double? = null,
    val localOnly: Boolean = false,
    val uiFareOverride: Double? = null,
    @SerializedName("service_option_labels")
    val serviceOptionLabels: List<ServiceOptionLabel>? = null,
    @SerializedName("disability_notes")
    val disabilityNotes: String? = null,
    @SerializedName("driver_arrived_at")
    val driverArrivedAt: String? = null,
    @SerializedName("no_show_cancel_eligible")
    val noShowCancelEligible: Boolean? = null,
    @SerializedName("no_show_wait_seconds")
    val noShowWaitSeconds: Int? = null
) {
    // Describes one entry of serviceOptionLabels. Its fields have no @SerializedName, so the JSON
    // keys must be exactly code, label and icon. Each field defaults to null, so an entry with a
    // missing key still builds with that field left null.
    data class ServiceOptionLabel(
        val code: String? = null,
        val label: String? = null,
        val icon: String? = null,
    )

    /** true si el viaje está pendiente de asignación */
    val isPending: Boolean get() = status in listOf("SOLICITADO", "PENDIENTE")
    
    /** true si el viaje está en progreso */
    val isActive: Boolean get() = status in listOf("ACEPTADO", "ASIGNADO", "EN_CAMINO_PASAJERO", "EN_CURSO", "EN_VIAJE")
    
    /** true si el viaje completó */
    val isCompleted: Boolean get() = status == "COMPLETADO"
    
    /** true si el viaje fue cancelado */
    val isCancelled: Boolean get() = status.contains("CANCELADO")
}
