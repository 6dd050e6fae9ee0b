package com.dralelia.ui

// Estados del conductor
enum class DriverStatus {
    LIBRE,
    OCUPADO,
    OFFLINE,
    CIERRE_PENDIENTE
}
