/*
 * Saves a push token under the "fcm_token" key and passes it to ApiClient.registerFcmToken,
 * ignoring blank tokens.
 */
package com.dralelia.utils

import android.content.SharedPreferences
import com.dralelia.api.ApiClient
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PushTokenRegistrar @Inject constructor(
    private val sharedPreferences: SharedPreferences,
    private val apiClient: ApiClient
) {

    fun saveTokenLocally(token: String) {
        sharedPreferences.edit().putString("fcm_token", token).apply()
    }

    suspend fun registerTokenIfNeeded(token: String) {
        if (token.isBlank()) {
            return
        }

        // The token is saved before the network call, so it persists even if registration fails.
        saveTokenLocally(token)
        apiClient.registerFcmToken(token)
    }
}
