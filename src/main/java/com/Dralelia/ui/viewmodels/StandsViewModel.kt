/*
 * Fetches stand occupancy from the API and exposes the stand list, the server timestamp, a loading
 * flag and an error message as LiveData. loadStands first sets loading and clears the error
 * directly, then runs the request through BaseViewModel's launch. Results are published with
 * postValue, which accepts calls from any thread. On a failed response, or a null body, the
 * previous stands and timestamp stay as they were and only the error is set.
 */
package com.dralelia.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralelia.api.ApiService
import com.dralelia.models.StandOccupancy
import com.dralelia.models.StandOccupancyListResponse
import com.dralelia.ui.BaseViewModel
import com.dralelia.utils.Logger
import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class StandsViewModel @Inject constructor(
    private val apiService: ApiService
) : BaseViewModel() {

    private val _stands = MutableLiveData<List<StandOccupancy>>(emptyList())
    val stands: LiveData<List<StandOccupancy>> = _stands

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _lastUpdated = MutableLiveData<String?>()
    val lastUpdated: LiveData<String?> = _lastUpdated

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    fun loadStands() {
        // These use setValue, so loadStands must be called on the main thread. Clearing the error
        // here hides any message left by an earlier failed call.
        _isLoading.value = true
        _errorMessage.value = null

        launch {
            try {
                val response = apiService.getStandsOccupancy()
                // A successful status with a null body also falls to the else branch, and its
                // message reports that code, for example 200.
                if (response.isSuccessful && response.body() != null) {
                    val body: StandOccupancyListResponse = response.body()!!
                    _stands.postValue(body.stands)
                    _lastUpdated.postValue(body.timestamp)
                    Logger.i("Paradas cargadas: ${body.stands.size}")
                } else {
                    val message = "No se pudieron cargar las paradas (${response.code()})"
                    _errorMessage.postValue(message)
                    Logger.e("Error cargando paradas: ${response.code()}")
                }
            } catch (e: Exception) {
                val message = "Error de conexi\u00f3n al consultar paradas"
                _errorMessage.postValue(message)
                Logger.e(e, "Error cargando paradas")
            } finally {
                // This runs after success, after an error response and after an exception, so the
                // loading flag is cleared whichever way the request ends.
                _isLoading.postValue(false)
            }
        }
    }
}
