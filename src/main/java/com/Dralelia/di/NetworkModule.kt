/*
 * Wires the HTTP stack: a Gson instance with its own Date reader, an authenticated OkHttpClient, a
 * separate client qualified as "routing" with no auth interceptors, and the Retrofit-built
 * ApiService on top of the authenticated client. Both clients share the same request-logging
 * network interceptor and read their timeouts, in seconds, from Constants.
 */
package com.dralelia.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.dralelia.api.ApiService
import com.dralelia.api.AppVersionInterceptor
import com.dralelia.api.AuthInterceptor
import com.dralelia.api.TokenRefreshInterceptor
import com.dralelia.utils.Constants
import com.dralelia.utils.Logger
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** Fechas ISO-8601 del backend; sin zona horaria se toman como UTC. */
    private val dateDeserializer = JsonDeserializer { json, _, _ ->
        val raw = json.asString
        // A value with an offset is converted using it; if that parse fails, the string is read as
        // a local date-time pinned to UTC, and a string that fits neither format throws from the
        // second parse.
        val instant = runCatching { OffsetDateTime.parse(raw).toInstant() }
            .getOrElse { LocalDateTime.parse(raw).toInstant(ZoneOffset.UTC) }
        Date.from(instant)
    }

    /** Registra cada petición (método, URL, código y duración) a nivel debug del Logger. */
    private fun applyDebugNetworkOptions(builder: OkHttpClient.Builder) {
        builder.addNetworkInterceptor { chain ->
            val request = chain.request()
            // Timing wraps only chain.proceed, so it covers sending the request and receiving the
            // headers, not reading the body; as a network interceptor it runs once per network
            // hop, redirects included.
            val startNs = System.nanoTime()
            val response = chain.proceed(request)
            // Integer division turns nanoseconds into whole milliseconds: 12_345_678 ns logs as 12
            // ms.
            Logger.d("HTTP ${request.method} ${request.url} -> ${response.code} (${(System.nanoTime() - startNs) / 1_000_000} ms)")
            response
        }
    }

    @Provides
    @Singleton
    fun provideGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(Date::class.java, dateDeserializer)
            .create()
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(
        authInterceptor: AuthInterceptor,
        tokenRefreshInterceptor: TokenRefreshInterceptor
    ): OkHttpClient {
        // Application interceptors run in the order added, so AppVersionInterceptor sees the
        // request first and tokenRefreshInterceptor runs last before the network.
        val builder = OkHttpClient.Builder()
            .addInterceptor(AppVersionInterceptor())
            .addInterceptor(authInterceptor)
            .addInterceptor(tokenRefreshInterceptor)
            .connectTimeout(Constants.API_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(Constants.API_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(Constants.API_TIMEOUT, TimeUnit.SECONDS)

        applyDebugNetworkOptions(builder)
        return builder.build()
    }

    /** Cliente propio para ruteo: sin interceptores de autenticación. */
    @Provides
    @Named("routing")
    @Singleton
    fun provideRoutingOkHttpClient(): OkHttpClient {
        // Unqualified OkHttpClient injections, Retrofit below included, get the authenticated
        // client; only consumers asking for @Named("routing") get this one.
        val builder = OkHttpClient.Builder()
            .connectTimeout(Constants.ROUTING_HTTP_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(Constants.ROUTING_HTTP_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(Constants.ROUTING_HTTP_TIMEOUT, TimeUnit.SECONDS)

        applyDebugNetworkOptions(builder)
        return builder.build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit {
        return Retrofit.Builder()
            .baseUrl("https://api.ridehub.example/taxi/api/v1/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }
}
