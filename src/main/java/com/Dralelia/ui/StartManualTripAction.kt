package com.dralelia.ui

/** Inicia un viaje manual cuando no hay viaje actual. */
internal class StartManualTripAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // A manual trip starts only when no trip is current, so it never replaces an active one.
        if (activity.viewModel.currentTrip.value == null) activity.viewModel.startManualTripIfShiftActive()
    }
}
