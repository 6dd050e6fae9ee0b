package com.dralelia.ui

import android.content.Context
import android.os.Looper
import com.dralelia.api.AuthInterceptor
import com.dralelia.api.TokenRefreshInterceptor
import com.dralelia.di.NetworkModule
import com.dralelia.models.DriverLoginRequest
import com.dralelia.utils.AuthManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.DriverApi
import stubs.server.StubServer

/** A driver logged in on the stub server, with the session stored where the app's AuthManager reads it. */
fun loggedInDriver(user: String): DriverApi.Driver = runBlocking {
    val server = StubServer.start()
    server.driver.addDriver(user, "clave123", "Ana Test", DriverApi.Vehicle(70, "AB123CD", "Fiat", "Cronos", "Blanco", "70", true))
    val context = RuntimeEnvironment.getApplication()
    val auth = AuthManager(context, context.getSharedPreferences("dralelia_prefs", Context.MODE_PRIVATE))
    val client = NetworkModule.provideOkHttpClient(AuthInterceptor(auth), TokenRefreshInterceptor(auth))
    val api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(client, NetworkModule.provideGson()))
    val body = api.driverLogin(DriverLoginRequest(user, "clave123")).body()!!
    auth.saveTokens(body.accessToken, body.refreshToken)
    server.driver.driver(user)
}

/** Runs the main looper until the condition holds (the stub server answers on other threads). */
fun waitUntil(condition: () -> Boolean) {
    repeat(800) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    assertTrue("condición no alcanzada", condition())
}
