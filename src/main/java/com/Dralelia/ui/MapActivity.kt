package com.dralelia.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.dralelia.R
import com.dralelia.api.ApiService
import com.dralelia.data.repositories.TripRepository
import com.dralelia.databinding.ActivityMapBinding
import com.dralelia.gps.LocationValidator
import com.dralelia.models.Trip
import com.dralelia.ui.viewmodels.MapViewModel
import com.dralelia.utils.Constants
import com.dralelia.utils.Logger
import com.dralelia.utils.OsrmDirectionsHelper
import com.dralelia.utils.RouteGeometryMapper
import com.dralelia.utils.TaxiMarkerHelper
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull
import okhttp3.OkHttpClient
import org.osmdroid.api.IMapController
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

@AndroidEntryPoint
class MapActivity : Hilt_MapActivity() {
    
    private val viewModel: MapViewModel by viewModels()
    private lateinit var binding: ActivityMapBinding

    @Inject
    lateinit var tripRepository: TripRepository
    
    // Osmdroid/OpenStreetMap
    private var mapView: MapView? = null
    private var mapController: IMapController? = null
    private var locationOverlay: MyLocationNewOverlay? = null
    
    // Marcador personalizado del conductor
    private var driverMarker: Marker? = null
    
    // Rutas en el mapa
    private var driverToPassengerRoute: Polyline? = null  // Ruta del conductor a la ubicación del pasajero
    private var passengerToDestinationRoute: Polyline? = null  // Ruta desde la ubicación del pasajero hasta el destino
    /**
     * SupervisorJob lets one failed route or icon coroutine fail without cancelling the others.
     * Dispatchers.Main is required because every launch here touches map overlays and views.
     */
    private val routeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds the SupervisorJob created on the line above. It is captured here so onDestroy can
     * cancel every coroutine started in routeScope at once.
     */
    private val routeJob: Job? = routeScope.coroutineContext[Job]
    
    @Inject
    lateinit var apiService: ApiService

    @Inject
    @Named("routing")
    lateinit var routingHttpClient: OkHttpClient
    
    private var hasMapCenter = false
    // Variable para rastrear si hay un viaje activo (para cambiar color del marcador)
    private var lastHasActiveTrip = false
    
    // Validador de ubicación GPS real (NO IP)
    private val locationValidator = LocationValidator()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = DataBindingUtil.setContentView(this, R.layout.activity_map)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        
        // Configurar Osmdroid
        setupOsmDroid()
        
        setupViews()
        setupObservers()
        setupMap()
        
