/*
 * Keeps the active trip across process restarts in the private "dralelia_prefs" file. The whole
 * Trip is stored as Gson JSON, with its id kept alongside it and a flag plus an optional id when
 * the trip is manual. Every write uses apply(), so it lands in memory at once and reaches disk
 * asynchronously.
 */
package com.dralelia.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.dralelia.models.Trip
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TripPersistenceHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("dralelia_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        private const val KEY_ACTIVE_TRIP = "active_trip"
        private const val KEY_ACTIVE_TRIP_ID = "active_trip_id"
        private const val KEY_ACTIVE_TRIP_IS_MANUAL = "active_trip_is_manual"
        private const val KEY_ACTIVE_MANUAL_TRIP_ID = "active_manual_trip_id"
    }

    /**
     * A null trip clears everything, including the manual-trip flag and id.
     */
    fun saveActiveTrip(trip: Trip?) {
        if (trip == null) {
            clearActiveTrip()
        } else {
            val json = gson.toJson(trip)
            prefs.edit()
                .putString(KEY_ACTIVE_TRIP, json)
                .putInt(KEY_ACTIVE_TRIP_ID, trip.id)
                .apply()
            Logger.i("Viaje activo guardado: #${trip.id}")
        }
    }

    fun loadActiveTrip(): Trip? {
        // A missing key returns null right away, and JSON that no longer parses into Trip is
        // logged and also returns null.
        val json = prefs.getString(KEY_ACTIVE_TRIP, null) ?: return null
        return try {
            val trip = gson.fromJson(json, Trip::class.java)
            Logger.i("Viaje activo cargado desde persistencia: #${trip.id}")
            trip
        } catch (e: Exception) {
            Logger.e(e, "Error parseando viaje guardado")
            null
        }
    }

    fun getActiveTripId(): Int? {
        // -1 marks a missing id, and any id of 0 or below is treated as absent: a stored id of 0
        // reads back as null.
        val id = prefs.getInt(KEY_ACTIVE_TRIP_ID, -1)
        return if (id > 0) id else null
    }

    /**
     * Persiste la identidad del viaje activo cuando es manual: flag y, de haberlo, el id del viaje manual.
     */
    fun saveManualTripIdentity(manualTripId: Int?) {
        // The flag is set even when manualTripId is null, and in that case any manual id stored
        // earlier is left in place.
        val editor = prefs.edit().putBoolean(KEY_ACTIVE_TRIP_IS_MANUAL, true)
        if (manualTripId != null) editor.putInt(KEY_ACTIVE_MANUAL_TRIP_ID, manualTripId)
        editor.apply()
    }

    fun clearManualTripIdentity() {
        prefs.edit()
            .remove(KEY_ACTIVE_TRIP_IS_MANUAL)
            .remove(KEY_ACTIVE_MANUAL_TRIP_ID)
            .apply()
    }

    fun isActiveTripManual(): Boolean = prefs.getBoolean(KEY_ACTIVE_TRIP_IS_MANUAL, false)

    fun getActiveManualTripId(): Int? {
        val id = prefs.getInt(KEY_ACTIVE_MANUAL_TRIP_ID, -1)
        return if (id > 0) id else null
    }

    fun clearActiveTrip() {
        // All four keys are removed in a single edit, so the JSON, the id and the manual identity
        // disappear together.
        prefs.edit()
            .remove(KEY_ACTIVE_TRIP)
            .remove(KEY_ACTIVE_TRIP_ID)
            .remove(KEY_ACTIVE_TRIP_IS_MANUAL)
            .remove(KEY_ACTIVE_MANUAL_TRIP_ID)
            .apply()
        Logger.i("Viaje activo limpiado de persistencia")
    }

    fun hasActiveTrip(): Boolean {
        // This checks only the JSON key, so it can return true while loadActiveTrip returns null
        // because the stored JSON is corrupt.
        return prefs.contains(KEY_ACTIVE_TRIP)
    }
}
