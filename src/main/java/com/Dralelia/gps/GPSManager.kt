/*
 * Supplies the device's location as one-shot fixes, a continuous stream and a last-known position.
 * getCurrentLocation and startTracking pass every fix through LocationValidator's synchronous
 * driver-presence check. startTracking stores its LocationCallback in a shared field. stopTracking
 * and setFareTrackingActive use that field to remove or re-register updates, and the flow's close
 * handler clears it. Fixes come from the fused client, or from the platform GPS provider when Play
 * Services is unavailable; that provider's listener forwards into the same callback. A volatile
 * interval (5 s idle, 1 s during fare tracking) is read when tracking starts and when updates are
 * re-registered.
 */
package com.dralelia.gps

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.dralelia.utils.Logger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.tasks.await

/**
 * Scoped as a singleton in the injection graph, so the stored callback and interval are shared by
 * every injection site.
 */
@Singleton
class GPSManager @Inject constructor(
    private val context: Context
) {
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)
    /**
     * Holds the callback of the running tracking flow, or null when nothing is registered;
     * setFareTrackingActive compares it by identity to detect that tracking was stopped or
     * restarted.
     */
    private var locationCallback: LocationCallback? = null
    private val locationValidator = LocationValidator()
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    // Sin Google Play Services el cliente fused no entrega ubicaciones: se usa el GPS del dispositivo
    private val useDeviceGps: Boolean
        get() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS
    /**
     * Wraps each platform fix in a one-element LocationResult so it goes through the same sorting,
     * validation and emission as fused results; with no callback stored the fix is dropped.
     */
    private val deviceGpsListener = LocationListener { location ->
        locationCallback?.onLocationResult(LocationResult.create(listOf(location)))
    }
    
    // Estado para controlar la frecuencia de actualizaciones
    @Volatile
    private var currentUpdateIntervalMs: Long = 5_000L
    
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): Location? {
        // Tries the cached fix first and requests a fresh high-accuracy fix only when there is
        // none or it fails validation; any exception, such as a missing permission or a failed
        // task, yields null.
        return try {
            // Primero intentamos obtener la última ubicación conocida
            val lastLocation = fusedLocationClient.lastLocation.await()
            
            // Si hay una última ubicación válida, la usamos
            if (lastLocation != null && locationValidator.validateForDriverPresenceSync(lastLocation)) {
                Logger.d("Usando última ubicación conocida")
                return lastLocation
            }
            
            // Si no, intentamos obtener una nueva ubicación
            val currentLocation = fusedLocationClient.getCurrentLocation(
                Priority.PRIORITY_HIGH_ACCURACY,
                null
            ).await()
            
            // A null result from the fresh request means no fix could be obtained, so null is
            // returned without validation.
            currentLocation?.let {
                if (locationValidator.validateForDriverPresenceSync(it)) {
                    Logger.d("GPS obtenido: ${it.latitude}, ${it.longitude}, precisión: ${it.accuracy}m")
                    it
                } else {
                    Logger.w("Ubicación obtenida pero no válida (sync)")
                    null
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "Error obteniendo ubicación GPS")
            null
        }
    }
    
    /**
     * Each collection builds a new callback and stores it in the shared field, replacing any
     * previous one.
     */
    fun startTracking(): Flow<Location> = callbackFlow {
        Logger.i("🚀 GPSManager.startTracking() llamado - intervalo: ${currentUpdateIntervalMs}ms")
        
        // The interval is read once here; later changes reach the running registration through
        // setFareTrackingActive.
        val locationRequest = createLocationRequest(currentUpdateIntervalMs)
        
        Logger.d("📍 GPSManager: LocationRequest creado - priority: ${locationRequest.priority}, interval: ${locationRequest.interval}ms, minInterval: ${locationRequest.minUpdateIntervalMillis}ms")
        
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                Logger.d("📍 GPSManager: onLocationResult llamado - cantidad de ubicaciones: ${result.locations.size}")
                
                // Un LocationResult puede traer varias ubicaciones: se ordenan por
                // elapsedRealtimeNanos y luego por time, y se descartan las repetidas.
                val locations = result.locations
                    .sortedWith(
                        compareBy<Location> { it.elapsedRealtimeNanos }
                            .thenBy { it.time }
                    )
                    .distinctBy { it.elapsedRealtimeNanos }
                
                // Example: elapsed nanos 200, 100, 200 with times 9, 5, 7 sort to (100,5),
                // (200,7), (200,9); distinctBy keeps the first per key, so (200,9) is dropped. An
                // empty batch is only logged.
                if (locations.isEmpty()) {
                    Logger.w("⚠️ GPSManager: onLocationResult recibido sin ubicaciones")
                } else {
                    locations.forEach { location ->
                        Logger.d("📍 GPSManager: Ubicación recibida - lat: ${location.latitude}, lon: ${location.longitude}, accuracy: ${location.accuracy}m, provider: ${location.provider}, time: ${location.time}, speed: ${location.speed}m/s")
                        
                        val isValid = locationValidator.validateForDriverPresenceSync(location)
                        Logger.d("📍 GPSManager: Validación sync conductor - resultado: $isValid")
                        
                        if (isValid) {
                            Logger.i("✅ GPSManager: Nueva ubicación válida - lat: ${location.latitude}, lon: ${location.longitude}, precisión: ${location.accuracy}m, provider: ${location.provider}")
                            // trySend does not suspend on the main looper; its result is
                            // unchecked, so a fix the channel cannot accept is discarded.
                            trySend(location)
                        } else {
                            Logger.w("⚠️ GPSManager: Ubicación rechazada por validación - lat: ${location.latitude}, lon: ${location.longitude}, accuracy: ${location.accuracy}m, provider: ${location.provider}")
                        }
                    }
                }
            }
        }
        
        // The source is chosen once, at registration; switching Play Services availability later
        // does not move a running flow.
        if (useDeviceGps) {
            Logger.d("📍 GPSManager: Sin Google Play Services, registrando el proveedor GPS del dispositivo...")
            requestDeviceGpsUpdates(currentUpdateIntervalMs)
        } else {
            Logger.d("📍 GPSManager: Registrando LocationCallback con FusedLocationProviderClient...")
            // Callbacks are delivered on the main thread.
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback!!,
                Looper.getMainLooper()
            )
        }
        Logger.i("✅ GPSManager: LocationCallback registrado exitosamente")
        
        // Runs when the collector cancels; updates are removed from both sources whichever one was
        // used, then the field is cleared.
        awaitClose {
            Logger.i("🛑 GPSManager: Deteniendo tracking GPS")
            locationCallback?.let {
                fusedLocationClient.removeLocationUpdates(it)
                locationManager.removeUpdates(deviceGpsListener)
                Logger.d("📍 GPSManager: LocationUpdates removidos")
            }
            locationCallback = null
        }
    }
    
    /**
     * Removes updates without closing the flow; a collector stays suspended until it cancels, and
     * its awaitClose then finds the field null.
     */
    fun stopTracking() {
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
            locationManager.removeUpdates(deviceGpsListener)
            locationCallback = null
            Logger.i("Tracking GPS detenido")
        }
    }

    fun setFareTrackingActive(active: Boolean) {
        // Example: active=true gives 1000 ms; calling again with the same value returns early
        // without touching any registration.
        val newIntervalMs = if (active) 1_000L else 5_000L
        if (newIntervalMs == currentUpdateIntervalMs) return

        currentUpdateIntervalMs = newIntervalMs
        // With no tracking running, only the stored interval changes, so the next startTracking
        // picks it up.
        val callback = locationCallback ?: return
        if (useDeviceGps) {
            // LocationManager reemplaza la solicitud previa del mismo listener
            requestDeviceGpsUpdates(newIntervalMs)
            return
        }

        // Re-registers only after removal completes; the identity check skips it if the callback
        // was cleared or replaced in the meantime.
        fusedLocationClient.removeLocationUpdates(callback).addOnCompleteListener {
            if (locationCallback !== callback) return@addOnCompleteListener
            try {
                val newRequest = createLocationRequest(newIntervalMs)
                fusedLocationClient.requestLocationUpdates(
                    newRequest,
                    callback,
                    Looper.getMainLooper()
                )
                Logger.i("📍 Frecuencia GPS actualizada a ${newIntervalMs}ms; viajeActivo=$active")
            } catch (e: SecurityException) {
                Logger.e(e, "No se pudo cambiar la frecuencia GPS")
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestDeviceGpsUpdates(intervalMs: Long) {
        // A minimum distance of 0 leaves time as the only filter on platform updates.
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            intervalMs,
            0f,
            deviceGpsListener,
            Looper.getMainLooper()
        )
    }

    /**
     * Example for 1000 ms: interval and minimum interval 1000, batching delay up to 2000, no
     * distance filter, and the first fix waits for accuracy.
     */
    private fun createLocationRequest(intervalMs: Long) =
        LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            intervalMs
        ).apply {
            setMinUpdateIntervalMillis(intervalMs)
            setMaxUpdateDelayMillis(intervalMs * 2)
            setMinUpdateDistanceMeters(0f)
            setWaitForAccurateLocation(true)
        }.build()
    
    /**
     * Reports only whether the GPS provider is enabled, not permission or whether a fix exists.
     */
    fun isGPSAvailable(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
    
    @SuppressLint("MissingPermission")
    suspend fun getLastKnownLocation(): Location? {
        return try {
            // Returns the cached fix without validation; null when none exists or the call throws.
            if (useDeviceGps) locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            else fusedLocationClient.lastLocation.await()
        } catch (e: Exception) {
            Logger.e(e, "Error obteniendo última ubicación")
            null
        }
    }
}
