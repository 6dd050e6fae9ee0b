package com.dralelia.api

import com.dralelia.AppTestRunner
import com.dralelia.di.NetworkModule
import com.dralelia.models.DriverLoginRequest
import com.dralelia.utils.AuthManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import stubs.server.DriverApi
import stubs.server.StubServer

/** The stub server's auth rules, through the app's own Retrofit service as NetworkModule builds it. */
@RunWith(AppTestRunner::class)
class StubServerApiTest {
    private val server = StubServer.start()
    private val context = RuntimeEnvironment.getApplication()
    private val auth = AuthManager(context, context.getSharedPreferences("stub-test", 0))
    private val api = NetworkModule.provideApiService(
        NetworkModule.provideRetrofit(
            NetworkModule.provideOkHttpClient(AuthInterceptor(auth), TokenRefreshInterceptor(auth)),
            NetworkModule.provideGson()
        )
    )

    @Test
    fun wrongPasswordIsRefusedAndAnExpiredTokenIsRefreshed() = runBlocking {
        assertEquals(401, api.driverLogin(DriverLoginRequest(DriverApi.SEED_USER, "wrong")).code())

        val login = api.driverLogin(DriverLoginRequest(DriverApi.SEED_USER, DriverApi.SEED_PASSWORD)).body()!!
        auth.saveTokens(login.accessToken, login.refreshToken)
        server.driver.expireTokens(false)
        assertTrue(api.getDriverProfile().isSuccessful)
        assertNotEquals(login.accessToken, auth.getAccessToken())

        server.driver.expireTokens(true)
        assertFalse(api.getDriverProfile().isSuccessful)
        assertFalse(auth.isAuthenticated())
    }
}
