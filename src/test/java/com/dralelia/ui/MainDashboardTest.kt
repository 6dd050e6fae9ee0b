package com.dralelia.ui

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.View
import java.time.Duration
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.dralelia.AppTestRunner
import com.dralelia.R
import com.dralelia.services.LocationService
import com.dralelia.utils.AuthManager
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.DriverApi
import stubs.server.StubServer

/** The dashboard (MainActivity) against the stub server: jobs 2 (shift, status), 4 (active trip) and 5 (street trip). */
@RunWith(AppTestRunner::class)
class MainDashboardTest {
    private val server = StubServer.start()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    /** Logs in over the API as LoginActivity would, grants location and opens the dashboard. */
    private fun open(user: String, vehicleId: Int): DriverApi.Driver {
        val d = server.driver.addDriver(user, "clave123", "Ana Test", DriverApi.Vehicle(vehicleId, "AA0${vehicleId}AA", "Ford", "Ka", "Rojo", "$vehicleId", true))
        val login = OkHttpClient().newCall(Request.Builder().url("https://api.ridehub.example/taxi/api/v1/auth/driver/login")
            .post("{\"username\":\"$user\",\"password\":\"clave123\"}".toRequestBody("application/json".toMediaType())).build()).execute()
        val json = JsonParser.parseString(login.body!!.string()).asJsonObject
        AuthManager(app, app.getSharedPreferences("dralelia_prefs", Context.MODE_PRIVATE))
            .saveTokens(json.get("access_token").asString, json.get("refresh_token").asString)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        app.applicationInfo.processName = app.packageName // the main process, where WorkManager runs its work
        // WorkManager keeps its instance in a static, which an earlier test's application (whose loops still run)
        // would hold: this test's work must run with this application's workers and database.
        fun static(name: String) = WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }
        synchronized(static("sLock").get(null)) {
            static("sDefaultInstance").set(null, null)
            WorkManagerImpl.setDelegate(null)
            WorkManager.initialize(app, (app as Configuration.Provider).workManagerConfiguration)
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("shift opened") { activity.viewModel.shiftActive.value == true && text(R.id.btn_shift_toggle) == "Cerrar turno" }
        val loaded = System.currentTimeMillis() + 1000
        waitFor("the other start-up loads") { System.currentTimeMillis() > loaded }
        return d
    }

    /** Runs the main looper, its clock following real time, until the condition holds. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timeout: $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun view(id: Int) = activity.findViewById<View>(id)!!
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun click(id: Int) = assertTrue(view(id).isShown && view(id).performClick())

    private fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /** A GPS fix through the app's own location callback (the device has no Play services here). */
    private fun gpsFix(lat: Double, lng: Double) {
        val locations = field(activity.viewModel, "locationService") as LocationService
        waitFor("GPS tracking") { field(field(locations, "gpsManager"), "locationCallback") != null }
        (field(field(locations, "gpsManager"), "locationCallback") as LocationCallback).onLocationResult(LocationResult.create(listOf(
            Location("gps").apply {
                latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })))
        waitFor("fix taken") { locations.currentLocation.value?.latitude == lat }
    }

    private fun meter(tripId: Int, fare: Double, units: Int) = app.sendBroadcast(Intent("com.dralelia.action.TAXIMETER_UPDATE")
        .setPackage(app.packageName).putExtra("trip_id", tripId).putExtra("fare", fare).putExtra("flag_drop", 300.0)
        .putExtra("total_units", units).putExtra("distance_units", units).putExtra("distance_km", units / 10.0))

