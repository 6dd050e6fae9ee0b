/*
 * Holds fare, distance and duration values that callers push in, and mirrors the repository's
 * active trip flow as LiveData. launchNavigation reads the current trip from that LiveData and
 * passes its destination coordinates to NavigationService.
 */
package com.dralelia.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.data.repositories.TripRepository
import com.dralelia.services.NavigationService
import com.dralelia.ui.BaseViewModel
import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class TripActiveViewModel @Inject constructor(
    private val navigationService: NavigationService,
    private val tripRepository: TripRepository
) : BaseViewModel() {

    private val _fare = MutableLiveData(0.0)
    val fare: LiveData<Double> = _fare

    private val _distance = MutableLiveData(0.0)
    val distance: LiveData<Double> = _distance

    private val _duration = MutableLiveData(0L)
    val duration: LiveData<Long> = _duration

    /**
     * asLiveData collects the flow only while activeTrip has an active observer, so its value
     * stays null until something observes it.
     */
    val activeTrip: LiveData<TripEntity?> = tripRepository.activeTrip.asLiveData()

    /**
     * These use setValue, so callers must be on the main thread. The values change one at a time,
     * so a fare observer runs before distance and duration are updated.
     */
    fun updateTripData(newFare: Double, newDistance: Double, newDuration: Long) {
        _fare.value = newFare
        _distance.value = newDistance
        _duration.value = newDuration
    }

    fun launchNavigation() {
        // Reading value does not start collection. Unless the screen observes activeTrip, trip is
        // null here and the method does nothing.
        val trip = activeTrip.value
        if (trip?.destinationLatitude != null && trip?.destinationLongitude != null) {
            navigationService.navigateTo(
                trip.destinationLatitude,
                trip.destinationLongitude
            )
        }
    }

    fun endTrip() {
    }
}
