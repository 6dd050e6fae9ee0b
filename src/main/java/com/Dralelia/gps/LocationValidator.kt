package com.dralelia.gps

import android.location.Location
import androidx.core.location.LocationCompat
import com.dralelia.utils.Constants
import com.dralelia.utils.Logger

/**
 * Validador de ubicaciones para filtrar datos GPS no válidos.
 * 
 * CRÍTICO: Este validador garantiza que SOLO se acepten ubicaciones provenientes
 * de GPS, NO de red/WiFi.
 * 
 * ⚠️ IMPORTANTE: Algunos dispositivos reportan provider="fused" que puede incluir
 * combinación GPS+red/WiFi. Para esos casos, SIEMPRE verificar precisión:
 * - Ubicaciones "fused" con precisión ≤ minAccuracy se aceptan como GPS
 * - Ubicaciones "fused" con precisión peor se rechazan como red/WiFi
 */
class LocationValidator {
    
    private val minAccuracy: Double = Constants.GPS_MIN_ACCURACY
    private val gpsOnly: Boolean = true // CRÍTICO: Siempre rechazar ubicaciones de red/WiFi
    
    /**
     * Valida una ubicación de Android Location.
     * 
     * CRÍTICO: Rechaza ubicaciones que no cumplan con TODOS estos criterios:
     * 1. Coordenadas en rango válido
     * 2. Provider NO debe ser "network" o "passive" (son de red/WiFi)
     * 3. Si provider es "gps", aceptar (es GPS real)
     * 4. Si provider es "fused", aceptar SOLO si tiene precisión excelente
     *    (≤ minAccuracy, típicamente 30m)
     * 5. Precisión suficiente (≤ minAccuracy)
     * 
     * @param location Ubicación a validar
     * @return true si la ubicación es válida, false en caso contrario
     */
    fun validate(location: Location?): Boolean {
        Logger.d("🔍 LocationValidator.validate() llamado")
        
        if (location == null) {
            Logger.w("❌ LocationValidator: Ubicación nula")
            return false
        }
        
        Logger.d("🔍 LocationValidator: Validando ubicación - lat: ${location.latitude}, lon: ${location.longitude}, accuracy: ${location.accuracy}m, provider: ${location.provider}, time: ${location.time}")
        
        // 0. Coordenadas en rango válido
        if (!isValidCoordinate(location.latitude, location.longitude)) {
            Logger.w("❌ LocationValidator: Coordenadas fuera de rango: ${location.latitude}, ${location.longitude}")
            return false
        }
        Logger.d("✅ LocationValidator: Coordenadas válidas")

        // 1 y 2. Provider debe ser GNSS real (gps + fused con criterios estrictos)
        val provider = location.provider?.lowercase() ?: ""
        Logger.d("🔍 LocationValidator: Provider: '$provider', gpsOnly: $gpsOnly")
        
        // gpsOnly is always true, so this branch always runs and a null provider (mapped to "") is
        // rejected by the gps/fused check below.
        if (gpsOnly) {
            // CRÍTICO: network y passive son de red/WiFi, SIEMPRE rechazar
            if (provider == "network" || provider == "passive") {
                Logger.w("❌ LocationValidator: Ubicación rechazada: fuente de red/WiFi ($provider)")
                return false
            }
            
            // ⚠️ CASO ESPECIAL: provider "fused" puede incluir GPS+red/WiFi
            // Aceptar SOLO si la precisión es muy buena (≤ minAccuracy);
            // speed y altitude solo se registran para diagnóstico.
            if (provider == "fused") {
                Logger.d("🔍 LocationValidator: Provider es 'fused', verificando si es GPS real...")
                
                // Validación: Precisión excelente (≤ minAccuracy)
                val hasGoodAccuracy = location.accuracy <= minAccuracy
                
                // Diagnóstico: tiene speed válida
                val hasValidSpeed = location.hasSpeed() && location.speed >= 0.0f
                
                // Diagnóstico: tiene altitude
                val hasValidAltitude = location.hasAltitude()
                
                Logger.d("🔍 LocationValidator: Características - hasGoodAccuracy: $hasGoodAccuracy (accuracy: ${location.accuracy}m, min: $minAccuracy), hasSpeed: $hasValidSpeed, hasAltitude: $hasValidAltitude")
                
                // For fused this repeats the general accuracy check further down; the earlier
                // return only changes which warning is logged.
                if (!hasGoodAccuracy) {
                    Logger.w("❌ LocationValidator: Ubicación 'fused' rechazada: precisión insuficiente (${location.accuracy}m, mínimo: ${minAccuracy}m) - probablemente de red/WiFi")
                    return false
                }
                
                // Precisión excelente: aceptar
                Logger.d("✅ LocationValidator: Ubicación 'fused' aceptada como GPS: precisión=${location.accuracy}m, velocidad=${if (hasValidSpeed) location.speed else "N/A"}, altitude=${if (hasValidAltitude) location.altitude else "N/A"}")
            }
            
            // Aceptar provider "gps" o "fused" (con validación anterior)
            if (provider != "gps" && provider != "fused") {
                Logger.w("❌ LocationValidator: Ubicación rechazada: provider no GPS ($provider)")
                return false
            }
            Logger.d("✅ LocationValidator: Provider válido: $provider")
        }
        
        // 3. Precisión suficiente (≤ 30m por defecto: GPS real o "fused" con buena precisión)
        if (location.accuracy > minAccuracy) {
            Logger.w("❌ LocationValidator: Ubicación rechazada por baja precisión: ${location.accuracy}m (mínimo requerido: ${minAccuracy}m)")
            return false
        }
        Logger.d("✅ LocationValidator: Precisión válida: ${location.accuracy}m")
        
        Logger.i("✅ LocationValidator: Ubicación VALIDADA - lat: ${location.latitude}, lon: ${location.longitude}, accuracy: ${location.accuracy}m, provider: $provider")
        return true
    }

