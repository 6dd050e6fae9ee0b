/*
 * Started service that posts one emergency report per start request, taking an optional message
 * and coordinates from the intent extras. Requests run concurrently on an IO scope. A counter of
 * unfinished requests decides when the service stops itself.
 */
package com.dralelia.services

import android.content.Intent
import android.os.IBinder
import com.dralelia.api.ApiService
import com.dralelia.api.EmergencyRequest
import com.dralelia.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Envía un aviso de emergencia (driver/emergency) y se detiene.
 */
@AndroidEntryPoint
class EmergencyService : Hilt_EmergencyService() {

    @Inject
    lateinit var apiService: ApiService

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Counts reports still in flight. It is incremented before each launch, so an earlier request
     * that finishes first never sees zero while a newer one is pending.
     */
    private val pending = AtomicInteger(0)

    /**
     * Volatile because it is written on the main thread and read from IO threads.
     */
    @Volatile
    private var lastStartId = 0

    companion object {
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_LATITUDE = "latitude"
        const val EXTRA_LONGITUDE = "longitude"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val message = intent?.getStringExtra(EXTRA_MESSAGE) ?: "Emergencia reportada"
        // Null when the extra is absent, so a missing coordinate is kept apart from a real 0.0.
        val latitude = intent?.takeIf { it.hasExtra(EXTRA_LATITUDE) }?.getDoubleExtra(EXTRA_LATITUDE, 0.0)
        val longitude = intent?.takeIf { it.hasExtra(EXTRA_LONGITUDE) }?.getDoubleExtra(EXTRA_LONGITUDE, 0.0)
        pending.incrementAndGet()
        lastStartId = startId
        scope.launch {
            try {
                val response = apiService.reportEmergency(EmergencyRequest(message, latitude, longitude))
                // Any HTTP status, errors included, is only logged. Only a thrown exception
                // reaches the catch.
                Logger.i("Emergencia enviada: ${response.code()}")
            } catch (e: Exception) {
                Logger.e(e, "Error enviando emergencia")
            } finally {
                val id = lastStartId
                // Only the last unfinished request stops the service, using the newest startId.
                // Example: starts 1 and 2 overlap. When 1 ends, pending drops to 1 and nothing
                // stops; when 2 ends, it drops to 0 and stopSelf(2) runs.
                if (pending.decrementAndGet() == 0) {
                    stopSelf(id)
                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
