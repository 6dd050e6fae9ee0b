/*
 * Turns free-text addresses into latitude and longitude through the Nominatim search endpoint,
 * then uses them to fill missing trip coordinates. geocodeFirst makes a blocking HTTP call on the
 * caller's client and checks the first JSON hit. enrichTripWithGeocoding runs up to two such
 * lookups at once on the IO dispatcher. It returns a copy of the trip in which existing
 * coordinates and failed lookups leave the values as they were.
 */
package com.dralelia.utils

import com.google.gson.JsonParser
import com.dralelia.models.Trip
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Geocodificación ligera (OpenStreetMap Nominatim) para obtener coordenadas a partir de direcciones.
 */
object NominatimGeocoder {

    private const val BASE = "https://nominatim.openstreetmap.org/search"

    /**
     * Devuelve (lat, lng) del primer resultado o null.
     */
    fun geocodeFirst(client: OkHttpClient, address: String): Pair<Double, Double>? {
        val addr = address.trim()
        // Text shorter than three characters after trimming is rejected without a network call;
        // enrichTripWithGeocoding checks the same threshold before launching a lookup.
        if (addr.length < 3) return null
        // The match ignores case, so "Calle 1, viedma" is sent unchanged while "Calle 1" becomes
        // "Calle 1, Viedma, Río Negro, Argentina".
        val query = if (addr.contains("viedma", true) ||
            addr.contains("río negro", true) || addr.contains("rio negro", true) ||
            addr.contains("patagonia", true)
        ) {
            addr
        } else {
            "$addr, Viedma, Río Negro, Argentina"
        }
        val encoded = URLEncoder.encode(query, StandardCharsets.UTF_8.toString())
        // limit=1 asks for a single hit, and countrycodes=ar restricts results to Argentina.
        val url = "$BASE?q=$encoded&format=json&limit=1&countrycodes=ar"
        return try {
            val request = Request.Builder()
                .url(url)
                .header(
                    "User-Agent",
                    "DraleLia-Android/1.2 (driver navigation; contact via app operator)"
                )
                .build()
            // execute() blocks the calling thread, and use closes the response on every path,
            // including the early returns below.
            client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful || body.isNullOrBlank()) {
                    Logger.w("Nominatim HTTP ${response.code} para: ${addr.take(60)}")
                    // This return leaves geocodeFirst itself from inside the use lambda, not just
                    // the lambda.
                    return null
                }
                val arr = JsonParser().parse(body).asJsonArray
                if (arr.size() == 0) {
                    Logger.w("Nominatim: sin resultados para: ${addr.take(60)}")
                    return null
                }
                val firstResult = arr[0].asJsonObject
                // Nominatim sends coordinates as strings, so a missing or unparsable value yields
                // null.
                val lat = firstResult.get("lat")?.asString?.toDoubleOrNull() ?: return null
                val lon = firstResult.get("lon")?.asString?.toDoubleOrNull() ?: return null
                // Values outside the valid latitude and longitude ranges are discarded.
                if (abs(lat) > 90 || abs(lon) > 180) return null
                Pair(lat, lon)
            }
        } catch (e: Exception) {
            // Any exception, including a body that is not a JSON array, is logged and turned into
            // null.
            Logger.e(e, "Nominatim geocode error")
            null
        }
    }

    /**
     * Rellena lat/lng desde texto cuando faltan en el modelo.
     * Dos llamadas en paralelo (origen y destino).
     */
    suspend fun enrichTripWithGeocoding(client: OkHttpClient, trip: Trip): Trip = coroutineScope {
        val originAddress = trip.originAddress?.trim().orEmpty()
        val destinationAddress = trip.destinationAddress?.trim().orEmpty()
        // A pair counts as missing if either half is null, so a trip with only a latitude still
        // gets a lookup that may replace it.
        val needsOrigin = trip.originLatitude == null || trip.originLongitude == null
        val needsDestination = trip.destinationLatitude == null || trip.destinationLongitude == null

        val originLookup = if (needsOrigin && originAddress.length >= 3) {
            async(Dispatchers.IO) { geocodeFirst(client, originAddress) }
        } else {
            null
        }
        val destinationLookup = if (needsDestination && destinationAddress.length >= 3) {
            async(Dispatchers.IO) { geocodeFirst(client, destinationAddress) }
        } else {
            null
        }

        // Both deferreds are started before either await, so the two requests overlap; a null
        // deferred means no lookup was made.
        val originCoords = originLookup?.await()
        val destinationCoords = destinationLookup?.await()

        // When a lookup gives null, the trip's original values are kept.
        trip.copy(
            originLatitude = originCoords?.first ?: trip.originLatitude,
            originLongitude = originCoords?.second ?: trip.originLongitude,
            destinationLatitude = destinationCoords?.first ?: trip.destinationLatitude,
            destinationLongitude = destinationCoords?.second ?: trip.destinationLongitude
        )
    }
}
