/*
 * Describes one discount. Gson maps the snake_case JSON keys onto the camelCase fields through the
 * annotations.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class FareDiscount(
    val code: String = "",
    val label: String = "",
    val percent: Double = 0.0,
    @SerializedName("service_option_code")
    val serviceOptionCode: String? = null,
    @SerializedName("driver_selectable")
    val driverSelectable: Boolean = true
)
