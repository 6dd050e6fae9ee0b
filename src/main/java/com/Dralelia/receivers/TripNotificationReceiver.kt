package com.dralelia.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dralelia.ui.MainActivity
import com.dralelia.utils.Logger
import com.dralelia.utils.TaxiNotificationManager

/**
 * Botones Aceptar/Rechazar de la notificación de viaje: silencia la alerta y pasa la
 * decisión a MainActivity (extra ACTION = ACCEPT_TRIP / REJECT_TRIP, con TRIP_ID).
 */
class TripNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // A value of -1 marks a missing extra. Only positive ids are accepted.
        val tripId = intent.getIntExtra("TRIP_ID", -1)
        if ((action != "ACCEPT_TRIP" && action != "REJECT_TRIP") || tripId <= 0) return
        Logger.i("TripNotificationReceiver: $action viaje #$tripId")
        // The notification is removed first, so it does not linger after the driver has chosen.
        TaxiNotificationManager(context.applicationContext).dismissTripRequest(tripId)
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a receiver. SINGLE_TOP delivers the
            // intent to a MainActivity already on top instead of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("TRIP_ID", tripId)
            putExtra("ACTION", action)
        }
        context.startActivity(launchIntent)
    }
}
