package com.dralelia.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralelia.models.Trip
import com.dralelia.services.LocationService
import com.dralelia.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class MainViewModel(
    application: Application,
    private val locationService: LocationService
) : BaseViewModel(application) {
    // Estado del viaje actual
    private val _currentTrip = MutableLiveData<Trip?>()

    // Taxímetro - Campos seguros reactivos
    private val _taximeterFare = MutableLiveData<Double>()
    private val _tripDuration = MutableLiveData<String>()
    private val _distanceKm = MutableLiveData<String>()
    val distanceKm: LiveData<String> = _distanceKm
    private val _flagDrop = MutableLiveData<Double>()
    private val _totalUnits = MutableLiveData<Int>()
    private val _distanceUnits = MutableLiveData<Int>()
    private val _idleUnits = MutableLiveData<Int>()
    private val _clockProgressPercent = MutableLiveData<Int>()
    private val _farePerUnit = MutableLiveData<Double>()
    private val _idleSeconds = MutableLiveData<Int>()
    private val _appliedSurcharges = MutableLiveData<List<String>>()
    private val _tripProgress = MutableLiveData<Int>()
    private var taximeterUpdateJob: Job? = null
    
    // ✅ ETA (Estimated Time of Arrival) - Tiempo estimado de llegada
    private val _etaCountdown = MutableLiveData<String>()
    private var etaUpdateJob: Job? = null

    /**
     * ✅ Actualizar display del taxímetro con datos extraídos de manera segura
     */
    fun updateTaximeterDisplay(fareInfo: Map<String, Any?>) {
        val fare = (fareInfo["fare"] as? Number)?.toDouble() ?: 0.0
        val distanceKmValue = (fareInfo["distance_km"] as? Number)?.toDouble() ?: 0.0
        val durationMinutes = (fareInfo["duration_minutes"] as? Number)?.toInt() ?: 0
        val breakdown = fareInfo["fare_breakdown"] as? Map<*, *> ?: emptyMap<String, Any?>()

        writeDebugLog(
            "MainViewModel.kt:413",
            "updateTaximeterDisplay ENTRY",
            mapOf(
                "distanceKm" to distanceKmValue,
                "fare" to fare,
                "durationMinutes" to durationMinutes,
                "distanceKmBefore" to _distanceKm.value
            ),
            "G"
        )

        val flagDrop = (breakdown["flag_drop"] as? Number)?.toDouble() ?: 0.0
        Logger.d("📊 Actualizando taxímetro: fare=\$$fare, flag_drop=\$$flagDrop, breakdown=$breakdown")

        // A zero or missing flag drop keeps the last valid value in _flagDrop. The fare shown
        // below still uses the local flagDrop of 0.0.
        if (flagDrop > 0.0) {
            val previousFlagDrop = _flagDrop.value
            _flagDrop.value = flagDrop
            Logger.d("✅ Flag drop actualizado: \$$previousFlagDrop -> \$$flagDrop")
        } else {
            Logger.w("⚠️ Flag drop recibido es 0 o inválido: $flagDrop")
        }

        val totalUnits = (breakdown["total_units"] as? Number)?.toInt() ?: 0

        // Sin fichas acumuladas se muestra la bajada de bandera
        val displayFare = if (totalUnits != 0) {
            // With units on the meter, the received fare wins. A non-positive fare falls back to
            // the flag drop, then to the last fare shown, so a zero fare never blanks a running
            // meter.
            when {
                fare > 0.0 -> fare
                flagDrop > 0.0 -> flagDrop
                else -> _taximeterFare.value ?: 0.0
            }
        } else {
            // With no units yet, only the flag drop is shown, even if a positive fare arrived. If
            // the flag drop is also missing, the meter shows 0.0.
            flagDrop
        }

        writeDebugLog(
            "MainViewModel.kt:474",
            "Calculando displayFare",
            mapOf(
                "fare" to fare,
                "flagDrop" to flagDrop,
                "displayFareBefore" to displayFare
            ),
            "H1"
        )
        _taximeterFare.value = displayFare
        writeDebugLog(
            "MainViewModel.kt:483",
            "_taximeterFare actualizado",
            mapOf(
                "displayFare" to displayFare,
                "taximeterFareValue" to _taximeterFare.value
            ),
            "H1"
        )

        // String.format uses the default locale, so the decimal separator may be a comma, as in
        // "3,20 km".
        val formattedDistance = String.format("%.2f", distanceKmValue) + " km"
        _distanceKm.value = formattedDistance
        writeDebugLog(
            "MainViewModel.kt:452",
            "_distanceKm actualizado",
            mapOf(
                "distanceKm" to distanceKmValue,
                "distanceKmFormatted" to formattedDistance,
                "distanceKmAfter" to _distanceKm.value
            ),
            "G"
        )

        // Durations under one minute are shown as 0 only before the first unit. Once units exist,
        // the received minutes are shown as they are.
        val displayDuration = if (totalUnits == 0 && durationMinutes < 1) 0 else durationMinutes
        _tripDuration.value = "$displayDuration min"

        _totalUnits.value = totalUnits

        // clock_units takes priority, and distance_units is read only when clock_units is absent
        // or not a number. Either value feeds _distanceUnits.
        val clockUnits = (breakdown["clock_units"] as? Number)?.toInt()
            ?: (breakdown["distance_units"] as? Number)?.toInt()
            ?: 0
        _distanceUnits.value = clockUnits
        Logger.d("⏱️ Fichas del reloj actualizadas: $clockUnits")

        val idleUnits = (breakdown["idle_units"] as? Number)?.toInt() ?: 0
        _idleUnits.value = idleUnits

        val clockProgress = (breakdown["clock_progress"] as? Number)?.toDouble() ?: 0.0
        // The progress fraction is clamped before scaling and then truncated. For example, 0.456
        // becomes 45, 1.3 becomes 100, and -0.2 becomes 0.
        _clockProgressPercent.value = (clockProgress.coerceIn(0.0, 1.0) * 100).toInt()

        val farePerUnit = (breakdown["fare_per_unit"] as? Number)?.toDouble() ?: 0.0
        // A non-positive rate leaves the previous per-unit fare in place rather than resetting it.
        if (farePerUnit > 0.0) {
            _farePerUnit.value = farePerUnit
        }

        // A root-level idle_seconds overrides the one inside the breakdown.
        val idleSeconds = (fareInfo["idle_seconds"] as? Number)?.toInt()
            ?: (breakdown["idle_seconds"] as? Number)?.toInt()
            ?: 0
        _idleSeconds.value = idleSeconds
        Logger.d("⏱️ Tiempo detenido actualizado: ${idleSeconds}s")

        // Los recargos pueden venir dentro del desglose o en la raíz de la respuesta
        val breakdownSurcharges = breakdown["applied_surcharges"] as? List<*>
        // An empty breakdown list counts as absent, so the root list is used instead. Entries that
        // are not strings are dropped in both cases.
        if (!breakdownSurcharges.isNullOrEmpty()) {
            _appliedSurcharges.value = breakdownSurcharges.mapNotNull { it as? String }
        } else {
            val rootSurcharges = fareInfo["applied_surcharges"] as? List<*>
            if (!rootSurcharges.isNullOrEmpty()) {
                _appliedSurcharges.value = rootSurcharges.mapNotNull { it as? String }
            } else {
                _appliedSurcharges.value = emptyList()
            }
        }

        updateTripProgress(distanceKmValue)

        Logger.d(
            "✅ Taxímetro actualizado: fare=\$$displayFare, flag_drop=\$${_flagDrop.value}, " +
                "total_units=${_totalUnits.value}, surcharges=${_appliedSurcharges.value}"
        )
    }

    /**
     * Progreso del viaje en curso como porcentaje de la distancia total (máximo 100)
     */
    private fun updateTripProgress(distanceTraveledKm: Double) {
        val trip = _currentTrip.value
        // Trips in any status other than EN_CURSO always reset progress to 0.
        if (trip != null && trip.status == "EN_CURSO") {
            val totalDistanceKm = trip.distanceKm
            if (totalDistanceKm != null && totalDistanceKm > 0.0) {
                // Progress is truncated and capped. For example, 3.2 of 8.0 km gives 40, and 10.0
                // of 8.0 km gives 125, which is shown as 100.
                val progress = (distanceTraveledKm / totalDistanceKm * 100).toInt()
                _tripProgress.value = minOf(progress, 100)
            } else {
                _tripProgress.value = 0
            }
        } else {
            _tripProgress.value = 0
        }
    }

    fun stopTaximeterUpdates() {
        // Cancelling and clearing the reference makes repeated calls harmless.
        taximeterUpdateJob?.cancel()
        taximeterUpdateJob = null
    }

    /**
     * ✅ ETA (Estimated Time of Arrival) - Iniciar cálculo automático del tiempo estimado
     * Se ejecuta cada segundo para mantener el estimado actualizado
     */
    fun startEtaCalculation() {
        // Cancelling first keeps at most one ETA loop writing to _etaCountdown.
        stopEtaCalculation() // Asegurarse de detener cálculo anterior

        etaUpdateJob = viewModelScope.launch {
            while (isActive) {
                // The wait comes before the first computation, so the countdown keeps showing
                // "--:--" for about a second after starting.
                delay(1000) // Actualizar cada segundo

                val trip = _currentTrip.value
                val currentLocation = locationService.getCurrentLocation()

                // Solo calcular ETA si el viaje está aceptado o en camino
                if (trip != null &&
                    (trip.status in listOf("ACEPTADO", "EN_CAMINO_PASAJERO")) &&
                    trip.originLatitude != null &&
                    trip.originLongitude != null &&
                    currentLocation != null) {

                    val eta = calculateEta(
                        currentLocation.latitude,
                        currentLocation.longitude,
                        trip.originLatitude,
                        trip.originLongitude
                    )

                    // viewModelScope runs on the main dispatcher, which lets the loop assign
                    // LiveData.value directly.
                    _etaCountdown.value = formatEtaTime(eta)

                } else {
                    // Si no hay viaje activo, mostrar guiones
                    _etaCountdown.value = "--:--"
                }
            }
        }
    }

    /**
     * ✅ ETA - Detener cálculo automático
     */
    fun stopEtaCalculation() {
        etaUpdateJob?.cancel()
        etaUpdateJob = null
        // Clearing the display here also covers the restart path in startEtaCalculation, so a
        // stale ETA never remains visible.
        _etaCountdown.value = "--:--"
    }

    /**
     * ✅ ETA - Calcular estimado de llegada basado en distancia y velocidad promedio
     */
    private fun calculateEta(
        currentLat: Double, currentLon: Double,
        destLat: Double, destLon: Double
    ): Long {
        val distance = calculateDistance(currentLat, currentLon, destLat, destLon)
        // 9.72 m/s is about 35 km/h. For example, 1944 m gives 200 s, shown as "03:20". Any
        // fraction of a second is dropped.
        val etaSeconds = (distance / 9.72).toLong() // Velocidad promedio en m/s (aprox. 35 km/h)

        // Aplicar mínimo de 0 segundos (no valores negativos)
        return maxOf(etaSeconds, 0L)
    }

    /**
     * ✅ ETA - Calcular distancia entre dos puntos usando fórmula de Haversine
     */
    private fun calculateDistance(
        lat1: Double, lon1: Double,
        lat2: Double, lon2: Double
    ): Double {
        val earthRadius = 6371000.0 // Radio de la Tierra en metros

        val latDiff = Math.toRadians(lat2 - lat1)
        val lonDiff = Math.toRadians(lon2 - lon1)

        // This is the haversine term. It depends only on the differences and the cosines of both
        // latitudes, and it stays within 0 to 1 for valid coordinates.
        val a = sin(latDiff / 2) * sin(latDiff / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(lonDiff / 2) * sin(lonDiff / 2)

        // c is the central angle in radians. Multiplying it by the radius gives the great-circle
        // distance in metres.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return earthRadius * c
    }

    /**
     * ✅ ETA - Formatear tiempo estimado en formato MM:SS
     */
    private fun formatEtaTime(seconds: Long): String {
        // Zero seconds shows "--:--", so points closer than about 9.72 m display as having no ETA
        // rather than "00:00".
        return if (seconds > 0) {
            val minutes = seconds / 60
            val remainingSeconds = seconds % 60
            // Minutes are not capped. For example, 6000 s is shown as "100:00".
            String.format("%02d:%02d", minutes, remainingSeconds)
        } else {
            "--:--"
        }
    }

    /**
     * ✅ Inicializar servicios y verificar viaje activo
     */
    fun initializeServices() {
        // ✅ IMPORTANTE: Conectar WebSocket PRIMERO, independientemente del estado en línea
        connectWebSocket()

        // Iniciar servicios
        startTripService()
        // Tracking starts before the ETA loop's getCurrentLocation calls have a fix to return.
        // Until then the loop shows "--:--".
        startLocationTracking()  // ✅ Iniciar tracking GPS

        // Configurar observables de offline
        observeOfflineStatus()
        updatePendingSyncCount() // ✅ Actualizar contador de sincronización inicial

        // ✅ Sincronizar estado del viaje activo
        startActiveTripSync()
    }

}
