/*
 * Wrapper that pairs a success flag with an optional settlement preview.
 */
package com.dralelia.models

data class ShiftSettlementPreviewResponse(
    val success: Boolean = true,
    val preview: ShiftSettlementPreview? = null,
)
