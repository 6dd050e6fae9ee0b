/*
 * Holds fare pricing settings, each with a default value, and narrows the listed discounts down to
 * the ones a driver is allowed to choose.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class FareConfig(
    val flag_drop:          Double = 300.0,
    val fare_per_unit:      Double = 25.0,
    val meters_per_unit:    Int    = 100,
    val seconds_per_unit_idle: Int = 30,
    val meter_distance_factor: Double = 1.05,
    val night_surcharge: Double? = null,
    val weekend_surcharge: Double? = null,
    @SerializedName("night_surcharge_enabled")
    val night_surcharge_enabled: Boolean? = null,
    @SerializedName("weekend_surcharge_enabled")
    val weekend_surcharge_enabled: Boolean? = null,
    val disability_discount_percent: Double? = null,
    val available_discounts: List<FareDiscount>? = null
) {
    /**
     * A discount is kept only if it is driver-selectable, its percent is above zero and its code
     * has non-blank text. A null list gives an empty result.
     */
    fun selectableDiscounts(): List<FareDiscount> =
        available_discounts.orEmpty().filter {
            it.driverSelectable && it.percent > 0.0 && it.code.isNotBlank()
        }
}
