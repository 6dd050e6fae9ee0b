/*
 * Holds the driver profile screen's state as LiveData fields and fills them from the API, the
 * repository and the auth manager. Construction starts the profile load and the issue-report load
 * at once. A failed or empty profile response, or an exception, falls back to the user held by
 * authManager, which sets only name, username and email. Issue reports, issue submission and the
 * data export go through driverRepository. Their outcomes reach the UI through operationMessage,
 * which keeps its text until clearOperationMessage is called.
 */
package com.dralelia.ui.viewmodels

import android.content.Context
import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralelia.api.ApiService
import com.dralelia.data.repositories.DriverRepository
import com.dralelia.data.repositories.DriverResult
import com.dralelia.models.DriverProfile
import com.dralelia.models.IssueReport
import com.dralelia.ui.BaseViewModel
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

/**
 * Hilt supplies all four dependencies, and the context is the application one, so saved files go
 * under the app's own storage.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authManager: AuthManager,
    private val driverRepository: DriverRepository,
    @ApplicationContext private val context: Context
) : BaseViewModel() {

    // Driver Personal Info
    private val _driverName = MutableLiveData("")
    val driverName: LiveData<String> = _driverName

    private val _driverEmail = MutableLiveData("")
    val driverEmail: LiveData<String> = _driverEmail

    private val _driverPhone = MutableLiveData("")
    val driverPhone: LiveData<String> = _driverPhone

    private val _driverUsername = MutableLiveData("")
    val driverUsername: LiveData<String> = _driverUsername

    /**
     * Shows "--" until a profile with a rating arrives; updateProfile then formats it to one
     * decimal in the default locale, so 4.75 becomes "4.8", or "4,8" in locales that use a comma.
     */
    private val _driverRating = MutableLiveData("--")
    val driverRating: LiveData<String> = _driverRating

    // Assigned Vehicle Info
    private val _vehiclePlate = MutableLiveData("---")
    val vehiclePlate: LiveData<String> = _vehiclePlate

    private val _vehicleModel = MutableLiveData("---")
    val vehicleModel: LiveData<String> = _vehicleModel

    private val _vehicleColor = MutableLiveData("---")
    val vehicleColor: LiveData<String> = _vehicleColor

    private val _totalTrips = MutableLiveData(0)
    val totalTrips: LiveData<Int> = _totalTrips

    // Issue reports
    private val _issueReports = MutableLiveData<List<IssueReport>>(emptyList())
    val issueReports: LiveData<List<IssueReport>> = _issueReports

    /**
     * Null means there is nothing to show; reportIssue and downloadDriverData set it, and
     * clearOperationMessage resets it.
     */
    private val _operationMessage = MutableLiveData<String?>(null)
    val operationMessage: LiveData<String?> = _operationMessage

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    fun clearOperationMessage() { _operationMessage.value = null }

    /**
     * Both loads launch their own coroutines, so neither waits for the other and their results can
     * arrive in either order.
     */
    init {
        loadProfile()
        loadIssueReports()
    }

    fun loadProfile() {
        loadDriverProfile()
    }

    fun loadDriverProfile() {
        // Set before launching so the loading state is visible at once; the finally block resets
        // it whether the call succeeds, falls back or throws.
        _isLoading.value = true
        launch {
            try {
                val response = apiService.getDriverProfile()
                if (response.isSuccessful && response.body() != null) {
                    val profile = response.body()!!
                    updateProfile(profile)
                } else {
                    // Fallback: Try to construct from local data or basic info
                    loadFromAuthManager()
                }
            } catch (e: Exception) {
                // Both the error branch and the exception branch use the same fallback. Phone,
                // rating, vehicle and trips keep whatever values they already had.
                Logger.e(e, "Error cargando perfil")
                loadFromAuthManager()
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun loadIssueReports() {
        launch {
            // On an error only a warning is logged, so the list keeps its previous contents, which
            // are empty on first load.
            when (val result = driverRepository.getIssueReports()) {
                is DriverResult.Success -> _issueReports.value = result.data
                is DriverResult.Error -> Logger.w("Issue reports: ${result.message}")
            }
        }
    }

    fun reportIssue(issueType: String, description: String) {
        launch {
            _isLoading.value = true
            when (val result = driverRepository.reportIssue(issueType, description)) {
                is DriverResult.Success -> {
                    // Uses the server's message when present, otherwise a fixed Spanish text.
                    _operationMessage.value = result.data.message ?: "Problema reportado"
                    // This starts a separate coroutine, so isLoading goes false below before the
                    // refreshed list arrives.
                    loadIssueReports() // Refresh list
                }
                is DriverResult.Error -> {
                    _operationMessage.value = result.message
                }
            }
            _isLoading.value = false
        }
    }

    fun downloadDriverData() {
        launch {
            _isLoading.value = true
            try {
                val response = driverRepository.downloadDriverData()
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    // Reads the whole response body into memory before anything is written.
                    val bytes = body.bytes()
                    
                    // Save to external files dir
                    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) 
                        ?: context.filesDir
                    
                    // The name stamps the current time to the second, so exports made in different
                    // seconds get different files. Two in the same second share a name, and
                    // writeBytes replaces the earlier file.
                    val filename = "driver_data_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.csv"
                    val file = File(dir, filename)
                    
                    file.writeBytes(bytes)
                    
                    _operationMessage.value = "Datos guardados en: ${file.absolutePath}"
                } else {
                    _operationMessage.value = "No se pudo descargar los datos"
                }
            } catch (e: Exception) {
                Logger.e(e, "Error descargando datos")
                _operationMessage.value = "Error al descargar datos"
            } finally {
                _isLoading.value = false
            }
        }
    }

    private fun updateProfile(profile: DriverProfile) {
        // Prefers full_name, then username, then an empty string. The fallback path below uses
        // "Usuario" instead.
        _driverName.value = profile.full_name ?: profile.username ?: ""
        _driverUsername.value = profile.username ?: ""
        _driverEmail.value = profile.email ?: "---"
        _driverPhone.value = profile.phone ?: "---"
        
        // Update rating
        _driverRating.value = profile.rating?.let { "%.1f".format(Locale.getDefault(), it) } ?: "--"

        // Update vehicle info
        val plate = profile.vehicle_plate ?: profile.vehicle?.plateNumber ?: "---"
        _vehiclePlate.value = plate

        // Without vehicle_model, brand and model are joined with a space, skipping nulls: brand
        // "Toyota" with no model gives "Toyota", and neither gives "" and so "---".
        val model = profile.vehicle_model ?: (
            listOfNotNull(profile.vehicle?.brand, profile.vehicle?.model).joinToString(" ").ifBlank { "---" }
        )
        _vehicleModel.value = model

        val color = profile.vehicle_color ?: profile.vehicle?.color ?: "---"
        _vehicleColor.value = color
        
        // Update trips
        _totalTrips.value = profile.total_trips ?: 0
    }

    private fun loadFromAuthManager() {
        val user = authManager.getCurrentUser()
        // With no user the name is "Usuario"; with a user lacking full_name it is the username.
        _driverName.value = user?.full_name ?: (if (user != null) user.username else "Usuario")
        _driverUsername.value = user?.username ?: "---"
        _driverEmail.value = user?.email ?: "---"
    }

    /**
     * A failed remote logout is only logged, so local sign-out always proceeds.
     */
    fun logout(onComplete: () -> Unit = {}) {
        launch {
            try {
                // Try remote logout
                apiService.driverLogout()
            } catch (e: Exception) {
                Logger.w("Logout remoto: ${e.message}")
            }
            // Always clear local tokens
            authManager.clearTokens()
            // Runs only after the tokens are cleared, so the callback sees the signed-out state.
            onComplete()
        }
    }
}
