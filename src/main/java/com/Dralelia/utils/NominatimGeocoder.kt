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
        if (addr.length < 3) return null
        // Addresses that already name the city, province or region go out unchanged; any other
        // text gets ", Viedma, Río Negro, Argentina" appended, so a bare street like "Mitre 100"
        // is searched within that city.
        val q = if (addr.contains("viedma", true) ||
            addr.contains("río negro", true) || addr.contains("rio negro", true) ||
            addr.contains("patagonia", true)
        ) {
            addr
        } else {
            "$addr, Viedma, Río Negro, Argentina"
        }
        // The query is percent-encoded as UTF-8 so spaces, commas and accented letters such as "í"
        // survive inside the URL.
        val encoded = URLEncoder.encode(q, StandardCharsets.UTF_8.toString())
        val url = "$BASE?q=$encoded&format=json&limit=1&countrycodes=ar"
        return try {
            val request = Request.Builder()
                .url(url)
                .header(
                    "User-Agent",
                    "DraleLia-Android/1.2 (driver navigation; contact via app operator)"
                )
                .build()
            // use closes the response even on the early returns below; those returns leave
            // geocodeFirst itself, not just the lambda.
            client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful || body.isNullOrBlank()) {
                    Logger.w("Nominatim HTTP ${response.code} para: ${addr.take(60)}")
                    return null
                }
                val arr = JsonParser().parse(body).asJsonArray
                if (arr.size() == 0) {
                    Logger.w("Nominatim: sin resultados para: ${addr.take(60)}")
                    return null
                }
                val o = arr[0].asJsonObject
                // Nominatim returns lat and lon as JSON strings, so they are parsed as text; an
                // unparsable value yields null rather than an exception.
                val lat = o.get("lat")?.asString?.toDoubleOrNull() ?: return null
                val lon = o.get("lon")?.asString?.toDoubleOrNull() ?: return null
                // Coordinates outside ±90 latitude or ±180 longitude are rejected as invalid.
                if (abs(lat) > 90 || abs(lon) > 180) return null
                Pair(lat, lon)
            }
        } catch (e: Exception) {
            Logger.e(e, "Nominatim geocode error")
            null
        }
    }

    /**
     * Rellena lat/lng desde texto cuando faltan en el modelo.
     * Dos llamadas en paralelo (origen y destino).
     */
    suspend fun enrichTripWithGeocoding(client: OkHttpClient, trip: Trip): Trip = coroutineScope {
        val o = trip.originAddress?.trim().orEmpty()
        val d = trip.destinationAddress?.trim().orEmpty()
        val needO = trip.originLatitude == null || trip.originLongitude == null
        val needD = trip.destinationLatitude == null || trip.destinationLongitude == null

        // Geocoding runs only when a coordinate is missing and the text has at least 3 characters,
        // the same minimum geocodeFirst enforces.
        val deferredO = if (needO && o.length >= 3) {
            async(Dispatchers.IO) { geocodeFirst(client, o) }
        } else {
            null
        }
        val deferredD = if (needD && d.length >= 3) {
            async(Dispatchers.IO) { geocodeFirst(client, d) }
        } else {
            null
        }

        val gO = deferredO?.await()
        val gD = deferredD?.await()

        // A failed lookup keeps the trip's existing values, so coordinates are never overwritten
        // with null.
        trip.copy(
            originLatitude = gO?.first ?: trip.originLatitude,
            originLongitude = gO?.second ?: trip.originLongitude,
            destinationLatitude = gD?.first ?: trip.destinationLatitude,
            destinationLongitude = gD?.second ?: trip.destinationLongitude
        )
    }
}
