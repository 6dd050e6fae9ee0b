package com.dralelia.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralelia.api.ApiService
import com.dralelia.api.RetrofitClient
import com.dralelia.data.repositories.DriverRepository
import com.dralelia.data.repositories.DriverResult
import com.dralelia.models.DriverSettlementItem
import com.dralelia.models.DriverShiftResponse
import com.dralelia.models.ShiftExpenseItem
import com.dralelia.models.ShiftSettlementPreview
import com.dralelia.models.Trip
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Logger
import java.util.Locale

class MainViewModel : BaseViewModel() {
    private val apiService: ApiService = RetrofitClient.getApiService()
    private val authManager = AuthManager.getInstance()
    private val driverRepository = DriverRepository(apiService)

    private val _driverStatus = MutableLiveData<DriverStatus>(DriverStatus.OFFLINE)
    private val _shiftActive = MutableLiveData<Boolean>(false)
    private val _shiftSettlementPreview = MutableLiveData<ShiftSettlementPreview?>()
    private val _shiftEndMessage = MutableLiveData<String?>()
    private val _logoutAfterShiftEnd = MutableLiveData<Boolean>(false)
    private val _completedSettlement = MutableLiveData<DriverSettlementItem?>()
    private val _currentTrip = MutableLiveData<Trip?>()
    private val _todayEarnings = MutableLiveData<Int>(0)
    private val _todayTrips = MutableLiveData<Int>(0)
    private val _rating = MutableLiveData<String>("5.0")
    val rating: LiveData<String> = _rating
    private val _timeLibreHours = MutableLiveData<Double>(0.0)
    private val _timeOcupadoHours = MutableLiveData<Double>(0.0)
    private val _distanceLibreKm = MutableLiveData<Double>(0.0)
    private val _distanceOcupadoKm = MutableLiveData<Double>(0.0)
    private val _notificationCount = MutableLiveData<Int>()

    fun toggleShift() {
        // This only opens a shift; while a shift is active it does nothing, and ending goes
        // through the endShift functions.
        if (_shiftActive.value == true) return
        startShift()
    }

    fun startShift() {
        launch {
            when (val result = driverRepository.startDriverShift()) {
                is DriverResult.Success -> {
                    applyShiftResponse(result.data)
                }
                is DriverResult.Error -> {
                    Logger.e("startShift: ${result.message}")
                }
                else -> { }
            }
        }
    }

    fun loadShiftSettlementPreview() {
        launch {
            when (val result = driverRepository.getShiftSettlementPreview()) {
                is DriverResult.Success -> {
                    _shiftSettlementPreview.postValue(result.data.preview)
                }
                is DriverResult.Error -> {
                    // The error goes out through the shift-end message, and the preview is set to
                    // null so the screen does not keep an older preview.
                    _shiftEndMessage.postValue(result.message)
                    _shiftSettlementPreview.postValue(null)
                }
                else -> { }
            }
        }
    }

    fun endShiftDeferred() {
        launch {
            when (val result = driverRepository.endDriverShift(sendSettlement = false)) {
                is DriverResult.Success -> {
                    applyShiftResponse(result.data)
                    val pending = result.data.pendingCarryover
                    val msg = when {
                        // Zero or negative carryover counts as none, so only a positive amount is
                        // shown; toInt cuts any decimals.
                        pending != null && pending > 0 ->
                            "Turno cerrado. Bruto acumulado para el pr\u00f3ximo turno: $${pending.toInt()}"
                        else -> "Turno cerrado sin rendici\u00f3n"
                    }
                    _shiftEndMessage.postValue(msg)
                    // Closing without a settlement always asks for logout after the message, even
                    // with a carryover.
                    _logoutAfterShiftEnd.postValue(true)
                }
                is DriverResult.Error -> _shiftEndMessage.postValue(result.message)
                else -> { }
            }
        }
    }

    fun endShiftWithSettlement(commissionPercent: Double, expenses: List<ShiftExpenseItem>) {
        launch {
            when (val result = driverRepository.endDriverShift(
                sendSettlement = true,
                commissionPercent = commissionPercent,
                extraExpenses = expenses
            )) {
                is DriverResult.Success -> {
                    applyShiftResponse(result.data)
                    val settlement = result.data.settlement
                    // finalAmount wins over amount; toInt below cuts the decimals, e.g. 1234.9 is
                    // shown as $1234.
                    val total = settlement?.finalAmount ?: settlement?.amount
                    val msg = when {
                        total != null -> "Turno cerrado. Rendici\u00f3n enviada: $${total.toInt()}"
                        else -> "Turno cerrado y rendici\u00f3n enviada"
                    }
                    _shiftEndMessage.postValue(msg)
                    // When a settlement comes back, the logout flag is not raised here and the
                    // settlement is published for display instead. Logout is raised directly only
                    // when no settlement object is returned.
                    if (settlement != null) {
                        _completedSettlement.postValue(settlement)
                    } else {
                        _logoutAfterShiftEnd.postValue(true)
                    }
                }
                is DriverResult.Error -> _shiftEndMessage.postValue(result.message)
                else -> { }
            }
        }
    }

