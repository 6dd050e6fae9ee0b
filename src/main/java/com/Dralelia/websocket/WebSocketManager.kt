/*
 * Keeps one token-authenticated OkHttp WebSocket to the server's driver endpoint and dispatches
 * each incoming JSON message to a handler registered under its "type" field, exposing connected
 * and connecting state as StateFlows. connect builds the URL and a dedicated client, and the
 * listener callbacks then drive the state: onOpen marks the socket connected, resets the attempt
 * counter and starts the ping loop, while close and failure stop the loop and schedule a delayed
 * reconnect that calls connect again. disconnect sets a manual flag that onClosed, onFailure and
 * scheduleReconnect all check, so a logout ends the retry cycle. Reconnect and heartbeat loops
 * both run on one IO-dispatched supervisor scope.
 */
package com.dralelia.websocket

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Logger
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Manager de conexión WebSocket
 */
@Singleton
class WebSocketManager @Inject constructor(
    private val authManager: AuthManager,
    private val okHttpClient: OkHttpClient
) {
    
    private val gson = Gson()
    /**
     * Current socket. The listener callbacks compare their own socket to this reference and ignore
     * events from a socket that was replaced or cleared, so a stale connection cannot reset state
     * or trigger a reconnect.
     */
    private var webSocket: WebSocket? = null
    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()
    
    private val _isConnecting = MutableStateFlow(false)
    val isConnecting: StateFlow<Boolean> = _isConnecting.asStateFlow()
    
    /**
     * Keyed by the message "type" string. Registering the same type again replaces the previous
     * handler. Handlers are invoked from handleMessage on whatever thread delivers the listener
     * callback.
     */
    private val messageHandlers = mutableMapOf<String, (JsonObject) -> Unit>()
    private var reconnectJob: Job? = null
    private var heartbeatJob: Job? = null
    /**
     * Counts consecutive scheduled reconnects. It multiplies the reconnect delay and is reset to 0
     * by onOpen and by disconnect.
     */
    private var reconnectAttempts = 0
    /**
     * Set to true only by disconnect and cleared at the start of connect, so an explicit connect
     * call re-enables automatic reconnection.
     */
    private var isManuallyDisconnected = false // Flag para rastrear desconexiones manuales
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the other loop sharing this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Rebuilt on every connect attempt from the injected client, so the ping and timeout settings
     * apply only to the WebSocket.
     */
    private var client: OkHttpClient? = null
    
    /**
     * Registra un handler para un tipo de mensaje específico
     */
    fun registerHandler(messageType: String, handler: (JsonObject) -> Unit) {
        messageHandlers[messageType] = handler
        Logger.d("Handler registrado para: $messageType")
    }
    
    /**
     * Conecta al WebSocket
     */
    fun connect(baseUrl: String = "https://api.example/taxi"): Boolean {
        Logger.i("🔌 WebSocketManager.connect() llamado")
        
        // Resetear flag de desconexión manual al intentar conectar
        isManuallyDisconnected = false
        
        // Verificar si ya está conectado
        if (_isConnected.value) {
            Logger.w("⚠️ WebSocket ya está conectado")
            return true
        }
        
        // Verificar si ya está intentando conectar
        if (_isConnecting.value) {
            Logger.w("⚠️ WebSocket ya está intentando conectar")
            // Returns false while a handshake is pending so a second caller cannot open a parallel
            // socket.
            return false
        }
        
        // Obtener token
        val token = authManager.getAccessToken()
        // A missing token returns before _isConnecting is set, so no state changes and no
        // reconnect is scheduled.
        if (token == null) {
            Logger.e("❌ No hay token de autenticación para WebSocket")
            return false
        }
        
        Logger.i("✅ Token encontrado: ${token.take(20)}...")
        
        // Set before the try so the catch can clear it. Otherwise it is cleared by onOpen or
        // onFailure.
        _isConnecting.value = true
        
        try {
            // Construir URL WebSocket con token
            val wsUrl = buildWebSocketUrl(baseUrl, token)
            // The token is masked so it does not appear in the log.
            Logger.i("🔌 Conectando a WebSocket: ${wsUrl.replace(token, "***")}")
            Logger.i("🔌 Base URL: $baseUrl")
            
            // Crear cliente con configuración específica para WebSocket
            client = okHttpClient.newBuilder()
                .pingInterval(30, TimeUnit.SECONDS) // Keepalive
                .readTimeout(0, TimeUnit.MILLISECONDS) // Sin timeout para WebSocket
                .build()
            
            val request = Request.Builder()
                .url(wsUrl)
                .build()
            
            Logger.i("🔌 Creando conexión WebSocket...")
            // newWebSocket returns immediately while the handshake runs in the background. The
            // outcome arrives later in onOpen or onFailure.
            webSocket = client!!.newWebSocket(request, createWebSocketListener())
            Logger.i("🔌 Conexión WebSocket creada, esperando respuesta...")
            
            // True here means only that the attempt started, not that the socket is open. Callers
            // should watch isConnected for the real result.
            return true
        } catch (e: Exception) {
            Logger.e(e, "❌ Error conectando WebSocket")
            _isConnecting.value = false
            // A synchronous failure, such as a malformed URL, retries with the same base URL.
            scheduleReconnect(baseUrl)
            return false
        }
    }
    
    /**
     * Desconecta del WebSocket
     */
    fun disconnect() {
        Logger.i("Desconectando WebSocket")
        isManuallyDisconnected = true // Marcar como desconexión manual
        // Jobs are cancelled before closing so a pending reconnect cannot reopen the socket after
        // logout.
        reconnectJob?.cancel()
        heartbeatJob?.cancel()
        webSocket?.close(1000, "Normal closure")
        // Clearing the reference makes the later onClosed for this socket fail the identity check,
        // so it does nothing.
        webSocket = null
        client = null
        _isConnected.value = false
        _isConnecting.value = false
        reconnectAttempts = 0
    }
    
    /**
     * Envía un mensaje por WebSocket
     */
    fun send(data: Map<String, Any>): Boolean {
        if (!_isConnected.value || webSocket == null) {
            Logger.w("WebSocket no está conectado")
            return false
        }
        
        return try {
            val message = gson.toJson(data)
            // The Boolean returned by WebSocket.send is not used, so this method returns true
            // whenever serialization and the send call did not throw.
            webSocket!!.send(message)
            Logger.d("📤 Mensaje enviado: ${data["type"]}")
            true
        } catch (e: Exception) {
            Logger.e(e, "Error enviando mensaje WebSocket")
            false
        }
    }
    
    /**
     * Construye la URL WebSocket correcta
     */
    private fun buildWebSocketUrl(baseUrl: String, token: String): String {
        // Only the scheme changes: an https base becomes wss and an http base becomes ws, and the
        // driver path and token query are appended to it.
        val wsUrl = baseUrl
            .replace("https://", "wss://")
            .replace("http://", "ws://")
        return "$wsUrl/api/v1/ws/driver?token=$token"
    }
    
    /**
     * Crea el listener de WebSocket
     */
    private fun createWebSocketListener() = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Logger.i("✅ WebSocket conectado exitosamente")
            // substringBefore("?") drops the query so the token is not logged.
            Logger.i("📡 URL WebSocket: ${webSocket.request().url.toString().substringBefore("?")}")
            Logger.i("📡 Response code: ${response.code}")
            Logger.i("📡 Response message: ${response.message}")
            _isConnected.value = true
            _isConnecting.value = false
            reconnectAttempts = 0
            startHeartbeat()
            // A synthetic message goes through the normal dispatch, so a handler registered for
            // "connection_established" is told when the socket opens.
            handleMessage(JsonObject().apply { addProperty("type", "connection_established") })
        }
        
        override fun onMessage(webSocket: WebSocket, text: String) {
            try {
                Logger.i("📨 Mensaje WebSocket RAW recibido: $text")
                val json = gson.fromJson(text, JsonObject::class.java)
                // A message without "type" maps to "unknown". A non-string type or unparseable
                // text throws, and the catch below logs and drops the message.
                val messageType = json.get("type")?.asString ?: "unknown"
                Logger.i("📨 Mensaje WebSocket parseado - Tipo: $messageType")
                Logger.d("📨 Contenido completo: $json")
                handleMessage(json)
            } catch (e: Exception) {
                Logger.e(e, "Error parseando mensaje WebSocket")
                Logger.e("📨 Mensaje RAW que causó error: $text")
            }
        }
        
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Logger.w("WebSocket cerrando: $code - $reason")
            // Responder el cierre del servidor: sin esto onClosed (y la reconexión) nunca llega
            webSocket.close(1000, null)
            // The reply to the server is sent even for a stale socket. Only the current socket
            // updates state.
            if (webSocket !== this@WebSocketManager.webSocket) return
            _isConnected.value = false
            heartbeatJob?.cancel()
        }
        
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Logger.w("WebSocket cerrado: $code - $reason")
            if (webSocket !== this@WebSocketManager.webSocket) return
            _isConnected.value = false
            heartbeatJob?.cancel()
            
            // Solo programar reconexión si no fue una desconexión manual
            if (!isManuallyDisconnected) {
                // Reconnects from a server close use the same literal base URL as connect's
                // default, not the URL passed to the original connect.
                scheduleReconnect("https://api.example/taxi")
            } else {
                Logger.i("WebSocket cerrado manualmente (logout), no se intentará reconectar")
            }
        }
        
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.e(t, "❌ Error en WebSocket")
            Logger.e("❌ Response: ${response?.code} - ${response?.message}")
            // A response is present when the handshake received an HTTP answer, for example a
            // rejected upgrade. Its body is read only for logging.
            if (response != null) {
                try {
                    val body = response.body
                    if (body != null) {
                        Logger.e("❌ Response body: ${body.string()}")
                    }
                } catch (e: Exception) {
                    Logger.e(e, "Error leyendo response body")
                }
            }
            if (webSocket !== this@WebSocketManager.webSocket) return
            _isConnected.value = false
            // The connecting flag is cleared here too, because a failure can end a handshake that
            // never reached onOpen.
            _isConnecting.value = false
            heartbeatJob?.cancel()
            
            // Solo programar reconexión si no fue una desconexión manual
            if (!isManuallyDisconnected) {
                scheduleReconnect("https://api.example/taxi")
            } else {
                Logger.i("WebSocket falló después de desconexión manual (logout), no se intentará reconectar")
            }
        }
    }
    
    /**
     * Maneja mensajes recibidos
     */
    private fun handleMessage(json: JsonObject) {
        val messageType = json.get("type")?.asString ?: "unknown"
        val handler = messageHandlers[messageType]
        if (handler != null) {
            handler(json)
        } else {
            Logger.w("No hay handler para mensaje tipo: $messageType")
        }
    }
    
    /**
     * Programa reconexión automática
     */
    private fun scheduleReconnect(baseUrl: String) {
        // No intentar reconectar si fue una desconexión manual (logout)
        if (isManuallyDisconnected) {
            Logger.i("Desconexión manual detectada, no se intentará reconectar")
            return
        }
        
        // The delay is RECONNECT_INTERVAL times the attempt count, capped at 10. Attempt 1 waits
        // 5000 ms, attempt 3 waits 15000 ms, and attempt 12 waits 50000 ms.
        reconnectAttempts++
        val delay = RECONNECT_INTERVAL * reconnectAttempts.coerceAtMost(10)
        
        Logger.i("Reintentando conexión WebSocket en ${delay}ms (intento $reconnectAttempts)")
        
        reconnectJob = scope.launch {
            delay(delay)
            
            // The token is checked again after the wait. Without one, the coroutine returns
            // without scheduling another attempt, ending the cycle until connect is called.
            if (authManager.getAccessToken() == null) {
                Logger.e("No hay token, cancelando reconexión")
                return@launch
            }
            
            // Verificar nuevamente antes de conectar
            if (isManuallyDisconnected) {
                Logger.i("Desconexión manual detectada durante delay, cancelando reconexión")
                return@launch
            }
            
            // connect clears the manual flag again. If the new socket later fails, onFailure
            // schedules the next attempt with a higher count.
            connect(baseUrl)
        }
    }
    
    /**
     * Inicia heartbeat
     */
    private fun startHeartbeat() {
        // Cancelling the previous loop keeps reconnects from stacking several ping loops.
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            while (_isConnected.value && webSocket != null) {
                // The loop sleeps first, so the first ping goes out 30 s after open. It exits once
                // the connected flag drops or the socket is cleared.
                delay(HEARTBEAT_INTERVAL)
                
                if (_isConnected.value && webSocket != null) {
                    try {
                        // This application-level JSON ping is separate from the protocol pings
                        // that OkHttp sends every 30 s through pingInterval.
                        val ping = gson.toJson(mapOf("type" to "ping"))
                        webSocket?.send(ping)
                    } catch (e: Exception) {
                        Logger.e(e, "Error enviando heartbeat")
                    }
                }
            }
        }
    }
    
    /**
     * Obtiene el estado de conexión
     */
    fun getConnectionStatus(): Map<String, Any> {
        // Returns a snapshot. hasToken queries AuthManager on each call.
        return mapOf(
            "connected" to _isConnected.value,
            "connecting" to _isConnecting.value,
            "reconnectAttempts" to reconnectAttempts,
            "hasToken" to (authManager.getAccessToken() != null)
        )
    }
    
    companion object {
        /**
         * Both values are in milliseconds. The reconnect interval is the base unit that
         * scheduleReconnect multiplies by the capped attempt count.
         */
        private const val RECONNECT_INTERVAL = 5000L
        private const val HEARTBEAT_INTERVAL = 30000L
    }
}