    /** The receipt (TripCompletionDialog) is shown; returns its text and closes it. */
    private fun receipt(): String {
        waitFor("receipt") { activity.supportFragmentManager.findFragmentByTag("TripCompletionDialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("TripCompletionDialog") as DialogFragment).requireDialog()
        val body = dialog.findViewById<TextView>(R.id.ticket_body).text.toString()
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        return body
    }

    @Test
    fun shiftOpensStatusTogglesAndTheSettlementEndsInTheTicketAndLogout() {
        val d = open("dash-shift", 93)
        assertEquals("Ana Test", text(R.id.driver_name))
        assertEquals("LIBRE", text(R.id.status_label))

        gpsFix(-40.8119, -62.9962)
        click(R.id.status_toggle_card) // LIBRE → OCUPADO: a street trip starts
        waitFor("OCUPADO") { text(R.id.status_label) == "OCUPADO" && d.status == "OCUPADO" }
        val trip = server.driver.trip(activity.viewModel.currentTrip.value!!.id)
        meter(trip.id, 600.0, 12)
        waitFor("meter") { text(R.id.taximeter_fare).startsWith("$600") }
        click(R.id.status_toggle_card) // OCUPADO → LIBRE: it closes with its receipt
        assertTrue(receipt().contains("600"))
        // sent at once, or queued while a GPS point is still unsent: either way the server gets it
        waitFor("LIBRE") { text(R.id.status_label) == "LIBRE" && d.status == "LIBRE" && trip.status == "COMPLETADO" }
        assertEquals(600.0, trip.final_fare, 0.0)

        click(R.id.btn_shift_toggle)
        waitFor("settlement dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.settlement_percent_input) != null }
        val settle: Dialog = ShadowDialog.getLatestDialog()
        settle.findViewById<EditText>(R.id.settlement_percent_input).setText("40")
        settle.findViewById<View>(R.id.btn_add_expense).performClick()
        val row = settle.findViewById<LinearLayout>(R.id.settlement_expenses_container).getChildAt(0) as LinearLayout
        (row.getChildAt(0) as EditText).setText("Nafta")
        (row.getChildAt(1) as EditText).setText("60")
        // 600 gross: 240 for the driver (40 %), 360 for the owner, less 60 of expenses
        assertEquals("$300", settle.findViewById<TextView>(R.id.settlement_final_value).text.toString())
        settle.findViewById<View>(R.id.btn_confirm_settlement).performClick()

        waitFor("ticket") { activity.supportFragmentManager.findFragmentByTag("SettlementTicketDialog") != null }
        val settlement = d.settlements.last()
        assertEquals(40.0, settlement["commission_percent"])
        assertEquals(300.0, settlement["final_amount"])
        (activity.supportFragmentManager.findFragmentByTag("SettlementTicketDialog") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.btn_ok).performClick()
        waitFor("logout") { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("OFFLINE", d.status)
    }

    @Test
    fun anOfferedTripIsAcceptedDrivenAndCompletedWithItsReceipt() {
        val d = open("dash-trip", 94)
        val trip = server.driver.requestTrip(-40.8119, -62.9962, "Mitre 100", -40.8200, -62.9800, "Colón 500", "Eva", "2920111111")
        waitFor("offer on the WebSocket") { server.driver.offerTrip(trip.id, d.id) }
        waitFor("request card") { view(R.id.trip_request_card).isShown }
        click(R.id.btn_accept_trip)
        waitFor("accepted") { view(R.id.btn_arrived_at_pickup).isShown }
        assertEquals("Eva", text(R.id.current_passenger))
        assertEquals("ACEPTADO", server.driver.trip(trip.id).status)

        click(R.id.btn_arrived_at_pickup)
        waitFor("arrived") { view(R.id.btn_passenger_onboard).isShown }
        click(R.id.btn_passenger_onboard)
        waitFor("on board") { view(R.id.btn_complete_trip).isShown }
        assertEquals("EN_CURSO", server.driver.trip(trip.id).status)

        meter(trip.id, 1250.0, 38)
        waitFor("meter") { text(R.id.taximeter_fare).startsWith("$1250") }
        click(R.id.btn_complete_trip)
        assertTrue(receipt().contains("1.250"))
        assertEquals("COMPLETADO", server.driver.trip(trip.id).status)
        assertEquals(1250.0, server.driver.trip(trip.id).final_fare, 0.0)
        waitFor("trip closed") { !view(R.id.current_trip_card).isShown && text(R.id.status_label) == "LIBRE" }
    }

    @Test
    fun aStreetTripTakesADiscountAndEndsWithItsReceipt() {
        val d = open("dash-street", 95)
        gpsFix(-40.8119, -62.9962)
        click(R.id.btn_manual_trip)
        waitFor("street trip") { view(R.id.manual_trip_discounts_container).isShown }
        val jubilado = (view(R.id.manual_trip_discounts_list) as LinearLayout).getChildAt(0) as CheckBox
        assertEquals("Jubilado (10%)", jubilado.text.toString())
        jubilado.performClick()
        val trip = server.driver.trip(activity.viewModel.currentTrip.value!!.id)
        waitFor("discount sent") { field(trip, "discountCodes") == listOf("jubilado") }

        meter(trip.id, 900.0, 24)
        waitFor("meter") { text(R.id.taximeter_fare).startsWith("$900") }
        click(R.id.btn_complete_trip)
        assertTrue(receipt().contains("900"))
        waitFor("LIBRE") { text(R.id.status_label) == "LIBRE" && d.status == "LIBRE" && trip.status == "COMPLETADO" }
        assertEquals(900.0, trip.final_fare, 0.0)
        assertEquals(listOf("Jubilado (10%)"), (field(trip, "completion") as Map<*, *>)["applied_discounts"])
    }
}
