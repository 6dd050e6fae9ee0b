package com.dralelia.api

import com.dralelia.utils.AuthManager
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Añade `Authorization: Bearer <token de acceso>` cuando hay sesión; sin token la petición sale tal cual.
 */
class AuthInterceptor @Inject constructor(
    private val authManager: AuthManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read on every request, so a token stored after sign-in or a refresh applies to the next
        // call without rebuilding the client.
        val token = authManager.getAccessToken()
        if (token.isNullOrBlank()) {
            return chain.proceed(chain.request())
        }
        return chain.proceed(
            chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        )
    }
}
