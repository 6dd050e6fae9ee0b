/*
 * Robolectric tests of trip offers to a logged-in driver: over the WebSocket to the dashboard, and
 * by push to the notification. The dashboard helper waits for the driver's socket and runs
 * TripService. The offer helper has the server offer a trip and waits for both the request card
 * and the request dialog. Answers are checked on the server's trip: status, driver, who rejected
 * it and why. Further tests cover a cancel by WebSocket and push, the acceptance timeout,
 * reconnecting after the server closes the socket, and registering a new messaging token.
 */
package com.dralelia.ui

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.VibratorManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dralelia.AppTestRunner
import com.dralelia.R
import com.dralelia.receivers.TripNotificationReceiver
import com.dralelia.services.DriverFirebaseMessagingService
import com.dralelia.services.TripAlertService
import com.dralelia.services.TripService
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Constants
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stubs.server.DriverApi
import stubs.server.StubServer

/** Trip offers over the WebSocket and by push, answered from the dashboard or the notification. */
@RunWith(AppTestRunner::class)
class TripOfferTest {
    private val server = StubServer.start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by dashboard, or by a test before it calls dashboard with an intent.
     */
    private lateinit var d: DriverApi.Driver
    private lateinit var activity: MainActivity
    private lateinit var screen: ActivityController<MainActivity>

    /** A logged-in driver on the dashboard, with the TripService its view model starts (run here as Android would). */
    private fun dashboard(user: String, intent: Intent? = null) {
        // With an intent, the test has already logged in the driver, so the login is skipped.
        if (intent == null) d = loggedInDriver(user)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        screen = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = screen.get()
        // Offers go over the socket, so nothing is offered until the server sees this driver
        // connected.
        waitUntil { server.driver.socket.connected(d.id) }
        runService(TripService::class.java)
    }

    /** A passenger's trip offered to the driver by the dispatcher; returns it once the request shows. */
    private fun offer(labels: List<Map<String, Any>>? = null): DriverApi.Trip {
        val trip = server.driver.requestTrip(-40.8119, -62.9962, "Mitre 100", -40.82, -62.98, "Colón 500", "Eva", "2920111111")
        trip.service_option_labels = labels
        // offerTrip returns true here, and it returns false in the push test where no socket is
        // open.
        assertTrue(server.driver.offerTrip(trip.id, d.id))
        // The card and the dialog are both awaited, as each answer below uses one of them.
        waitUntil { card().isShown && dialog() != null }
        return trip
    }

    private fun card(): View = activity.findViewById(R.id.trip_request_card)
    /**
     * Null while there is no such fragment or it has no dialog.
     */
    private fun dialog() = (activity.supportFragmentManager.findFragmentByTag("TripRequestDialog") as? DialogFragment)?.dialog
    private fun vibrating() = shadowOf(app.getSystemService(VibratorManager::class.java).defaultVibrator).isVibrating

