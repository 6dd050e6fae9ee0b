/*
 * Drives MainActivity end to end against the stub server under Robolectric. It covers the shift,
 * the status toggle into a street trip, an offered trip, discounts, both cancellations, an
 * emergency and the location banners. open logs in, grants location and waits until the shift is
 * open. waitFor advances the main looper in step with real time until a condition holds. GPS fixes
 * are injected through the shadow LocationManager, and drive feeds the taximeter service five
 * timed fixes to reach a $500 fare. Services run through runService, and stop or discount commands
 * go straight to onStartCommand.
 */
package com.dralelia.ui

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import java.time.Duration
import java.util.Locale
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dralelia.AppTestRunner
import com.dralelia.R
import com.dralelia.services.EmergencyService
import com.dralelia.services.LocationService
import com.dralelia.services.TaximeterService
import com.dralelia.services.TripService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.DriverApi
import stubs.server.StubServer

/** The dashboard (MainActivity) against the stub server: shift, status, the active trip and the street trip. */
@RunWith(AppTestRunner::class)
class MainDashboardTest {
    private val server = StubServer.start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow of the app's LocationManager, used both to simulate fixes and to turn the GPS
     * provider off.
     */
    private val gps = shadowOf(app.getSystemService(LocationManager::class.java))
    /**
     * Kept so a test can pause and resume the same activity. open sets both this and activity.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    /** Logs in as LoginActivity would, grants location (unless told not to) and opens the dashboard. */
    private fun open(user: String, vehicleId: Int, grantLocation: Boolean = true): DriverApi.Driver {
        val d = loggedInDriver(user, vehicleId)
        if (grantLocation) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        deviceNetwork(online = true)
        ownWorkManager()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = screen.get()
        // The shift counts as open only once the view model says so and the button offers to close
        // it.
        waitFor("shift opened") { activity.viewModel.shiftActive.value == true && text(R.id.btn_shift_toggle) == "Cerrar turno" }
        // One more second of real time, with the looper advancing, lets the rest of start-up run
        // before the test acts.
        val loaded = System.currentTimeMillis() + 1000
        waitFor("the other start-up loads") { System.currentTimeMillis() > loaded }
        return d
    }

    /** Runs the main looper, its clock following real time, until the condition holds. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        // Each condition gets 15 s. After that, check fails with a message naming what was
        // awaited.
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timeout: $what" }
            // Sleeping 20 ms and idling the looper 20 ms keeps its clock close to real time, so
            // posted delays fire in step with the wall clock.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun view(id: Int) = activity.findViewById<View>(id)!!
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * performClick returns true only when a click listener ran, so this fails on a hidden view or
     * one without a listener.
     */
    private fun click(id: Int) = assertTrue(view(id).isShown && view(id).performClick())

