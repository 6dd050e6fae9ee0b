package com.dralelia.ui

import com.dralelia.models.Trip

/** Inicia el viaje si sigue siendo el actual. */
internal class StartTripAction(
    private val activity: MainActivity,
    private val trip: Trip
) : () -> Unit {
    override fun invoke() {
        // Does nothing if another trip became current after this action was created.
        if (activity.viewModel.currentTrip.value?.id == trip.id) {
            activity.viewModel.startTrip(trip.id)
        }
    }
}
