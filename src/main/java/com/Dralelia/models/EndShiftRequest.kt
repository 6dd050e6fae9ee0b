/*
 * Request body for ending a shift; settle is false unless set, and commission and expenses may
 * stay null.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class EndShiftRequest(
    val settle: Boolean = false,
    @SerializedName("commission_percent") val commissionPercent: Double? = null,
    val expenses: List<ShiftExpenseItem>? = null
)
