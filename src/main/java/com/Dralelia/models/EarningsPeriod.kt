/*
 * Trip count and earnings for a period; avgFare stays null when avg_fare is absent.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class EarningsPeriod(
    val trips: Int = 0,
    val earnings: Double = 0.0,
    @SerializedName("avg_fare") val avgFare: Double? = null
)
