/*
 * Subscribes to the shared LocationService when created and turns each fix into LiveData for the
 * position, the accuracy and the speed in km/h. Taximeter values are pushed in by the caller
 * through updateTaximeterData and formatted into display strings. The location callback is
 * unregistered in onCleared.
 */
package com.dralelia.ui.viewmodels

import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dralelia.services.LocationService
import com.dralelia.ui.BaseViewModel

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

/**
 * Map Screen ViewModel
 * Manages GPS location and taximeter display state
 */
@HiltViewModel
class MapViewModel @Inject constructor(
    private val locationService: LocationService
) : BaseViewModel() {
    
    private val _currentLocation = MutableLiveData<Location>()
    val currentLocation: LiveData<Location> = _currentLocation
    
    private val _gpsAccuracy = MutableLiveData<Float>(0f)
    val gpsAccuracy: LiveData<Float> = _gpsAccuracy
    
    private val _gpsSpeed = MutableLiveData<Float>(0f)
    val gpsSpeed: LiveData<Float> = _gpsSpeed
    
    private val _isGPSActive = MutableLiveData(false)
    val isGPSActive: LiveData<Boolean> = _isGPSActive
    
    private val _taximeterFare = MutableLiveData(0.0)
    val taximeterFare: LiveData<Double> = _taximeterFare
    
    private val _taximeterDistance = MutableLiveData("0 km")
    val taximeterDistance: LiveData<String> = _taximeterDistance
    
    private val _taximeterTime = MutableLiveData("0 min")
    val taximeterTime: LiveData<String> = _taximeterTime
    
    private val _isTaximeterVisible = MutableLiveData(false)
    val isTaximeterVisible: LiveData<Boolean> = _isTaximeterVisible

    // Kept so onCleared can unregister it; the tracking itself is shared with the dashboard.
    private lateinit var locationCallback: (Location) -> Unit
    
    /**
     * Assigns locationCallback during construction, so it is always set by the time onCleared
     * reads it.
     */
    init {
        startLocationUpdates()
    }
    
    private fun startLocationUpdates() {
        // Checked only once here; later location fixes never update it.
        _isGPSActive.value = locationService.isGPSAvailable()
        
        locationCallback = { location ->
            // Callbacks arrive on LocationService's IO thread, hence postValue.
            _currentLocation.postValue(location)
            _gpsAccuracy.postValue(location.accuracy)
            _gpsSpeed.postValue(location.speed * 3.6f) // Convert m/s to km/h
        }
        locationService.startTracking(locationCallback)
    }
    
    /**
     * Update taximeter data
     */
    fun updateTaximeterData(fare: Double, distance: Double, timeSeconds: Long, isRunning: Boolean) {
        _taximeterFare.value = fare
        // Distance comes in metres and is shown to two decimals, e.g. 2345.0 gives "2.35 km"; the
        // decimal separator follows the default locale.
        _taximeterDistance.value = "${String.format("%.2f", distance / 1000)} km"
        // Integer division truncates, so 119 seconds shows "1 min".
        _taximeterTime.value = "${(timeSeconds / 60).toInt()} min"
        _isTaximeterVisible.value = isRunning
    }
    
    fun centerOnLocation() {
        _currentLocation.value?.let { location ->
        }
    }
    
    override fun onCleared() {
        // Unregisters the same lambda instance that was registered, since the tracking itself
        // stays shared.
        locationService.removeCallback(locationCallback)
        super.onCleared()
    }
}
