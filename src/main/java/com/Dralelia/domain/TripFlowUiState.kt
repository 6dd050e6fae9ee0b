package com.dralelia.domain

/** Estado de UI derivado del viaje (sin I/O). */
data class TripFlowUiState(
    val visibleActions: Set<TripAction> = emptySet(),
    val noShowCountdownSeconds: Int? = null,
    val canCancelNoShow: Boolean = false,
    val noShowBannerMessage: String? = null,
)
