/*
 * Settlement figures for a shift, read through Gson from snake_case keys: shift gross, pending
 * carryover, total gross, trip count, owner and discount summaries.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Built in Kotlin without arguments, amounts start at zero and commission at 30, while shift id,
 * start time and owner stay null.
 */
data class ShiftSettlementPreview(
    @SerializedName("shift_id") val shiftId: Int? = null,
    @SerializedName("shift_started_at") val shiftStartedAt: String? = null,
    @SerializedName("shift_gross") val shiftGross: Double = 0.0,
    @SerializedName("pending_carryover") val pendingCarryover: Double = 0.0,
    @SerializedName("total_gross") val totalGross: Double = 0.0,
    @SerializedName("trips_count") val tripsCount: Int = 0,
    @SerializedName("default_commission_percent") val defaultCommissionPercent: Double = 30.0,
    @SerializedName("owner_name") val ownerName: String? = null,
    @SerializedName("applied_discounts_summary") val appliedDiscountsSummary: List<FareDiscountSummary>? = null,
)
