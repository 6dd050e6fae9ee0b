/*
 * Holds the vehicle identifiers of a driver receipt, which Gson maps from snake_case JSON keys.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * All three are nullable Strings that default to null.
 */
data class DriverReceiptVehicle(
    @SerializedName("mobile_number") val mobileNumber: String? = null,
    @SerializedName("license_plate") val licensePlate: String? = null,
    @SerializedName("licencia_municipal") val licenciaMunicipal: String? = null
)