    /**
     * Presencia / despacho: fuentes GNSS y red/fused razonables; rechaza "passive"
     * y precisión demasiado mala.
     *
     * - gps: ≤ 120 m
     * - fused: ≤ 120 m
     * - network: ≤ 250 m
     * - otros: ≤ 120 m
     * - passive: rechazado (no representa fix propio)
     */
    fun validateForDriverPresenceSync(location: Location?): Boolean {
        if (location == null) return false
        if (!isValidCoordinate(location.latitude, location.longitude)) return false
        val ageMs = System.currentTimeMillis() - location.time
        // Accepts samples from up to 5 s in the future to tolerate clock skew between the fix and
        // the device; older than 120 s is stale for presence, e.g. time = now - 130000 gives ageMs
        // 130000 and is rejected.
        if (ageMs < -5000L || ageMs > 120000L) {
            Logger.w("❌ LocationValidator(sync): muestra fuera de tiempo ageMs=$ageMs")
            return false
        }
        val provider = location.provider?.lowercase().orEmpty()
        if (provider == "passive") {
            Logger.w("❌ LocationValidator(sync): rechazado provider passive")
            return false
        }
        val accuracy = when {
            // A missing or non-positive accuracy is treated as 999 m, so it always fails the
            // 120/250 m limits below instead of passing as a perfect fix.
            !location.hasAccuracy() || location.accuracy <= 0f -> 999.0
            else -> location.accuracy.toDouble()
        }
        // Network fixes get a looser 250 m ceiling; any provider other than passive, including an
        // empty one, falls back to 120 m.
        val maxAllowed = when (provider) {
            "gps", "fused" -> Constants.GPS_SYNC_MAX_ACCURACY_METERS
            "network" -> Constants.GPS_NETWORK_SYNC_MAX_ACCURACY_METERS
            else -> Constants.GPS_SYNC_MAX_ACCURACY_METERS
        }
        if (accuracy > maxAllowed) {
            Logger.w("❌ LocationValidator(sync): precisión ${accuracy}m > máximo ${maxAllowed}m (provider=$provider)")
            return false
        }
        Logger.d("✅ LocationValidator(sync): OK acc=${accuracy}m provider=$provider")
        return true
    }

