/*
 * Fetches a driving route between two coordinates from public routing servers and turns the answer
 * into a point list and turn-by-turn steps. fetchPublicRoute sends the same request to every OSRM
 * base URL at once and blocks the caller until one yields a parsed route, all have answered, or
 * the wait budget runs out. If none succeeds, it makes one synchronous Valhalla POST and decodes
 * its encoded shape. Points are always [lng, lat] pairs, matching OSRM's GeoJSON order. The
 * distance helpers and the degenerate-geometry check let callers reject routes that are just a
 * straight line.
 */
package com.dralelia.utils

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dralelia.models.RouteStep
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Rutas en calles para mapas públicos: **OSRM** en HTTPS (varios servidores en paralelo)
 * y, si fallan, **Valhalla** como respaldo.
 */
object OsrmDirectionsHelper {

    /**
     * Each base is queried in parallel for every route request, and the countdown latch in
     * fetchPublicRoute is sized to this list, so adding a URL adds one concurrent call.
     */
    private val BASE_URLS = listOf(
        "https://routing.openstreetmap.de/routed-car/route/v1/driving/",
        "https://osrm.aws.openstreetmap.fr/route/v1/driving/",
        "https://router.project-osrm.org/route/v1/driving/"
    )

    private const val VALHALLA_ROUTE_URL = "https://valhalla1.openstreetmap.de/route"

    /**
     * Content type for the Valhalla POST body, which is the only request here that sends a body.
     */
    private val jsonUtf8 = "application/json; charset=utf-8".toMediaType()

    /**
     * Derives a client with short per-try timeouts while sharing the base client's pool and
     * settings; callTimeout adds 2 seconds on top of the read/write limit so the whole call is
     * bounded.
     */
    private fun fastRoutingClient(base: OkHttpClient): OkHttpClient =
        base.newBuilder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(Constants.ROUTING_OSRM_TRY_TIMEOUT_SEC, TimeUnit.SECONDS)
            .writeTimeout(Constants.ROUTING_OSRM_TRY_TIMEOUT_SEC, TimeUnit.SECONDS)
            .callTimeout(2 + Constants.ROUTING_OSRM_TRY_TIMEOUT_SEC, TimeUnit.SECONDS)
            .build()

    /**
     * Sums the great-circle length of consecutive segments. Each point is [lng, lat], so index 1
     * is passed as latitude. Pairs with fewer than two values are skipped rather than failing, and
     * fewer than two points give 0.0.
     */
    fun polylineLengthMeters(coords: List<List<Double>>): Double {
        if (coords.size < 2) return 0.0
        var sum = 0.0
        for (i in 0 until coords.size - 1) {
            val a = coords[i]
            val b = coords[i + 1]
            if (a.size >= 2 && b.size >= 2) {
                sum += haversineMeters(a[1], a[0], b[1], b[0])
            }
        }
        return sum
    }

    /**
     * Indica si la geometría no aporta una ruta real: vacía, con menos de 3 puntos,
     * de longitud casi nula o casi recta entre origen y destino.
     */
    fun isDegenerateStraightLineGeometry(
        coords: List<List<Double>>?,
        originLat: Double,
        originLng: Double,
        destLat: Double,
        destLng: Double
    ): Boolean {
        if (coords.isNullOrEmpty()) return true
        if (coords.size < 3) return true
        // The comparison uses the straight-line origin–destination distance, not the polyline's
        // own endpoints.
        val directMeters = haversineMeters(originLat, originLng, destLat, destLng)
        val routeMeters = polylineLengthMeters(coords)
        if (routeMeters <= 1.0) return true
        // For very close endpoints (under 20 m), a length test is meaningless, so only a polyline
        // of 3 points counts as degenerate; 4 or more is accepted.
        if (directMeters < 20.0) return coords.size < 4
        // A route within 7% of the direct distance is treated as a straight line; e.g. direct 1000
        // m and route 1050 m gives 1050 <= 1070, so degenerate, while 1100 m passes as a real
        // route.
        return routeMeters <= directMeters * 1.07
    }

