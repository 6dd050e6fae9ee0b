/*
 * Runs a foreground service that shows the accept/reject notification for one trip and keeps its
 * alert going until the service is destroyed. Callers use start to launch it with the trip id and
 * body text, and stop to end it. onStartCommand rejects ids of zero or less, then goes foreground
 * and starts TripRequestAlertController. onDestroy always stops that controller.
 */
package com.dralelia.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.dralelia.utils.Logger
import com.dralelia.utils.TaxiNotificationManager
import com.dralelia.utils.TripRequestAlertController

/**
 * Alerta de nuevo viaje en primer plano: muestra la notificación con Aceptar/Rechazar
 * y hace sonar la alerta hasta que se detiene.
 */
class TripAlertService : Service() {

    companion object {
        private const val EXTRA_TRIP_ID = "TRIP_ID"
        private const val EXTRA_BODY = "BODY"

        /**
         * Launched through startForegroundService, so onStartCommand must reach startForeground
         * soon after.
         */
        fun start(context: Context, tripId: Int, body: String) {
            val intent = Intent(context, TripAlertService::class.java)
                .putExtra(EXTRA_TRIP_ID, tripId)
                .putExtra(EXTRA_BODY, body)
            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, TripAlertService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra both give -1, which the next check rejects.
        val tripId = intent?.getIntExtra(EXTRA_TRIP_ID, -1) ?: -1
        if (tripId <= 0) {
            stopSelf()
            return START_NOT_STICKY
        }
        val body = intent?.getStringExtra(EXTRA_BODY).orEmpty()
        val notification = TaxiNotificationManager(applicationContext).buildTripRequestNotification(tripId, body)
        // Each trip gets its own notification id, for example trip 7 uses
        // NOTIFICATION_ID_TRIP_REQUEST + 7.
        startForeground(TaxiNotificationManager.NOTIFICATION_ID_TRIP_REQUEST + tripId, notification)
        TripRequestAlertController.start(this, tripId)
        Logger.i("TripAlertService: alerta del viaje #$tripId")
        return START_NOT_STICKY
    }

    /**
     * Runs after stop or stopSelf, so the alert ends either way.
     */
    override fun onDestroy() {
        TripRequestAlertController.stop(this)
        super.onDestroy()
    }
}
