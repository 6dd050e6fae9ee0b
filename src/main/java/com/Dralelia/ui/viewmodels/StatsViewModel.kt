/*
 * Exposes daily earnings and trip count from StatsService as LiveData, starting at 0.0 and 0, and
 * loads them once when the view model is constructed.
 */
package com.dralelia.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralelia.services.StatsService
import com.dralelia.ui.BaseViewModel
import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class StatsViewModel @Inject constructor(
    private val statsService: StatsService
) : BaseViewModel() {

    private val _dailyEarnings = MutableLiveData(0.0)
    val dailyEarnings: LiveData<Double> = _dailyEarnings

    private val _tripCount = MutableLiveData(0)
    val tripCount: LiveData<Int> = _tripCount

    init {
        loadStats()
    }

    fun loadStats() {
        launch {
            val earnings = statsService.getDailyEarnings()
            val trips = statsService.getTripCount()
            // Both values are written only after both service calls return, so if either call
            // throws, neither value changes. Because setValue needs the main thread, the coroutine
            // must resume there.
            _dailyEarnings.value = earnings
            _tripCount.value = trips
        }
    }
}