    /**
     * Haversine distance on a sphere of radius 6,371,000 m; one degree of latitude comes out near
     * 6371000 × π/180 ≈ 111,195 m.
     */
    fun haversineMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val earthRadiusMeters = 6371000.0
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
            Math.sin(dLon / 2) * Math.sin(dLon / 2)
        val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        return earthRadiusMeters * c
    }

    /**
     * Puntos de la ruta por carretera. OSRM primero, Valhalla si falla.
     */
    fun fetchRouteCoordinates(
        client: OkHttpClient,
        originLat: Double,
        originLng: Double,
        destLat: Double,
        destLng: Double
    ): List<List<Double>>? =
        fetchPublicRoute(client, originLat, originLng, destLat, destLng)?.coordinates

    /**
     * Consulta los servidores OSRM en paralelo; gana la primera respuesta válida.
     * Si ninguno responde a tiempo con una ruta, se usa Valhalla.
     */
    fun fetchPublicRoute(
        client: OkHttpClient,
        originLat: Double,
        originLng: Double,
        destLat: Double,
        destLng: Double
    ): PublicRouteResult? {
        // All calls below, including the Valhalla fallback, use these shorter timeouts.
        val fast = fastRoutingClient(client)
        // OSRM expects "lng,lat;lng,lat" in the path, and formatJsonCoord keeps a dot decimal
        // separator whatever the device locale.
        val coordinates =
            "${originLng.formatJsonCoord()},${originLat.formatJsonCoord()};" +
                "${destLng.formatJsonCoord()},${destLat.formatJsonCoord()}"

        // Holds the first successful parse; compareAndSet in the callbacks lets only one result
        // win, and later valid responses are dropped.
        val osrmHit = AtomicReference<PublicRouteResult?>(null)
        // Counted down once per call in both onFailure and onResponse's finally block, so it
        // reaches zero when every server has answered in any way.
        val remaining = CountDownLatch(BASE_URLS.size)
        val osrmCalls = BASE_URLS.map { base ->
            val url = "$base$coordinates?overview=full&geometries=geojson&steps=true"
            val call = fast.newCall(
                Request.Builder()
                    .url(url)
                    .header("User-Agent", "DraleLia-Android/1.1 (routing; OSRM)")
                    .build()
            )
            call.enqueue(
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Logger.w("OSRM fallo @ ${base.take(48)}: ${e.message}")
                        remaining.countDown()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            val body = response.body?.string()
                            if (!response.isSuccessful || body.isNullOrBlank()) {
                                Logger.w("OSRM HTTP ${response.code} @ ${base.take(48)}")
                                // Returning here still runs the finally block, so a failed HTTP
                                // status counts toward the latch.
                                return
                            }
                            val parsed = parseOsrmFullBody(body)
                            if (parsed != null) {
                                if (osrmHit.compareAndSet(null, parsed)) {
                                    Logger.i("OSRM OK (${base.take(36)}…) pts=${parsed.coordinates.size} steps=${parsed.steps.size}")
                                }
                            }
                        } catch (e: Exception) {
                            Logger.e(e, "OSRM parse @ ${base.take(50)}")
                        } finally {
                            remaining.countDown()
                        }
                    }
                }
            )
            call
        }

        // The calling thread blocks here; polling in 200 ms slices allows at most 70 waits, and
        // each await returns early if the latch reaches zero. The loop stops as soon as a hit
        // exists, all calls are done, or about 14 s have passed.
        var waitMs = 14_000L
        while (waitMs > 0 && osrmHit.get() == null && remaining.count > 0) {
            remaining.await(200, TimeUnit.MILLISECONDS)
            waitMs -= 200
        }
        // Cancels calls still in flight once a winner is chosen or time is up; calls that already
        // finished are unaffected.
        osrmCalls.forEach { c -> if (!c.isCanceled()) c.cancel() }

        osrmHit.get()?.let { return it }

        // Valhalla runs synchronously on this same thread, so the worst case is the OSRM wait plus
        // one Valhalla call timeout.
        val valhallaCoords = fetchValhallaCoordinates(
            fast, originLat, originLng, destLat, destLng
        )
        if (!valhallaCoords.isNullOrEmpty()) {
            Logger.i("Valhalla OK puntos=${valhallaCoords.size}")
            // Valhalla returns no steps here, so a single synthetic step is built whose distance
            // is the straight-line distance, not the route length.
            val directM = haversineMeters(originLat, originLng, destLat, destLng)
            val steps = listOf(
                RouteStep(
                    distance = directM,
                    instruction = "Siga la ruta por calles (Valhalla)"
                )
            )
            return PublicRouteResult(valhallaCoords, steps)
        }
        return null
    }

    /**
     * Skips leading "depart" steps shorter than 35 m so the first real manoeuvre is shown; e.g.
     * [depart 10 m, turn 200 m] yields the turn. If every step is such a depart, the first step is
     * returned instead.
     */
    fun primaryNavigationStep(steps: List<RouteStep>?): RouteStep? {
        if (steps.isNullOrEmpty()) return null
        val withoutTinyDepart = steps.dropWhile { s ->
            val tinyDepart = s.maneuver?.equals("depart", ignoreCase = true) == true &&
                s.distanceMetersForUi() < 35.0
            tinyDepart
        }
        return withoutTinyDepart.firstOrNull() ?: steps.firstOrNull()
    }

    /**
     * Seven decimals under Locale.US, e.g. -3.7038 becomes "-3.7038000", so the text is valid in
     * both the URL and the JSON body.
     */
    private fun Double.formatJsonCoord(): String =
        String.format(Locale.US, "%.7f", this)

    private fun fetchValhallaCoordinates(
        client: OkHttpClient,
        originLat: Double,
        originLng: Double,
        destLat: Double,
        destLng: Double
    ): List<List<Double>>? {
        // The JSON is built by string templating; only formatted numbers are inserted, so no
        // escaping is needed.
        val body =
            """{"locations":[{"lat":${originLat.formatJsonCoord()},"lon":${originLng.formatJsonCoord()}},{"lat":${destLat.formatJsonCoord()},"lon":${destLng.formatJsonCoord()}}],"costing":"auto","directions_options":{"units":"kilometers"}}"""
        return try {
            val req = Request.Builder()
                .url(VALHALLA_ROUTE_URL)
                .post(body.toRequestBody(jsonUtf8))
                .header("User-Agent", "DraleLia-Android/1.1 (routing; Valhalla)")
                .build()
            // use closes the response on every path, and because use is inline, return null exits
            // fetchValhallaCoordinates directly.
            client.newCall(req).execute().use { resp ->
                val json = resp.body?.string()
                if (!resp.isSuccessful || json.isNullOrBlank()) {
                    Logger.w("Valhalla HTTP ${resp.code}")
                    return null
                }
                parseValhallaBody(json)
            }
        } catch (e: Exception) {
            Logger.e(e, "Valhalla error")
            null
        }
    }

    private fun parseValhallaBody(body: String): List<List<Double>>? {
        return try {
            val root = JsonParser().parse(body).asJsonObject
            // Valhalla can report failure in a body, so an error field is rejected even before
            // checking for a trip.
            if (root.has("error") || root.has("error_code")) {
                Logger.w("Valhalla error body: ${body.take(120)}")
                return null
            }
            val trip = root.getAsJsonObject("trip") ?: return null
            val legs = trip.getAsJsonArray("legs") ?: return null
            if (legs.size() == 0) return null
            val leg = legs[0].asJsonObject
            // Only the first leg's shape is decoded; with two locations there is a single leg.
            val shape = leg.get("shape")?.asString ?: return null
            decodeValhallaPolyline6(shape)
        } catch (e: Exception) {
            Logger.e(e, "Parse Valhalla")
            null
        }
    }

    /** Polyline estilo Valhalla (precisión 1e-6). */
    private fun decodeValhallaPolyline6(encoded: String): List<List<Double>>? {
        // Decodes a polyline at precision 1e-6: each character minus 63 gives 5 payload bits, with
        // 0x20 marking that more chunks follow. Latitude and longitude deltas alternate and
        // accumulate into running totals.
        if (encoded.isEmpty()) return null
        val path = ArrayList<List<Double>>()
        var index = 0
        var lat = 0
        var lng = 0
        fun nextDeltaLat(): Int? {
            var result = 0
            var shift = 0
            var b: Int
            do {
                if (index >= encoded.length) return null
                b = encoded[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            // Zigzag sign decoding: an odd result is negative, e.g. 3 → (3 shr 1).inv() = -2,
            // while 4 → 2.
            val delta = if ((result and 1) != 0) (result shr 1).inv() else result shr 1
            return delta
        }
        fun nextDeltaLng(): Int? {
            var result = 0
            var shift = 0
            var b: Int
            do {
                if (index >= encoded.length) return null
                b = encoded[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            val delta = if ((result and 1) != 0) (result shr 1).inv() else result shr 1
            return delta
        }
        while (index < encoded.length) {
            // A string that ends mid-value, even after a lat delta with no lng, rejects the whole
            // shape instead of returning a partial path.
            val dLat = nextDeltaLat() ?: return null
            val dLng = nextDeltaLng() ?: return null
            lat += dLat
            lng += dLng
            // Stored as [lng, lat] to match the OSRM output, e.g. totals 40416775 and -3703790
            // become [-3.70379, 40.416775].
            path.add(listOf(lng / 1e6, lat / 1e6))
        }
        return path.takeIf { it.isNotEmpty() }
    }

    internal fun parseOsrmFullBody(body: String): PublicRouteResult? {
        return try {
            val root = JsonParser().parse(body).asJsonObject
            // OSRM signals success with code "Ok" in the body; any other value means no route even
            // on HTTP 200.
            if (root.get("code")?.asString != "Ok") return null
            val routes = root.getAsJsonArray("routes") ?: return null
            if (routes.size() == 0) return null
            val firstRoute = routes[0].asJsonObject

            val geometry = firstRoute.getAsJsonObject("geometry") ?: return null
            val coordinatesArray = geometry.getAsJsonArray("coordinates") ?: return null

            val pathData = ArrayList<List<Double>>()
            for (i in 0 until coordinatesArray.size()) {
                val pointArray = coordinatesArray[i].asJsonArray
                // Points with fewer than two values are skipped; a geometry with no usable points
                // yields null, so the caller keeps waiting for another server.
                if (pointArray.size() >= 2) {
                    pathData.add(listOf(pointArray[0].asDouble, pointArray[1].asDouble))
                }
            }
            if (pathData.isEmpty()) return null

            // Steps are parsed separately and may be empty without rejecting the route.
            val steps = parseOsrmSteps(firstRoute)
            PublicRouteResult(pathData, steps)
        } catch (e: Exception) {
            Logger.e(e, "Parse OSRM completo")
            null
        }
    }

    private fun parseOsrmSteps(route: JsonObject): List<RouteStep> {
        val legs = route.getAsJsonArray("legs") ?: return emptyList()
        if (legs.size() == 0) return emptyList()
        // Only the first leg is read, which covers the whole trip for a two-point request.
        val steps = legs[0].asJsonObject.getAsJsonArray("steps") ?: return emptyList()
        val out = ArrayList<RouteStep>(steps.size())
        for (i in 0 until steps.size()) {
            // Non-object entries are skipped, so the output can hold fewer steps than the array.
            val stepObj = steps[i] as? JsonObject ?: continue
            val distanceMeters = stepObj.get("distance")?.asDouble
            val durationSec = stepObj.get("duration")?.asDouble
            // A step with no manoeuvre type is labelled "continue", which also picks its Spanish
            // wording.
            val type = stepObj.getAsJsonObject("maneuver")?.get("type")?.asString ?: "continue"
            val instructionEs = buildOsrmInstructionSpanish(stepObj, type)
            val streetName = stepObj.get("name")?.asString?.takeIf { it.isNotBlank() }
            out.add(
                RouteStep(
                    distance = distanceMeters,
                    duration = durationSec,
                    instruction = instructionEs,
                    maneuver = type,
                    streetName = streetName
                )
            )
        }
        return out
    }

    private fun buildOsrmInstructionSpanish(step: JsonObject, type: String): String {
        val street = step.get("name")?.asString?.trim()?.takeIf { it.isNotEmpty() }
        val modifier = step.getAsJsonObject("maneuver")?.get("modifier")?.asString?.lowercase() ?: ""
        // Slight and sharp variants collapse to the same wording as plain left/right; an unknown
        // or missing modifier gives an empty string, so turns read just "Gire".
        val dirEs = when (modifier) {
            "left" -> "a la izquierda"
            "right" -> "a la derecha"
            "slight left" -> "a la izquierda"
            "slight right" -> "a la derecha"
            "sharp left" -> "a la izquierda"
            "sharp right" -> "a la derecha"
            "straight" -> "recto"
            "uturn" -> "dando la vuelta"
            else -> ""
        }
        // Maps OSRM manoeuvre types to Spanish, appending the street name when present; any type
        // not listed falls back to a generic "follow" instruction.
        return when (type) {
            "depart" -> if (street != null) "Salga hacia $street" else "Inicie la ruta"
            "arrive" -> if (street != null) "Llegada cerca de $street" else "Ha llegado"
            "turn", "fork", "end of road", "notification" -> {
                val base = if (dirEs.isNotEmpty()) "Gire $dirEs" else "Gire"
                if (street != null) "$base hacia $street" else base
            }
            "roundabout", "rotary", "roundabout turn" ->
                if (street != null) "Rotonda: siga hacia $street" else "Entre en la rotonda"
            "exit rotary", "exit roundabout" ->
                if (street != null) "Salga de la rotonda hacia $street" else "Salga de la rotonda"
            "merge" -> "Incorpórese"
            "on ramp", "off ramp" ->
                if (street != null) "Tome el acceso hacia $street" else "Tome el acceso"
            "continue" -> if (street != null) "Continúe por $street" else "Continúe recto"
            else -> if (street != null) "Siga por $street" else "Siga la ruta"
        }
    }
}
