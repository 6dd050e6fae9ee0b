/*
 * Gives a fresh driver two trips on the stub server, one completed and one cancelled, opens
 * TripsActivity and compares the trip ids in the adapter with no filter and under each chip. It
 * then clicks the top row and builds TripDetailActivity from the intent that click started.
 */
package com.dralelia.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralelia.AppTestRunner
import com.dralelia.R
import com.dralelia.ui.adapters.TripAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Trip history with each filter, then a trip's detail. */
@RunWith(AppTestRunner::class)
class TripHistoryTest {
    @Test
    fun filtersTheHistoryAndOpensADetail() {
        val driver = loggedInDriver("historial")
        val api = StubServer.start().driver
        val done = api.requestTrip(-40.81, -62.99, "Mitre 100", -40.82, -63.0, "Belgrano 200", "Luis", "2920111111")
        done.driver_id = driver.id; done.status = "COMPLETADO"; done.final_fare = 1500.0
        val cancelled = api.requestTrip(-40.81, -62.99, "Rivadavia 50", -40.80, -62.98, "Sarmiento 9", "Eva", "2920222222")
        cancelled.driver_id = driver.id; cancelled.status = "CANCELADO"

        val activity = Robolectric.buildActivity(TripsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.trips_recycler)
        val shown = { (list.adapter as TripAdapter).currentList.map { it.id } }
        // Unfiltered, the later-created cancelled trip is listed ahead of the completed one.
        waitUntil { shown() == listOf(cancelled.id, done.id) }
        activity.findViewById<View>(R.id.chip_completed).performClick()
        waitUntil { shown() == listOf(done.id) }
        activity.findViewById<View>(R.id.chip_cancelled).performClick()
        waitUntil { shown() == listOf(cancelled.id) }

        // Rows exist only after layout, so without it getChildAt(0) would be null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        // The default -1 makes a missing TRIP_ID fail the check rather than match.
        assertEquals(cancelled.id, next.getIntExtra("TRIP_ID", -1))

        val detail = Robolectric.buildActivity(TripDetailActivity::class.java, next).setup().get()
        val status = detail.findViewById<TextView>(R.id.trip_status)
        // The status text fills in later, so it is waited for before the origin is read.
        waitUntil { status.text.toString() == "CANCELADO" }
        assertEquals("Rivadavia 50", detail.findViewById<TextView>(R.id.trip_origin).text.toString())
    }
}
