/*
 * Holds one driver settlement as a plain data object read with Gson, where @SerializedName maps
 * snake_case JSON keys onto camelCase properties. Only id and amount must be given; every other
 * field defaults to zero, an empty list or null.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * finalAmount defaults to null, while the money totals default to 0.0, so a missing final figure
 * can be told apart from a zero one. Dates are kept as raw strings, and expenses holds nested
 * ShiftExpenseItem entries.
 */
data class DriverSettlementItem(
    val id: Int,
    val amount: Double,
    @SerializedName("final_amount") val finalAmount: Double? = null,
    @SerializedName("gross_total") val grossTotal: Double = 0.0,
    @SerializedName("shift_gross") val shiftGross: Double = 0.0,
    @SerializedName("pending_carryover") val pendingCarryover: Double = 0.0,
    @SerializedName("commission_percent") val commissionPercent: Double = 0.0,
    @SerializedName("commission_amount") val commissionAmount: Double = 0.0,
    @SerializedName("expenses_total") val expensesTotal: Double = 0.0,
    val expenses: List<ShiftExpenseItem> = emptyList(),
    @SerializedName("trips_count") val tripsCount: Int = 0,
    val notes: String? = null,
    val status: String? = null,
    @SerializedName("settlement_date") val settlementDate: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("vehicle_id") val vehicleId: Int? = null,
    @SerializedName("shift_id") val shiftId: Int? = null,
    @SerializedName("driver_name") val driverName: String? = null,
    @SerializedName("owner_name") val ownerName: String? = null,
    @SerializedName("license_plate") val licensePlate: String? = null,
    @SerializedName("mobile_number") val mobileNumber: String? = null
)
