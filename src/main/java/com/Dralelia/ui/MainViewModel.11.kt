package com.dralelia.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonSyntaxException
import com.dralelia.api.ApiService
import com.dralelia.data.repositories.TripRepository
import com.dralelia.models.Trip
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Logger
import com.dralelia.utils.TaxiNotificationManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject

@HiltViewModel
class MainViewModel @Inject constructor(
    internal val apiService: ApiService,
    internal val tripRepository: TripRepository,
    private val authManager: AuthManager,
    @ApplicationContext private val context: Context
) : BaseViewModel() {

    // LiveData para viajes recientes
    private val _recentTrips = MutableLiveData<List<Trip>>()

    /**
     * Carga los viajes recientes del conductor
     */
    fun loadRecentTrips(completedTripId: Int? = null) {
        launch {
            try {
                Logger.d("🔄 Cargando viajes recientes...")
                // Only the first page of 10 trips is requested, which is why a just-completed trip
                // may be missing and need the direct lookup.
                val response = apiService.getDriverTrips(limit = 10, offset = 0)
                if (response.isSuccessful && response.body() != null) {
                    val trips = response.body()!!.trips
                    
                    // Verificar específicamente si el viaje completado está en la lista recibida del backend
                    var completedTripFromBackend: Trip? = null
                    if (completedTripId != null) {
                        val completedTripInList = trips.find { it.id == completedTripId }
                        if (completedTripInList != null) {
                            Logger.d("✅ Viaje #$completedTripId encontrado en la lista de viajes recientes")
                        } else {
                            Logger.w("⚠️ Viaje #$completedTripId no encontrado en la lista de viajes recientes. Buscando específicamente...")
                            // Intentar obtener el viaje directamente para agregarlo manualmente
                            try {
                                val singleTripResponse = apiService.getTripById(completedTripId)
                                if (singleTripResponse.isSuccessful && singleTripResponse.body() != null) {
                                    completedTripFromBackend = singleTripResponse.body()
                                    Logger.d("✅ Viaje #$completedTripId encontrado específicamente. Agregando a la lista...")
                                } else {
                                    Logger.w("⚠️ No se pudo obtener el viaje #$completedTripId específicamente (código: ${singleTripResponse.code()})")
                                }
                            } catch (e: Exception) {
                                Logger.e(e, "❌ Error buscando viaje #$completedTripId específicamente")
                            }
                        }
                    }
                    
                    Logger.d("📋 IDs de viajes recibidos del backend: ${trips.map { it.id }.joinToString(", ")}")
                    
                    // Ordenar viajes por fecha más reciente (completed_at o requested_at)
                    val sortedTrips = trips.sortedByDescending { trip ->
                        try {
                            // Priorizar completed_at si está disponible, sino usar requested_at
                            val date = trip.completedAt?.time ?: trip.requestedAt?.let {
                                try {
                                    // Intentar parsear como Instant (ISO 8601 con zona horaria)
                                    val instant = if (it.endsWith("Z") || it.contains("+") || 
                                                     (it.length >= 6 && (it.substring(it.length - 6).startsWith("+") || 
                                                                         it.substring(it.length - 6).startsWith("-")))) {
                                        Instant.parse(it)
                                    } else {
                                        // Si no tiene zona horaria, asumir UTC
                                        Instant.parse(it + "Z")
                                    }
                                    instant.toEpochMilli()
                                } catch (e: Exception) {
                                    // An unparseable requestedAt yields 0 so the trip sorts after
                                    // every dated trip instead of aborting the whole sort.
                                    0L
                                }
                            } ?: 0L
                            date
                        } catch (e: Exception) {
                            // Any other failure while building the key also falls back to 0,
                            // keeping the sort total.
                            0L
                        }
                    }
                    
                    // Si encontramos el viaje completado pero no está en la lista, agregarlo al inicio
                    val finalSortedTrips = if (completedTripFromBackend != null) {
                        // The separately fetched trip is prepended only when it is absent, so it
                        // never appears twice; when added it stays first regardless of its date.
                        val tripExists = sortedTrips.any { it.id == completedTripFromBackend!!.id }
                        if (!tripExists) {
                            Logger.d("📌 Colocando viaje recién completado #${completedTripFromBackend!!.id} al inicio de la lista")
                            listOf(completedTripFromBackend!!) + sortedTrips
                        } else {
                            sortedTrips
                        }
                    } else {
                        sortedTrips
                    }
                    
                    Logger.d("✅ Viajes recientes cargados: ${finalSortedTrips.size} viajes (total recibidos: ${trips.size})")
                    // Sorting never drops elements, so this warning only fires if the list is
                    // transformed unexpectedly.
                    if (finalSortedTrips.isEmpty() && trips.isNotEmpty()) {
                        Logger.w("⚠️ ADVERTENCIA: Se recibieron ${trips.size} viajes pero la lista ordenada está vacía")
                    }
                    finalSortedTrips.forEachIndexed { index, trip ->
                        // Log detallado de cada viaje para debugging
                        val completedTime = trip.completedAt?.time
                        val createdTime = trip.createdAt?.time
                        val requestedTime = trip.requestedAt?.let {
                            try {
                                // Intentar parsear como Instant (ISO 8601)
                                val instant = if (it.endsWith("Z") || it.contains("+") || 
                                                 (it.length >= 6 && (it.substring(it.length - 6).startsWith("+") || 
                                                                     it.substring(it.length - 6).startsWith("-")))) {
                                    Instant.parse(it)
                                } else {
                                    Instant.parse(it + "Z")
                                }
                                instant.toEpochMilli()
                            } catch (e: Exception) {
                                null
                            }
                        }
                        // This key is only logged and includes createdAt and Long.MIN_VALUE; the
                        // list order comes from the sortedByDescending key above, which uses
                        // completedAt then requestedAt.
                        val sortDate = completedTime ?: createdTime ?: requestedTime ?: Long.MIN_VALUE
                        Logger.d("  ${index + 1}. Viaje #${trip.id} - ${trip.status} - Origen: ${trip.originAddress} - Destino: ${trip.destinationAddress} - SortKey: $sortDate (completedAt: $completedTime, createdAt: $createdTime, requestedAt: ${trip.requestedAt} -> $requestedTime)")
                    }
                    // Fallback: si se acaba de completar y la lista vino vacía, mantenemos la actual para evitar pantalla en blanco
                    if (completedTripId != null && finalSortedTrips.isEmpty() && _recentTrips.value?.isNotEmpty() == true) {
                        Logger.w("⚠️ Backend devolvió lista vacía tras completar viaje. Manteniendo lista actual para evitar UI vacía.")
                    } else {
                        _recentTrips.value = finalSortedTrips
                        Logger.d("📋 Lista de viajes recientes actualizada en LiveData: ${finalSortedTrips.size} viajes")
                    }
                } else {
                    // A 401 clears the stored tokens; other error codes only log and leave the
                    // current list untouched.
                    if (response.code() == 401) {
                        Logger.w("❌ Token expirado al cargar viajes recientes - código 401")
                        authManager.clearTokens()
                    } else {
                        Logger.w("❌ Error cargando viajes: código ${response.code()}, mensaje: ${response.message()}")
                    }
                }
            } catch (e: JsonSyntaxException) {
                // This catch must precede the generic Exception catch; a body that is not valid
                // JSON is taken as a possible expired-token response and also clears tokens.
                Logger.e(e, "❌ Error parseando respuesta de viajes (puede ser token expirado o formato incorrecto)")
                // Si hay error de parsing, puede ser porque el token expiró y el servidor devolvió HTML/error
                // Limpiar tokens
                authManager.clearTokens()
            } catch (e: Exception) {
                Logger.e(e, "❌ Error cargando viajes recientes")
            }
        }
    }

    /**
     * Acepta un viaje
     */
    fun acceptTrip(tripId: Int) {
        launch {
            try {
                // Limpiar oferta de viaje
                tripRepository.clearIncomingTripOffer()
                
                // The notification is cancelled and the active trip reloaded only when the
                // repository reports success.
                if (tripRepository.acceptTrip(tripId)) {
                    // Cancelar notificación del viaje aceptado
                    val notificationManager = TaxiNotificationManager(context)
                    notificationManager.cancelTripRequestNotification(tripId)
                    loadActiveTrip()
                }
            } catch (e: Exception) {
                Logger.e(e, "Error aceptando viaje")
            }
        }
    }

}
