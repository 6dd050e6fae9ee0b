/*
 * Creates the app's notification channels once, when this singleton is built, and builds, shows or
 * removes the trip notifications that post to them. On Android O and later the init block
 * registers four channels, and the builders below select one through the companion's channel ids.
 * buildTripRequestNotification returns a sticky notification whose Accept and Reject buttons
 * broadcast to TripNotificationReceiver. showTripRequestNotification posts nothing itself and
 * hands the trip to TripAlertService. Both cancel paths stop that service before removing the
 * notification with id NOTIFICATION_ID_TRIP_REQUEST plus the trip id, and the cancelled-trip
 * notice uses its own id base.
 */
package com.dralelia.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dralelia.R
import com.dralelia.receivers.TripNotificationReceiver
import com.dralelia.services.TripAlertService
import com.dralelia.ui.MainActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hilt injects one shared instance with the application context, so the init block creates the
 * channels once for that component rather than on every injection.
 */
@Singleton
class TaxiNotificationManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * The notification ids are bases that callers offset by the trip id: for trip 7, a
     * cancellation notice is posted as 4001 + 7 = 4008 and a request is cancelled as 2001 + 7 =
     * 2008.
     */
    companion object {
        const val CHANNEL_ID_TRACKING = "tracking_channel"
        const val CHANNEL_ID_PUSH_TRIPS = "trip_notifications"
        const val CHANNEL_ID_TRIPS = "trips_channel"
        const val CHANNEL_ID_EMERGENCY = "emergency_channel"
        const val NOTIFICATION_ID_TRACKING = 1001
        const val NOTIFICATION_ID_TRIP_REQUEST = 2001
        const val NOTIFICATION_ID_EMERGENCY = 3001
        const val NOTIFICATION_ID_TRIP_CANCELLED = 4001
    }

    init {
        createNotificationChannels()
    }

    /**
     * Channels exist only from API 26. On older versions NotificationCompat ignores the channel
     * id. Once a channel has been created, calling createNotificationChannel again with the same
     * id can update only its name and description, so sound and vibration changes here do not
     * reach existing installs.
     */
    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel for tracking (low importance)
            val trackingChannel = NotificationChannel(
                CHANNEL_ID_TRACKING,
                "Rastreo GPS",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Notificación persistente del servicio de ubicación"
            }

            // If no default alarm sound is set, this falls back to the ringtone. The value can
            // still be null, and passing null to setSound leaves the channel silent.
            val alertSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            // The alarm usage makes the channel sound play on the alarm stream, so the ringer
            // volume does not govern it.
            val audioAttrs = android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            // Channel for incoming trips
            val tripsChannel = NotificationChannel(
                CHANNEL_ID_TRIPS,
                "Viajes",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Notificaciones de nuevos viajes"
                enableVibration(true)
                // The pattern is a 0 ms delay followed by three 900 ms pulses separated by 300 ms
                // pauses, 3300 ms in total.
                vibrationPattern = longArrayOf(0, 900, 300, 900, 300, 900)
                setSound(alertSoundUri, audioAttrs)
                enableLights(true)
            }

            // This channel uses the same sound as the trips channel but sets no vibration pattern,
            // so it vibrates with the system default.
            val tripEventsChannel = NotificationChannel(
                CHANNEL_ID_PUSH_TRIPS,
                "Avisos de viajes",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Avisos de asignacion y cancelacion de viajes"
                enableVibration(true)
                setSound(alertSoundUri, audioAttrs)
                enableLights(true)
            }

            // Channel for emergencies
            val emergencyChannel = NotificationChannel(
                CHANNEL_ID_EMERGENCY,
                "Emergencias",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Alertas de emergencia"
                // This channel has no setSound call, so it keeps the default notification sound.
                enableVibration(true)
            }

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(trackingChannel)
            manager.createNotificationChannel(tripsChannel)
            manager.createNotificationChannel(tripEventsChannel)
            manager.createNotificationChannel(emergencyChannel)
        }
    }

    /**
     * This method only builds the notification and never posts it. The caller decides how it is
     * shown and under which id.
     */
    @SuppressLint("MissingPermission")
    fun buildTripRequestNotification(
        tripId: Int,
        contentText: String
    ): Notification {
        // Intent para cuando se toca la notificación body
        val contentIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK discards any existing MainActivity task and starts
            // a fresh one, which receives TRIP_ID and ACTION.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("TRIP_ID", tripId)
            putExtra("ACTION", "SHOW_TRIP_REQUEST")
        }
        // Request code 0 is the same for every trip, and PendingIntent matching ignores extras.
        // With FLAG_UPDATE_CURRENT, each call therefore overwrites the extras held by the previous
        // trip's content intent.
        val contentPendingIntent = PendingIntent.getActivity(
            context,
            0,
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Intents for buttons
        val acceptIntent = Intent(context, TripNotificationReceiver::class.java).apply {
            action = "ACCEPT_TRIP"
            putExtra("TRIP_ID", tripId)
        }
        // Request codes are derived from the trip id so that each trip's buttons stay separate:
        // trip 12 gets 121 for Accept and 122 for Reject, and 123 is used by the cancellation
        // notice.
        val acceptPendingIntent = PendingIntent.getBroadcast(
            context,
            tripId * 10 + 1,
            acceptIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val rejectIntent = Intent(context, TripNotificationReceiver::class.java).apply {
            action = "REJECT_TRIP"
            putExtra("TRIP_ID", tripId)
        }
        val rejectPendingIntent = PendingIntent.getBroadcast(
            context,
            tripId * 10 + 2,
            rejectIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // setOngoing keeps the user from swiping the notification away. setOnlyAlertOnce stops a
        // re-post under the same id from sounding again, and only the buttons or an explicit
        // cancel remove it.
        return NotificationCompat.Builder(context, CHANNEL_ID_TRIPS)
            .setSmallIcon(R.drawable.ic_taxi)
            .setContentTitle(context.getString(R.string.notification_trip_request))
            .setContentText(contentText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setContentIntent(contentPendingIntent)
            .addAction(R.drawable.ic_taxi, "Aceptar", acceptPendingIntent)
            .addAction(R.drawable.ic_taxi, "Rechazar", rejectPendingIntent)
            .build()
    }

    /**
     * Only the trip id is used here. The body is a fixed string resource, and the address and fare
     * arguments do not reach the service.
     */
    @SuppressLint("MissingPermission")
    fun showTripRequestNotification(
        tripId: Int,
        pickupAddress: String? = null,
        destinationAddress: String? = null,
        estimatedFare: Double? = null
    ) {
        val body = context.getString(R.string.trip_available_message)
        TripAlertService.start(context, tripId, body)
    }

    @SuppressLint("MissingPermission")
    fun cancelTripRequestNotification(tripId: Int) {
        // The service is stopped first. A failure when removing the notification is then logged
        // rather than thrown back to the caller.
        TripAlertService.stop(context)
        try {
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID_TRIP_REQUEST + tripId)
            Logger.i("Notificación de viaje #$tripId cancelada")
        } catch (e: Exception) {
            Logger.e(e, "Error cancelando notificación de viaje")
        }
    }

    @SuppressLint("MissingPermission")
    fun showTripCancelledNotification(tripId: Int, message: String = "El viaje fue cancelado por la central.") {
        val contentIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        // The request code tripId * 10 + 3 keeps this content intent apart from that trip's button
        // intents, which use + 1 and + 2.
        val contentPendingIntent = PendingIntent.getActivity(
            context,
            tripId * 10 + 3,
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID_TRIPS)
            .setSmallIcon(R.drawable.ic_taxi)
            .setContentTitle("Viaje cancelado")
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setAutoCancel(true)
            .setContentIntent(contentPendingIntent)
            .build()

        // The id is based on 4001, so this notice never replaces the request notification of the
        // same trip.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID_TRIP_CANCELLED + tripId, notification)
    }

    /**
     * Unlike cancelTripRequestNotification, this method also stops the alarm sound and vibration
     * held by TripRequestAlertController, and it logs only on failure.
     */
    fun dismissTripRequest(tripId: Int) {
        TripAlertService.stop(context)
        TripRequestAlertController.stop(context)
        try {
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID_TRIP_REQUEST + tripId)
        } catch (e: Exception) {
            Logger.e(e, "Error cancelando notificación de viaje")
        }
    }
}
