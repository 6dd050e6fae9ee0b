/*
 * Retries OkHttp calls that come back 401 by refreshing the access token under a shared lock, then
 * replaying the request with a new bearer header. intercept lets auth endpoints pass untouched and
 * checks the 401 body for a message saying the session was taken over elsewhere. Otherwise it
 * either reuses a token another thread already saved or calls refreshAccessToken, which posts the
 * stored refresh token through a separate client and saves the reply via authManager. INVALID
 * outcomes and taken-over sessions clear stored tokens and yield a locally built 401, while
 * TRANSIENT keeps the credentials and passes the server's 401 through.
 */
package com.dralelia.api

import com.google.gson.Gson
import com.dralelia.models.LoginResponse
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Logger
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Interceptor que maneja la renovación automática del token cuando expira (401)
 */
class TokenRefreshInterceptor @Inject constructor(
    private val authManager: AuthManager
) : Interceptor {

    /**
     * SUCCESS means new tokens were saved, INVALID means the refresh token was missing or rejected
     * so the session is dropped, and TRANSIENT means a network error or unexpected reply so
     * credentials are kept.
     */
    private enum class RefreshOutcome {
        SUCCESS,
        INVALID,
        TRANSIENT
    }

    /**
     * Serializes the refresh step across concurrent calls through this instance, so only one
     * refresh request runs at a time.
     */
    private val refreshLock = Any()
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        
        // Excluir endpoints de autenticación para evitar bucle infinito
        if (isAuthEndpoint(request)) {
            return chain.proceed(request)
        }
        
        // Captured before the call so that, after waiting on the lock, the code can tell whether
        // another thread has since replaced the token.
        val originalToken = bearerToken(request)
        val response = chain.proceed(request)
        
        // Si no es 401, retornar la respuesta original
        if (response.code != 401) {
            return response
        }

        // peekBody reads at most 2048 bytes without consuming the body, so the original response
        // can still be returned intact in the TRANSIENT branch.
        if (isSessionSuperseded(response.peekBody(2048).string())) {
            response.close()
            authManager.clearTokens()
            return localUnauthorized(
                request,
                "Sesión cerrada: se inició sesión en otro dispositivo"
            )
        }

        synchronized(refreshLock) {
            // Example: this request sent token A while another thread saved B, so it is replayed
            // once with B and no second refresh is made.
            val currentToken = authManager.getAccessToken()

            // Otro hilo ya renovó el token: reintentar con el token actual
            if (!currentToken.isNullOrBlank() && currentToken != originalToken) {
                response.close()
                return chain.proceed(withBearer(request, currentToken))
            }

            return when (refreshAccessToken(request)) {
                RefreshOutcome.SUCCESS -> {
                    val newToken = authManager.getAccessToken()
                    if (newToken.isNullOrBlank()) {
                        response.close()
                        authManager.clearTokens()
                        localUnauthorized(request, "No se pudo recuperar la sesión")
                    } else {
                        response.close()
                        // The replayed response is returned as is; a second 401 is not refreshed
                        // again within this call.
                        chain.proceed(withBearer(request, newToken))
                    }
                }
                RefreshOutcome.INVALID -> {
                    response.close()
                    authManager.clearTokens()
                    localUnauthorized(request, "Sesión expirada. Inicie sesión nuevamente")
                }
                RefreshOutcome.TRANSIENT -> {
                    Logger.w("Refresh temporalmente no disponible; se conservan las credenciales")
                    // Returned unclosed, so the caller still reads the server's 401 body.
                    response
                }
            }
        }
    }
    
    /**
     * Intentar renovar el token de acceso
     */
    private fun refreshAccessToken(originalRequest: Request): RefreshOutcome {
        val refreshToken = authManager.getRefreshToken()
        if (refreshToken == null) {
            return RefreshOutcome.INVALID
        }
        
        return try {
            // Extraer la ruta base
            val path = originalRequest.url.encodedPath
            // Example: "/svc/api/v1/trips" gives basePath "/svc" and refresh path
            // "/svc/api/v1/auth/refresh"; a path without "/api/v1" refreshes at
            // "/api/v1/auth/refresh". Host and scheme are kept and the query is dropped.
            val basePath = if (path.contains("/api/v1")) {
                path.substringBefore("/api/v1")
            } else {
                ""
            }
            
            val refreshUrl = originalRequest.url.newBuilder()
                .encodedPath("${basePath}/api/v1/auth/refresh")
                .query(null)
                .build()
            
            // Crear request de renovación
            val gson = Gson()
            val requestBody = gson.toJson(RefreshTokenRequest(refreshToken))
            
            val refreshRequest = Request.Builder()
                .url(refreshUrl)
                .post(requestBody.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .header("Content-Type", "application/json")
                .header("X-App-Version", "0.9.35-beta")
                .header("X-App-Version-Code", "37")
                .build()
            
            // Ejecutar sin interceptor para evitar bucle infinito
            val client = OkHttpClient.Builder()
                .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .build()
            
            // The client built above has no interceptors, so this call does not re-enter
            // intercept; use closes the response.
            client.newCall(refreshRequest).execute().use { response ->
                if (response.isSuccessful) {
                    val json = response.body?.string()
                    if (json != null) {
                        val loginResponse = gson.fromJson(json, LoginResponse::class.java)

                        // A 2xx reply with a blank access token counts as TRANSIENT, leaving the
                        // stored tokens unchanged.
                        if (loginResponse.access_token.isBlank()) return RefreshOutcome.TRANSIENT

                        // When the reply omits refresh_token, the current refresh token is stored
                        // again.
                        authManager.saveTokens(
                            accessToken = loginResponse.access_token,
                            refreshToken = loginResponse.refresh_token ?: refreshToken,
                            userData = loginResponse.user
                        )

                        Logger.i("Token renovado correctamente")
                        RefreshOutcome.SUCCESS
                    } else {
                        RefreshOutcome.TRANSIENT
                    }
                } else if (response.code in setOf(400, 401, 403)) {
                    // Only these statuses drop the session; others such as 500 or 503 fall to
                    // TRANSIENT.
                    RefreshOutcome.INVALID
                } else {
                    RefreshOutcome.TRANSIENT
                }
            }
        } catch (e: Exception) {
            // Any exception, including timeouts and JSON parse errors, maps to TRANSIENT.
            Logger.e(e, "Error transitorio renovando el token")
            RefreshOutcome.TRANSIENT
        }
    }
    
    /**
     * Verificar si el endpoint es de autenticación (para evitar bucle infinito)
     */
    private fun isAuthEndpoint(request: Request): Boolean {
        val path = request.url.encodedPath
        // Matches anywhere in the encoded path, so "/x/auth/token/check" also bypasses the refresh
        // logic.
        return path.contains("/auth/login") || 
               path.contains("/auth/driver/login") || 
               path.contains("/auth/refresh") ||
               path.contains("/auth/token")
    }
    
    /**
     * Null when there is no Authorization header; a value without the "Bearer " prefix is returned
     * whole.
     */
    private fun bearerToken(request: Request): String? = request.header("Authorization")
        ?.removePrefix("Bearer ")

    private fun withBearer(request: Request, token: String): Request = request.newBuilder()
        .header("Authorization", "Bearer $token")
        .build()

    private fun isSessionSuperseded(body: String): Boolean =
        body.contains("Sesión cerrada", ignoreCase = true) ||
            body.contains("otro dispositivo", ignoreCase = true)

    private fun localUnauthorized(request: Request, message: String): Response {
        val mediaType = "application/json; charset=utf-8".toMediaType()
        // Built without any network call; the message becomes both the status message and the JSON
        // "detail" field.
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(401)
            .message(message)
            .body("""{"detail":"$message"}""".toResponseBody(mediaType))
            .build()
    }
}
