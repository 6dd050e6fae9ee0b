package com.dralelia.domain

/** Acción UI en pantalla de viaje (sin I/O). */
enum class TripAction {
    /**
     * Several actions can be visible at once. TripFlowCoordinator builds the set.
     */
    HE_LLEGADO,
    PASAJERO_A_BORDO,
    CANCELAR,
    CANCELAR_NO_SHOW,
    COMPLETAR,
    NAVEGAR,
    LLAMAR,
}
