package com.dralelia.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralelia.api.ApiService
import com.dralelia.api.ManualTripDiscountsRequest
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.models.FareDiscount
import com.dralelia.models.Trip
import com.dralelia.services.TaximeterService
import com.dralelia.utils.Logger
import com.dralelia.utils.NetworkMonitor

class MainViewModel(
    private val apiService: ApiService,
    private val networkMonitor: NetworkMonitor,
    private val offlineQueueRepository: OfflineQueueRepository,
    private val context: Context
) : BaseViewModel() {
    val isOnline: LiveData<Boolean>
    private val _driverStatus: MutableLiveData<DriverStatus>
    private val _currentTrip: MutableLiveData<Trip>
    private val _tripFlowMessage: MutableLiveData<String>
    private val _availableDiscounts: MutableLiveData<List<FareDiscount>>
    val availableDiscounts: LiveData<List<FareDiscount>>
    private val _appliedDiscountCodes: MutableLiveData<List<String>>
    val appliedDiscountCodes: LiveData<List<String>>
    private val _pendingSyncCount: MutableLiveData<Int>
    private val _isSyncing: MutableLiveData<Boolean>

    private fun observeOfflineStatus() {
        launch {
            // Every offline-to-online change flushes the queued locations.
            networkMonitor.isOnline().collect { online ->
                if (online) flushPendingLocations()
            }
        }
        launch {
            offlineQueueRepository.getPendingCountFlow().collect { count ->
                _pendingSyncCount.value = count
            }
        }
    }

    /**
     * Toggles one discount code on the applied list. An enabled code that is already present is
     * not added twice, and disabling removes every copy of it.
     */
    fun setManualTripDiscount(code: String, enabled: Boolean) {
        val previous = _appliedDiscountCodes.value ?: emptyList()
        // Edits a copy, so previous stays intact as the rollback target if the request fails.
        val updated = previous.toMutableList().apply {
            if (enabled && !contains(code)) add(code)
            if (!enabled) removeAll { it == code }
        }
        // Applied locally first; rolled back to the previous codes if the server does not accept it.
        _appliedDiscountCodes.value = updated
        // The taximeter service gets the new codes at once, before the server replies, and gets
        // previous again on rollback.
        sendDiscountsToTaximeter(updated)

        launch {
            try {
                val res = apiService.setManualTripDiscounts(ManualTripDiscountsRequest(updated))
                // On success the server's lists win. A null field keeps the local value, so a
                // reply with no appliedDiscountCodes leaves the optimistic list in place.
                if (res.isSuccessful && res.body() != null) {
                    val body = res.body()!!
                    body.availableDiscounts?.let { _availableDiscounts.value = it }
                    body.appliedDiscountCodes?.let {
                        _appliedDiscountCodes.value = it
                        sendDiscountsToTaximeter(it)
                    }
                } else {
                    _appliedDiscountCodes.value = previous
                    sendDiscountsToTaximeter(previous)
                    _tripFlowMessage.value = "No se pudo guardar el descuento"
                }
            } catch (e: Exception) {
                _appliedDiscountCodes.value = previous
                sendDiscountsToTaximeter(previous)
                _tripFlowMessage.value = "No se pudo guardar el descuento"
                Logger.e(e, "Error guardando descuento del viaje manual")
            }
        }
    }

    private fun sendDiscountsToTaximeter(codes: List<String>) {
        // Sends the full code list each time rather than a change, so the service can take the
        // list as given.
        context.startService(
            Intent(context, TaximeterService::class.java).apply {
                action = "com.dralelia.action.SET_TAXIMETER_DISCOUNTS"
                putStringArrayListExtra("DISCOUNT_CODES", ArrayList(codes))
            }
        )
    }

    private fun selectedDiscountLabels(): List<String> {
        val applied = _appliedDiscountCodes.value?.toSet() ?: emptySet()
        val discounts = _availableDiscounts.value ?: emptyList()
        // Labels follow the order of the available discounts, and applied codes with no matching
        // discount are dropped.
        return discounts.filter { it.code in applied }.map {
            // Whole percentages print without a decimal, so 10.0 shows as "10%" and 12.5 as
            // "12.5%".
            val pct = if (it.percent % 1.0 == 0.0) it.percent.toInt() else it.percent
            "${it.label} (${pct}%)"
        }
    }

    private suspend fun refreshPendingClosureState() {
        if (offlineQueueRepository.hasPendingTripCompletion()) {
            // A pending completion only shows the closure state when no trip is in progress.
            if (_currentTrip.value == null) _driverStatus.value = DriverStatus.CIERRE_PENDIENTE
        } else if (_driverStatus.value == DriverStatus.CIERRE_PENDIENTE) {
            _driverStatus.value = DriverStatus.LIBRE
            loadStats()
            loadRecentTrips()
        }
    }

    fun updatePendingSyncCount() {
        launch {
            _pendingSyncCount.value = offlineQueueRepository.getPendingCount()
        }
    }

    fun forceSync() {
        launch {
            _isSyncing.value = true
            try {
                flushPendingLocations()
                _pendingSyncCount.postValue(offlineQueueRepository.getPendingCount())
            } catch (e: Exception) {
                Logger.e(e, "Error forzando sincronización")
            } finally {
                _isSyncing.value = false
            }
        }
    }
}
