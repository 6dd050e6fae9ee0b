/*
 * Runs login and the session lifecycle against the stub server under Robolectric. It covers
 * credential checks, a stored session at start with and without network, the vehicle picker, and
 * logging out from two screens. An AuthManager over the preferences file lets the tests read back
 * what login stored. Push tokens are planted in and wiped from Firebase's static token store by
 * reflection, so each test decides whether a token exists. Login and the application's
 * bootstrapper are then expected to send that token to the server.
 */
package com.dralelia.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dralelia.AppTestRunner
import com.dralelia.DraleLiaApplication
import com.dralelia.R
import com.dralelia.utils.AuthManager
import com.google.firebase.messaging.FirebaseMessaging
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.DriverApi
import stubs.server.StubServer

/** Log in, resumed session, vehicle choice, log out, and the push token sync after login. */
@RunWith(AppTestRunner::class)
class LoginJobTest {
    /**
     * The stub server starts at construction, so each test has it before any activity is built.
     */
    private val server = StubServer.start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Tokens, user data and the active vehicle are read back through this manager after each flow.
     */
    private val auth = AuthManager(app, app.getSharedPreferences("dralelia_prefs", Context.MODE_PRIVATE))

    private fun login(user: String, password: String): LoginActivity {
        // Ticks the remember box and clicks login without waiting, so callers wait for the outcome
        // themselves.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.username_input).text = user
        activity.findViewById<TextView>(R.id.password_input).text = password
        activity.findViewById<View>(R.id.remember_checkbox).performClick()
        activity.findViewById<View>(R.id.login_button).performClick()
        return activity
    }

    /** Firebase's own token store: one per JVM, so it outlives this test's application. */
    private fun tokenStore(): Any? = FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.get(null)