    /**
     * getDeclaredField sees only fields declared by the object's own class, and isAccessible opens
     * private ones.
     */
    private fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /**
     * Speed is in metres per second, so 20 is 72 km/h. Longitude stays fixed; only latitude and
     * the timestamps vary.
     */
    private fun fix(lat: Double, nanos: Long = SystemClock.elapsedRealtimeNanos()) = gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = -62.9962; accuracy = 5f; speed = 20f; time = System.currentTimeMillis(); elapsedRealtimeNanos = nanos
    })

    /** A fix from the device's GPS (the device has no Play services here), once the app tracks it. */
    private fun gpsFix(lat: Double) {
        val locations = field(activity.viewModel, "locationService") as LocationService
        // The fix is sent again on every pass until LocationService reports this latitude.
        waitFor("fix taken") { fix(lat); locations.currentLocation.value?.latitude == lat }
    }

    /** The meter that the app started runs as Android would; the GPS drives it 800 m (× 1.05: 8 units), $500 by the fare. */
    private fun drive(meter: TaximeterService = runService(TaximeterService::class.java, TaximeterService.ACTION_START)): TaximeterService {
        // Fixes are sent only once the meter runs, each 10 s of elapsed time after t0.
        waitFor("meter running") { meter.isRunning }
        val t0 = SystemClock.elapsedRealtimeNanos()
        for (i in 0..4) {
            // Each step adds 0.0018° of latitude, about 200 m. Four steps make about 800 m in 40
            // s, which is 72 km/h and matches the fix speed.
            fix(-40.81 + i * 0.0018, t0 + i * 10_000_000_000L)
            // Waiting for each fix's own timestamp makes the meter take the points one by one, in
            // order.
            waitFor("meter fix $i") { meter.lastLocation?.elapsedRealtimeNanos == t0 + i * 10_000_000_000L }
        }
        return meter
    }

    /** The app's stop command reaches the meter as Android would deliver it: it stops counting and sending. */
    private fun stopped(meter: TaximeterService) =
        meter.onStartCommand(startedService(TaximeterService::class.java, TaximeterService.ACTION_STOP), 0, 3)

    /** A trip offered on the WebSocket and accepted on the request card. */
    private fun acceptOffered(d: DriverApi.Driver): DriverApi.Trip {
        // TripService is started so that the offer can arrive on the WebSocket.
        runService(TripService::class.java)
        val trip = server.driver.requestTrip(-40.8119, -62.9962, "Mitre 100", -40.8200, -62.9800, "Colón 500", "Eva", "2920111111")
        // offerTrip is retried until it reports success.
        waitFor("offer on the WebSocket") { server.driver.offerTrip(trip.id, d.id) }
        waitFor("request card") { view(R.id.trip_request_card).isShown }
        click(R.id.btn_accept_trip)
        // The arrived-at-pickup button appears only after the acceptance.
        waitFor("accepted") { view(R.id.btn_arrived_at_pickup).isShown }
        return trip
    }

    /** The receipt (TripCompletionDialog) is shown; returns its text (shared as an image first if asked) and closes it. */
    private fun receipt(share: Boolean = false): String {
        waitFor("receipt") { activity.supportFragmentManager.findFragmentByTag("TripCompletionDialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("TripCompletionDialog") as DialogFragment).requireDialog()
        val body = dialog.findViewById<TextView>(R.id.ticket_body).text.toString()
        if (share) {
            dialog.findViewById<View>(R.id.btn_share_image).performClick()
            // The share starts an intent whose EXTRA_INTENT holds the ACTION_SEND, as a chooser
            // does. Its stream must be a PNG.
            val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString().endsWith(".png"))
        }
        // OK dismisses the receipt so the dashboard views are reachable again.
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        return body
    }

    @Test
    fun shiftOpensStatusTogglesAndTheSettlementEndsInTheTicketAndLogout() {
        val d = open("dash-shift", 93)
        assertEquals("Ana Test", text(R.id.driver_name))
        assertEquals("LIBRE", text(R.id.status_label))

        // A position is taken first, so the street trip starts with one.
        gpsFix(-40.8119)
        click(R.id.status_toggle_card) // LIBRE → OCUPADO: a street trip starts
        waitFor("OCUPADO") { text(R.id.status_label) == "OCUPADO" && d.status == "OCUPADO" }
        // The server's trip object is held so its later status and fare can be checked.
        val trip = server.driver.trip(activity.viewModel.currentTrip.value!!.id)
        val meter = drive()
        waitFor("meter") { text(R.id.taximeter_fare).startsWith("$500") }
        // Going back to LIBRE closes the street trip, which opens its receipt.
        click(R.id.status_toggle_card) // OCUPADO → LIBRE: it closes with its receipt
        assertTrue(receipt().contains("500"))
        // The stop reaches the meter only after the receipt has been read.
        stopped(meter)
        // sent at once, or queued while a GPS point is still unsent: either way the server gets it
        waitFor("LIBRE") { text(R.id.status_label) == "LIBRE" && d.status == "LIBRE" && trip.status == "COMPLETADO" }
        assertEquals(500.0, trip.final_fare, 0.0)

        click(R.id.btn_shift_toggle)
        waitFor("settlement dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.settlement_percent_input) != null }
        val settle: Dialog = ShadowDialog.getLatestDialog()
        // A commission of 40 % for the driver.
        settle.findViewById<EditText>(R.id.settlement_percent_input).setText("40")
        settle.findViewById<View>(R.id.btn_add_expense).performClick()
        // Each expense row holds a description field followed by an amount field.
        val row = settle.findViewById<LinearLayout>(R.id.settlement_expenses_container).getChildAt(0) as LinearLayout
        (row.getChildAt(0) as EditText).setText("Nafta")
        (row.getChildAt(1) as EditText).setText("60")
        // 500 gross: 200 for the driver (40 %), 300 for the owner, less 60 of expenses
        assertEquals("$240", settle.findViewById<TextView>(R.id.settlement_final_value).text.toString())
        settle.findViewById<View>(R.id.btn_confirm_settlement).performClick()

        waitFor("ticket") { activity.supportFragmentManager.findFragmentByTag("SettlementTicketDialog") != null }
        val settlement = d.settlements.last()
        // The server stores the settlement with the chosen commission and the amount after
        // expenses.
        assertEquals(40.0, settlement["commission_percent"])
        assertEquals(240.0, settlement["final_amount"])
        (activity.supportFragmentManager.findFragmentByTag("SettlementTicketDialog") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.btn_ok).performClick()
        // Closing the ticket ends with a logout: the activity finishes, LoginActivity opens and
        // the driver goes OFFLINE.
        waitFor("logout") { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("OFFLINE", d.status)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the receipt drawn to a PNG
    fun anOfferedTripIsAcceptedDrivenAndCompletedWithItsReceipt() {
        val trip = acceptOffered(open("dash-trip", 94))
        assertEquals("Eva", text(R.id.current_passenger))
        assertEquals("ACEPTADO", server.driver.trip(trip.id).status)
        // The navigation button opens a maps directions link to the pickup coordinates.
        click(R.id.btn_navigation) // to the pickup, with the trip's coordinates from the API
        val maps = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=-40.8119,-62.9962")
        // generateSequence drains the app's started intents until none remain, since the maps
        // intent need not come first.
        waitFor("navigation") { generateSequence { shadowOf(app).nextStartedActivity }.any { it.data == maps } }
        click(R.id.btn_call_passenger)
        // Calling the passenger dials the number given in the request.
        assertEquals(Uri.parse("tel:2920111111"), shadowOf(activity).nextStartedActivity.data)

        click(R.id.btn_arrived_at_pickup)
        waitFor("arrived") { view(R.id.btn_passenger_onboard).isShown }
        // Passenger onboard moves the trip to EN_CURSO and shows the complete button.
        click(R.id.btn_passenger_onboard)
        waitFor("on board") { view(R.id.btn_complete_trip).isShown }
        assertEquals("EN_CURSO", server.driver.trip(trip.id).status)

        val meter = drive()
        waitFor("meter") { text(R.id.taximeter_fare).startsWith("$500") }
        click(R.id.btn_complete_trip)
        // The receipt is also shared as a PNG before it closes.
        assertTrue(receipt(share = true).contains("500"))
        stopped(meter)
        assertEquals("COMPLETADO", server.driver.trip(trip.id).status)
        assertEquals(500.0, server.driver.trip(trip.id).final_fare, 0.0)
        waitFor("trip closed") { !view(R.id.current_trip_card).isShown && text(R.id.status_label) == "LIBRE" }
        // The completed trip appears once in the recent trips list.
        waitFor("in the recent trips") { (view(R.id.recent_trips_recycler) as RecyclerView).adapter!!.itemCount == 1 }
    }

    @Test
    fun aStreetTripTakesADiscountAndEndsWithItsReceipt() {
        val d = open("dash-street", 95)
        gpsFix(-40.8119)
        click(R.id.btn_manual_trip)
        // The meter is started here, not by drive, so the discount command can reach it before any
        // fix.
        val meter = runService(TaximeterService::class.java, TaximeterService.ACTION_START)
        waitFor("street trip") { view(R.id.manual_trip_discounts_container).isShown }
        // The first discount offered is Jubilado at 10 %.
        val jubilado = (view(R.id.manual_trip_discounts_list) as LinearLayout).getChildAt(0) as CheckBox
        assertEquals("Jubilado (10%)", jubilado.text.toString())
        jubilado.performClick()
        val trip = server.driver.trip(activity.viewModel.currentTrip.value!!.id)
        // The server's trip keeps its discount codes in a private field, which is read by
        // reflection.
        waitFor("discount sent") { field(trip, "discountCodes") == listOf("jubilado") }
        meter.onStartCommand(startedService(TaximeterService::class.java, TaximeterService.ACTION_SET_DISCOUNTS), 0, 2) // the discount reaches the meter

        drive(meter)
        // 10 % off 500 leaves 450.
        waitFor("meter") { text(R.id.taximeter_fare).startsWith("$450") }
        click(R.id.btn_complete_trip)
        assertTrue(receipt().contains("450"))
        stopped(meter)
        waitFor("LIBRE") { text(R.id.status_label) == "LIBRE" && d.status == "LIBRE" && trip.status == "COMPLETADO" }
        assertEquals(450.0, trip.final_fare, 0.0)
        // The completion sent to the server lists the discount by its label.
        assertEquals(listOf("Jubilado (10%)"), (field(trip, "completion") as Map<*, *>)["applied_discounts"])
    }

    @Test
    fun anAcceptedTripIsCancelledAndTheDriverIsFreeAgain() {
        val d = open("dash-cancel", 96)
        val trip = acceptOffered(d)
        // The no-show cancel stays hidden right after acceptance.
        assertFalse(view(R.id.btn_cancel_no_show).isShown)
        click(R.id.btn_cancel_trip)
        waitFor("trip closed") { !view(R.id.current_trip_card).isShown && text(R.id.status_label) == "LIBRE" }
        assertEquals("CANCELADO", trip.status)
        // The server records why the trip was cancelled.
        assertEquals("driver_cancelled", trip.cancelReason)
        assertEquals("LIBRE", d.status)
    }

    @Test
    fun theNoShowCancelOpensOnlyOnceTheWaitAtThePickupHasPassed() {
        // The server's no-show wait drops to 2 s. The finally block restores the default for other
        // tests.
        server.driver.noShowWaitSeconds = 2
        try {
            val trip = acceptOffered(open("dash-noshow", 97))
            click(R.id.btn_arrived_at_pickup)
            // The banner counts the wait while the no-show button stays hidden.
            waitFor("waiting") { text(R.id.no_show_banner).startsWith("Esperando al pasajero (0:0") }
            assertFalse(view(R.id.btn_cancel_no_show).isShown)
            waitFor("the wait is over") { view(R.id.btn_cancel_no_show).isShown }
            // Once the wait is over, the banner says the no-show cancel carries no penalty.
            assertEquals("Podés cancelar sin penalización: el pasajero no se presentó.", text(R.id.no_show_banner))
            click(R.id.btn_cancel_no_show)
            waitFor("trip closed") { !view(R.id.current_trip_card).isShown && text(R.id.status_label) == "LIBRE" }
            assertEquals("CANCELADO", trip.status)
            assertEquals("passenger_no_show", trip.cancelReason)
        } finally {
            server.driver.noShowWaitSeconds = DriverApi.NO_SHOW_WAIT_SECONDS
        }
    }

    @Test
    fun anEmergencyIsSentThroughEmergencyServiceWithThePosition() {
        val d = open("dash-sos", 98)
        gpsFix(-40.8119)
        click(R.id.emergency_fab)
        // The service is run as Android would start it, and its post must carry the last GPS fix.
        runService(EmergencyService::class.java)
        waitFor("emergency posted") { d.emergencies.isNotEmpty() }
        assertEquals(-40.8119, (d.emergencies[0]["latitude"] as Number).toDouble(), 1e-9)
        assertEquals(-62.9962, (d.emergencies[0]["longitude"] as Number).toDouble(), 1e-9)
    }

    @Test
    fun theBannersFollowTheLocationPermissionAndTheGpsAndTheStatsAreShown() {
        // Without location permission, the permission banner must show.
        open("dash-banners", 99, grantLocation = false)
        assertTrue(view(R.id.permission_warning_banner).isShown)
        click(R.id.permission_warning_btn)
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // An all-zero result array means every permission was granted, since PERMISSION_GRANTED is
        // 0.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        waitFor("permission banner gone") { !view(R.id.permission_warning_banner).isShown }
        assertFalse(view(R.id.gps_warning_banner).isShown)

        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // Pausing and resuming makes the activity check the GPS provider again.
        screen.pause().resume()
        waitFor("GPS banner") { view(R.id.gps_warning_banner).isShown }
        assertEquals("Sin GPS", text(R.id.location_status_chip))
        // The rating is formatted with the default locale, so 4.8 may print with a comma.
        assertEquals(String.format(Locale.getDefault(), "%.1f", 4.8), text(R.id.rating))
        assertEquals("0", text(R.id.today_trips))
        // A fresh shift shows no trips and zero online time.
        assertEquals("0m", text(R.id.online_time))
    }
}
