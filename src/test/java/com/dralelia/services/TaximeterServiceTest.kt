/*
 * Runs TaximeterService under Robolectric and feeds it GPS fixes through the shadow
 * LocationManager. The receiver registered in init keeps the last ACTION_UPDATE broadcast in
 * update. One test walks a whole trip. It starts the meter for trip 501 and drives five fixes
 * until the fare is broadcast and saved in Room. It destroys that service and builds a fresh one
 * that restores the session from the DAO. It applies a discount, stops and saves the fare, and
 * checks that a later fix adds nothing. ACTION_STOP then ends the active session.
 */
package com.dralelia.services

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.dralelia.AppTestRunner
import com.dralelia.ui.loggedInDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The taximeter service turns the device's GPS fixes into the fare, saves the session and restores it. */
@RunWith(AppTestRunner::class)
class TaximeterServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /**
     * Polls every 50 ms and idles the main looper each round; after 15 s check throws
     * IllegalStateException.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condición no alcanzada" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** The last TAXIMETER_UPDATE, as the dashboard's receiver gets it. */
    @Volatile private var update: Intent? = null

    init {
        // The receiver is registered on the application, so it also catches the broadcasts of the
        // service built after the restart.
        ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { update = intent }
        }, IntentFilter(TaximeterService.ACTION_UPDATE), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    @Test
    fun aDriveGivesTheFareAndAKilledMeterRestoresIt() {
        loggedInDriver("meter-1")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val start = Intent(app, TaximeterService::class.java).setAction(TaximeterService.ACTION_START).putExtra("TRIP_ID", 501)
        // The controller is kept so this instance can be destroyed later on.
        val killed = Robolectric.buildService(TaximeterService::class.java, start).create().startCommand(0, 1)
        val meter = killed.get()
        waitFor { meter.isRunning }
        // The meter runs in the foreground under notification id 4.
        assertEquals(4, shadowOf(meter).lastForegroundNotificationId)

        // 5 fixes 10 s apart, 200 m each at 72 km/h: 800 m × 1.05 = 840 m = 8 units of 100 m
        val t0 = SystemClock.elapsedRealtimeNanos()
        for (i in 0..4) {
            // Fix i comes i × 10 s after t0 on the monotonic clock.
            val nanos = t0 + i * 10_000_000_000L
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                // Steps of 0.0018° latitude are about 200 m; speed 20 m/s is 72 km/h, the same as
                // 200 m per 10 s.
                latitude = -40.81 + i * 0.0018; longitude = -62.99; accuracy = 5f; speed = 20f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = nanos
            })
            // Each fix must be taken before the next is sent, so every step is measured.
            waitFor { meter.lastLocation?.elapsedRealtimeNanos == nanos }
        }
        // flag drop 300 + 8 × 25, broadcast each second and saved in Room every 5 s
        waitFor { update?.getDoubleExtra("fare", 0.0) == 500.0 }
        val dao = meter.meterSessionDao
        // The Room row can lag behind the broadcast, so the test waits for it to reach 500 as
        // well.
        waitFor { runBlocking { dao.getActive() }?.currentFare == 500.0 }
        val saved = runBlocking { dao.getActive() }!!
        assertEquals(501, saved.tripId)
        // The raw distance is stored without the 1.05 factor: about 800 m, within 5 m.
        assertEquals(800.0, saved.rawDistanceMeters, 5.0)

        killed.destroy()
        update = null
        // The new instance gets no TRIP_ID and takes its state from the active Room session.
        val restarted = Robolectric.buildService(TaximeterService::class.java).create().startCommand(0, 2).get()
        waitFor { update != null }
        // The distance, fare (500), distance in km (0.8) and session id all match what was saved.
        assertEquals(saved.rawDistanceMeters, restarted.totalDistance.value, 0.0)
        assertEquals(500.0, update!!.getDoubleExtra("fare", 0.0), 0.0)
        assertEquals(0.8, update!!.getDoubleExtra("distance_km", 0.0), 0.005)
        assertEquals(saved.sessionId, update!!.getStringExtra("meter_session_id"))

        // MainViewModel's discount and stop commands
        restarted.onStartCommand(Intent(TaximeterService.ACTION_SET_DISCOUNTS)
            .putStringArrayListExtra(TaximeterService.EXTRA_DISCOUNT_CODES, arrayListOf("jubilado")), 0, 3)
        // The jubilado code takes 10 % off: 500 → 450.
        waitFor { update?.getDoubleExtra("fare", 0.0) == 450.0 }

        // the trip's fare is saved: a later fix while the service still runs charges nothing
        assertEquals(450.0, runBlocking { restarted.stopTaximeterAndSaveFare() }, 0.0)
        // This fix is 50 s after t0 and 200 m past the fifth one, the same step as before.
        val later = t0 + 50_000_000_000L
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -40.801; longitude = -62.99; accuracy = 5f; speed = 20f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = later
        })
        waitFor { restarted.lastLocation?.elapsedRealtimeNanos == later }
        // The distance is unchanged: the stopped meter ignores the fix.
        assertEquals(saved.rawDistanceMeters, restarted.totalDistance.value, 0.0)
        restarted.onStartCommand(Intent(TaximeterService.ACTION_STOP), 0, 4)
        // ACTION_STOP leaves no active session in the DAO.
        waitFor { runBlocking { dao.getActive() } == null }
    }
}
