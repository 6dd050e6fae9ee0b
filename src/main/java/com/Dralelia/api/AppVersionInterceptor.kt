/*
 * OkHttp interceptor that stamps each request passing through it with fixed app version name and
 * code headers.
 */
package com.dralelia.api

import okhttp3.Interceptor
import okhttp3.Response

class AppVersionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any existing value of the same name.
        val request = chain.request().newBuilder()
            .header("X-App-Version", "0.9.35-beta")
            .header("X-App-Version-Code", "37")
            .build()
        return chain.proceed(request)
    }
}