    /** Cierre de viaje / tarifa: solo GNSS reciente y precisión razonable. */
    fun validateForFare(location: Location?): Boolean {
        if (location == null) return false
        if (!isValidCoordinate(location.latitude, location.longitude)) return false
        if (LocationCompat.isMock(location)) {
            Logger.w("❌ LocationValidator(fare): ubicación simulada")
            return false
        }
        val ageMs = System.currentTimeMillis() - location.time
        // Fare closing allows only 20 s of age, far stricter than the 120 s used for presence,
        // plus the same 5 s future tolerance.
        if (ageMs < -5000L || ageMs > Constants.GPS_FARE_MAX_AGE_MS) {
            Logger.w("❌ LocationValidator(fare): muestra vieja/futura ageMs=$ageMs")
            return false
        }
        // Without accuracy the value becomes Double.MAX_VALUE, which fails the 60 m limit; a
        // reported 0 m also fails via the <= 0 check.
        val acc = if (location.hasAccuracy()) location.accuracy.toDouble() else Double.MAX_VALUE
        if (acc <= 0.0 || acc > Constants.GPS_FARE_MAX_ACCURACY_METERS) {
            Logger.w("❌ LocationValidator(fare): precisión ${acc}m")
            return false
        }
        val p = location.provider?.lowercase().orEmpty()
        // Provider is checked last, so mock, age and accuracy rejections are logged even for
        // non-GNSS providers, while a wrong provider returns false silently.
        return p == "gps" || p == "fused"
    }

    /** Ruteo: precisión menos estricta que tarifa. */
    fun validateForRouting(location: Location?): Boolean {
        if (location == null) return false
        if (!isValidCoordinate(location.latitude, location.longitude)) return false
        val provider = location.provider?.lowercase().orEmpty()
        if (provider == "passive") return false
        val accuracy = when {
            // Same 999 m substitute as presence sync; it still passes the 600 m routing limit, so
            // a fix without accuracy is accepted here.
            !location.hasAccuracy() || location.accuracy <= 0f -> 999.0
            else -> location.accuracy.toDouble()
        }
        if (accuracy > Constants.GPS_ROUTING_MAX_ACCURACY_METERS) {
            Logger.w("LocationValidator(routing): precisión ${accuracy}m > 600.0m")
            return false
        }
        return true
    }

    /**
     * Only flags points within 0.05 degrees of one fixed coordinate; the shown validators never
     * call it.
     */
    fun isLikelyMockLocation(lat: Double, lon: Double): Boolean {
        // Coordenadas comunes fake de emulador (Googleplex)
        return kotlin.math.abs(lat - Constants.MOCK_LOCATION_LAT) <= Constants.MOCK_LOCATION_TOLERANCE &&
               kotlin.math.abs(lon - Constants.MOCK_LOCATION_LON) <= Constants.MOCK_LOCATION_TOLERANCE
    }
    
    /**
     * Valida una ubicación desde un diccionario.
     * 
     * @param location Diccionario con latitude, longitude, accuracy, source
     * @return true si la ubicación es válida
     */
    fun validateFromDict(location: Map<String, Any>): Boolean {
        val lat = location["latitude"] as? Double ?: return false
        val lon = location["longitude"] as? Double ?: return false
        // A missing or non-Double accuracy becomes 999.0 and fails the 30 m limit; an Int or Float
        // value also fails the cast and is treated the same way.
        val accuracy = location["accuracy"] as? Double ?: 999.0
        // Source is uppercased, so "gps" and "gnss" match; a missing source becomes "" and is
        // rejected while gpsOnly holds.
        val source = (location["source"] as? String)?.uppercase() ?: ""
        
        if (!isValidCoordinate(lat, lon)) return false
        if (accuracy > minAccuracy) return false
        if (gpsOnly && !(listOf("GPS", "GNSS").contains(source))) return false
        
        return true
    }
    
    /**
     * Bounds are inclusive, so the poles and ±180 pass; NaN fails both ranges.
     */
    fun isValidCoordinate(lat: Double, lng: Double): Boolean {
        // Verificar rango válido de latitud y longitud
        return lat in -90.0..90.0 && lng in -180.0..180.0
    }
}