    fun clearShiftEndMessage() {
        // The clear functions use setValue and must be called on the main thread, usually after
        // the screen has used the one-off event.
        _shiftEndMessage.value = null
    }

    fun clearLogoutAfterShiftEnd() {
        _logoutAfterShiftEnd.value = false
    }

    fun clearShiftSettlementPreview() {
        _shiftSettlementPreview.value = null
    }

    fun clearCompletedSettlement() {
        _completedSettlement.value = null
    }

    private fun applyShiftResponse(data: DriverShiftResponse) {
        // A missing shift object counts as inactive.
        _shiftActive.postValue(data.shift?.active == true)
        // Case is ignored in the status match, and an unknown or null status leaves the driver
        // status as it was.
        when (data.vehicleStatus?.uppercase()) {
            "OCUPADO" -> _driverStatus.postValue(DriverStatus.OCUPADO)
            "FUERA_DE_SERVICIO" -> _driverStatus.postValue(DriverStatus.OFFLINE)
            "LIBRE" -> _driverStatus.postValue(DriverStatus.LIBRE)
        }
    }

    fun startManualTripIfShiftActive() {
        // The shift flag is set asynchronously with postValue, so a check right after startShift
        // can still see false.
        if (_shiftActive.value != true) {
            Logger.w("Viaje manual bloqueado: turno inactivo")
            return
        }
        // Only one trip at a time: while a trip is current, no manual trip is started.
        if (_currentTrip.value != null) {
            return
        }
        startManualTrip()
    }

    fun loadStats() {
        launch {
            try {
                when (val result = driverRepository.getDriverStats()) {
                    is DriverResult.Success -> {
                        val data = result.data
                        // loadStats sets values with setValue, so launch must resume on the main
                        // thread; the other coroutines use postValue and run from any thread.
                        _todayEarnings.value = data.todayEarnings.toInt()
                        _todayTrips.value = data.todayTrips
                        _timeLibreHours.value = data.timeLibreHours
                        _timeOcupadoHours.value = data.timeOcupadoHours
                        _distanceLibreKm.value = data.distanceLibreKm
                        _distanceOcupadoKm.value = data.distanceOcupadoKm
                        // A null rating leaves the last shown value, which starts as "5.0",
                        // instead of blanking it.
                        data.rating?.let {
                            // One decimal in the device locale, e.g. 4.75 becomes "4.8", or "4,8"
                            // where the comma is the decimal mark.
                            _rating.value = String.format(Locale.getDefault(), "%.1f", it)
                        }
                        // Returning here skips the earnings fallback below, so that fallback runs
                        // only when /driver/stats fails or gives a result that is neither Success
                        // nor Error.
                        return@launch
                    }
                    is DriverResult.Error -> {
                        // Continuar con fallback legacy si /driver/stats falla
                        Logger.w("Error /driver/stats: ${result.message}")
                    }
                    else -> {
                    }
                }

                // Fallback compatible con backend actual
                val date = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                    .format(java.util.Date())
                val response = apiService.getDriverEarnings(startDate = date, endDate = date)
                val earningsData = response.body()

                if (response.isSuccessful && earningsData != null) {
                    Logger.d("MainViewModel: Cargando estadísticas - success=${earningsData.success}")
                    // A successful response without "today" resets the counters to zero, so
                    // earlier figures are not left on screen.
                    earningsData.today?.let { today ->
                        _todayEarnings.value = today.earnings.toInt()
                        _todayTrips.value = today.trips
                        Logger.d("MainViewModel: Estadísticas de hoy - earnings=${today.earnings}, trips=${today.trips}")
                    } ?: run {
                        Logger.w("MainViewModel: No hay datos de 'today' en la respuesta")
                        _todayEarnings.value = 0
                        _todayTrips.value = 0
                    }
                } else {
                    if (response.code() == 401) {
                        Logger.w("Token expirado al cargar estadísticas - código 401")
                        // A 401 clears the stored tokens and leaves the stats as they were.
                        authManager.clearTokens()
                    } else {
                        Logger.w("Error cargando estadísticas: código ${response.code()}")
                        Logger.w("Error body: ${response.errorBody()?.string()}")
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error cargando estadísticas")
            }
        }
    }

    /**
     * Actualiza el contador de notificaciones
     */
    fun updateNotificationCount(count: Int) {
        _notificationCount.value = count
    }

}
