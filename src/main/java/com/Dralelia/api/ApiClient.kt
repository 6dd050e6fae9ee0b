/*
 * Wraps each backend call of the driver app in a suspend function that catches every exception and
 * reports the outcome as a Result or a Boolean instead of throwing. Only the two login methods,
 * refreshToken and logout change AuthManager state. The other methods just map the HTTP response,
 * mostly by isSuccessful plus a non-null body. Error text for callers comes from the raw error
 * body only in the login paths; elsewhere it is a fixed message.
 */
package com.dralelia.api

import android.content.Context

import com.dralelia.models.DriverLoginRequest
import com.dralelia.models.DriverLoginResponse
import com.dralelia.models.DriverProfile
import com.dralelia.models.FareConfig
import com.dralelia.models.FcmTokenRequest
import com.dralelia.models.LoginResponse
import com.dralelia.models.Trip
import com.dralelia.models.UserData
import com.dralelia.utils.AuthManager
import com.dralelia.utils.ErrorHandler
import com.dralelia.utils.LocationTimestampHelper
import com.dralelia.utils.Logger

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Cliente API unificado que delega al Retrofit service
 * con manejo de errores y resultado tipado.
 */
@Singleton
class ApiClient @Inject constructor(
    private val apiService: ApiService,
    private val authManager: AuthManager,
    @ApplicationContext private val context: Context
) {

    /**
     * On success the tokens are stored first. After that the method either raises the
     * vehicle-selection flag, or it stores the returned vehicleId and clears that flag. So after
     * any successful call exactly one of those two states holds.
     */
    suspend fun driverLogin(username: String, password: String, remember: Boolean = false): Result<DriverLoginResponse> {
        return try {
            val response = apiService.driverLogin(
                DriverLoginRequest(username, password, remember)
            )
            if (response.isSuccessful && response.body() != null) {
                val result = response.body()!!
                authManager.saveTokens(result.accessToken, result.refreshToken)
                if (result.requiresVehicleSelection) {
                    authManager.setRequiresVehicleSelection(true)
                } else {
                    authManager.saveActiveVehicleId(result.vehicleId)
                    authManager.setRequiresVehicleSelection(false)
                }
                Result.success(result)
            } else {
                // The whole error body is read as text and used as the exception message. The
                // fixed Spanish fallback is used only when there is no error body at all.
                val errorMsg = response.errorBody()?.string() ?: "Error de autenticación"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Errors are handed to ErrorHandler without showing them to the user, and the same
            // exception is returned as the failure.
            ErrorHandler.handleError(context, e, showUser = false)
            Result.failure(e)
        }
    }

    /**
     * Stores the tokens, then asks for the driver profile. A failed or throwing profile request
     * does not fail the login: the original response is returned without the user copy, and only
     * the first saveTokens call has taken effect.
     */
    suspend fun login(username: String, password: String): Result<LoginResponse> {
        return try {
            val response = apiService.login(username, password)
            if (response.isSuccessful && response.body() != null) {
                var loginResponse = response.body()!!
                try {
                    authManager.saveTokens(loginResponse.access_token, loginResponse.refresh_token)
                    val profileResponse = apiService.getDriverProfile()
                    if (profileResponse.isSuccessful && profileResponse.body() != null) {
                        val profile: DriverProfile = profileResponse.body()!!
                        // The display name falls back from username to full_name to "Conductor
                        // <id>". For example, a profile with id 7 and both names null gives
                        // "Conductor 7". The role is always the literal "taxi".
                        val userData = UserData(
                            profile.id,
                            profile.username ?: profile.full_name ?: "Conductor ${profile.id}",
                            profile.full_name,
                            profile.email,
                            "taxi"
                        )
                        // Saves the same tokens a second time, now with the user data attached.
                        // The returned response is then rebuilt to carry that user.
                        authManager.saveTokens(loginResponse.access_token, loginResponse.refresh_token, userData)
                        loginResponse = loginResponse.copy(user = userData)
                    }
                } catch (e: Exception) {
                    // This inner catch keeps profile errors away from the outer handler, so they
                    // are logged and never reach ErrorHandler.
                    Logger.e(e, "Error obteniendo perfil en ApiClient")
                }
                Logger.i("Login exitoso")
                Result.success(loginResponse)
            } else {
                val errorMsg = response.errorBody()?.string() ?: "Error de autenticación"
                Logger.e("Login fallido: $errorMsg")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            ErrorHandler.handleError(context, e, showUser = false)
            Result.failure(e)
        }
    }

    /**
     * Returns false when no refresh token is stored, when the response fails or has no body, or
     * when any exception occurs. Only a successful refresh writes to AuthManager.
     */
    suspend fun refreshToken(): Boolean {
        return try {
            val refreshToken = authManager.getRefreshToken()
            if (refreshToken == null) {
                Logger.w("No hay refresh token")
                // This return leaves the whole function with false, so no request is sent.
                return false
            }
            val response = apiService.refreshToken(
                RefreshTokenRequest(refreshToken)
            )
            if (response.isSuccessful && response.body() != null) {
                val result = response.body()!!
                // If the server omits a new refresh token, the one just sent is kept. The user
                // data from the response is stored as given.
                authManager.saveTokens(
                    accessToken = result.access_token,
                    refreshToken = result.refresh_token ?: refreshToken,
                    userData = result.user
                )
                Logger.i("Token refrescado exitosamente")
                true
            } else {
                Logger.w("Error refrescando token")
                false
            }
        } catch (e: Exception) {
            Logger.e(e, "Error refrescando token")
            false
        }
    }

    /**
     * The timestamp is the device clock at call time, not the time of a GPS fix. It is passed
     * through LocationTimestampHelper with the flag set to true.
     */
    suspend fun updateLocation(latitude: Double, longitude: Double): Boolean {
        return try {
            val request = UpdateLocationRequest(
                latitude = latitude,
                longitude = longitude,
                timestamp = LocationTimestampHelper.fromGpsTimeMillis(System.currentTimeMillis(), true)
            )
            // Only the HTTP status decides the result; the response body is never read.
            apiService.updateDriverLocation(request).isSuccessful
        } catch (e: Exception) {
            Logger.e(e, "Error actualizando ubicación")
            false
        }
    }

    /**
     * The status string is sent unchanged, with no check against allowed values.
     */
    suspend fun updateStatus(status: String): Boolean {
        return try {
            val request = UpdateStatusRequest(status)
            apiService.updateDriverStatus(request).isSuccessful
        } catch (e: Exception) {
            Logger.e(e, "Error actualizando estado")
            false
        }
    }

    /**
     * A null status is passed straight through to the service. Any non-success response becomes
     * the same fixed message, and the server's error body is discarded.
     */
    suspend fun getTrips(limit: Int = 10, offset: Int = 0, status: String? = null): Result<List<Trip>> {
        return try {
            val response = apiService.getDriverTrips(limit, offset, status)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.trips)
            } else {
                Result.failure(Exception("Error obteniendo viajes"))
            }
        } catch (e: Exception) {
            Logger.e(e, "Error obteniendo viajes")
            Result.failure(e)
        }
    }

    /**
     * False covers both a non-success HTTP status and a thrown exception, and callers cannot tell
     * them apart.
     */
    suspend fun acceptTrip(tripId: Int): Boolean {
        return try {
            apiService.acceptTrip(tripId).isSuccessful
        } catch (e: Exception) {
            Logger.e(e, "Error aceptando viaje")
            false
        }
    }

    /**
     * Same mapping as acceptTrip: the result is isSuccessful, or false after a logged exception.
     */
    suspend fun rejectTrip(tripId: Int): Boolean {
        return try {
            apiService.rejectTrip(tripId).isSuccessful
        } catch (e: Exception) {
            Logger.e(e, "Error rechazando viaje")
            false
        }
    }

    /**
     * Only a successful response with a non-null body yields success, and the body is returned as
     * is.
     */
    suspend fun getFareConfig(): Result<FareConfig> {
        return try {
            val response = apiService.getFareConfig()
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Error obteniendo configuración de tarifas"))
            }
        } catch (e: Exception) {
            Logger.e(e, "Error obteniendo configuración de tarifas")
            Result.failure(e)
        }
    }

    /**
     * Without an argument the default Spanish message is sent. The result reflects only the HTTP
     * status.
     */
    suspend fun reportEmergency(message: String = "Emergencia reportada"): Boolean {
        return try {
            val request = EmergencyRequest(message)
            apiService.reportEmergency(request).isSuccessful
        } catch (e: Exception) {
            Logger.e(e, "Error reportando emergencia")
            false
        }
    }

    /**
     * Every path returns success, so callers never see a failure from this Result. Rejections and
     * exceptions leave only a warning in the log.
     */
    suspend fun registerFcmToken(token: String): Result<Unit> {
        return try {
            val request = FcmTokenRequest(token)
            val response = apiService.registerFcmToken(request)
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                Logger.w("FCM token no registrado (${response.code()})")
                Result.success(Unit) // No bloquear la app si el registro es rechazado
            }
        } catch (e: Exception) {
            Logger.w("FCM token no registrado: ${e.message}")
            Result.success(Unit) // No bloquear la app si FCM falla
        }
    }

    /**
     * The remote response is not inspected. Because clearTokens sits in finally, local tokens are
     * cleared and "Logout exitoso" is logged even when the network call throws.
     */
    suspend fun logout() {
        try {
            apiService.driverLogout()
        } catch (e: Exception) {
            Logger.w("Logout remoto: ${e.message}")
        } finally {
            authManager.clearTokens()
            Logger.i("Logout exitoso")
        }
    }
}
