/*
 * Carries a discount's code, label and percent, along with a trip count.
 */
package com.dralelia.models

data class FareDiscountSummary(
    val code: String = "",
    val label: String = "",
    val percent: Double = 0.0,
    val trips: Int = 0
)
