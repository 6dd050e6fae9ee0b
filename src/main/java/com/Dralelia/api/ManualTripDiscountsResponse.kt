/*
 * Response model that reuses ManualTripData's three discount lists and their JSON keys, plus a
 * success flag declared with a default of true; each list may be null.
 */
package com.dralelia.api

import com.google.gson.annotations.SerializedName
import com.dralelia.models.FareDiscount

data class ManualTripDiscountsResponse(
    val success: Boolean = true,
    @SerializedName("applied_discount_codes") val appliedDiscountCodes: List<String>? = null,
    @SerializedName("available_discounts") val availableDiscounts: List<FareDiscount>? = null,
    @SerializedName("applied_discounts") val appliedDiscounts: List<FareDiscount>? = null
)
