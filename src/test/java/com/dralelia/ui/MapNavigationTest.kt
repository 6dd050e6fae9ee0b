/*
 * Robolectric tests of the map screen and the navigation screen against the stub server's driver
 * API. They run at xxhdpi with native graphics, so the taxi marker's real bitmap can be sampled.
 * Location permissions are granted when the test object is made. Trips are created on the server,
 * and GPS fixes go in through the shadow LocationManager only once the app has a GPS listener. The
 * checks read the map's single polyline, its marker and the screen's texts, each awaited because
 * the data arrives from background work.
 */
package com.dralelia.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dralelia.AppTestRunner
import com.dralelia.R
import com.dralelia.ui.viewmodels.MapViewModel
import com.dralelia.utils.TaxiMarkerHelper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.DriverApi
import stubs.server.StubServer

/** The map screen (taxi marker, GPS, no fixes once closed) and the navigation screen (route, reroute, arrived, SMS, call). */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class MapNavigationTest {
    /**
     * JUnit makes a new test object for each test, so each test starts the stub server here.
     */
    private val server = StubServer.start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The pickup point for the navigation test.
     */
    private val pickup = GeoPoint(-40.8050, -62.9850)

    init {
        // Granted before any activity starts, so the app can register for location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * After the pickup, the fixed destination, passenger name and phone follow; that phone is the
     * number the SMS and call intents are checked against.
     */
    private fun request(at: GeoPoint, address: String) = server.driver.requestTrip(at.latitude, at.longitude, address,
        -40.82, -62.98, "Colón 500", "Eva", "2920111111")

    /** A GPS fix delivered once the app listens to the GPS provider. */
    private fun gps(at: GeoPoint) {
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // simulateLocation reaches only listeners registered at that moment, so a fix sent before
        // the app listens would be lost.
        waitUntil { lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // A speed of 10 m/s is shown as 36.0 km/h, and an accuracy of 8 as "Precisión: 8.0 m".
            latitude = at.latitude; longitude = at.longitude; accuracy = 8f; speed = 10f
            // Both clocks are stamped with the current time, so the fix is as fresh as the
            // device's clocks.
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /**
     * The MapView is taken as the first child of the container.
     */
    private fun map(a: Activity) = a.findViewById<FrameLayout>(R.id.map_container).getChildAt(0) as MapView
    /**
     * Null while there is no route, and also if there is more than one polyline.
     */
    private fun route(a: Activity) = map(a).overlays.filterIsInstance<Polyline>().singleOrNull()?.actualPoints
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Within one metre counts as the same point.
     */
    private fun near(p: GeoPoint, q: GeoPoint) = p.distanceToAsDouble(q) < 1

    /** The colour of the taxi marker's disc, between its white border and the taxi icon. */
    private fun markerColor(a: Activity): Int? {
        // Null while the marker's icon is not a bitmap.
        val bitmap = (map(a).overlays.filterIsInstance<Marker>().single().icon as? BitmapDrawable)?.bitmap ?: return null
        // The centre column, one eighth of the way down the icon.
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 8)
    }

    private fun navigation(trip: DriverApi.Trip): NavigationActivity = Robolectric.buildActivity(NavigationActivity::class.java,
        Intent(app, NavigationActivity::class.java).putExtra("TRIP_ID", trip.id)).setup().get()

    @Test
    fun theMapShowsTheGpsFixAndTheAvailableTaxi() {
        loggedInDriver("mapa")
        val screen = Robolectric.buildActivity(MapActivity::class.java).setup()
        val activity = screen.get()
        // The marker's colour depends on the driver's status from the server, so it is awaited.
        waitUntil { markerColor(activity) == TaxiMarkerHelper.COLOR_AVAILABLE }

        val fix = GeoPoint(-40.8119, -62.9962)
        gps(fix)
        // Speed and status are set from the same fix, so once accuracy shows, they are read
        // directly.
        waitUntil { text(activity, R.id.gps_accuracy) == "Precisión: 8.0 m" }
        assertEquals("Velocidad: 36.0 km/h", text(activity, R.id.gps_speed))
        assertEquals("GPS Activo", text(activity, R.id.gps_status_text))
        assertTrue(near(map(activity).overlays.filterIsInstance<Marker>().single().position, fix))
        // its trip comes from the given status = 'active' query (README), which no trip row matches

        // once the map is closed its view model hears no more fixes; a map opened again does
        val closed = ViewModelProvider(activity)[MapViewModel::class.java]
        // The first map is closed fully, down to destroy, before a second map is opened.
        screen.pause().stop().destroy()
        val again = ViewModelProvider(Robolectric.buildActivity(MapActivity::class.java).setup().get())[MapViewModel::class.java]
        val next = GeoPoint(-40.8125, -62.9962)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the GPS's update interval
        gps(next)
        // The second map's view model gets the new fix.
        waitUntil { again.currentLocation.value?.latitude == next.latitude }
        // The closed view model still holds the first fix's latitude, so it got no later update.
        assertEquals(fix.latitude, closed.currentLocation.value!!.latitude, 1e-9)
    }

    @Test
    fun theNavigationScreenShowsTheBackendRouteReroutesOffItAndMarksTheArrival() {
        val d = loggedInDriver("navega")
        // Assigned to this driver and accepted, as the navigation screen needs.
        val trip = request(pickup, "Mitre 100").apply { driver_id = d.id; status = "ACEPTADO" }
        val activity = navigation(trip)

        // no fix yet: the backend's route from the reference point (Viedma's centre) to the pickup
        waitUntil { route(activity) != null }
        // With no fix, the route starts at the reference point.
        assertTrue(near(route(activity)!!.first(), GeoPoint(-40.811909, -62.996204)))
        assertEquals("Sin posición GPS usable: ruta desde punto de referencia. Siga hacia el norte", text(activity, R.id.instruction_text))
        assertEquals("768 metros", text(activity, R.id.instruction_distance))
        assertEquals("EN CAMINO", text(activity, R.id.trip_status))
        assertEquals("Recogida: Mitre 100", text(activity, R.id.destination_address))

        // the app's tracking (the dashboard's) gives a fix 500 m off the route: the route is made again from it
        activity.locationService.startTracking()
        val fix = GeoPoint(-40.8119, -62.9900)
        gps(fix)
        // The route counts as remade once its first point is the fix.
        waitUntil { near(route(activity)!!.first(), fix) }
        assertEquals("Siga hacia el norte", text(activity, R.id.instruction_text))
        assertEquals("767 metros", text(activity, R.id.instruction_distance))
        // The fix's 10 m/s is shown as 36 km/h.
        assertEquals("36", text(activity, R.id.speed_value))
        assertEquals("ETA: 01:30", text(activity, R.id.eta_display))
        assertEquals("no way to the pickup made yet", 0, activity.findViewById<ProgressBar>(R.id.progress_bar).progress)

        // "arrived", SMS and call act on the trip being navigated
        activity.findViewById<View>(R.id.btn_arrived).performClick()
        // Arrival is recorded on the server's trip, so the test waits for that.
        waitUntil { server.driver.trip(trip.id).driver_arrived_at != null }
        activity.findViewById<View>(R.id.btn_contact).performClick()
        // Each button starts an activity whose data carries the passenger's phone from the trip
        // request.
        assertEquals(Uri.parse("smsto:2920111111"), shadowOf(activity).nextStartedActivity.data)
        activity.findViewById<View>(R.id.btn_call_passenger).performClick()
        assertEquals(Uri.parse("tel:2920111111"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun aRouteTheBackendRefusesComesFromTheOsrmServers() {
        val d = loggedInDriver("navega-lejos")
        // a pickup about 170 km away: outside the backend's service area
        val trip = request(GeoPoint(-40.7319, -64.9477), "San Antonio Oeste").apply { driver_id = d.id; status = "ACEPTADO" }
        val activity = navigation(trip)
        waitUntil { route(activity) != null }
        // The route should have 201 points.
        assertEquals("OSRM's line, a point every ~850 m", 201, route(activity)!!.size)
        assertEquals("Sin posición GPS usable: ruta desde punto de referencia. Ruta por calles no disponible; siga la línea hacia el destino",
            text(activity, R.id.instruction_text))
    }
}
