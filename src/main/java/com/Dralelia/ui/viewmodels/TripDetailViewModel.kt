/*
 * Loads one trip by id from the API and exposes it, with loading and error state, as LiveData. Two
 * helpers turn a date or an amount into display text, showing "---" for null. It extends ViewModel
 * directly and launches in viewModelScope. That scope runs on the main dispatcher, so results are
 * set with setValue instead of posted.
 */
package com.dralelia.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dralelia.api.ApiService
import com.dralelia.models.Trip
import com.dralelia.utils.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel

/**
 * ViewModel para la pantalla de detalles de viaje
 */
@HiltViewModel
class TripDetailViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {
    
    // Estado observable para el viaje actual
    private val _trip = MutableLiveData<Trip?>()
    val trip: LiveData<Trip?> = _trip
    
    // Estado observable para la carga
    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = _isLoading
    
    // Estado observable para errores
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    /**
     * Carga los detalles de un viaje específico
     */
    fun loadTrip(tripId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            try {
                val response = apiService.getTripById(tripId)
                // A null body counts as failure. The earlier trip stays in trip, so observers can
                // see an old trip together with the new error.
                if (response.isSuccessful && response.body() != null) {
                    _trip.value = response.body()
                } else {
                    _error.value = "No se pudo cargar el viaje"
                }
            } catch (e: Exception) {
                Logger.e(e, "Error cargando viaje")
                // The exception message can be null, and it then appears as the text "null".
                _error.value = "Error al cargar el viaje: ${e.message}"
            } finally {
                // Each call to loadTrip starts its own request. If two overlap, the one that
                // finishes last sets trip, and the first to finish already clears loading.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Formatea una fecha para mostrarla al usuario
     */
    fun formatDate(date: Date?): String {
        return if (date != null) {
            // A new formatter is built on each call, because SimpleDateFormat is not thread-safe.
            // The output is day/month/year with 24-hour time, in the device's default time zone.
            val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            formatter.format(date)
        } else {
            "---"
        }
    }
    
    /**
     * Formatea un monto de dinero
     */
    fun formatCurrency(amount: Double?): String {
        // The dollar sign is a fixed prefix, and the number follows the default locale. For
        // example, 1234.5 becomes $1234.50 with a point decimal separator, or $1234,50 with a
        // comma, and no grouping separators are added.
        return if (amount != null) {
            "$${String.format(Locale.getDefault(), "%.2f", amount)}"
        } else {
            "---"
        }
    }
}