        // Cargar y mostrar rutas del viaje activo
        loadActiveTripRoutes()
    }
    
    private fun setupOsmDroid() {
        val osmConfig = Configuration.getInstance()
        val basePath = File(cacheDir, "osmdroid")
        basePath.mkdirs()
        osmConfig.osmdroidBasePath = basePath
        osmConfig.osmdroidTileCache = File(basePath, "tiles")
        // Tile servers identify clients by user agent, so the package name is sent. The base path
        // and tile cache are set before load() so both live under the app's cache dir.
        osmConfig.userAgentValue = packageName
        
        Configuration.getInstance().load(this, getSharedPreferences("osmdroid", MODE_PRIVATE))
    }
    
    private fun setupViews() {
        binding.btnBack.setOnClickListener {
            finish()
        }
        
        binding.fabCenterLocation.setOnClickListener {
            viewModel.centerOnLocation()
            centerMapOnCurrentLocation()
        }
    }
    
    private fun setupObservers() {
        // Observador para cambiar el color del marcador según el estado del viaje
        lifecycleScope.launch {
            // This collector stays active for as long as lifecycleScope does. Each emission
            // recolours the marker, or only records the state when the marker is not created yet.
            tripRepository.activeTrip.collect { trip ->
                Logger.d("MapActivity: Viaje activo recibido: ${trip?.id}, estado: ${trip?.status}")
                
                // Considerar los estados donde el viaje está activo y se muestra el icono naranja
                val currentHasActiveTrip = trip != null && trip.status in listOf(
                    "ACEPTADO", "ASIGNADO", "EN_CAMINO_PASAJERO", "EN_CURSO", "EN_VIAJE"
                )
                
                Logger.d("MapActivity: hasActiveTrip = $currentHasActiveTrip, driverMarker existe: ${driverMarker != null}")
                
                // Actualizar la variable para futuras actualizaciones
                lastHasActiveTrip = currentHasActiveTrip
                
                // Si el marcador ya existe, actualizar su icono
                if (driverMarker != null) {
                    updateDriverMarkerIcon(currentHasActiveTrip)
                } else {
                    // Si el marcador aún no existe, se actualizará cuando se cree en updateMapLocation
                    Logger.d("MapActivity: Marcador aún no creado, el icono se actualizará cuando se cree")
                }
            }
        }
        
        // Observador de ubicación - solo centrar la primera vez con GPS real
        viewModel.currentLocation.observe(this) { location ->
            location?.let {
                // Validar que la ubicación es de GPS real, no IP
                if (locationValidator.validateForDriverPresenceSync(it)) {
                    // Centering and follow mode are switched on only for the first location that
                    // passes validation. After that, updateMapLocation only moves the marker and
                    // follows when follow mode is on.
                    if (!hasMapCenter) {
                        Logger.d("MapActivity: Primera ubicación GPS real recibida (${it.latitude}, ${it.longitude}), accuracy: ${it.accuracy}m")
                        centerMapOnLocation(it)
                        hasMapCenter = true
                        locationOverlay?.enableMyLocation()
                        locationOverlay?.enableFollowLocation()
                    }
                    updateMapLocation(it)
                } else {
                    Logger.w("MapActivity: Ubicación rechazada - no es GPS real (provider: ${it.provider}, accuracy: ${it.accuracy}m)")
                    // NO usar ubicaciones IP para centrar el mapa
                }
            }
        }
        
        viewModel.gpsAccuracy.observe(this) { accuracy ->
            // Mostrar accuracy en UI
            binding.gpsAccuracy.text = "Precisión: ${String.format("%.1f", accuracy)} m"
        }
        
        viewModel.gpsSpeed.observe(this) { speed ->
            // Mostrar velocidad en UI
            if (speed > 0) {
                binding.gpsSpeed.visibility = View.VISIBLE
                binding.gpsSpeed.text = "Velocidad: ${String.format("%.1f", speed)} km/h"
            } else {
                binding.gpsSpeed.visibility = View.GONE
            }
        }
        
        viewModel.isGPSActive.observe(this) { isActive ->
            binding.gpsStatusText.text = if (isActive) "GPS Activo" else "GPS Inactivo"
            binding.gpsStatusIndicator.setBackgroundResource(
                if (isActive) R.drawable.status_indicator_libre else R.drawable.status_indicator_ocupado
            )
        }
        
        viewModel.taximeterFare.observe(this) { fare ->
            binding.taximeterFareMap.text = "$${fare.toInt()}"
        }
        
        viewModel.taximeterDistance.observe(this) { distance ->
            binding.taximeterDistanceMap.text = distance
        }
        
        viewModel.taximeterTime.observe(this) { time ->
            binding.taximeterTimeMap.text = time
        }
        
        viewModel.isTaximeterVisible.observe(this) { isVisible ->
            binding.taximeterWidget.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }
    
    private fun setupMap() {
        mapView = MapView(this)
        mapView?.setTileSource(TileSourceFactory.MAPNIK)
        mapView?.setMultiTouchControls(true)
        // Zoom is limited to levels 5 to 20, and getMarkerSizeDpForZoom only ever receives values
        // in that range.
        mapView?.setMinZoomLevel(5.0)
        mapView?.setMaxZoomLevel(20.0)
        
        mapController = mapView?.controller
        
        // Configurar overlay de ubicación
        locationOverlay = MyLocationNewOverlay(GpsMyLocationProvider(this), mapView)
        
        // IMPORTANTE: Ocultar el marcador por defecto de MyLocationNewOverlay
        // Crear un bitmap transparente de 1x1 píxel
        val transparentIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        transparentIcon.eraseColor(Color.TRANSPARENT)
        locationOverlay?.setPersonIcon(transparentIcon)
        locationOverlay?.setDirectionArrow(transparentIcon, transparentIcon)
        
        mapView?.overlays?.add(locationOverlay)
        
        // Agregar MapView directamente al contenedor del XML
        binding.mapContainer.removeAllViews()
        binding.mapContainer.addView(mapView)
        
        // Listener para actualizar el tamaño del icono cuando cambia el zoom
        mapView?.setMapListener(object : MapListener {
            override fun onScroll(event: ScrollEvent?): Boolean {
                // No hacer nada en scroll
                return false
            }
            
            // The icon is a bitmap whose size depends on the zoom level, so it is rebuilt on every
            // zoom event with the last known trip state. Returning false lets other listeners also
            // receive the event.
            override fun onZoom(event: ZoomEvent?): Boolean {
                // Actualizar el icono del marcador cuando cambia el zoom
                if (driverMarker != null) {
                    updateDriverMarkerIcon(lastHasActiveTrip)
                }
                return false
            }
        })
        
        // Centrar el mapa inmediatamente si tenemos ubicación, o usar una por defecto
        val initialLocation = viewModel.currentLocation.value
        if (initialLocation != null && locationValidator.validateForDriverPresenceSync(initialLocation)) {
            Logger.d("MapActivity: Usando ubicación GPS real inicial (${initialLocation.latitude}, ${initialLocation.longitude}), accuracy: ${initialLocation.accuracy}m")
            centerMapOnLocation(initialLocation)
            hasMapCenter = true
            locationOverlay?.enableMyLocation()
            locationOverlay?.enableFollowLocation()
        } else {
            if (initialLocation != null) {
                Logger.w("MapActivity: Ubicación inicial rechazada - no es GPS real (provider: ${initialLocation.provider}, accuracy: ${initialLocation.accuracy}m). Usando ubicación por defecto (Viedma)")
            }
            // Ubicación por defecto: Viedma, Río Negro
            val defaultLocation = GeoPoint(Constants.DEFAULT_LATITUDE, Constants.DEFAULT_LONGITUDE)
            mapController?.setCenter(defaultLocation)
            mapController?.setZoom(Constants.DEFAULT_ZOOM)
            // This flag stays false when centering on the fallback point, so the first real GPS
            // fix re-centers the map and turns on follow mode.
            hasMapCenter = false
            // Desactivar overlay por defecto mientras se obtiene GPS real
            locationOverlay?.disableMyLocation()
            locationOverlay?.disableFollowLocation()
            
            // Crear marcador inicial del conductor en la ubicación por defecto
            createInitialDriverMarker(defaultLocation)
            
            // Forzar actualización del mapa
            mapView?.invalidate()
            if (initialLocation == null) {
                Logger.d("MapActivity: Usando ubicación por defecto (Viedma, Río Negro: -40.811909, -62.996204) mientras se obtiene GPS real")
            }
        }
    }
    
    /**
     * Crea el marcador inicial del conductor antes de tener GPS real.
     */
    private fun createInitialDriverMarker(position: GeoPoint) {
        // The null check ensures only one driverMarker is ever added. updateMapLocation later
        // reuses this same marker and moves it to the real position.
        if (driverMarker == null) {
            Logger.d("MapActivity: Creando marcador inicial del conductor en posición: $position")
            driverMarker = Marker(mapView).apply {
                this.position = position
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                title = "Tu ubicación"
            }
            mapView?.overlays?.add(driverMarker)
            Logger.d("MapActivity: Marcador inicial creado, inicializando icono...")
            
            // Inicializar el icono del marcador con el estado actual (verde o naranja)
            routeScope.launch {
                val trip = tripRepository.activeTrip.firstOrNull()
                val hasActiveTrip = trip != null && trip.status in listOf(
                    "ACEPTADO", "ASIGNADO", "EN_CAMINO_PASAJERO", "EN_CURSO", "EN_VIAJE"
                )
                Logger.d("MapActivity: Estado inicial del viaje - activo: $hasActiveTrip, marcador existe: ${driverMarker != null}")
                updateDriverMarkerIcon(hasActiveTrip)
            }
        }
    }
    
    private fun updateMapLocation(location: Location) {
        // Validar que la ubicación es de GPS real, no IP
        if (!locationValidator.validateForDriverPresenceSync(location)) {
            Logger.w("MapActivity: No actualizando mapa - ubicación no es GPS real (provider: ${location.provider}, accuracy: ${location.accuracy}m)")
            return
        }
        
        val geoPoint = GeoPoint(location.latitude, location.longitude)
        
        if (driverMarker == null) {
            Logger.d("MapActivity: Creando nuevo marcador del conductor en posición GPS real: $geoPoint")
            driverMarker = Marker(mapView).apply {
                this.position = geoPoint
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                title = "Tu ubicación"
            }
            mapView?.overlays?.add(driverMarker)
            Logger.d("MapActivity: Marcador creado con GPS real, inicializando icono...")
            
            // Inicializar el icono del marcador con el estado actual (verde o naranja)
            routeScope.launch {
                val trip = tripRepository.activeTrip.firstOrNull()
                val hasActiveTrip = trip != null && trip.status in listOf(
                    "ACEPTADO", "ASIGNADO", "EN_CAMINO_PASAJERO", "EN_CURSO", "EN_VIAJE"
                )
                Logger.d("MapActivity: Estado inicial del viaje - activo: $hasActiveTrip, marcador existe: ${driverMarker != null}")
                updateDriverMarkerIcon(hasActiveTrip)
            }
        } else {
            val oldPosition = driverMarker?.position
            driverMarker?.position = geoPoint
            Logger.d("MapActivity: Marcador actualizado con GPS real - de $oldPosition a $geoPoint (precisión: ${location.accuracy}m)")
        }
        
        // Uses animateTo only when follow mode is on, so a map the user has panned is not pulled
        // back on every fix.
        if (locationOverlay?.isFollowLocationEnabled == true) {
            mapController?.animateTo(geoPoint)
        }
    }
    
    /**
     * Actualiza el icono del marcador del conductor según el estado del viaje.
     * @param hasActiveTrip true si hay un viaje activo o asignado, false si está libre
     */
    private fun updateDriverMarkerIcon(hasActiveTrip: Boolean) {
        // Actualizar la variable para futuras actualizaciones
        lastHasActiveTrip = hasActiveTrip
        
        Logger.d("MapActivity: updateDriverMarkerIcon llamado - hasActiveTrip: $hasActiveTrip, driverMarker: ${if (driverMarker != null) "existe" else "null"}")
        
        if (driverMarker == null) {
            Logger.w("MapActivity: Marcador aún no existe, no se puede actualizar el icono")
            return
        }
        
        // Verde cuando está libre, naranja cuando hay viaje
        val markerColor = if (hasActiveTrip) {
            TaxiMarkerHelper.COLOR_ON_TRIP  // Naranja
        } else {
            TaxiMarkerHelper.COLOR_AVAILABLE  // Verde
        }
        
        // Obtener el nivel de zoom actual para ajustar el tamaño del icono
        val currentZoom = mapView?.zoomLevelDouble ?: 15.0
        
        // El tamaño del icono se ajusta según el zoom
        val sizeDp = TaxiMarkerHelper.getMarkerSizeDpForZoom(currentZoom)
        val taxiIconDrawable = TaxiMarkerHelper.createTaxiMarkerDrawable(this, markerColor, sizeDp)
        // If the drawable cannot be built, the marker keeps its previous icon and
        // lastHasActiveTrip has still been updated above.
        if (taxiIconDrawable != null) {
            driverMarker?.apply {
                icon = taxiIconDrawable
                // Ajustar el ancla para que el icono se centre correctamente
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            }
            // Forzar actualización del mapa para que el icono se renderice
            mapView?.invalidate()
            
            Logger.i("MapActivity: ✅ Icono del taxi actualizado - Color: ${if (hasActiveTrip) "Naranja" else "Verde"}, zoom: $currentZoom, tamaño: ${sizeDp}dp")
            Logger.d("MapActivity: Marcador actualizado - posición: ${driverMarker?.position}, icono aplicado correctamente")
        } else {
            Logger.e("MapActivity: No se pudo crear el drawable escalado para el marcador")
        }
    }
    
    private fun centerMapOnCurrentLocation() {
        val location = viewModel.currentLocation.value
        location?.let {
            // Validar que es GPS real antes de centrar
            if (locationValidator.validateForDriverPresenceSync(it)) {
                centerMapOnLocation(it)
                // Habilitar tracking cuando el usuario presiona el botón
                locationOverlay?.enableMyLocation()
                // The check avoids restarting follow mode when it is already on. enableMyLocation
                // is called either way.
                if (locationOverlay?.isFollowLocationEnabled != true) {
                    locationOverlay?.enableFollowLocation()
                }
            } else {
                Logger.w("MapActivity: No se puede centrar - ubicación no es GPS real (provider: ${it.provider}, accuracy: ${it.accuracy}m)")
            }
        }
    }
    
    private fun centerMapOnLocation(location: Location) {
        val geoPoint = GeoPoint(location.latitude, location.longitude)
        mapController?.animateTo(geoPoint)
        // Zoom is forced to 15 after the animation starts, so the same zoom is used whatever level
        // the user was at.
        mapController?.setZoom(15.0)
    }
    
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }
    
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }
    
    /**
     * Carga y muestra las rutas necesarias cuando hay un viaje activo.
     */
    private fun loadActiveTripRoutes() {
        // The repository flow is read once with firstOrNull, so routes reflect the trip as it was
        // when the activity was created and are not redrawn when the status changes later.
        routeScope.launch {
            try {
                val activeTrip = tripRepository.activeTrip.firstOrNull()
                activeTrip?.let { tripEntity ->
                    showTripRoutes(Trip(
                        id = tripEntity.id,
                        status = tripEntity.status,
                        originLatitude = tripEntity.originLatitude,
                        originLongitude = tripEntity.originLongitude,
                        destinationLatitude = tripEntity.destinationLatitude,
                        destinationLongitude = tripEntity.destinationLongitude
                    ))
                }
            } catch (e: Exception) {
                Logger.e(e, "Error cargando rutas del viaje activo")
            }
        }
    }
    
    /**
     * Muestra las rutas necesarias según el estado del viaje.
     */
    private fun showTripRoutes(trip: Trip) {
        // Limpiar rutas existentes
        clearRoutes()
        
        // Only the location cached in the ViewModel is used, and it is not checked with
        // locationValidator, unlike the marker updates. When it is null no route from the driver
        // is drawn and no retry is scheduled.
        val currentLocation = viewModel.currentLocation.value
        if (currentLocation == null && trip.status != "EN_CURSO") {
            Logger.w("No hay ubicación actual para calcular rutas")
            return
        }
        
        val driverLat = currentLocation?.latitude
        val driverLon = currentLocation?.longitude
        
        // Only these three statuses draw a route. ASIGNADO and EN_VIAJE colour the marker orange
        // but produce no polyline. A missing coordinate ends the method without drawing anything.
        when (trip.status) {
            "ACEPTADO", "EN_CAMINO_PASAJERO" -> {
                // Ruta del conductor a la ubicación del pasajero
                val passengerLat = trip.originLatitude ?: return
                val passengerLon = trip.originLongitude ?: return
                calculateAndDrawRoute(
                    driverLat ?: return, driverLon ?: return,
                    passengerLat, passengerLon,
                    Color.BLUE, "Ruta hacia el pasajero",
                    isDriverToPassenger = true
                )
            }
            "EN_CURSO" -> {
                // Ruta desde la ubicación del pasajero hasta el destino
                val originLat = trip.originLatitude ?: return
                val originLon = trip.originLongitude ?: return
                val destLat = trip.destinationLatitude ?: return
                val destLon = trip.destinationLongitude ?: return
                calculateAndDrawRoute(
                    originLat, originLon,
                    destLat, destLon,
                    Color.GREEN, "Ruta del viaje",
                    isDriverToPassenger = false
                )
            }
        }
    }
    
    /**
     * Calcula y dibuja una ruta usando el backend, con OSRM como respaldo.
     */
    private fun calculateAndDrawRoute(
        originLat: Double,
        originLng: Double,
        destLat: Double,
        destLng: Double,
        color: Int,
        title: String,
        isDriverToPassenger: Boolean
    ) {
        routeScope.launch {
            try {
                val response = apiService.calculateRoute(
                    originLat, originLng, destLat, destLng
                )
                var coordinates: List<List<Double>>? = null
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    val backendGeom = body.geometry
                    if (body.success && backendGeom != null && backendGeom.isNotEmpty()) {
                        coordinates = backendGeom
                    } else {
                        Logger.w("Map: backend sin geometría válida error=${body.error}")
                    }
                } else {
                    Logger.w("Map: ruta HTTP ${response.code()}")
                }

                // Detectar geometría del backend casi recta (línea recta con N puntos)
                if (coordinates != null && coordinates.isNotEmpty() &&
                    OsrmDirectionsHelper.isDegenerateStraightLineGeometry(
                        coordinates,
                        originLat, originLng, destLat, destLng
                    )
                ) {
                    Logger.i("Map: geometría backend casi recta (${coordinates.size} pts); OSRM")
                    // The OSRM request runs on IO so the network call does not block the main
                    // dispatcher the scope runs on.
                    val osrm = withContext(Dispatchers.IO) {
                        OsrmDirectionsHelper.fetchRouteCoordinates(
                            routingHttpClient, originLat, originLng, destLat, destLng
                        )
                    }
                    if (!osrm.isNullOrEmpty()) {
                        coordinates = osrm
                    }
                }

                // Covers an HTTP error, success=false, or empty geometry from the backend. If OSRM
                // also returns null or empty, the straight fallback line is drawn below.
                if (coordinates.isNullOrEmpty()) {
                    coordinates = withContext(Dispatchers.IO) {
                        OsrmDirectionsHelper.fetchRouteCoordinates(
                            routingHttpClient, originLat, originLng, destLat, destLng
                        )
                    }
                }

                if (!coordinates.isNullOrEmpty()) {
                    drawRoute(coordinates, color, title, isDriverToPassenger)
                } else {
                    drawFallbackRoute(originLat, originLng, destLat, destLng, color, title, isDriverToPassenger)
                }
            } catch (e: Exception) {
                Logger.e(e, "Error calculando ruta")
                drawFallbackRoute(originLat, originLng, destLat, destLng, color, title, isDriverToPassenger)
            }
        }
    }
    
    /**
     * Dibuja la geometría de la ruta (viario OSRM o coordenadas del API) en el mapa.
     */
    private fun drawRoute(
        coordinates: List<List<Double>>,
        color: Int,
        title: String,
        isDriverToPassenger: Boolean
    ) {
        val map = mapView ?: return
        val geoPoints = RouteGeometryMapper.toGeoPoints(coordinates)
        if (geoPoints.isEmpty()) {
            Logger.w("No hay puntos válidos para dibujar la ruta")
            return
        }
        val polyline = Polyline().apply {
            setPoints(geoPoints)
            outlinePaint.color = color
            outlinePaint.strokeWidth = if (isDriverToPassenger) 8f else 10f
            outlinePaint.isAntiAlias = true
            // Alpha 204 of 255 is about 80% opacity and 229 is about 90%. The straight fallback
            // line uses lower values (153 about 60%, 178 about 70%) so it stands out as
            // approximate.
            outlinePaint.alpha = if (isDriverToPassenger) 204 else 229
        }
        map.overlays.add(polyline)
        if (isDriverToPassenger) {
            driverToPassengerRoute = polyline
        } else {
            passengerToDestinationRoute = polyline
        }
        val boundingBox = BoundingBox.fromGeoPoints(geoPoints)
        // Posting defers the zoom until the view has been laid out. If zoomToBoundingBox throws,
        // the map centres on the route's last point at zoom 14 instead.
        map.post {
            try {
                // 50 is the border in pixels kept around the route, and false means the move is
                // not animated.
                map.zoomToBoundingBox(boundingBox, false, 50)
            } catch (e: Exception) {
                Logger.w("MapActivity zoom ruta: $e")
                map.controller.setCenter(geoPoints.last())
                map.controller.setZoom(14.0)
            }
            map.invalidate()
        }
        Logger.i("Ruta dibujada: $title (${geoPoints.size} puntos)")
    }
    
    /**
     * Dibuja una ruta simple entre dos puntos cuando no se puede calcular la ruta real.
     */
    private fun drawFallbackRoute(
        originLat: Double,
        originLng: Double,
        destLat: Double,
        destLng: Double,
        color: Int,
        title: String,
        isDriverToPassenger: Boolean
    ) {
        val geoPoints = listOf(
            GeoPoint(originLat, originLng),
            GeoPoint(destLat, destLng)
        )
        val polyline = Polyline().apply {
            setPoints(geoPoints)
            outlinePaint.color = color
            outlinePaint.strokeWidth = if (isDriverToPassenger) 8f else 10f
            outlinePaint.alpha = if (isDriverToPassenger) 153 else 178
        }
        mapView?.overlays?.add(polyline)
        if (isDriverToPassenger) {
            driverToPassengerRoute = polyline
        } else {
            passengerToDestinationRoute = polyline
        }
        mapView?.invalidate()
        Logger.i("Ruta fallback dibujada: $title")
    }
    
    /**
     * Limpia todas las rutas del mapa.
     */
    private fun clearRoutes() {
        val map = mapView ?: return
        driverToPassengerRoute?.let {
            map.overlays.remove(it)
        }
        passengerToDestinationRoute?.let {
            map.overlays.remove(it)
        }
        driverToPassengerRoute = null
        passengerToDestinationRoute = null
        map.invalidate()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the SupervisorJob stops every launch in routeScope, so route fetches and
        // marker-icon updates never touch the map after destruction. routeScope is not tied to
        // lifecycleScope, so this call is its only cancellation point.
        routeJob?.cancel()
        // Runs after the job is cancelled so no in-flight route can re-add a polyline after the
        // overlays are cleared.
        clearRoutes()
        locationOverlay?.disableMyLocation()
    }
}
