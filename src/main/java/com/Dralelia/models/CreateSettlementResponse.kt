/*
 * Settlement creation reply; success defaults to true and settlement may be absent.
 */
package com.dralelia.models

data class CreateSettlementResponse(
    val success: Boolean = true,
    val settlement: DriverSettlementItem? = null,
)
