/*
 * Wraps a settlement list with a success flag, defaulting to true and an empty list.
 */
package com.dralelia.models

data class DriverSettlementsResponse(
    val success: Boolean = true,
    val settlements: List<DriverSettlementItem> = emptyList()
)