    /** A push token is available on this device. */
    private fun pushTokenAvailable(token: String) {
        // The !! fails here if Firebase has no store yet. The private saveToken takes four
        // strings, and the third is the token the app should find.
        val store = tokenStore()!!
        store.javaClass.getDeclaredMethod("saveToken", String::class.java, String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(store, "", "123456789012", token, "37")
    }

    /** The token leaves with this test, so that a later test's start has none to sync. */
    @After
    fun noPushTokenLeft() {
        // The safe call covers a store that was never created. deleteAll empties it between tests.
        tokenStore()?.let { it.javaClass.getDeclaredMethod("deleteAll").apply { isAccessible = true }.invoke(it) }
    }

    /** The dashboard opens (the success message stays a second first). */
    private fun opensDashboard(activity: Activity) {
        waitUntil {
            // Each pass moves the main looper one second ahead, so the delay before the dashboard
            // opens passes without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            shadowOf(activity).peekNextStartedActivity() != null
        }
        // nextStartedActivity also removes the intent from the queue, so a later check sees the
        // next one.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun logInRefusesEmptyAndWrongThenOpensTheDashboardAndSendsThePushToken() {
        // The token is planted before login so that the login flow finds it and sends it.
        pushTokenAvailable("fcm-123")
        val driver = server.driver.addDriver("login1", "clave123", "Ana Test", DriverApi.Vehicle(80, "AB123CD", "Fiat", "Cronos", "Blanco", "80", true))
        // An empty password is refused at once, so the message is checked without waiting.
        val activity = login("login1", "")
        val alert = activity.findViewById<TextView>(R.id.alert_message)
        assertEquals("Por favor ingrese usuario y contraseña", alert.text.toString())

        activity.findViewById<TextView>(R.id.password_input).text = "mala"
        activity.findViewById<View>(R.id.login_button).performClick()
        // The wrong password's refusal arrives asynchronously, and no token is saved.
        waitUntil { alert.text.toString() == "Usuario o contraseña incorrectos" }
        assertNull(auth.getAccessToken())

        activity.findViewById<TextView>(R.id.password_input).text = "clave123"
        activity.findViewById<View>(R.id.login_button).performClick()
        opensDashboard(activity)
        assertEquals("Ana Test", auth.getUserData()!!.full_name)
        // This driver has a single vehicle, so no picker appears and vehicle 80 becomes the active
        // one.
        assertEquals(80, auth.getActiveVehicleId())
        waitUntil { driver.fcmToken == "fcm-123" }
    }

    @Test
    fun aStoredSessionGoesStraightOnAndAnInvalidOneStaysOnLogin() {
        // The start-up check must reject these stored tokens and clear the session.
        auth.saveTokens("at-caducado", "rt-caducado")
        val stale = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitUntil { !auth.isAuthenticated() }
        // Two idle seconds give any delayed navigation time to happen, and none must occur.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(stale).nextStartedActivity)
        assertEquals(View.VISIBLE, stale.findViewById<View>(R.id.login_button).visibility)

        // without a network at start the stored session is kept for the next start
        auth.saveTokens("at-guardado", "rt-guardado")
        // With the server down, the stored token must survive the start-up check. The finally
        // block restarts the server even if an assertion fails.
        server.stop()
        try {
            val offline = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // The login button becoming enabled marks the end of the start-up check.
            waitUntil { offline.findViewById<View>(R.id.login_button).isEnabled }
            assertEquals("at-guardado", auth.getAccessToken())
        } finally {
            StubServer.start()
        }

        pushTokenAvailable("fcm-456")
        val driver = loggedInDriver("login2")
        opensDashboard(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        waitUntil { driver.fcmToken == "fcm-456" }
        // What the app does at start (Application.onCreate) with a stored session: its push token goes to the server.
        driver.fcmToken = null
        (app as DraleLiaApplication).fcmBootstrapper.syncToken()
        // This passes only because syncToken sent the token again after the server's copy was
        // cleared.
        waitUntil { driver.fcmToken == "fcm-456" }
    }

    @Test
    fun aDriverWithTwoVehiclesPicksOneOrCancels() {
        // Waits until the latest dialog is a showing AlertDialog, which is the vehicle picker.
        fun picker(): AlertDialog {
            waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
            return ShadowDialog.getLatestDialog() as AlertDialog
        }
        val driver = server.driver.driver("conductor2")
        // Clearing the seed driver's vehicle makes login ask for one of its two.
        driver.vehicleId = null
        val first = login("conductor2", DriverApi.SEED_PASSWORD)
        picker().findViewById<View>(R.id.btn_cancel_vehicle_selection)!!.performClick()
        // Cancelling the picker leaves no session on the device and no vehicle on the server.
        assertFalse(auth.isAuthenticated())
        assertNull(driver.vehicleId)

        val second = login("conductor2", DriverApi.SEED_PASSWORD)
        val rows = picker().findViewById<LinearLayout>(R.id.vehicle_list_container)!!
        assertEquals(2, rows.childCount)
        // The second row has plate AD789GH. Choosing it makes vehicle 22 active on both the server
        // and the device.
        assertEquals("AD789GH", rows.getChildAt(1).findViewById<TextView>(R.id.vehicle_plate).text.toString())
        rows.getChildAt(1).findViewById<View>(R.id.btn_select_vehicle).performClick()
        opensDashboard(second)
        assertEquals(22, driver.vehicleId)
        assertEquals(22, auth.getActiveVehicleId())
    }

    @Test
    fun logOutFromTheDashboard() {
        val driver = loggedInDriver("login3")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Logout from the dashboard needs no confirmation: the activity finishes and LoginActivity
        // starts.
        main.findViewById<View>(R.id.logout_button).performClick()
        waitUntil { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(auth.isAuthenticated())
        assertNull(driver.vehicleId) // the server closed the session
    }

    @Test
    fun logOutFromTheProfileAfterItsConfirmation() {
        val driver = loggedInDriver("login4")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // The profile asks first, and the positive button of the latest AlertDialog confirms.
        profile.findViewById<View>(R.id.btn_logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { profile.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        assertFalse(auth.isAuthenticated())
        assertNull(driver.vehicleId)
    }
}
