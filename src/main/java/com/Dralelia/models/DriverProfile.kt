/*
 * Holds a driver's profile and vehicle details; only id is required, and every other field is
 * nullable and defaults to null.
 */
package com.dralelia.models

data class DriverProfile(
    val id: Int,
    val username: String? = null,
    val full_name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val vehicle_id: Int? = null,
    val vehicle_plate: String? = null,
    val vehicle_model: String? = null,
    val vehicle_color: String? = null,
    val rating: Double? = null,
    val total_trips: Int? = null,
    val vehicle: VehicleInfo? = null
)
