package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Vehículo asignado al conductor, ofrecido para elegir tras el login.
 */
data class AssignedVehicle(
    val id: Int,
    @SerializedName("license_plate")
    val licensePlate: String = "",
    val brand: String? = null,
    val model: String? = null,
    @SerializedName("is_primary")
    val isPrimary: Boolean = false,
)
