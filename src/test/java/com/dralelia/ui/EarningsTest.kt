/*
 * Drives EarningsActivity against the stub server with two completed trips: one today for 1000 and
 * one two days ago for 500. It also adds one approved settlement of 1050. It reads the total, trip
 * count and daily rows for the day, week and month buttons. It then builds SettlementsActivity
 * from the intent the earnings screen starts, and taps the first row to open that settlement's
 * ticket dialog.
 */
package com.dralelia.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dralelia.AppTestRunner
import com.dralelia.R
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Earnings per period and the daily list, then settlements and a settlement's ticket. */
@RunWith(AppTestRunner::class)
class EarningsTest {
    @Test
    fun showsEachPeriodAndASettlementTicket() {
        val driver = loggedInDriver("ganancias")
        val api = StubServer.start().driver
        // Each trip is requested through the stub API, then marked completed for this driver with
        // its fare and completion time.
        for ((fare, daysAgo) in listOf(1000.0 to 0L, 500.0 to 2L)) {
            val t = api.requestTrip(-40.81, -62.99, "Mitre 100", -40.82, -63.0, "Belgrano 200", "Luis", "2920111111")
            t.driver_id = driver.id; t.status = "COMPLETADO"; t.final_fare = fare
            t.completed_at = Instant.now().minus(daysAgo, ChronoUnit.DAYS).toString()
        }
        driver.settlements.add(mapOf("id" to 501, "amount" to 1050.0, "trips_count" to 2, "status" to "approved", "expenses" to emptyList<Any>(),
            "settlement_date" to LocalDate.now().toString(), "driver_name" to "Ana Test"))

        val activity = Robolectric.buildActivity(EarningsActivity::class.java).setup().get()
        val total = activity.findViewById<TextView>(R.id.today_earnings)
        val trips = activity.findViewById<TextView>(R.id.week_earnings)
        val days = activity.findViewById<RecyclerView>(R.id.daily_earnings_recycler)
        // The day view counts only today's trip: 1000 shown as "$1.0K", one trip and one daily
        // row.
        waitUntil { total.text.toString() == "$1.0K" && trips.text.toString() == "1" && days.adapter!!.itemCount == 1 }
        activity.findViewById<View>(R.id.btn_week).performClick()
        // The week adds the 500 trip, giving "$1.5K" and 2 trips, with 8 rows in the daily list.
        waitUntil { total.text.toString() == "$1.5K" && trips.text.toString() == "2" && days.adapter!!.itemCount == 8 }
        activity.findViewById<View>(R.id.btn_month).performClick()
        // Early in a month, the trip from two days ago falls in the previous month, so the month
        // count is then 1.
        val sameMonth = LocalDate.now().minusDays(2).month == LocalDate.now().month
        waitUntil { activity.findViewById<TextView>(R.id.today_earnings_label).text.toString() == "Mes" }
        assertEquals(if (sameMonth) "2" else "1", trips.text.toString())

        activity.findViewById<View>(R.id.btn_open_settlements).performClick()
        val settlements = Robolectric.buildActivity(SettlementsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val rows = settlements.findViewById<RecyclerView>(R.id.settlements_recycler)
        waitUntil { rows.adapter!!.itemCount == 1 }
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) needs this pass.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.getChildAt(0).performClick()
        waitUntil { settlements.supportFragmentManager.findFragmentByTag("SettlementTicketDialog") != null }
        val dialog = (settlements.supportFragmentManager.findFragmentByTag("SettlementTicketDialog") as DialogFragment).dialog!!
        val ticket = dialog.findViewById<TextView>(R.id.ticket_body).text.toString()
        // The ticket shows the driver name in capitals and 1050 with a dot as the thousands
        // separator. The ticket text doubles as the failure message.
        assertTrue(ticket, ticket.contains("ANA TEST") && ticket.contains("1.050"))
    }
}
