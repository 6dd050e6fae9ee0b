package com.dralelia.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.dralelia.api.EndManualTripRequest
import com.dralelia.data.repositories.OfflineQueueRepository
import com.dralelia.data.repositories.TripRepository
import com.dralelia.models.Trip
import com.dralelia.models.TripCompletionResponse
import com.dralelia.services.TaximeterService
import com.dralelia.utils.Logger
import com.dralelia.utils.TripPersistenceHelper
import com.dralelia.workers.SyncWorker

class MainViewModel(
    private val tripRepository: TripRepository,
    private val offlineQueueRepository: OfflineQueueRepository,
    private val tripPersistenceHelper: TripPersistenceHelper,
    private val context: Context
) : BaseViewModel() {

    private val _driverStatus = MutableLiveData<DriverStatus>()
    private val _currentTrip = MutableLiveData<Trip?>()
    private val _tripCompletionData = MutableLiveData<TripCompletionResponse?>()

    private val _flagDrop = MutableLiveData<Double>(0.0)
    private val _isTaximeterOffline = MutableLiveData<Boolean>(false)

    private var activeManualTripId: Int? = null
    private var activeMeterSessionId: String? = null
    private var lastMeterLatitude: Double? = null
    private var lastMeterLongitude: Double? = null
    private var latestMeterDistanceKm = 0.0
    private var latestMeterElapsedSeconds = 0L
    private var latestMeterIdleSeconds = 0.0
    private var latestMeterAlgorithmVersion: String? = null
    private var latestMetersPerUnit = 0
    private var latestMeterDistanceFactor = 1.0
    private var latestSecondsPerIdleUnit = 0
    private var latestMeterDurationMinutes = 0
    private var latestClockUnits = 0
    private var latestClockProgress = 0.0
    private var latestBillableTimeSeconds = 0.0
    private var latestBillableDistanceMeters = 0.0
    private var latestCrossoverSpeedKmh = 0.0

    private suspend fun queueManualTripCompletion(
        request: EndManualTripRequest,
        tripId: Int?,
        reason: String
    ) {
        // Trip id precedence: the remembered manual trip wins over the argument; with neither,
        // nothing is queued and the trip is not marked pending.
        val targetTripId = activeManualTripId ?: tripId ?: return
        offlineQueueRepository.addRequest(
            endpoint = "driver/manual-trip/end",
            method = "POST",
            body = Gson().toJson(request),
            idempotencyKey = "manual-complete:$targetTripId:${activeMeterSessionId ?: "legacy"}",
            priority = 100
        )
        // The trip marked pending comes from the request body first, which can differ from the
        // trip id used in the idempotency key.
        tripRepository.markTripCompletionPending(request.trip_id ?: tripId)
        // Requests a sync right after queuing so the close is sent as soon as connectivity allows
        // instead of waiting for a periodic run.
        SyncWorker.enqueueCritical(context)
        Logger.w("Cierre manual guardado para sincronizar: $reason")
    }

    private fun finishQueuedManualTrip(
        finalFare: Double,
        distanceKm: Double,
        durationMinutes: Int
    ) {
        // Builds the completion screen locally from the meter's last figures; queuedForSync tells
        // the UI that the server has not confirmed this fare yet.
        _tripCompletionData.value = TripCompletionResponse(
            finalFare = finalFare,
            distance = distanceKm,
            duration = durationMinutes,
            appliedDiscounts = selectedDiscountLabels(),
            queuedForSync = true,
            message = "Viaje cerrado en el teléfono; sincronización pendiente"
        )
        // The service is stopped before the trip state is cleared; _flagDrop is left untouched so
        // the final value stays visible.
        stopTaximeterService()
        _currentTrip.value = null
        // The driver is left in CIERRE_PENDIENTE rather than free, because the server has not
        // accepted the close yet.
        _driverStatus.value = DriverStatus.CIERRE_PENDIENTE
        _hasManualTrip.value = false
        activeManualTripId = null
        // Clearing the saved trip keeps a restart from restoring a taximeter for a trip already
        // closed on the phone.
        tripPersistenceHelper.clearActiveTrip()
    }
    
    // Funcionalidad de recuperación
    private val _hasManualTrip = MutableLiveData<Boolean>(false)

    // Estado de descuentos aplicados
    private val _appliedDiscountCodes = MutableLiveData<List<String>>(emptyList())
    
    /**
     * The defaults are read at call time, so a restore call inherits the current manual flag and
     * manual trip id.
     */
    private fun startTaximeterService(
        tripId: Int? = null,
        isManual: Boolean = _hasManualTrip.value == true,
        manualTripId: Int? = activeManualTripId
    ) {
        // Validate tripId before starting the service
        if (tripId == null || tripId <= 0) {
            // Ids of zero or below are rejected; the broadcast handler also treats -1 as "no
            // trip".
            Logger.w("⚠️ No se puede iniciar servicio de taxímetro: tripId inválido ($tripId)")
            return
        }
        val serviceIntent = Intent(context, TaximeterService::class.java).apply {
            action = "com.dralelia.action.START_TAXIMETER"
            putExtra("TRIP_ID", tripId)
            putExtra("IS_MANUAL_TRIP", isManual)
            // Enviar descuentos aplicados al taxímetro
            val discountCodes = _appliedDiscountCodes.value ?: emptyList()
            // Discounts are copied into the intent at start, so codes applied after this point do
            // not reach a running meter until the service is started again.
            putStringArrayListExtra("DISCOUNT_CODES", ArrayList(discountCodes))
            if (manualTripId != null) {
                putExtra("MANUAL_TRIP_ID", manualTripId)
            }
        }
        
        // Start service; foreground service on API 26+
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a background start must use startForegroundService, and the service
                // then has to call startForeground promptly or the system stops it.
                context.startForegroundService(serviceIntent)
            } else {
                // Fallback for API < 26
                context.startService(serviceIntent)
            }
            Logger.i("Taxímetro iniciado para viaje: $tripId")
            // Runs only when the start call did not throw.
            startTaximeterUpdates()
        } catch (e: Exception) {
            Logger.e(e, "Error iniciando servicio de taxímetro")
        }
    }
    
    private fun stopTaximeterService() {
        stopTaximeterUpdates()
        
        val serviceIntent = Intent(context, TaximeterService::class.java).apply {
            action = "com.dralelia.action.STOP_TAXIMETER"
        }
        // A plain startService is enough to deliver the stop action.
        context.startService(serviceIntent)
        
        // NOTA: El flag_drop se mantiene para mostrar el último valor hasta que
        // se inicie un nuevo viaje. Esto permite que el conductor vea el precio final
        // en la pantalla de completación incluso después de que el taxímetro se detenga.
    }
    
    /**
     * Restaura el taxímetro si hay un viaje activo.
     */
    fun restoreTaximeterIfNeeded(tripId: Int) {
        Logger.i("Restaurando taxímetro para viaje #$tripId si es necesario")
        startTaximeterService(tripId = tripId)
    }
    
    @Suppress("DEPRECATION")
    fun handleTaximeterUpdate(intent: Intent) {
        if (intent.action == "com.dralelia.action.TAXIMETER_UPDATE") {
            val fare = intent.getDoubleExtra("fare", 0.0)
            val flagDrop = intent.getDoubleExtra("flag_drop", 0.0)
            // Read untyped so that an Int, Long or Double extra is accepted; any other type
            // becomes 0.0.
            val idleSeconds = (intent.extras?.get("idle_seconds") as? Number)?.toDouble() ?: 0.0
            val distanceKm = intent.getDoubleExtra("distance_km", 0.0)
            latestMeterDistanceKm = distanceKm.coerceAtLeast(0.0)
            latestMeterDurationMinutes = intent.getIntExtra("duration_minutes", 0).coerceAtLeast(0)
            latestMeterElapsedSeconds = intent.getLongExtra("elapsed_seconds", 0L).coerceAtLeast(0L)
            latestMeterIdleSeconds = idleSeconds.coerceAtLeast(0.0)
            latestSecondsPerIdleUnit = intent.getIntExtra("seconds_per_idle_unit", 0).coerceAtLeast(0)
            latestMetersPerUnit = intent.getIntExtra("meters_per_unit", 0).coerceAtLeast(0)
            latestMeterDistanceFactor = intent.getDoubleExtra("meter_distance_factor", 1.0).coerceAtLeast(0.0)
            latestMeterAlgorithmVersion = intent.getStringExtra("meter_algorithm_version")
            // Older broadcasts without clock_units fall back to total_units, e.g. total_units 12
            // and no clock_units gives 12.
            latestClockUnits = intent.getIntExtra("clock_units", intent.getIntExtra("total_units", 0)).coerceAtLeast(0)
            latestClockProgress = intent.getDoubleExtra("clock_progress", 0.0).coerceIn(0.0, 1.0)
            // When billable time is absent, raw idle seconds stand in for it.
            latestBillableTimeSeconds = intent.getDoubleExtra("billable_time_seconds", idleSeconds).coerceAtLeast(0.0)
            latestBillableDistanceMeters = intent.getDoubleExtra("billable_distance_meters", 0.0).coerceAtLeast(0.0)
            latestCrossoverSpeedKmh = intent.getDoubleExtra("crossover_speed_kmh", 0.0).coerceAtLeast(0.0)

            val broadcastTripId = intent.getIntExtra("trip_id", -1)
            // Manual state changes only when the broadcast names a real trip and carries the flag
            // explicitly; otherwise the previous manual state is kept.
            if (broadcastTripId > 0 && intent.hasExtra("is_manual_trip")) {
                val broadcastIsManual = intent.getBooleanExtra("is_manual_trip", false)
                _hasManualTrip.value = broadcastIsManual
                // A missing or non-positive manual id is stored as null, so the queued close then
                // falls back to the tripId argument.
                val manualTripId = intent.getIntExtra("manual_trip_id", -1).takeIf { it > 0 }
                activeManualTripId = manualTripId
                if (broadcastIsManual) {
                    tripPersistenceHelper.saveManualTripIdentity(manualTripId)
                } else {
                    tripPersistenceHelper.clearManualTripIdentity()
                }
            }
            // A broadcast without a session id keeps the previous one, so the idempotency key
            // stays stable across updates.
            activeMeterSessionId = intent.getStringExtra("meter_session_id") ?: activeMeterSessionId
            // Coordinates update only as a pair, so a lone latitude never mixes with an older
            // longitude.
            if (intent.hasExtra("meter_last_latitude") && intent.hasExtra("meter_last_longitude")) {
                lastMeterLatitude = intent.getDoubleExtra("meter_last_latitude", 0.0)
                lastMeterLongitude = intent.getDoubleExtra("meter_last_longitude", 0.0)
            }
            
            // Leer estado offline del intent
            val isOffline = intent.getBooleanExtra("is_offline_mode", false)
            _isTaximeterOffline.value = isOffline
            
            // #region agent log
            writeDebugLog("MainViewModel.kt:369", "Broadcast recibido", mapOf("distanceKm" to distanceKm, "fare" to fare, "flagDrop" to flagDrop, "idleSeconds" to idleSeconds), "F")
            // #endregion
            
            Logger.i("📊 Broadcast recibido: fare=$$fare, flag_drop=$$flagDrop, idle_seconds=$idleSeconds")

            // CRÍTICO: Actualizar flag_drop INMEDIATAMENTE si es mayor que 0
            // Esto asegura que la app móvil muestre el flag_drop actualizado
            // en tiempo real sin esperar a que se complete el viaje.
            if (flagDrop > 0) {
                // A zero flag drop in an update never overwrites a previously shown positive
                // value.
                val oldFlag = _flagDrop.value
                _flagDrop.value = flagDrop
                Logger.i("🔄 Flag drop actualizado INMEDIATAMENTE: $$oldFlag -> $$flagDrop")
            }
            
            val appliedSurcharges = intent.getStringArrayListExtra("applied_surcharges") ?: emptyList<String>()

            val fareInfo = mapOf(
                "fare" to fare,
                "distance_km" to distanceKm,
                "duration_minutes" to intent.getIntExtra("duration_minutes", 0),
                "idle_seconds" to idleSeconds,
                "fare_breakdown" to mapOf(
                    "flag_drop" to flagDrop,
                    "total_units" to intent.getIntExtra("total_units", 0),
                    "fare_per_unit" to intent.getDoubleExtra("fare_per_unit", 0.0),
                    "idle_units" to intent.getIntExtra("idle_units", 0),
                    "idle_seconds" to idleSeconds,
                    "distance_units" to intent.getIntExtra("distance_units", 0),
                    "clock_units" to latestClockUnits,
                    "clock_progress" to latestClockProgress,
                    "applied_surcharges" to appliedSurcharges
                ),
                "applied_surcharges" to appliedSurcharges
            )
            
            updateTaximeterDisplay(fareInfo)
        }
    }
    
    private fun startTaximeterUpdates() {
        // Las actualizaciones se manejan vía BroadcastReceiver
        Logger.i("Taxímetro iniciado, esperando actualizaciones")
    }
    
}
