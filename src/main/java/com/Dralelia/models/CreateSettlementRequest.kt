/*
 * Request body that records a settlement amount with optional notes.
 */
package com.dralelia.models

data class CreateSettlementRequest(
    val amount: Double,
    val notes: String? = null,
)
