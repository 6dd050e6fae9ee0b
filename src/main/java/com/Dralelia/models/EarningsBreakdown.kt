/*
 * Carries gross and net earnings with driver and owner commission rates and amounts and a fuel
 * figure, read by Gson; any absent key leaves 0.0.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class EarningsBreakdown(
    val gross: Double = 0.0,
    @SerializedName("driver_commission_rate") val driverCommissionRate: Double = 0.0,
    @SerializedName("driver_commission_amount") val driverCommissionAmount: Double = 0.0,
    @SerializedName("owner_commission_rate") val ownerCommissionRate: Double = 0.0,
    @SerializedName("owner_commission_amount") val ownerCommissionAmount: Double = 0.0,
    val fuel: Double = 0.0,
    val net: Double = 0.0
)
