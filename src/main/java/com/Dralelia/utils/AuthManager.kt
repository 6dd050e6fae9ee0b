/*
 * Keeps the session in SharedPreferences: the tokens, the user data as Gson JSON, the active
 * vehicle id and a vehicle-selection flag. A session counts as complete only when an access token
 * is present, no selection is pending and a positive vehicle id is stored. clearTokens removes all
 * five keys together. Every write uses Editor.apply, so it changes memory at once and reaches disk
 * asynchronously.
 */
package com.dralelia.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.dralelia.models.UserData
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sharedPreferences: SharedPreferences
) {
    private val gson = Gson()
    
    fun saveTokens(accessToken: String, refreshToken: String? = null, userData: UserData? = null) {
        sharedPreferences.edit()
            .putString(Constants.PREFS_KEY_ACCESS_TOKEN, accessToken)
            .apply {
                // This apply is Kotlin's scope function on the editor, and a null refresh token
                // leaves any stored one untouched.
                refreshToken?.let { putString(Constants.PREFS_KEY_REFRESH_TOKEN, it) }
            }
            .apply()
        
        userData?.let {
            val userJson = gson.toJson(it)
            // User data goes through a second editor, so it is committed apart from the tokens.
            sharedPreferences.edit().putString(Constants.PREFS_KEY_USER_DATA, userJson).apply()
        }
        
        Logger.i("Tokens guardados")
    }

    fun saveActiveVehicleId(vehicleId: Int?) {
        sharedPreferences.edit().apply {
            if (vehicleId != null) {
                putInt(Constants.PREFS_KEY_ACTIVE_VEHICLE_ID, vehicleId)
            } else {
                // Null removes the key, which getActiveVehicleId then reports as null.
                remove(Constants.PREFS_KEY_ACTIVE_VEHICLE_ID)
            }
        }.apply()
    }

    fun getActiveVehicleId(): Int? {
        if (!sharedPreferences.contains(Constants.PREFS_KEY_ACTIVE_VEHICLE_ID)) {
            return null
        }
        val vehicleId = sharedPreferences.getInt(Constants.PREFS_KEY_ACTIVE_VEHICLE_ID, -1)
        // A stored id of zero or below also counts as no vehicle.
        return if (vehicleId > 0) vehicleId else null
    }

    fun setRequiresVehicleSelection(requires: Boolean) {
        sharedPreferences.edit()
            .putBoolean(Constants.PREFS_KEY_REQUIRES_VEHICLE_SELECTION, requires)
            .apply()
    }

    fun requiresVehicleSelection(): Boolean {
        // Defaults to false when the flag was never set.
        return sharedPreferences.getBoolean(Constants.PREFS_KEY_REQUIRES_VEHICLE_SELECTION, false)
    }

    fun hasCompleteSession(): Boolean {
        return isAuthenticated() && !requiresVehicleSelection() && getActiveVehicleId() != null
    }
    
    fun getAccessToken(): String? {
        return sharedPreferences.getString(Constants.PREFS_KEY_ACCESS_TOKEN, null)
    }
    
    fun getRefreshToken(): String? {
        return sharedPreferences.getString(Constants.PREFS_KEY_REFRESH_TOKEN, null)
    }
    
    fun getUserData(): UserData? {
        val userJson = sharedPreferences.getString(Constants.PREFS_KEY_USER_DATA, null)
        return userJson?.let {
            try {
                // Malformed JSON is logged and yields null instead of throwing.
                gson.fromJson(it, UserData::class.java)
            } catch (e: Exception) {
                Logger.e(e, "Error parseando user data")
                null
            }
        }
    }
    
    /**
     * The server URL and FCM token keys are not removed, so they survive this call.
     */
    fun clearTokens() {
        sharedPreferences.edit()
            .remove(Constants.PREFS_KEY_ACCESS_TOKEN)
            .remove(Constants.PREFS_KEY_REFRESH_TOKEN)
            .remove(Constants.PREFS_KEY_USER_DATA)
            .remove(Constants.PREFS_KEY_ACTIVE_VEHICLE_ID)
            .remove(Constants.PREFS_KEY_REQUIRES_VEHICLE_SELECTION)
            .apply()
        
        Logger.i("Tokens limpiados")
    }
    
    fun isAuthenticated(): Boolean {
        Logger.d("AuthManager.isAuthenticated - INICIO")
        
        // Only checks that an access token is stored, not whether it has expired or is valid. The
        // logs carry the token's length, never its value.
        try {
            val token = getAccessToken()
            val result = token != null
            
            Logger.d("AuthManager.isAuthenticated - Token existe: ${token != null}, Resultado: $result")
            if (token != null) {
                Logger.d("AuthManager.isAuthenticated - Token length: ${token.length}")
            }
            
            return result
        } catch (e: Exception) {
            Logger.e(e, "AuthManager.isAuthenticated - ERROR")
            return false
        }
    }
    
    fun getCurrentUser(): UserData? {
        return getUserData()
    }
}