    /**
     * Builds a RemoteMessage from the given pairs and hands it to the app's messaging service.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(DriverFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    @Test
    fun anOfferShowsTheRequestWithItsTimeoutAndAlertAndIsAccepted() {
        dashboard("offer-accept")
        val trip = offer()
        // The request shows a 20-second countdown.
        assertEquals("20s", activity.findViewById<TextView>(R.id.trip_timeout_counter).text.toString())
        // TripService's handler (it replaces the view model's) puts up the alert: a notification with Aceptar/Rechazar
        val alert = runService(TripAlertService::class.java)
        val notification = shadowOf(alert).lastForegroundNotification
        assertEquals(listOf("Aceptar", "Rechazar"), notification.actions.map { it.title.toString() })
        // The device vibrates while the offer waits for an answer, and it stops once the offer is
        // accepted.
        assertTrue(vibrating())

        dialog()!!.findViewById<View>(R.id.btn_accept).performClick()
        // The card is hidden only after the server holds the acceptance.
        waitUntil { server.driver.trip(trip.id).status == "ACEPTADO" && !card().isShown }
        assertEquals(d.id, server.driver.trip(trip.id).driver_id)
        assertFalse(vibrating())
    }

    @Test
    fun anOfferShownWhenTheScreenIsRecreatedShowsAgainAndIsAccepted() {
        dashboard("offer-rotate")
        val trip = offer()
        // The field is replaced, so the helpers read the new activity.
        activity = screen.recreate().get()
        waitUntil { card().isShown && dialog() != null }
        dialog()!!.findViewById<View>(R.id.btn_accept).performClick()
        waitUntil { server.driver.trip(trip.id).status == "ACEPTADO" && !card().isShown }
    }

    @Test
    fun anOfferIsRejectedOrRejectedAsAServiceOptionMismatch() {
        dashboard("offer-reject")
        val plain = offer()
        // With no service options, the mismatch button stays hidden.
        assertFalse(dialog()!!.findViewById<View>(R.id.btn_reject_mismatch).isShown)
        activity.findViewById<View>(R.id.btn_reject_trip).performClick()
        waitUntil { d.id in server.driver.trip(plain.id).rejectedBy && !card().isShown }
        // A plain rejection records no reason.
        assertEquals(null, server.driver.trip(plain.id).rejectReason)

        val pets = offer(listOf(mapOf("code" to "pet_friendly", "label" to "Transporte mascotas")))
        assertEquals("Transporte mascotas", dialog()!!.findViewById<TextView>(R.id.trip_options).text.toString())
        dialog()!!.findViewById<View>(R.id.btn_reject_mismatch).performClick()
        waitUntil { server.driver.trip(pets.id).rejectReason == "service_option_mismatch" && !card().isShown }
        // A mismatch rejection records the reason but leaves the trip requested.
        assertEquals("SOLICITADO", server.driver.trip(pets.id).status)
    }

    @Test
    fun aCancelClearsTheOfferAndIsNotifiedAndAnUnansweredOfferIsRejectedAtTheTimeout() {
        dashboard("offer-cancel")
        val cancelled = offer()
        // the dispatcher cancels: on the WebSocket, which TripService's handler only logs, and by push
        assertTrue(server.driver.cancelTrip(cancelled.id, "El pasajero canceló el viaje"))
        push("type" to "trip_cancelled", "trip_id" to "${cancelled.id}", "message" to "El pasajero canceló el viaje")
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The cancel notification's id is 4001 plus the trip id; for example, trip 3 gives 4004.
        waitUntil { !card().isShown && dialog() == null && manager.getNotification(4001 + cancelled.id) != null }
        assertEquals("El pasajero canceló el viaje", shadowOf(manager.getNotification(4001 + cancelled.id)).contentText)

        val unanswered = offer()
        // Moving the clock past the acceptance timeout rejects the offer, although no button was
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.TRIP_ACCEPT_TIMEOUT_MS))
        waitUntil { d.id in server.driver.trip(unanswered.id).rejectedBy && !card().isShown }
    }

    @Test
    fun theAppReconnectsWhenTheServerClosesItsSocket() {
        dashboard("offer-reconnect")
        // The token is read from the same preferences file as the app's.
        val token = AuthManager(app, app.getSharedPreferences("dralelia_prefs", 0)).getAccessToken()
        val replaced = CountDownLatch(1)
        // A second connection for the driver makes the server close the app's socket ("Nueva conexión")
        OkHttpClient().newWebSocket(Request.Builder().url("https://api.example/taxi/api/v1/ws/driver?token=$token").build(),
            object : WebSocketListener() {
                // The latch counts down when the test's own socket is closed; that is expected
                // when the app connects again and replaces it.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = replaced.countDown()
            })
        assertTrue("the app's socket came back", replaced.await(20, TimeUnit.SECONDS))
        // An offer still reaches the app over its new socket.
        offer()
    }

    @Test
    fun aPushOfferShowsTheNotificationWhoseAcceptActionAcceptsTheTrip() {
        d = loggedInDriver("offer-push")
        val trip = server.driver.requestTrip(-40.8119, -62.9962, "Mitre 100", -40.82, -62.98, "Colón 500", "Eva", "2920111111")
        assertFalse(server.driver.offerTrip(trip.id, d.id)) // offered, but the app has no WebSocket open
        push("type" to "trip_request", "trip_id" to "${trip.id}")
        val notification: Notification = shadowOf(runService(TripAlertService::class.java)).lastForegroundNotification

        // The accept action's PendingIntent is sent straight to the receiver with its saved
        // intent.
        val accept = notification.actions.first { it.title == "Aceptar" }.actionIntent
        TripNotificationReceiver().onReceive(app, shadowOf(accept).savedIntent)
        val open = shadowOf(app).nextStartedActivity
        // The receiver opens the dashboard with ACTION set to ACCEPT_TRIP.
        assertEquals("ACCEPT_TRIP", open.getStringExtra("ACTION"))
        // The dashboard opened with that intent should accept the trip without a tap.
        dashboard("offer-push", open)
        waitUntil { server.driver.trip(trip.id).status == "ACEPTADO" && !card().isShown }
    }

    @Test
    fun aNewTokenIsRegistered() {
        d = loggedInDriver("offer-token")
        // A new token should be sent to the server and stored on the driver.
        Robolectric.buildService(DriverFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-1")
        waitUntil { d.fcmToken == "fcm-token-1" }
    }
}
