/*
 * Keeps a WebSocket connection open from a started Android service and turns its trip messages
 * into stored trip rows, repository emissions, notifications and, for an accepted trip, a
 * broadcast plus an activity launch. onStartCommand connects only when the manager is neither
 * connected nor connecting, then registers one handler per message type on the shared
 * WebSocketManager. Each handler parses its JsonObject on the spot and then passes database,
 * network and UI work to one IO coroutine scope whose SupervisorJob keeps sibling jobs running
 * when one fails. onDestroy cancels that scope. Missing or JSON-null fields become null or fixed
 * defaults through the private JsonObject helpers.
 */
package com.dralelia.services

import android.content.Intent
import android.os.IBinder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.data.repositories.TripRepository
import com.dralelia.ui.MainActivity
import com.dralelia.utils.Logger
import com.dralelia.utils.TaxiNotificationManager
import com.dralelia.websocket.WebSocketManager
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class TripService : Hilt_TripService() {
    
    /**
     * Hilt fills this field during super.onCreate(), so it can be used in onStartCommand and in
     * the handlers but not in a field initializer.
     */
    @Inject
    lateinit var tripRepository: TripRepository
    
    @Inject
    lateinit var webSocketManager: WebSocketManager
    
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others or the scope
     * itself. Dispatchers.IO keeps repository and API calls off the main thread. The scope lives
     * exactly as long as this service instance.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()
    
    // Helper para manejar nulos de JSON de forma segura
    private fun JsonObject.getStringOrNull(key: String): String? {
        // get returns Kotlin null for an absent key and a JsonNull for an explicit null, and both
        // give null here, so {"message": null} and {} behave the same. A value that is an object
        // or an array still throws on asString, and the calling handler's catch handles that.
        val element = get(key)
        return if (element != null && !element.isJsonNull) element.asString else null
    }
    
    private fun JsonObject.getDoubleOrNull(key: String): Double? {
        // Gson's asDouble also parses numeric strings, so "12.5" and 12.5 both give 12.5, while a
        // non-numeric string throws NumberFormatException.
        val element = get(key)
        return if (element != null && !element.isJsonNull) element.asDouble else null
    }
    
    private fun JsonObject.getIntOrNull(key: String): Int? {
        // For a JSON number, asInt truncates toward zero, so 12.9 gives 12. A string such as
        // "12.9" goes through Integer.parseInt and throws instead.
        val element = get(key)
        return if (element != null && !element.isJsonNull) element.asInt else null
    }
    
    /**
     * Returning null means clients can't bind to this service. It only runs through start
     * commands.
     */
    override fun onBind(intent: Intent?): IBinder? = null
    
    override fun onCreate() {
        // Hilt performs its field injection inside super.onCreate(), so this call has to come
        // before any use of the injected fields.
        super.onCreate()
        Logger.i("TripService creado")
    }
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.i("🚀 TripService iniciado - startId: $startId")
        
        // Conectar WebSocket automáticamente
        val isConnected = webSocketManager.isConnected.value
        // Both flags are read so that no second connect is started while an earlier attempt is
        // still in progress.
        val isConnecting = webSocketManager.isConnecting.value
        Logger.i("🔌 Estado WebSocket - Conectado: $isConnected, Conectando: $isConnecting")
        
        if (!isConnected && !isConnecting) {
            Logger.i("🔌 Intentando conectar WebSocket desde TripService...")
            // The result is only logged. There is no retry here if the connection fails.
            val connectionResult = webSocketManager.connect()
            Logger.i("🔌 Resultado de conexión: $connectionResult")
        } else {
            Logger.i("🔌 WebSocket ya está conectado o conectándose, no se intenta nueva conexión")
        }
        
        // This runs on every start command, including each restart, not only the first one.
        setupWebSocketListeners()
        
        // Verificar estado del WebSocket tras 2 segundos
        scope.launch {
            // This delayed check only logs the state. It neither reconnects nor changes the state.
            delay(2000)
            val status = webSocketManager.isConnected.value
            Logger.i("🔌 Estado WebSocket después de 2 segundos: Conectado=$status")
            val connectionStatus = webSocketManager.getConnectionStatus()
            Logger.i("🔌 Estado completo: $connectionStatus")
        }
        
        // With START_STICKY the system recreates the service after killing it and may call this
        // method again with a null intent. The intent parameter is never read, so a null intent
        // changes nothing here.
        return START_STICKY // Reiniciar el servicio si es terminado
    }
    

    
    /**
     * Each registerHandler call maps a message type string to a lambda that receives the payload
     * JsonObject. return@registerHandler leaves only that lambda, which is how the missing-field
     * checks drop a message.
     */
    private fun setupWebSocketListeners() {
        // Confirmación de conexión
        webSocketManager.registerHandler("connection_established") { data ->
            try {
                val message = data.getStringOrNull("message")
                Logger.i("TripService: Conexión WebSocket establecida: $message")
            } catch (e: Exception) {
                Logger.e(e, "Error procesando connection_established")
            }
        }
        
        // Nuevo viaje
        webSocketManager.registerHandler("trip_request") { data ->
            try {
                Logger.i("TripService: Recibido trip_request del backend")
                // An explicit "trip_id": null is not caught by the null check. JsonNull.asInt
                // throws, and the message ends in the catch below as an error rather than as the
                // warning.
                val tripId = data.get("trip_id")?.asInt
                if (tripId == null) {
                    Logger.w("TripService: trip_request sin trip_id")
                    return@registerHandler
                }
                
                // The defaults differ by field: the origin becomes an empty string, the
                // destination and coordinates stay null, the fare and distance become 0.0, and the
                // status becomes "SOLICITADO".
                val originAddress = data.getStringOrNull("origin_address") ?: ""
                val destinationAddress = data.getStringOrNull("destination_address")
                val originLatitude = data.getDoubleOrNull("origin_latitude")
                val originLongitude = data.getDoubleOrNull("origin_longitude")
                val destinationLatitude = data.getDoubleOrNull("destination_latitude")
                val destinationLongitude = data.getDoubleOrNull("destination_longitude")
                val estimatedFare = data.getDoubleOrNull("estimated_fare") ?: 0.0
                val estimatedDistanceKm = data.getDoubleOrNull("estimated_distance_km") ?: 0.0
                val estimatedDurationMinutes = data.getIntOrNull("estimated_duration_minutes")
                val status = data.getStringOrNull("status") ?: "SOLICITADO"
                // This is the only handler that reads service option labels and disability notes
                // from the payload.
                val serviceOptionLabels = parseServiceOptionLabels(data)
                val disabilityNotes = data.getStringOrNull("disability_notes")
                
                Logger.i("TripService: Viaje #$tripId - Origen: $originAddress, Destino: $destinationAddress")
                
                // Convertir a TripEntity y guardar en BD
                val tripEntity = TripEntity(
                    id = tripId,
                    passengerId = null,
                    status = status,
                    originLatitude = originLatitude,
                    originLongitude = originLongitude,
                    originAddress = originAddress,
                    destinationLatitude = destinationLatitude,
                    destinationLongitude = destinationLongitude,
                    destinationAddress = destinationAddress,
                    estimatedDistanceKm = estimatedDistanceKm,
                    actualDistanceKm = estimatedDistanceKm,
                    estimatedFare = estimatedFare,
                    estimatedDurationMinutes = estimatedDurationMinutes,
                    serviceOptionLabels = serviceOptionLabels,
                    disabilityNotes = disabilityNotes
                )
                
                // The entity built above leaves passengerId null and seeds actualDistanceKm with
                // the estimated distance. A failed save is caught and logged, and the dispatch and
                // notification still run, so the offer reaches the Flow even when no row was
                // written.
                scope.launch {
                    try {
                        tripRepository.saveTrip(tripEntity)
                        Logger.d("TripService: Viaje #$tripId guardado en BD")
                    } catch (e: Exception) {
                        Logger.e(e, "Error guardando viaje en BD")
                    }
                    tripRepository.handleDispatchTripOffer(tripEntity)
                    Logger.i("TripService: Viaje #$tripId emitido al Flow (trip_request)")
                    
                    // Mostrar notificación
                    val notificationManager = TaxiNotificationManager(applicationContext)
                    // A new TaxiNotificationManager is built for each message from
                    // applicationContext. The fare passed here is 0.0 when the payload had none.
                    notificationManager.showTripRequestNotification(
                        tripId = tripId,
                        pickupAddress = originAddress,
                        destinationAddress = destinationAddress,
                        estimatedFare = estimatedFare
                    )
                    Logger.i("TripService: Notificación de viaje #$tripId mostrada")
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_request")
            }
        }
        
        // Nuevo viaje disponible
        webSocketManager.registerHandler("new_trip_request") { data ->
            try {
                // The id is looked up first at the top level and then inside a nested "data"
                // object, so {"data":{"trip_id":42}} yields 42. A top-level id wins when both are
                // present.
                val tripId = data.get("trip_id")?.asInt
                    ?: data.getAsJsonObject("data")?.get("trip_id")?.asInt
                if (tripId == null) {
                    Logger.w("TripService: new_trip_request sin trip_id")
                    return@registerHandler
                }
                
                // The message text also serves as the pickup text when the trip details don't
                // provide an origin.
                val message = data.getStringOrNull("message") ?: "Nuevo viaje disponible"
                Logger.i("TripService: Recibido new_trip_request - Viaje #$tripId - $message")
                
                scope.launch {
                    // Obtener detalles completos del viaje desde la API
                    val tripFromApi = tripRepository.fetchTripFromApi(tripId)
                    // A null result from fetchTripFromApi selects the minimal fallback entity
                    // below. A non-null result is mapped through tripToEntity.
                    if (tripFromApi != null) {
                        val tripEntity = tripRepository.tripToEntity(tripFromApi)
                        Logger.d("TripService: Detalle del viaje #$tripId obtenido desde API")
                        
                        try {
                            tripRepository.saveTrip(tripEntity)
                        } catch (e: Exception) {
                            Logger.e(e, "Error guardando viaje en BD")
                        }
                        
                        // This path uses handleBroadcastTripHint, while trip_request uses
                        // handleDispatchTripOffer. The legacy new_trip handler uses the same call
                        // as this path.
                        tripRepository.handleBroadcastTripHint(tripEntity)
                        
                        val notificationManager = TaxiNotificationManager(applicationContext)
                        // When the fetched trip has no origin address, the message text is shown
                        // as the pickup instead.
                        notificationManager.showTripRequestNotification(
                            tripId = tripId,
                            pickupAddress = tripEntity.originAddress ?: message,
                            destinationAddress = tripEntity.destinationAddress,
                            estimatedFare = tripEntity.estimatedFare
                        )
                        
                        Logger.i("TripService: Viaje #$tripId emitido y notificación mostrada (new_trip_request)")
                        // Returning here keeps the fallback branch below from also saving,
                        // emitting and notifying for the same trip.
                        return@launch
                    }
                    
                    // Fallback si no se pudo obtener detalles del API
                    val tripEntity = TripEntity(
                        id = tripId,
                        status = "SOLICITADO",
                        originAddress = message,
                        destinationAddress = null,
                        estimatedFare = null,
                        updatedAt = Date()
                    )
                    // The fallback entity holds only the id, the "SOLICITADO" status, the message
                    // as origin and an updatedAt of now. Every field not named takes TripEntity's
                    // defaults.
                    Logger.w("TripService: No se pudo cargar viaje #$tripId desde API, usando datos mínimos")
                    
                    try {
                        tripRepository.saveTrip(tripEntity)
                    } catch (e: Exception) {
                        Logger.e(e, "Error guardando viaje en BD")
                    }
                    
                    tripRepository.handleBroadcastTripHint(tripEntity)
                    
                    val notificationManager = TaxiNotificationManager(applicationContext)
                    notificationManager.showTripRequestNotification(
                        tripId = tripId,
                        pickupAddress = message,
                        destinationAddress = null,
                        estimatedFare = null
                    )
                    
                    Logger.i("TripService: Viaje #$tripId emitido y notificación mostrada (new_trip_request)")
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando new_trip_request")
            }
        }
        
        // Nuevo viaje disponible (formato anterior)
        webSocketManager.registerHandler("new_trip") { data ->
            try {
                Logger.d("TripService: Recibido mensaje legacy new_trip")
                // getAsJsonObject returns null when the "trip" key is missing, which ends handling
                // with a warning. A "trip" value that is not an object throws and is logged by the
                // catch.
                val tripObj = data.getAsJsonObject("trip") ?: run {
                    Logger.w("TripService: new_trip sin objeto trip")
                    return@registerHandler
                }
                
                // Three separate exits cover a missing trip object, a missing id key and an
                // explicit JSON null id. Only then is asInt called.
                val idElement = tripObj.get("id") ?: run {
                    Logger.w("TripService: new_trip sin trip.id")
                    return@registerHandler
                }
                if (idElement.isJsonNull) {
                    Logger.w("TripService: new_trip con trip.id nulo")
                    return@registerHandler
                }
                val id = idElement.asInt
                val passengerId = tripObj.getIntOrNull("passenger_id")
                val pickupAddress = tripObj.getStringOrNull("origin_address") ?: ""
                val dropoffAddress = tripObj.getStringOrNull("destination_address")
                val fare = tripObj.getDoubleOrNull("estimated_fare") ?: 0.0
                // This older format carries its distance as "distance_km", not
                // "estimated_distance_km", and the status is always set to "SOLICITADO".
                val distance = tripObj.getDoubleOrNull("distance_km") ?: 0.0
                
                val tripEntity = TripEntity(
                    id = id,
                    passengerId = passengerId,
                    status = "SOLICITADO",
                    originAddress = pickupAddress,
                    destinationAddress = dropoffAddress,
                    estimatedDistanceKm = distance,
                    estimatedFare = fare
                )
                // Unlike the other two new-trip handlers, this one never calls saveTrip. The trip
                // is only emitted and notified.
                scope.launch {
                    tripRepository.handleBroadcastTripHint(tripEntity)
                    val notificationManager = TaxiNotificationManager(applicationContext)
                    // Only the trip id is passed. Address and fare details are not given to the
                    // notification in this format.
                    notificationManager.showTripRequestNotification(id)
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando new_trip")
            }
        }
        
        
        // Actualización de viaje
        webSocketManager.registerHandler("trip_update") { data ->
            try {
                val updateType = data.get("update_type")?.asString
                
                // Only the "driver_arrived_at_pickup" update type is acted on, and only by
                // logging. Every other update type is ignored.
                if (updateType == "driver_arrived_at_pickup") {
                    Logger.i("TripService: Conductor llegó al punto de recogida (trip_update)")
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_update en TripService")
            }
        }
        
        // No-show
        webSocketManager.registerHandler("passenger_no_show_cancel_eligible") { data ->
            try {
                // The payload is not read. This handler only logs.
                Logger.i("TripService: Pasajero elegible para cancelación por no-show")
            } catch (e: Exception) {
                Logger.e(e, "Error procesando passenger_no_show_cancel_eligible en TripService")
            }
        }
        
        // Viaje cancelado
        webSocketManager.registerHandler("trip_cancelled") { data ->
            try {
                val tripId = data.get("trip_id")?.asInt
                if (tripId != null) {
                    Logger.i("TripService: Viaje #$tripId cancelado")
                } else {
                    Logger.d("Viaje cancelado recibido (sin trip_id)")
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_cancelled en TripService")
            }
        }
        
        // Viaje tomado por otro conductor
        webSocketManager.registerHandler("trip_taken") { data ->
            try {
                val tripId = data.get("trip_id")?.asInt
                val message = data.getStringOrNull("message")
                // tripId may be null here and is then logged as "null". No early return happens.
                Logger.i("TripService: Viaje #$tripId fue tomado por otro conductor: $message")
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_taken en TripService")
            }
        }
        
        // Viaje aceptado - notificar a MainActivity
        webSocketManager.registerHandler("trip_accepted") { data ->
            try {
                // Unlike the handlers above, a missing trip_id ends the message with a warning
                // before any coroutine starts.
                val tripId = data.get("trip_id")?.asInt ?: run {
                    Logger.w("TripService: trip_accepted sin trip_id")
                    return@registerHandler
                }
                
                Logger.i("TripService: Viaje #$tripId aceptado exitosamente")
                
                // The nested "data" object is optional. Its presence decides between the merge
                // branch and the API-or-local branch below.
                val tripObj = data.getAsJsonObject("data")
                
                scope.launch {
                    try {
                    // The stored row acts as a per-field fallback. For example, with a payload
                    // fare of 15.0, no destination_address in the payload and a stored destination
                    // of "Calle 5", the result keeps the fare 15.0 and the destination "Calle 5".
                    // driverId, vehicleId, the labels and the notes always come from the stored
                    // row, and acceptedAt is reset to now.
                    val existingTrip = tripRepository.getTripById(tripId)
                    val tripEntity = if (tripObj != null) {
                        val originAddress = tripObj.getStringOrNull("origin_address") ?: existingTrip?.originAddress ?: ""
                        val destinationAddress = tripObj.getStringOrNull("destination_address") ?: existingTrip?.destinationAddress
                        val originLatitude = tripObj.getDoubleOrNull("origin_latitude") ?: existingTrip?.originLatitude
                        val originLongitude = tripObj.getDoubleOrNull("origin_longitude") ?: existingTrip?.originLongitude
                        val destinationLatitude = tripObj.getDoubleOrNull("destination_latitude") ?: existingTrip?.destinationLatitude
                        val destinationLongitude = tripObj.getDoubleOrNull("destination_longitude") ?: existingTrip?.destinationLongitude
                        val estimatedFare = tripObj.getDoubleOrNull("estimated_fare") ?: existingTrip?.estimatedFare
                        val estimatedDistanceKm = tripObj.getDoubleOrNull("estimated_distance_km") ?: existingTrip?.estimatedDistanceKm
                        val estimatedDurationMinutes = tripObj.getIntOrNull("estimated_duration_minutes") ?: existingTrip?.estimatedDurationMinutes
                        // The payload's status wins when present. Otherwise the status becomes
                        // "ACEPTADO", whatever the stored row holds.
                        val status = tripObj.getStringOrNull("status") ?: "ACEPTADO"
                        val passengerId = tripObj.getIntOrNull("passenger_id") ?: existingTrip?.passengerId
                        TripEntity(
                            id = tripId,
                            passengerId = passengerId,
                            driverId = existingTrip?.driverId,
                            vehicleId = existingTrip?.vehicleId,
                            status = status,
                            originLatitude = originLatitude,
                            originLongitude = originLongitude,
                            originAddress = originAddress,
                            destinationLatitude = destinationLatitude,
                            destinationLongitude = destinationLongitude,
                            destinationAddress = destinationAddress,
                            estimatedDistanceKm = estimatedDistanceKm,
                            actualDistanceKm = estimatedDistanceKm,
                            estimatedFare = estimatedFare,
                            estimatedDurationMinutes = estimatedDurationMinutes,
                            serviceOptionLabels = existingTrip?.serviceOptionLabels,
                            disabilityNotes = existingTrip?.disabilityNotes,
                            acceptedAt = Date(),
                            updatedAt = Date()
                        )
                    } else {
                        // The fallbacks are tried in order: the API trip, then the stored row,
                        // then a bare entity carrying only the id, "ACEPTADO" and timestamps.
                        Logger.w("TripService: trip_accepted sin objeto data; intentando API o BD local")
                        val fromApi = tripRepository.fetchTripFromApi(tripId)
                        if (fromApi != null) {
                            val mapped = tripRepository.tripToEntity(fromApi)
                            // copy keeps every field mapped from the API and overrides only the
                            // status and the two timestamps.
                            mapped.copy(
                                status = "ACEPTADO",
                                acceptedAt = Date(),
                                updatedAt = Date()
                            )
                        } else {
                            existingTrip?.copy(
                                status = "ACEPTADO",
                                acceptedAt = Date(),
                                updatedAt = Date()
                            ) ?: TripEntity(
                                id = tripId,
                                status = "ACEPTADO",
                                acceptedAt = Date(),
                                updatedAt = Date()
                            )
                        }
                    }
                    
                    // A failed save skips both the broadcast and the
                    // activity launch. The row is always written before MainActivity is told.
                    tripRepository.saveTrip(tripEntity)
                    Logger.i("TripService: Viaje #$tripId guardado en BD con estado: ${tripEntity.status}")
                    
                    // Enviar Broadcast a MainActivity para cambiar estado
                    val intent = Intent("com.dralelia.ACTION_TRIP_ACCEPTED").apply {
                        // setPackage limits delivery of the broadcast to receivers inside this
                        // app's own package.
                        putExtra("TRIP_ID", tripId)
                        setPackage(packageName)
                    }
                    sendBroadcast(intent)
                    
                    // También iniciar MainActivity si está cerrada
                    val launchIntent = Intent(applicationContext, MainActivity::class.java).apply {
                        // FLAG_ACTIVITY_NEW_TASK is required when a service starts an activity.
                        // SINGLE_TOP sends the intent to an existing top instance of MainActivity
                        // instead of stacking a new one.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        action = "com.dralelia.ACTION_TRIP_ACCEPTED"
                        putExtra("TRIP_ID", tripId)
                    }
                    // The same action and TRIP_ID extra are sent both by broadcast and by launch
                    // intent, so MainActivity can receive either one.
                    startActivity(launchIntent)
                    
                    Logger.i("TripService: Viaje #$tripId notificado a MainActivity (Broadcast + Intent)")
                    } catch (e: Exception) {
                        // This inner catch covers the repository calls, the broadcast and the
                        // activity start inside the coroutine. The outer catch only sees failures
                        // while reading trip_id and data before the launch.
                        Logger.e(e, "Error procesando trip_accepted en TripService")
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error procesando trip_accepted en TripService")
            }
        }
        
    }
    

    
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops unfinished saves, fetches and notifications at their next
        // suspension point. A later instance of the service gets a fresh scope.
        scope.cancel()
    }
    
    /**
     * Each array element that is an object contributes its "label", or its "code" when "label" is
     * absent. Elements that are not objects, and blank results, are skipped. For example,
     * [{"label":"A"},{"code":"B"},{"label":""},"x"] gives "A, B": the empty label does not fall
     * back to its code because it is not null.
     */
    private fun parseServiceOptionLabels(data: JsonObject): String? {
        val arr = data.getAsJsonArray("service_option_labels") ?: return null
        val labels = mutableListOf<String>()
        arr.forEach { element ->
            if (element.isJsonObject) {
                val obj = element.asJsonObject
                val label = obj.get("label")?.asString ?: obj.get("code")?.asString
                label?.let { if (it.isNotBlank()) labels.add(it) }
            }
        }
        // A missing key, an empty array or an array with no usable labels all give null rather
        // than an empty string.
        return labels.joinToString(", ").takeIf { it.isNotBlank() }
    }
    
}
