/*
 * Keeps a driver's earnings figures for a screen as LiveData, fetched from DriverRepository for a
 * date range picked by a filter. loadEarnings records the filter, turns it into a from/to pair
 * with getDateRange, and passes a successful EarningsResponse to updateStats, which spreads it
 * across every field. Adding or deleting a fuel expense returns a fresh EarningsResponse that goes
 * through the same path with the stored filter, so no extra fetch is needed. Trip count and
 * average follow currentFilterValue, so it must be set before any response is applied. Messages
 * stay set until clearOperationMessage is called.
 */
package com.dralelia.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralelia.data.repositories.DriverRepository
import com.dralelia.data.repositories.DriverResult
import com.dralelia.models.DailyEarningsItem
import com.dralelia.models.EarningsResponse
import com.dralelia.models.FuelExpense
import com.dralelia.ui.BaseViewModel
import com.dralelia.utils.Logger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

/**
 * Hilt supplies the repository through the injected constructor, so screens obtain this class from
 * the Hilt ViewModel factory and do not construct it themselves.
 */
@HiltViewModel
class EarningsViewModel @Inject constructor(
    private val driverRepository: DriverRepository
) : BaseViewModel() {

    private val _todayEarnings = MutableLiveData<Double>(0.0)
    val todayEarnings: LiveData<Double> = _todayEarnings

    private val _weekEarnings = MutableLiveData<Double>(0.0)
    val weekEarnings: LiveData<Double> = _weekEarnings

    private val _monthEarnings = MutableLiveData<Double>(0.0)
    val monthEarnings: LiveData<Double> = _monthEarnings

    private val _totalTrips = MutableLiveData<Int>(0)
    val totalTrips: LiveData<Int> = _totalTrips

    private val _weekTrips = MutableLiveData<Int>(0)
    val weekTrips: LiveData<Int> = _weekTrips

    private val _monthTrips = MutableLiveData<Int>(0)
    val monthTrips: LiveData<Int> = _monthTrips

    private val _avgPerTrip = MutableLiveData<Double>(0.0)
    val avgPerTrip: LiveData<Double> = _avgPerTrip

    /**
     * The four today-breakdown values change only when a response carries breakdownToday;
     * otherwise they keep their last values.
     */
    private val _grossToday = MutableLiveData<Double>(0.0)
    val grossToday: LiveData<Double> = _grossToday

    private val _commissionToday = MutableLiveData<Double>(0.0)
    val commissionToday: LiveData<Double> = _commissionToday

    private val _fuelToday = MutableLiveData<Double>(0.0)
    val fuelToday: LiveData<Double> = _fuelToday

    private val _netToday = MutableLiveData<Double>(0.0)
    val netToday: LiveData<Double> = _netToday

    private val _fuelExpenses = MutableLiveData<List<FuelExpense>>(emptyList())
    val fuelExpenses: LiveData<List<FuelExpense>> = _fuelExpenses

    /**
     * Holds a success or error text for one display; the screen calls clearOperationMessage after
     * showing it so the same text is not shown again.
     */
    private val _operationMessage = MutableLiveData<String?>(null)
    val operationMessage: LiveData<String?> = _operationMessage

    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * One row of the per-day list, with the response's day string already parsed into a Date.
     */
    data class DailyEarnings(
        val date: Date,
        val earnings: Double,
        val tripsCount: Int
    )

    private val _dailyBreakdown = MutableLiveData<List<DailyEarnings>>(emptyList())
    val dailyBreakdown: LiveData<List<DailyEarnings>> = _dailyBreakdown

    private val _currentFilter = MutableLiveData(DateFilter.TODAY)
    val currentFilter: LiveData<DateFilter> = _currentFilter

    /**
     * Starts a fetch for today as soon as the ViewModel is created, so the screen has data without
     * asking.
     */
    init {
        loadEarnings(DateFilter.TODAY)
    }

    fun clearOperationMessage() {
        _operationMessage.value = null
    }

    fun loadEarnings(filter: DateFilter) {
        // Set before the coroutine starts, so a fuel-expense response that arrives meanwhile is
        // shown under the newly chosen filter.
        currentFilterValue = filter
        _currentFilter.value = filter
        // The finally block below resets this flag even when the fetch throws.
        _isLoading.value = true

        launch {
            try {
                val (from, to) = getDateRange(filter)
                val result = driverRepository.getDriverEarnings(from, to)

                // Any result that is neither Success nor Error leaves the stats unchanged and only
                // clears the loading flag.
                if (result is DriverResult.Success) {
                    updateStats(result.data, filter)
                } else if (result is DriverResult.Error) {
                    _operationMessage.value = result.message
                    Logger.e("Error cargando ganancias: ${result.message}")
                }

            } catch (e: Exception) {
                // Exceptions are only logged here; operationMessage is not set, so the screen
                // shows no text for them.
                Logger.e(e, "Error cargando ganancias")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun addFuelExpense(amount: Double, expenseDate: String?, notes: String?) {
        launch {
            _isLoading.value = true
            // On success the repository returns a full EarningsResponse, which replaces every stat
            // at once.
            val result = driverRepository.addFuelExpense(amount, expenseDate, notes)
            if (result is DriverResult.Success) {
                applyEarningsPayload(result.data)
                _operationMessage.value = "Gasto de combustible registrado"
            } else if (result is DriverResult.Error) {
                _operationMessage.value = result.message
            }
            _isLoading.value = false
        }
    }

    fun deleteFuelExpense(expenseId: Int) {
        launch {
            _isLoading.value = true
            val result = driverRepository.deleteFuelExpense(expenseId)
            if (result is DriverResult.Success) {
                applyEarningsPayload(result.data)
                _operationMessage.value = "Gasto eliminado"
            } else if (result is DriverResult.Error) {
                _operationMessage.value = result.message
            }
            _isLoading.value = false
        }
    }

    private fun applyEarningsPayload(earningsResponse: EarningsResponse) {
        // Uses the stored filter, because the add and delete calls are not given one.
        updateStats(earningsResponse, currentFilterValue)
    }

    private fun updateStats(earningsResponse: EarningsResponse, filter: DateFilter) {
        val today = earningsResponse.today
        _todayEarnings.value = today?.earnings ?: 0.0

        val week = earningsResponse.week
        _weekEarnings.value = week?.earnings ?: 0.0
        _weekTrips.value = week?.trips ?: 0

        val month = earningsResponse.month
        _monthEarnings.value = month?.earnings ?: 0.0
        _monthTrips.value = month?.trips ?: 0

        earningsResponse.breakdownToday?.let { breakdown ->
            _grossToday.value = breakdown.gross
            _commissionToday.value = breakdown.driverCommissionAmount
            _fuelToday.value = breakdown.fuel
            _netToday.value = breakdown.net
        }

        _fuelExpenses.value = earningsResponse.fuelExpenses

        // Takes the trip count and average from the period that matches the filter. For example,
        // WEEK with 350.0 earned over 7 trips gives 7 trips and 50.0 per trip. A missing period or
        // zero trips gives 0.0, which avoids dividing by zero.
        when (currentFilterValue) {
            DateFilter.TODAY -> {
                _totalTrips.value = today?.trips ?: 0
                _avgPerTrip.value = if (today != null && today.trips > 0) today.earnings / today.trips else 0.0
            }
            DateFilter.WEEK -> {
                _totalTrips.value = week?.trips ?: 0
                _avgPerTrip.value = if (week != null && week.trips > 0) week.earnings / week.trips else 0.0
            }
            DateFilter.MONTH -> {
                _totalTrips.value = month?.trips ?: 0
                _avgPerTrip.value = if (month != null && month.trips > 0) month.earnings / month.trips else 0.0
            }
        }

        updateDailyBreakdown(earningsResponse.dailyEarnings)
    }

    private fun updateDailyBreakdown(dailyEarnings: List<DailyEarningsItem>) {
        // A day string that cannot be parsed, or that parses to null, falls back to the current
        // date, so the row is kept rather than dropped.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        _dailyBreakdown.value = dailyEarnings.map { item ->
            val dateValue = try {
                format.parse(item.day) ?: Date()
            } catch (e: Exception) {
                Date()
            }
            DailyEarnings(
                date = dateValue,
                earnings = item.earnings,
                tripsCount = item.trips
            )
        }
    }

    /**
     * Returns both bounds as yyyy-MM-dd strings that end today. WEEK starts seven days back. MONTH
     * starts one calendar month back, and Calendar clamps the day to that month's length, so the
     * 31st steps back to the 30th of a 30-day month.
     */
    private fun getDateRange(filter: DateFilter): Pair<String, String> {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val calendar = Calendar.getInstance()
        val today = format.format(calendar.time)

        return when (filter) {
            DateFilter.TODAY -> {
                today to today
            }
            DateFilter.WEEK -> {
                calendar.add(Calendar.DAY_OF_YEAR, -7)
                format.format(calendar.time) to today
            }
            DateFilter.MONTH -> {
                calendar.add(Calendar.MONTH, -1)
                format.format(calendar.time) to today
            }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this assignment
     * runs after init's loadEarnings call has set the field; both values are TODAY.
     */
    private var currentFilterValue: DateFilter = DateFilter.TODAY

    enum class DateFilter {
        TODAY, WEEK, MONTH
    }
}
