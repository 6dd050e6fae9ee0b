package com.dralelia.ui

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.dralelia.api.AuthInterceptor
import com.dralelia.api.TokenRefreshInterceptor
import com.dralelia.di.NetworkModule
import com.dralelia.models.DriverLoginRequest
import com.dralelia.utils.AuthManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.server.DriverApi
import stubs.server.StubServer

/** A driver logged in on the stub server, with the session stored where the app's AuthManager reads it. */
fun loggedInDriver(user: String, vehicleId: Int = 70): DriverApi.Driver = runBlocking {
    val server = StubServer.start()
    // The password must match the one sent at login below.
    server.driver.addDriver(user, "clave123", "Ana Test", DriverApi.Vehicle(vehicleId, "AB123CD", "Fiat", "Cronos", "Blanco", "$vehicleId", true))
    val context = RuntimeEnvironment.getApplication()
    // The same preferences file that StandsTest and TripOfferTest read the access token from.
    val auth = AuthManager(context, context.getSharedPreferences("dralelia_prefs", Context.MODE_PRIVATE))
    val client = NetworkModule.provideOkHttpClient(AuthInterceptor(auth), TokenRefreshInterceptor(auth))
    val api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(client, NetworkModule.provideGson()))
    // The !! fails the test here if the login answers with an error, since body() is null then.
    val body = api.driverLogin(DriverLoginRequest(user, "clave123")).body()!!
    auth.saveTokens(body.accessToken, body.refreshToken)
    // The server's own record, so a test can move the driver or read its id and FCM token there.
    server.driver.driver(user)
}

/** Runs the main looper until the condition holds (the stub server answers on other threads). */
fun waitUntil(condition: () -> Boolean) {
    // 800 rounds of at least 25 ms each: gives up after about 20 s.
    repeat(800) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    // Checked once more so a timeout fails with the message instead of returning quietly.
    assertTrue("condición no alcanzada", condition())
}

/** The device's network going down or up, as ConnectivityManager reports it to its callbacks. */
fun deviceNetwork(online: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // The !! needs an active network to be present already.
    val net = cm.activeNetwork!!
    // Offline leaves the capabilities empty, so nothing treats the network as usable.
    val caps = ShadowNetworkCapabilities.newInstance()
    if (online) listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        .forEach { shadowOf(caps).addCapability(it) }
    shadowOf(cm).setNetworkCapabilities(net, caps)
    val state = if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_MOBILE, 0, true, online))
    // toList copies the callbacks first, so a callback that unregisters itself does not change the
    // list being walked.
    shadowOf(cm).networkCallbacks.toList().forEach { if (online) it.onCapabilitiesChanged(net, caps) else it.onLost(net) }
}

/**
 * This test's application as the main process, where WorkManager runs its work, with a WorkManager of its own:
 * WorkManager keeps its instance in a static, which an earlier test's application (whose loops still run) would
 * hold, and this test's work must run with this application's workers and database.
 */
fun ownWorkManager() {
    val app = RuntimeEnvironment.getApplication()
    // Any other process name counts as a secondary process, where WorkManager does not run work.
    app.applicationInfo.processName = app.packageName
    fun static(name: String) = WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }
    // Held under WorkManager's own lock so no other thread reads the static between clearing it
    // and the new instance.
    synchronized(static("sLock").get(null)) {
        // Cleared so initialize builds a new instance for this application.
        static("sDefaultInstance").set(null, null)
        WorkManagerImpl.setDelegate(null)
        // The cast throws unless the app's Application class provides its WorkManager
        // configuration.
        WorkManager.initialize(app, (app as Configuration.Provider).workManagerConfiguration)
    }
}

/** The next intent that the app asked Android to start a service of this class with, for this action if one is given (earlier ones are passed). */
fun startedService(cls: Class<out Service>, action: String? = null): Intent {
    val app = RuntimeEnvironment.getApplication()
    lateinit var intent: Intent
    waitUntil {
        shadowOf(app).nextStartedService?.takeIf { it.component?.className == cls.name && (action == null || it.action == action) }
            ?.also { intent = it } != null
    }
    return intent
}

/** Runs the next service of this class that the app asked Android to start, as Android would. */
fun <T : Service> runService(cls: Class<T>, action: String? = null): T =
    Robolectric.buildService(cls, startedService(cls, action)).create().startCommand(0, 1).get()
