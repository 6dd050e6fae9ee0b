/*
 * Vehicle record; only id is required, and every other field defaults to null.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class VehicleInfo(
    val id: Int,
    @SerializedName("plate_number")
    val plateNumber: String? = null,
    val brand: String? = null,
    val model: String? = null,
    val year: Int? = null,
    val color: String? = null,
    val status: String? = null,
)
