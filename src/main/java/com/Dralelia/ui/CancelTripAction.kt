package com.dralelia.ui

import com.dralelia.models.Trip

/** Cancela el viaje si sigue siendo el actual. */
internal class CancelTripAction(
    private val activity: MainActivity,
    private val trip: Trip
) : () -> Unit {
    override fun invoke() {
        // The trip may have changed since this action was built, so it acts only if the ids still
        // match.
        if (activity.viewModel.currentTrip.value?.id == trip.id) {
            activity.viewModel.cancelTrip(trip.id)
        }
    }
}
