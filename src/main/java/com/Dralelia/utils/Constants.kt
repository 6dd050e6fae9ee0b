/*
 * Holds app-wide constants: API, GPS, WebSocket and routing limits, SharedPreferences keys,
 * notification channels and ids, and trip and driver status strings. AuthManager reads the
 * preference keys by these names, so changing a key string changes where session data is stored
 * and hides what was saved before. The screen-awake status set also lists one status as a bare
 * literal that has no constant of its own.
 */
package com.dralelia.utils

object Constants {
    // Default API URL
    const val API_BASE_URL_DEFAULT = "https://api.example/taxi"

    // Timeouts
    const val API_TIMEOUT = 30L
    const val GPS_TIMEOUT = 30000L
    const val TRIP_ACCEPT_TIMEOUT = 20L // segundos
    
    // GPS
    const val GPS_UPDATE_INTERVAL = 5000L // 5 segundos
    const val GPS_MIN_ACCURACY = 30.0 // metros
    const val LOCATION_SYNC_INTERVAL = 5000L // 5 segundos
    /** Posición inicial del mapa. */
    const val DEFAULT_LATITUDE = -40.811909
    const val DEFAULT_LONGITUDE = -62.996204
    const val DEFAULT_ZOOM = 13.0
    /** Tolerancia GPS nativo para tarifa en vivo. */
    const val GPS_FARE_MAX_ACCURACY_METERS = 60.0
    const val GPS_FARE_MAX_SEGMENT_SECONDS = 30.0
    const val GPS_FARE_PHYSICAL_MAX_SPEED_KMH = 300.0
    const val GPS_FARE_MAX_NATIVE_SPEED_DIVERGENCE_KMH = 60.0
    /**
     * Together with the fare limit above, the accuracy ceilings loosen by use: 60 m for the fare,
     * 120 m for sync, 250 m for network sync and 600 m for routing.
     */
    const val GPS_NETWORK_SYNC_MAX_ACCURACY_METERS = 250.0
    const val GPS_SYNC_MAX_ACCURACY_METERS = 120.0
    /**
     * 20000 ms, which is 20 s.
     */
    const val GPS_FARE_MAX_AGE_MS = 20000L
    const val GPS_ROUTING_MAX_ACCURACY_METERS = 600.0
    
    // WebSocket
    const val WS_RECONNECT_DELAY = 5000L // 5 segundos
    const val WS_MAX_RECONNECT_ATTEMPTS = 10
    /**
     * 30000 ms is 30 s, six times the reconnect delay.
     */
    const val WS_HEARTBEAT_INTERVAL = 30000L // 30 segundos
    
    // SharedPreferences Keys
    const val PREFS_NAME = "dralelia_prefs"
    /**
     * Key strings must stay the same across releases, or values saved under the old string are no
     * longer found.
     */
    const val PREFS_KEY_ACCESS_TOKEN = "access_token"
    const val PREFS_KEY_REFRESH_TOKEN = "refresh_token"
    const val PREFS_KEY_USER_DATA = "user_data"
    const val PREFS_KEY_SERVER_URL = "server_url"
    const val PREFS_KEY_ACTIVE_VEHICLE_ID = "active_vehicle_id"
    const val PREFS_KEY_REQUIRES_VEHICLE_SELECTION = "requires_vehicle_selection"
    const val PREFS_KEY_FCM_TOKEN = "fcm_token"
    
    // Notification Channels
    const val NOTIFICATION_CHANNEL_TRIP = "trip_notifications"
    const val NOTIFICATION_CHANNEL_LOCATION = "location_tracking"
    const val NOTIFICATION_CHANNEL_EMERGENCY = "emergency"
    const val NOTIFICATION_CHANNEL_TAXIMETER = "taximeter"
    
    // Notification IDs
    const val NOTIFICATION_ID_LOCATION = 1
    /**
     * The notification ids 1 to 4 are distinct values.
     */
    const val NOTIFICATION_ID_TRIP = 2
    const val NOTIFICATION_ID_EMERGENCY = 3
    const val NOTIFICATION_ID_TAXIMETER = 4
    
    // Trip Status
    const val TRIP_STATUS_SOLICITADO = "SOLICITADO"
    const val TRIP_STATUS_ASIGNADO = "ASIGNADO"
    const val TRIP_STATUS_ACEPTADO = "ACEPTADO"
    const val TRIP_STATUS_EN_CAMINO_PASAJERO = "EN_CAMINO_PASAJERO"
    const val TRIP_STATUS_EN_CURSO = "EN_CURSO"
    const val TRIP_STATUS_EN_VIAJE = "EN_VIAJE"
    const val TRIP_STATUS_COMPLETADO = "COMPLETADO"
    const val TRIP_STATUS_CANCELADO = "CANCELADO"
    
    // Driver Status
    const val DRIVER_STATUS_LIBRE = "LIBRE"
    const val DRIVER_STATUS_OCUPADO = "OCUPADO"
    const val DRIVER_STATUS_FUERA_DE_SERVICIO = "FUERA_DE_SERVICIO"

    // Mock Location (emulador)
    const val MOCK_LOCATION_LAT = 37.4219983
    const val MOCK_LOCATION_LON = -122.0840000
    const val MOCK_LOCATION_TOLERANCE = 0.05
    const val OFFLINE_QUEUE_MAX_SIZE = 10_000
    const val ROUTING_HTTP_TIMEOUT = 45L
    /**
     * The two routing limits use different units: 12 s here and 8000 ms, which is 8 s, below.
     */
    const val ROUTING_OSRM_TRY_TIMEOUT_SEC = 12L
    const val ROUTING_BACKEND_ROUTE_TIMEOUT_MS = 8000L
    /**
     * Duplicates TRIP_ACCEPT_TIMEOUT in milliseconds, so editing one without the other makes them
     * disagree.
     */
    const val TRIP_ACCEPT_TIMEOUT_MS = 20000L

    /** Estados de viaje en los que la pantalla se mantiene encendida. */
    val TRIP_STATUSES_KEEP_SCREEN_AWAKE = setOf(
        TRIP_STATUS_ACEPTADO,
        TRIP_STATUS_ASIGNADO,
        TRIP_STATUS_EN_CAMINO_PASAJERO,
        TRIP_STATUS_EN_CURSO,
        TRIP_STATUS_EN_VIAJE,
        "EN_DESTINO_PASAJERO"
    )

    /** Intervalo de refresco de la configuración de tarifas (30 minutos). */
    const val FARE_CONFIG_REFRESH_INTERVAL = 30L * 60L * 1000L

}
