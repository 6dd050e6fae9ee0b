package com.dralelia.ui

import com.dralelia.utils.Logger

/** Carga el viaje activo desde la API tras una asignación manual. */
internal fun MainViewModel.loadManualAssignment(tripId: Int) {
    // The trip is reloaded through loadActiveTrip; tripId serves only for the log line.
    loadActiveTrip()
    Logger.i("Viaje #$tripId cargado desde API tras asignación manual")
}
