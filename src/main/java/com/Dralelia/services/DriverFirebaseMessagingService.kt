/*
 * Handles push callbacks for the driver. A new token is registered when a session exists and
 * stored locally otherwise. A data message with a numeric trip_id is acted on by type: a
 * cancellation clears the offer and replaces the request notification, and an offer type loads the
 * trip, passes it to TripRepository and notifies. All work runs in one IO coroutine scope that
 * onDestroy cancels.
 */
package com.dralelia.services

import com.dralelia.data.database.entities.TripEntity
import com.dralelia.data.repositories.TripRepository
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Logger
import com.dralelia.utils.PushTokenRegistrar
import com.dralelia.utils.TaxiNotificationManager
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Push FCM: sincroniza el token y convierte los avisos de viaje (oferta / cancelación)
 * en ofertas del repositorio y notificaciones.
 */
@AndroidEntryPoint
class DriverFirebaseMessagingService : Hilt_DriverFirebaseMessagingService() {

    /**
     * These fields are filled by inject() in the base class's onCreate, so they are set before any
     * callback below runs.
     */
    @Inject
    lateinit var pushTokenRegistrar: PushTokenRegistrar

    @Inject
    lateinit var authManager: AuthManager

    @Inject
    lateinit var notificationManager: TaxiNotificationManager

    @Inject
    lateinit var tripRepository: TripRepository

    /**
     * SupervisorJob keeps one failing message handler from cancelling the others. Cancelling the
     * scope in onDestroy abandons any handler still running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val offerTypes = setOf("trip_request", "new_trip_request", "trip_assigned", "trip_assigned_pending_accept")

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        scope.launch {
            if (authManager.isAuthenticated()) {
                pushTokenRegistrar.registerTokenIfNeeded(token)
            } else {
                // Sin sesión: mantener el token localmente.
                pushTokenRegistrar.saveTokenLocally(token)
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val type = data["type"]
        // A missing or non-numeric trip_id, such as "abc", yields null. The message is then
        // dropped before its type is checked, cancellations included.
        val tripId = data["trip_id"]?.toIntOrNull()
        Logger.i("FCM: mensaje recibido type=$type viaje=#$tripId")
        if (tripId == null) return
        scope.launch {
            when (type) {
                "trip_cancelled" -> {
                    tripRepository.clearIncomingTripOffer(tripId)
                    notificationManager.dismissTripRequest(tripId)
                    val text = data["message"]
                    if (text != null) {
                        notificationManager.showTripCancelledNotification(tripId, text)
                    } else {
                        notificationManager.showTripCancelledNotification(tripId)
                    }
                }
                in offerTypes -> {
                    // If the API returns no trip, a minimal TripEntity is built from the id and
                    // the payload's origin_address. Its other fields keep TripEntity's defaults.
                    val trip = tripRepository.fetchTripFromApi(tripId)?.let(tripRepository::tripToEntity)
                        ?: TripEntity(id = tripId, originAddress = data["origin_address"])
                    tripRepository.handleBroadcastTripHint(trip)
                    notificationManager.showTripRequestNotification(
                        tripId = tripId,
                        pickupAddress = trip.originAddress,
                        destinationAddress = trip.destinationAddress,
                        estimatedFare = trip.estimatedFare
                    )
                }
                else -> Logger.d("FCM: tipo de mensaje no manejado: $type")
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
