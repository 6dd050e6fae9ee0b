/*
 * Runs AuthInterceptor and then TokenRefreshInterceptor in a real OkHttp client against a
 * MockWebServer. The refresh path answers with refreshCode and a fixed new/r2 token pair. Any
 * other path returns 200 with "[]" only for "Bearer new", and otherwise 401 with tripsBody. Each
 * test sets these fields first, then calls getTrips, which seeds old/r1. It then checks the status
 * code, the recorded refresh bodies and the stored tokens.
 */
package com.dralelia.api

import android.content.Context
import com.dralelia.utils.AuthManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TokenRefreshInterceptorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val auth = AuthManager(context, context.getSharedPreferences("test", Context.MODE_PRIVATE))
    /**
     * Tests change these two before getTrips: the refresh endpoint's status, and the 401 body the
     * trips call returns.
     */
    private var refreshCode = 200
    private var tripsBody = """{"detail":"token expirado"}"""
    private val refreshBodies = mutableListOf<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/taxi/api/v1/auth/refresh" -> {
                    // Every refresh request body is kept, so tests can count the refreshes and see
                    // which refresh token was sent.
                    refreshBodies += request.body.readUtf8()
                    MockResponse().setResponseCode(refreshCode)
                        .setBody("""{"access_token":"new","token_type":"bearer","refresh_token":"r2"}""")
                }
                else -> if (request.getHeader("Authorization") == "Bearer new") {
                    MockResponse().setBody("[]")
                } else {
                    MockResponse().setResponseCode(401).setBody(tripsBody)
                }
            }
        }
        start()
    }
    private val client = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor(auth))
        .addInterceptor(TokenRefreshInterceptor(auth))
        .build()

    @After
    fun tearDown() = server.shutdown()

    private fun getTrips(): Int {
        // Tokens are reset to old/r1 on every call, so a second call in one test starts from the
        // same state.
        auth.saveTokens("old", "r1")
        val request = Request.Builder().url(server.url("/taxi/api/v1/trips/driver/active")).build()
        // use closes the response body; only the status code leaves the method.
        return client.newCall(request).execute().use { it.code }
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheRequestRetried() {
        // Trace: Bearer old gets 401, one refresh sends r1, new/r2 is stored, and the retry with
        // Bearer new gets 200.
        assertEquals(200, getTrips())
        assertEquals(listOf("""{"refresh_token":"r1"}"""), refreshBodies)
        assertEquals("new", auth.getAccessToken())
        assertEquals("r2", auth.getRefreshToken())
    }

    @Test
    fun sessionClosedOnAnotherDeviceClearsTokensWithoutRefreshing() {
        // With this 401 detail the client takes the session as ended: no refresh call is made and
        // the access token is cleared.
        tripsBody = """{"detail":"Sesión cerrada: se inició sesión en otro dispositivo"}"""
        assertEquals(401, getTrips())
        assertTrue(refreshBodies.isEmpty())
        assertNull(auth.getAccessToken())
    }

    @Test
    fun rejectedRefreshLogsOutButATransientFailureKeepsTheSession() {
        // A refresh answered with 401 is final: the caller sees the original 401 and the refresh
        // token is removed.
        refreshCode = 401
        assertEquals(401, getTrips())
        assertNull(auth.getRefreshToken())

        // A 503 refresh still yields the original 401, but the tokens stay as getTrips seeded
        // them, old/r1.
        refreshCode = 503
        assertEquals(401, getTrips())
        assertEquals("old", auth.getAccessToken())
        assertEquals("r1", auth.getRefreshToken())
    }
}
