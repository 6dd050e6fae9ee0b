/*
 * Holds the navigation screen state as LiveData, with a read-only LiveData exposed beside each
 * private mutable one. loadTrip fetches a trip from the API, falls back to the local repository,
 * enriches the result with Nominatim geocoding on the IO dispatcher, and posts it to trip. The
 * update methods are pushed in by the caller and turn raw speed, progress, distance and ETA
 * numbers into display strings. Nothing here computes routes or reads location itself.
 */
package com.dralelia.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dralelia.api.ApiService
import com.dralelia.data.repositories.TripRepository
import com.dralelia.models.Trip
import com.dralelia.services.LocationService
import com.dralelia.ui.BaseViewModel
import com.dralelia.utils.Logger
import com.dralelia.utils.NominatimGeocoder

import javax.inject.Inject
import javax.inject.Named

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class NavigationViewModel @Inject constructor(
    private val apiService: ApiService,
    private val tripRepository: TripRepository,
    private val locationService: LocationService,
    @Named("routing") private val routingHttpClient: OkHttpClient
) : BaseViewModel() {

    /**
     * Stays unset until loadTrip finds a trip in either source, so observers see nothing when both
     * lookups fail.
     */
    private val _trip = MutableLiveData<Trip>()
    val trip: LiveData<Trip> = _trip

    /**
     * These Spanish placeholder texts are shown until the first updateInstruction or
     * updateRouteProgress call replaces them.
     */
    private val _currentInstruction = MutableLiveData<String>("Cargando instrucciones...")
    val currentInstruction: LiveData<String> = _currentInstruction

    private val _instructionDistance = MutableLiveData<String>("-- metros")
    val instructionDistance: LiveData<String> = _instructionDistance

    private val _routeProgress = MutableLiveData<Int>(0)
    val routeProgress: LiveData<Int> = _routeProgress

    private val _distanceRemaining = MutableLiveData<String>("-- km restantes")
    val distanceRemaining: LiveData<String> = _distanceRemaining

    private val _eta = MutableLiveData<String>("--:--")
    val eta: LiveData<String> = _eta

    private val _currentSpeed = MutableLiveData<Float>(0f)
    val currentSpeed: LiveData<Float> = _currentSpeed

    /**
     * Runs inside launch, so it returns at once and the result arrives later through trip. Any
     * exception not handled below, including one from the repository or the geocoder, is logged by
     * the outer catch, and no value is posted.
     */
    fun loadTrip(tripId: Int) {
        launch {
            try {
                // 1. Intentar cargar desde la API primero
                var loadedTrip: Trip? = null
                // The local database is tried when the API answers unsuccessfully, with an empty
                // body, or when the call itself fails.
                val response = try {
                    apiService.getTripById(tripId)
                } catch (e: CancellationException) {
                    // Rethrown so that a cancelled coroutine is not logged as an API failure,
                    // which would send the code on to the local fallback.
                    throw e
                } catch (e: Exception) {
                    Logger.e(e, "Error consultando la API para el viaje #$tripId")
                    null
                }
                // A non-null response can still be an error status or carry an empty body, so all
                // three conditions must hold before the API result is used.
                if (response != null && response.isSuccessful && response.body() != null) {
                    loadedTrip = response.body()
                } else {
                    // Fallback: cargar desde la BD local
                    val tripEntity = tripRepository.getTripById(tripId)
                    if (tripEntity != null) {
                        // The database entity is copied field by field into the same Trip model
                        // the API returns, so the geocoding step and observers never see which
                        // source was used.
                        loadedTrip = Trip(
                            id = tripEntity.id,
                            passengerId = tripEntity.passengerId,
                            driverId = tripEntity.driverId,
                            vehicleId = tripEntity.vehicleId,
                            status = tripEntity.status,
                            originLatitude = tripEntity.originLatitude,
                            originLongitude = tripEntity.originLongitude,
                            originAddress = tripEntity.originAddress,
                            destinationLatitude = tripEntity.destinationLatitude,
                            destinationLongitude = tripEntity.destinationLongitude,
                            destinationAddress = tripEntity.destinationAddress,
                            distanceKm = tripEntity.distanceKm,
                            estimatedFare = tripEntity.estimatedFare,
                            finalFare = tripEntity.finalFare,
                            createdAt = tripEntity.createdAt,
                            acceptedAt = tripEntity.acceptedAt,
                            startedAt = tripEntity.startedAt,
                            completedAt = tripEntity.completedAt
                        )
                        Logger.d("NavigationViewModel: Viaje #$tripId cargado desde BD local")
                    }
                }

                // 2. Enriquecer el viaje con la geocodificación de Nominatim
                loadedTrip?.let { t ->
                    val enriched = withContext(Dispatchers.IO) {
                        // The network geocoding call is kept off the caller's thread and uses the
                        // injected routing client.
                        NominatimGeocoder.enrichTripWithGeocoding(routingHttpClient, t)
                    }
                    // postValue is used because this can run off the main thread, while setValue
                    // is only allowed on it.
                    _trip.postValue(enriched)
                }
                // 3. Si no hubo trip (ni API ni BD), no se publica nada
            } catch (e: Exception) {
                Logger.e(e, "Error cargando viaje para navegación")
            }
        }
    }

    fun updateSpeed(speedKmh: Float) {
        // setValue, so this and the other update methods must be called on the main thread.
        _currentSpeed.value = speedKmh
    }

    fun updateRouteProgress(progress: Int, distanceRemainingKm: Double, etaSeconds: Long) {
        _routeProgress.value = progress
        // Formats with two decimals in the default locale, so 3.456 becomes "3.46 km restantes",
        // or "3,46" where a comma is the decimal separator.
        _distanceRemaining.value = String.format("%.2f km restantes", distanceRemainingKm)
        
        // Whole minutes are not folded into hours: 125 s gives "ETA: 02:05", and 3725 s gives
        // "ETA: 62:05".
        val etaMinutes = etaSeconds / 60
        val etaSecs = etaSeconds % 60
        _eta.value = String.format("ETA: %02d:%02d", etaMinutes, etaSecs)
    }

    fun updateInstruction(instruction: String, distanceMeters: Double) {
        _currentInstruction.value = instruction
        // Rounds to whole metres, so 149.6 is shown as "150 metros".
        _instructionDistance.value = String.format("%.0f metros", distanceMeters)
    }
}
