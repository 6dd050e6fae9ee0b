/*
 * Runs the dashboard activity with the stub server, its own WorkManager and a network the test
 * switches on and off. Fixes go through the shadow LocationManager. Starting the dashboard must
 * start LocationTrackingService. An offline fix raises the pending count to 1, shows the chip and
 * leaves the driver's record untouched. Going online drains the queue: the driver's lat is set and
 * the chip hides. A later online fix becomes the driver's live state in PRESENCE mode.
 */
package com.dralelia.services

import android.Manifest
import android.app.Notification
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.widget.TextView
import com.dralelia.AppTestRunner
import com.dralelia.R
import com.dralelia.ui.MainActivity
import com.dralelia.ui.deviceNetwork
import com.dralelia.ui.loggedInDriver
import com.dralelia.ui.ownWorkManager
import com.dralelia.ui.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** The dashboard's location tracking sends fixes, queues them offline and SyncWorker sends the queue later. */
@RunWith(AppTestRunner::class)
class LocationTrackingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /**
     * Each fix is gps with 8 m accuracy; the caller gives monotonic nanos, so the gap between
     * fixes is exact.
     */
    private fun fix(lat: Double, nanos: Long) = gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = -62.9911; accuracy = 8f; speed = 3f
        time = System.currentTimeMillis(); elapsedRealtimeNanos = nanos
    })

    @Test
    fun aFixTakenOfflineIsQueuedAndSyncWorkerSendsItWhenTheNetworkIsBack() {
        // WorkManager, driver, permission and offline state are all set up before the activity is
        // built.
        ownWorkManager()
        val driver = loggedInDriver("track-1")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        deviceNetwork(online = false)
        val dashboard = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { StubServer.start().driver.socket.connected(driver.id) }
        // Drains Robolectric's queue of started-service intents, which keeps them without creating
        // the services.
        val started = generateSequence { shadowOf(app).nextStartedService }.mapNotNull { it.component?.className }.toList()
        assertTrue(LocationTrackingService::class.java.name in started)
        // The service is created and started here by hand, since the recorded start intent alone
        // runs nothing.
        val tracking = Robolectric.buildService(LocationTrackingService::class.java).create().startCommand(0, 1).get()
        assertEquals("Rastreo GPS activo", shadowOf(tracking).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        val t0 = SystemClock.elapsedRealtimeNanos()
        fix(-40.8123, t0)
        waitUntil { dashboard.viewModel.pendingSyncCount.value == 1 }
        val chip = dashboard.findViewById<TextView>(R.id.offline_status_chip)
        waitUntil { chip.isShown && chip.text.toString() == "Sin conexión · 1 pendientes" }
        // While offline the fix reached neither the driver's position nor the live state.
        assertNull(driver.lat)
        assertNull(driver.liveState)

        deviceNetwork(online = true)
        waitUntil { dashboard.viewModel.pendingSyncCount.value == 0 }
        waitUntil { !chip.isShown }
        assertEquals(-40.8123, driver.lat!!, 1e-9) // POST driver/location/batch
        // The queued fix set the position only; a flushed batch gives no live state.
        assertNull(driver.liveState)

        // 10 s later on the monotonic clock, now online, this fix is sent live.
        fix(-40.8150, t0 + 10_000_000_000L)
        waitUntil { driver.liveState != null }
        assertEquals(-40.8150, driver.liveState!!.get("latitude").asDouble, 1e-9)
        assertEquals("PRESENCE", driver.liveState!!.get("tracking_mode").asString)
    }
}
