/*
 * Holds one day's trip count and earnings, both defaulting to zero.
 */
package com.dralelia.models

data class DailyEarningsItem(
    val day: String,
    val trips: Int = 0,
    val earnings: Double = 0.0
)
