/*
 * Runs the driver sign-in screen: it restores a stored session, logs in with credentials, lets the
 * driver pick a vehicle when needed, and loads the driver profile before reporting success. Each
 * public action sets loginState to Loading, then calls ApiService inside a launched coroutine.
 * Session and login results go through handleSessionResult or straight to
 * completeLoginWithProfile, which is the only place that posts Success. Tokens, the active vehicle
 * id and the selection flag are kept in AuthManager, and pendingVehicles holds the offered
 * vehicles in memory so a failed selection can show them again.
 */
package com.dralelia.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralelia.api.ApiService
import com.dralelia.models.AssignedVehicle
import com.dralelia.models.DriverLoginRequest
import com.dralelia.models.SelectVehicleRequest
import com.dralelia.models.UserData
import com.dralelia.utils.AuthManager
import com.dralelia.utils.FcmBootstrapper
import com.dralelia.utils.Logger
import java.io.IOException
import javax.inject.Inject
import org.json.JSONObject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authManager: AuthManager,
    private val apiService: ApiService,
    private val fcmBootstrapper: FcmBootstrapper
) : BaseViewModel() {

    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val remember = MutableLiveData(false)

    private val _loginState = MutableLiveData<LoginState>()
    val loginState: LiveData<LoginState> = _loginState

    /**
     * Set only by handleSessionResult when a selection is required, and cleared after a successful
     * selection or a cancel; an empty list means no selection is pending.
     */
    private var pendingVehicles: List<AssignedVehicle> = emptyList()

    fun hasStoredToken(): Boolean = authManager.isAuthenticated()

    /**
     * Any unsuccessful response, whether 401 or another code, clears the stored tokens and returns
     * to Idle, so the user sees the credential form again.
     */
    fun validateStoredSession() {
        _loginState.value = LoginState.Loading
        launch {
            try {
                val response = apiService.getDriverSession()
                if (response.isSuccessful && response.body() != null) {
                    val session = response.body()!!
                    handleSessionResult(session.requiresVehicleSelection, session.vehicles, session.vehicleId)
                } else if (response.code() == 401) {
                    authManager.clearTokens()
                    _loginState.value = LoginState.Idle
                } else {
                    authManager.clearTokens()
                    _loginState.value = LoginState.Idle
                }
            } catch (e: Exception) {
                Logger.e(e, "Error validando sesión almacenada")
                // An IOException keeps the tokens so a later check can reuse them once the network
                // is back; any other exception drops them.
                if (e !is IOException) {
                    authManager.clearTokens()
                }
                _loginState.value = LoginState.Idle
            }
        }
    }

    fun login() {
        val user = username.value
        val pass = password.value

        // A null value counts as missing, the same as a blank one, so no request is sent until
        // both fields have text.
        if (user.isNullOrBlank() || pass.isNullOrBlank()) {
            _loginState.value = LoginState.Error("Por favor ingrese usuario y contraseña")
            return
        }

        _loginState.value = LoginState.Loading
        launch {
            try {
                // The username is trimmed but the password is sent exactly as typed; remember
                // counts as false when its value is still null.
                val response = apiService.driverLogin(
                    DriverLoginRequest(user.trim(), pass, remember.value == true)
                )
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    authManager.saveTokens(body.accessToken, body.refreshToken)

                    // Tokens were already saved above, so the later selectVehicle call can
                    // authenticate; no vehicle id applies until one is chosen.
                    if (body.requiresVehicleSelection) {
                        handleSessionResult(true, body.vehicles, null)
                    } else {
                        authManager.saveActiveVehicleId(body.vehicleId)
                        authManager.setRequiresVehicleSelection(false)
                        completeLoginWithProfile(body.accessToken, body.refreshToken)
                    }
                } else {
                    val errBody = response.errorBody()?.string()
                    _loginState.value = LoginState.Error(parseErrorMessage(errBody))
                }
            } catch (e: Exception) {
                Logger.e(e, "Login error")
                _loginState.value = LoginState.Error("Error de conexión: ${e.message}")
            }
        }
    }

    fun selectVehicle(vehicleId: Int) {
        _loginState.value = LoginState.Loading
        launch {
            try {
                val response = apiService.selectVehicle(SelectVehicleRequest(vehicleId))
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    // Falls back to the stored token when the response carries none; only when
                    // both are missing does selection fail.
                    val token = body.accessToken ?: authManager.getAccessToken()
                    if (token == null) {
                        _loginState.value = LoginState.Error("No se recibió token de sesión")
                        return@launch
                    }
                    // The refresh token is read back from storage and saved unchanged, because
                    // this response gives only an access token.
                    authManager.saveTokens(token, authManager.getRefreshToken())
                    pendingVehicles = emptyList()
                    // Fall back to the requested vehicle when the server does not echo one back
                    authManager.saveActiveVehicleId(body.vehicleId ?: vehicleId)
                    authManager.setRequiresVehicleSelection(false)
                    completeLoginWithProfile(token, authManager.getRefreshToken())
                } else {
                    val errorMsg = parseErrorMessage(response.errorBody()?.string())
                    // setValue delivers each value at once, so active observers get the vehicle
                    // list again first and then the error that follows.
                    if (pendingVehicles.isNotEmpty()) {
                        _loginState.value = LoginState.VehicleSelectionRequired(pendingVehicles)
                    }
                    _loginState.value = LoginState.Error(errorMsg)
                }
            } catch (e: Exception) {
                Logger.e(e, "Error seleccionando vehículo")
                if (pendingVehicles.isNotEmpty()) {
                    _loginState.value = LoginState.VehicleSelectionRequired(pendingVehicles)
                }
                _loginState.value = LoginState.Error("Error al seleccionar móvil: ${e.message}")
            }
        }
    }

    fun getPendingVehicles(): List<AssignedVehicle> = pendingVehicles

    fun hasPendingVehicleSelection(): Boolean = pendingVehicles.isNotEmpty()

    /**
     * Login saves tokens before the vehicle is chosen, so cancelling must clear them or a
     * half-finished session would stay stored.
     */
    fun cancelVehicleSelection() {
        pendingVehicles = emptyList()
        authManager.clearTokens()
        _loginState.value = LoginState.Idle
    }

    /**
     * Saves the tokens again, now with the profile data, and starts the FCM token sync only after
     * that. If the profile fails, the tokens stay saved but the state is Error. For example, a
     * null username, a null full_name and id 7 give the display name "Conductor 7".
     */
    private suspend fun completeLoginWithProfile(accessToken: String, refreshToken: String?) {
        try {
            val profileResponse = apiService.getDriverProfile()
            if (profileResponse.isSuccessful && profileResponse.body() != null) {
                val profile = profileResponse.body()!!
                val userData = UserData(
                    id = profile.id,
                    username = profile.username ?: profile.full_name ?: "Conductor ${profile.id}",
                    full_name = profile.full_name,
                    email = profile.email,
                    role = "taxi"
                )
                authManager.saveTokens(accessToken, refreshToken, userData)
                fcmBootstrapper.syncToken()
                _loginState.value = LoginState.Success
            } else {
                _loginState.value = LoginState.Error("Error obteniendo perfil: ${profileResponse.code()}")
            }
        } catch (e: Exception) {
            Logger.e(e, "Error fetching profile")
            _loginState.value = LoginState.Error("Error cargando perfil: ${e.message}")
        }
    }

    /**
     * The selection branch clears the active vehicle id and waits for selectVehicle. The other
     * branch loads the profile in a new coroutine using the stored token and goes back to Idle
     * when no token is stored.
     */
    private fun handleSessionResult(
        requiresSelection: Boolean,
        vehicles: List<AssignedVehicle>,
        vehicleId: Int?
    ) {
        if (requiresSelection) {
            pendingVehicles = vehicles
            authManager.setRequiresVehicleSelection(true)
            authManager.saveActiveVehicleId(null)
            _loginState.value = LoginState.VehicleSelectionRequired(vehicles)
        } else {
            authManager.setRequiresVehicleSelection(false)
            authManager.saveActiveVehicleId(vehicleId)
            launch {
                val token = authManager.getAccessToken()
                if (token != null) {
                    completeLoginWithProfile(token, authManager.getRefreshToken())
                } else {
                    _loginState.value = LoginState.Idle
                }
            }
        }
    }

    /**
     * Uses "detail" first, then "message", and otherwise the raw text. For example,
     * {"message":"x"} gives "x", while a body that is not JSON is returned as it is. A null or
     * blank body gives the generic authentication error.
     */
    private fun parseErrorMessage(raw: String?): String {
        if (raw.isNullOrBlank()) return "Error de autenticación"
        return try {
            val json = JSONObject(raw)
            json.optString("detail", json.optString("message", raw))
        } catch (e: Exception) {
            raw
        }
    }
}
