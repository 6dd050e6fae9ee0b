/*
 * Fetches the driver's trips for an optional status filter and publishes them, with a loading
 * flag, as LiveData. Every load takes a new request number, and only the newest one may replace
 * the list or clear the flag.
 */
package com.dralelia.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralelia.api.ApiService
import com.dralelia.models.Trip
import com.dralelia.ui.BaseViewModel
import com.dralelia.utils.Logger
import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class TripHistoryViewModel @Inject constructor(
    private val apiService: ApiService
) : BaseViewModel() {

    private val _trips = MutableLiveData<List<Trip>>(emptyList())
    val trips: LiveData<List<Trip>> = _trips

    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private var currentFilter: String? = null

    /**
     * Guards against stale responses: load A gets 1 and load B gets 2, so if A answers last, 1 ≠ 2
     * and its list is dropped.
     */
    private var latestRequestId = 0

    fun loadTrips(filter: String? = null) {
        currentFilter = filter
        val requestId = ++latestRequestId
        _isLoading.value = true

        launch {
            try {
                // Always asks for the first 100 trips from offset 0.
                val response = apiService.getDriverTrips(limit = 100, offset = 0, status = filter)

                if (response.isSuccessful && response.body() != null) {
                    val tripsResponse = response.body()!!
                    if (requestId == latestRequestId) _trips.value = tripsResponse.trips

                    Logger.i("Viajes cargados: ${tripsResponse.trips.size}")
                } else {
                    Logger.e("Error cargando viajes: ${response.code()}")
                }
            } catch (e: Exception) {
                Logger.e(e, "Error cargando viajes")
            } finally {
                if (requestId == latestRequestId) _isLoading.value = false
            }
        }
    }

    /**
     * Repeating the last filter starts nothing, and that includes passing null before any load.
     */
    fun setFilter(filter: String?) {
        if (filter != currentFilter) {
            loadTrips(filter)
        }
    }
}
