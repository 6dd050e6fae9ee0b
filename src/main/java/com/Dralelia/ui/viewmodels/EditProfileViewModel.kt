/*
 * Loads the driver's profile to get its id, then fetches that driver's service options and
 * publishes them, after normalizing through DriverServiceOptionsCatalog, as LiveData for the
 * screen. Toggling an option sends the change to the server, and the list returned in the response
 * replaces the current one. Any failure sets a user-facing message in operationMessage and, for
 * toggles, reloads the list. load must succeed first, because reloading needs the driver id it
 * stores.
 */
package com.dralelia.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dralelia.api.ApiService
import com.dralelia.models.DriverServiceOptionItem
import com.dralelia.models.DriverServiceOptionsCatalog
import com.dralelia.ui.BaseViewModel
import com.dralelia.ui.adapters.ServiceOptionAdapter
import com.dralelia.utils.Logger

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class EditProfileViewModel @Inject constructor(
    private val apiService: ApiService
) : BaseViewModel() {

    /**
     * Stays null until a profile loads; while it is null, loadServiceOptions does nothing, so a
     * failed toggle before load leaves the list as it is.
     */
    private var driverId: Int? = null

    private val _serviceOptions = MutableLiveData<List<DriverServiceOptionItem>>(emptyList())
    val serviceOptions: LiveData<List<DriverServiceOptionItem>> = _serviceOptions

    /**
     * Null means no message is pending; clearOperationMessage puts it back to null once the
     * message has been handled.
     */
    private val _operationMessage = MutableLiveData<String?>(null)
    val operationMessage: LiveData<String?> = _operationMessage

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    fun clearOperationMessage() {
        _operationMessage.value = null
    }

    fun load() {
        _isLoading.value = true
        launch {
            try {
                val profileResponse = apiService.getDriverProfile()
                if (profileResponse.isSuccessful && profileResponse.body() != null) {
                    driverId = profileResponse.body()!!.id
                    // Runs inside the same coroutine, so isLoading stays true until the services
                    // have loaded too. Its own errors are caught inside it, so the outer catch
                    // only sees profile failures.
                    loadServiceOptions()
                } else {
                    _operationMessage.value = "No se pudo cargar el perfil"
                }
            } catch (e: Exception) {
                Logger.e(e, "Error cargando perfil para edición")
                _operationMessage.value = "Error al cargar servicios"
            } finally {
                _isLoading.value = false
            }
        }
    }

    private suspend fun loadServiceOptions() {
        val id = driverId ?: return
        try {
            val response = apiService.getDriverServiceOptions(id)
            if (response.isSuccessful && response.body() != null) {
                _serviceOptions.value = DriverServiceOptionsCatalog.normalize(response.body()!!.options)
            } else {
                _operationMessage.value = "No se pudieron cargar los servicios"
            }
        } catch (e: Exception) {
            Logger.e(e, "Error cargando servicios del conductor")
            _operationMessage.value = "Error al cargar servicios"
        }
    }

    fun onServiceOptionToggle(option: DriverServiceOptionItem, enabled: Boolean) {
        // Codes outside PROFILE_CODES are dropped silently, with no request and no message.
        if (!ServiceOptionAdapter.PROFILE_CODES.contains(option.code)) return
        toggleServiceOption(option.code, enabled)
    }

    private fun toggleServiceOption(code: String, enabled: Boolean) {
        launch {
            try {
                val response = apiService.toggleDriverServiceOption(code, enabled)
                if (response.isSuccessful && response.body() != null) {
                    _serviceOptions.value = DriverServiceOptionsCatalog.normalize(response.body()!!.options)
                    // Only enabling produces a message; a successful disable just updates the
                    // list.
                    if (enabled) {
                        _operationMessage.value = "Solicitud enviada. En espera de aprobación de la base."
                    }
                } else {
                    // The server's error text is cut to 120 characters; with no error body, the
                    // generic text is used.
                    val errMsg = response.errorBody()?.string()?.take(120)
                    _operationMessage.value = errMsg?.let { "No se pudo actualizar el servicio: $it" }
                        ?: "No se pudo actualizar el servicio"
                    // Reloads the list so it shows the server's state again after the change was
                    // refused.
                    loadServiceOptions()
                }
            } catch (e: Exception) {
                Logger.e(e, "Error al cambiar servicio $code")
                _operationMessage.value = "Error al actualizar el servicio"
                loadServiceOptions()
            }
        }
    }
}
