/*
 * Logs a taxi driver in, opens a driver websocket with its stored token and puts the taxi's
 * coordinates on the stub server's record, then logs in a second driver and opens StandsActivity.
 * Once the map holds 3 markers, the Plaza San Martín marker must list the taxi's plate in its
 * StandOccupancy and in the rows its info window shows.
 */
package com.dralelia.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dralelia.AppTestRunner
import com.dralelia.R
import com.dralelia.models.StandOccupancy
import com.dralelia.utils.Constants
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

/** The stands map with each stand's occupancy and the taxis in its info window. */
@RunWith(AppTestRunner::class)
class StandsTest {
    @Test
    fun showsTheStandsAndTheTaxiAtOne() {
        val taxi = loggedInDriver("en-parada")
        // The token is the one loggedInDriver saved, read from the same preferences file.
        val token = RuntimeEnvironment.getApplication().getSharedPreferences("dralelia_prefs", Context.MODE_PRIVATE)
            .getString(Constants.PREFS_KEY_ACCESS_TOKEN, null)
        OkHttpClient().newWebSocket(Request.Builder().url("wss://api.example/taxi/api/v1/ws/driver?token=$token").build(), object : WebSocketListener() {})
        taxi.lat = -40.8136; taxi.lng = -62.9968
        // The stands screen is opened only after the stub server counts the taxi's socket as
        // connected.
        waitUntil { StubServer.start().driver.socket.connected(taxi.id) }
        loggedInDriver("paradas")

        val activity = Robolectric.buildActivity(StandsActivity::class.java).setup().get()
        val map = activity.findViewById<FrameLayout>(R.id.map_container).getChildAt(0) as MapView
        val markers = { map.overlays.filterIsInstance<Marker>() }
        waitUntil { markers().size == 3 }
        // Each marker carries its stand's StandOccupancy as relatedObject, which is how the plaza
        // is found.
        val plaza = markers().first { (it.relatedObject as StandOccupancy).name == "Plaza San Martín" }
        val stand = plaza.relatedObject as StandOccupancy
        assertTrue(stand.taxis.any { it.licensePlate == "AB123CD" })
        (plaza.infoWindow as StandInfoWindow).showFor(plaza)
        // showFor fills the window's view, whose count text must equal the stand's taxiCount.
        val window = plaza.infoWindow.view
        assertEquals(stand.taxiCount.toString(), window.findViewById<TextView>(R.id.stand_info_count).text.toString())
        val rows = window.findViewById<ViewGroup>(R.id.stand_info_taxis)
        assertTrue((0 until rows.childCount).any { rows.getChildAt(it).findViewById<TextView>(R.id.taxi_plate).text == "AB123CD" })
    }
}
