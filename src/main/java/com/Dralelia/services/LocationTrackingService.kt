/*
 * Started foreground service whose only work is posting an ongoing, low-priority tracking
 * notification. The companion's startService and stopService are its entry points. onStartCommand
 * makes sure the notification channels exist, builds the notification on the tracking channel and
 * moves the service to the foreground.
 */
package com.dralelia.services

import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dralelia.utils.Logger
import com.dralelia.utils.TaxiNotificationManager
import dagger.hilt.android.AndroidEntryPoint

/**
 * Servicio en primer plano que mantiene vivo el rastreo GPS de LocationService.
 */
@AndroidEntryPoint
class LocationTrackingService : Hilt_LocationTrackingService() {

    companion object {
        fun startService(context: Context) {
            // startForegroundService requires the service to call startForeground soon after it
            // starts, and onStartCommand does so on every start.
            ContextCompat.startForegroundService(context, Intent(context, LocationTrackingService::class.java))
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, LocationTrackingService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Crea los canales (incluido "tracking_channel") si aún no existen
        TaxiNotificationManager(applicationContext)
        val notification = NotificationCompat.Builder(this, TaxiNotificationManager.CHANNEL_ID_TRACKING)
            .setContentTitle("Rastreo GPS activo")
            .setContentText("Enviando tu ubicación a la central")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
        // The notification ID is fixed, so repeated starts replace the same notification rather
        // than adding more.
        startForeground(TaxiNotificationManager.NOTIFICATION_ID_TRACKING, notification)
        Logger.i("LocationTrackingService en primer plano")
        // After the process is killed the service is not recreated. The notification returns only
        // when startService is called again.
        return START_NOT_STICKY
    }
}
