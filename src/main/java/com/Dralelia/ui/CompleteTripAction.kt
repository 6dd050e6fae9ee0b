package com.dralelia.ui

import com.dralelia.models.Trip

/** Completa el viaje si sigue siendo el actual. */
internal class CompleteTripAction(
    private val activity: MainActivity,
    private val trip: Trip
) : () -> Unit {
    override fun invoke() {
        // Guards against completing a trip that is no longer the current one.
        if (activity.viewModel.currentTrip.value?.id == trip.id) {
            activity.viewModel.completeTrip(trip.id)
        }
    }
}
