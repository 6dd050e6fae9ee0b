/*
 * Carries an earnings reply decoded by Gson, which maps snake_case keys like daily_earnings onto
 * these camelCase properties.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * An absent key leaves success true, a period or breakdown null, or a list empty; owner stays an
 * untyped map.
 */
data class EarningsResponse(
    val success: Boolean = true,
    val today: EarningsPeriod? = null,
    val week: EarningsPeriod? = null,
    val month: EarningsPeriod? = null,
    val total: EarningsPeriod? = null,
    @SerializedName("daily_earnings") val dailyEarnings: List<DailyEarningsItem> = emptyList(),
    @SerializedName("breakdown_today") val breakdownToday: EarningsBreakdown? = null,
    @SerializedName("fuel_expenses") val fuelExpenses: List<FuelExpense> = emptyList(),
    @SerializedName("fuel_totals") val fuelTotals: FuelTotals? = null,
    val owner: Map<String, Any?>? = null
)
