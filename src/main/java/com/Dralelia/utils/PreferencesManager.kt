/*
 * Exposes four on/off settings backed by the injected SharedPreferences. Each setting reads as
 * true until it is first written, and writes use apply().
 */
package com.dralelia.utils

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Clase que gestiona las preferencias de la aplicación
 */
@Singleton
class PreferencesManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sharedPreferences: SharedPreferences
) {

    /**
     * These are the storage keys. Renaming one orphans the stored value, so that setting silently
     * reverts to its default of true.
     */
    companion object {
        private const val KEY_NOTIFICATIONS_ENABLED = "notifications_enabled"
        private const val KEY_VIBRATION_ENABLED = "vibration_enabled"
        private const val KEY_SOUND_ENABLED = "sound_enabled"
        private const val KEY_GPS_TRACKING_ENABLED = "gps_tracking_enabled"
    }

    /**
     * apply() makes the new value visible to later reads at once and writes it to disk in the
     * background, so callers are never blocked on I/O.
     */
    var isNotificationsEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_NOTIFICATIONS_ENABLED, true)
        set(enabled) = sharedPreferences.edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled).apply()

    var isVibrationEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_VIBRATION_ENABLED, true)
        set(enabled) = sharedPreferences.edit().putBoolean(KEY_VIBRATION_ENABLED, enabled).apply()

    var isSoundEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_SOUND_ENABLED, true)
        set(enabled) = sharedPreferences.edit().putBoolean(KEY_SOUND_ENABLED, enabled).apply()

    /**
     * This follows the same default-true, apply()-on-write pattern as the flags above.
     */
    var isGpsTrackingEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_GPS_TRACKING_ENABLED, true)
        set(enabled) = sharedPreferences.edit().putBoolean(KEY_GPS_TRACKING_ENABLED, enabled).apply()
}
