/*
 * Runs the turn-by-turn navigation screen for a single trip id, drawing the driver, the route and
 * its end point on an osmdroid map. Loading the trip through the view model starts everything:
 * each trip update relabels the screen and plans a route. Planning tries the backend, then a
 * public router, then a straight line. Each accepted GPS fix from the location service moves the
 * driver marker, updates speed, advances the active maneuver step, reroutes after a deviation and
 * updates progress. Route geometry, steps and step index are shared state between the planner and
 * that per-fix loop.
 */
package com.dralelia.ui

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.dralelia.R
import com.dralelia.api.ApiService
import com.dralelia.databinding.ActivityNavigationBinding
import com.dralelia.gps.LocationValidator
import com.dralelia.models.RouteStep
import com.dralelia.services.LocationService
import com.dralelia.ui.viewmodels.NavigationViewModel
import com.dralelia.utils.Constants
import com.dralelia.utils.HoldToConfirm
import com.dralelia.utils.Logger
import com.dralelia.utils.OsrmDirectionsHelper
import com.dralelia.utils.PhoneDialHelper
import com.dralelia.utils.RouteGeometryMapper
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.osmdroid.api.IMapController
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/**
 * Activity de navegación GPS durante el viaje con mapa
 */
@AndroidEntryPoint
class NavigationActivity : Hilt_NavigationActivity() {
    
    private lateinit var binding: ActivityNavigationBinding
    /**
     * The layout binds to this view model for display; the arrived and emergency actions go
     * through mainViewModel instead.
     */
    private val viewModel: NavigationViewModel by viewModels()
    private val mainViewModel: MainViewModel by viewModels()

    @Inject
    lateinit var apiService: ApiService

    /**
     * Used only for the public routing requests in computeRouteGeometry, not for the backend call.
     */
    @Inject
    @Named("routing")
    lateinit var routingHttpClient: OkHttpClient

    /**
     * Its currentLocation is read once for the map centre and for each route origin, and collected
     * continuously for live navigation.
     */
    @Inject
    lateinit var locationService: LocationService

    /**
     * Stays null until setupMap runs; the drawing helpers return early while it is null.
     */
    private var mapView: MapView? = null
    private var routePolyline: Polyline? = null
    private var destinationMarker: Marker? = null
    /**
     * Created on the first location fix and only moved afterwards, so one driver overlay exists at
     * most.
     */
    internal var driverMarker: Marker? = null
    internal var mapController: IMapController? = null
    internal var followDriverLocation: Boolean = true
    private var routePlanJob: Job? = null
    /**
     * Runs on the main thread so collectors can touch views; with the SupervisorJob, one failing
     * child does not cancel the others.
     */
    private val navigationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * This is the scope's own SupervisorJob, so cancelling it in onDestroy stops the location
     * collector and any route planning still running.
     */
    private val navigationJob: Job? = navigationScope.coroutineContext[Job]
    /**
     * Shared by the live loop, setupMap and route planning, so all three judge mock fixes, sync
     * quality and routing quality the same way.
     */
    internal val locationValidator = LocationValidator()

    /** Estados en los que se muestra la ruta conductor→punto de recogida */
    private val statusesTowardPickup =
        setOf(
            "ACEPTADO",
            "ASIGNADO",
            "EN_CAMINO_PASAJERO"
        )

    /** Estados en los que se muestra la ruta hacia el destino del viaje */
    private val statusesTowardDestination =
        setOf(
            "EN_CURSO",
            "EN_VIAJE",
            "EN_DESTINO_PASAJERO"
        )

    /**
     * -1 marks "no trip"; onCreate finishes the activity when the intent does not supply a real
     * id.
     */
    private var tripId: Int = -1

    /** First distance measured to the pickup, used as the total for pickup progress. */
    private var pickupInitialDistanceKm: Double? = null

    /**
     * Replaced only when drawRoute succeeds; a straight-line fallback leaves the previous steps
     * and geometry in place.
     */
    private var currentSteps: List<RouteStep> = emptyList()
    private var currentRouteGeometry: List<List<Double>> = emptyList() // [[lng, lat], ...]
    /**
     * Index into currentSteps, reset to 0 on each successfully drawn route and only moved forward
     * by advanceNavigationStep.
     */
    private var currentStepIndex: Int = 0
    /**
     * Starts at 0 so the first deviation check is never blocked by the cooldown.
     */
    private var lastRerouteMs: Long = 0L

    /**
     * The live loop reroutes only when the driver is more than this many metres from every route
     * segment, and at most once per REROUTE_COOLDOWN_MS.
     */
    private val REROUTE_THRESHOLD_METERS = 60.0
    private val REROUTE_COOLDOWN_MS = 15_000L
    
    /**
     * The order matters: osmdroid must be configured before setupMap builds the MapView, and the
     * observers must be registered before loadTripAndRoute makes the trip emit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Usar DataBinding
        binding = DataBindingUtil.setContentView(this, R.layout.activity_navigation)
        // Lets the layout's bound LiveData values refresh on their own while the activity is
        // active.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        
        // Obtener tripId del Intent
        tripId = intent.getIntExtra("TRIP_ID", -1)
        // The binding is already assigned at this point, so onDestroy can still reach binding.root
        // after this early finish.
        if (tripId == -1) {
            Logger.w("NavigationActivity: No se proporcionó TRIP_ID")
            finish()
            return
        }
        
        // Configurar OSMDroid
        setupOsmDroid()
        
        // setupObservers starts the location collector at once, so fixes may arrive before
        // setupMap; updateDriverMarkerOnMap ignores them while mapView is null.
        setupViews()
        setupObservers()
        setupMap()
        loadTripAndRoute()

        // Pantalla encendida mientras navegas (evita apagado por inactividad).
        binding.root.keepScreenOn = true
    }
    
    /**
     * Puts osmdroid's base folder and tile cache in the app cache directory, then loads its
     * settings from a private preferences file.
     */
    private fun setupOsmDroid() {
        val basePath = File(cacheDir, "osmdroid")
        basePath.mkdirs()
        Configuration.getInstance().osmdroidBasePath = basePath
        Configuration.getInstance().osmdroidTileCache = File(basePath, "tiles")
        // Tile requests carry the package name as user agent so the tile server can identify the
        // app.
        Configuration.getInstance().userAgentValue = packageName
        Configuration.getInstance().load(this, getSharedPreferences("osmdroid", MODE_PRIVATE))
    }
    
    private fun setupViews() {
        binding.btnBack.setOnClickListener {
            finish()
        }
        
        // The arrival action fires only after a press is held, and it is sent through
        // mainViewModel using the id of the trip being shown.
        HoldToConfirm.bind(binding.btnArrived) {
            val trip = viewModel.trip.value
            if (trip != null) {
                mainViewModel.markArrivedAtPickup(trip.id)
            } else {
                Toast.makeText(this, "No hay viaje activo", Toast.LENGTH_SHORT).show()
            }
        }
        
        // Sends an SMS to the passenger; btnCallPassenger below dials the same number instead.
        binding.btnContact.setOnClickListener {
            val trip = viewModel.trip.value
            if (trip?.passengerPhone != null) {
                PhoneDialHelper.smsPassenger(this, trip.passengerPhone)
            } else {
                Toast.makeText(this, "Teléfono no disponible", Toast.LENGTH_SHORT).show()
            }
        }
        
        // The toast is shown right after the call returns, whether or not the report succeeds
        // later.
        binding.btnEmergency.setOnClickListener {
            mainViewModel.reportEmergency()
            Toast.makeText(this, "Emergencia reportada", Toast.LENGTH_SHORT).show()
        }
        
        binding.btnCallPassenger.setOnClickListener {
            val trip = viewModel.trip.value
            if (trip?.passengerPhone != null) {
                PhoneDialHelper.dialPassenger(this, trip.passengerPhone)
            } else {
                Toast.makeText(this, "Teléfono no disponible", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * Wires view model LiveData to the views and starts the coroutine that turns each GPS fix into
     * navigation updates.
     */
    private fun setupObservers() {
        // Each non-null trip emission relabels the screen and replans the route; a null emission
        // changes nothing.
        viewModel.trip.observe(this) { trip ->
            trip?.let {
                // "Llegué" guarda el viaje de mainViewModel: que sea el que se navega.
                mainViewModel._currentTrip.value = it
                updateTripInfo(it)
                // A replan cancels any plan still running, so frequent trip updates only draw the
                // latest result.
                calculateAndShowRoute(it)
            }
        }
        
        // toInt truncates, so 12.9 km/h shows as 12.
        viewModel.currentSpeed.observe(this) { speed ->
            binding.speedValue.text = speed.toInt().toString()
        }
        
        viewModel.routeProgress.observe(this) { progress ->
            binding.progressBar.progress = progress
        }
        
        viewModel.distanceRemaining.observe(this) { distance ->
            binding.distanceRemaining.text = distance
        }
        
        viewModel.eta.observe(this) { eta ->
            binding.etaDisplay.text = eta
        }
        
        // Observar instrucciones de navegación
        viewModel.currentInstruction.observe(this) { instruction ->
            binding.instructionText.text = instruction
        }
        
        viewModel.instructionDistance.observe(this) { distance ->
            binding.instructionDistance.text = distance
        }
        
        // Observar ubicación del conductor para navegación
        navigationScope.launch {
            // Each fix goes through three gates in order: the marker always moves, mock fixes stop
            // there, and fixes too poor for routing stop before any navigation state changes.
            locationService.currentLocation.collect { location ->
                location?.let {
                    // Actualizar posición del marcador en el mapa SIEMPRE que llegue un fix.
                    updateDriverMarkerOnMap(it)

                    // The marker has already moved before this check, so a mock position is still
                    // drawn but never drives steps, reroutes or progress.
                    val isMock = locationValidator.isLikelyMockLocation(
                        it.latitude,
                        it.longitude
                    )
                    if (isMock) {
                        Logger.w(
                            "NavigationActivity: Mock location detectada en navigationScope, ignorando " +
                                "(ni sync ni ruta hasta GPS válido)."
                        )
                        return@let
                    }

                    // Sincronizar presencia igual que Main (requisito estricto de precisión + edad).
                    if (locationValidator.validateForDriverPresenceSync(it)) {
                        Logger.d(
                            "NavigationActivity: Ubicación aceptada para sincronización " +
                                "(precisión: ${it.accuracy}m, edad: ${it.time}ms)"
                        )
                    }
                    // A rejected fix keeps the current route, step and progress exactly as they
                    // were.
                    if (!locationValidator.validateForRouting(it)) {
                        Logger.d(
                            "NavigationActivity: Ubicación insuficiente para recalcular ruta " +
                                "(precisión: ${it.accuracy}m) — se mantiene ruta anterior"
                        )
                        return@let
                    }

                    // Location speed is in m/s; for example 10 m/s × 3.6 gives 36 km/h.
                    updateSpeed(it.speed * 3.6f) // Convertir m/s a km/h
                    // The step advances first, so a reroute that follows is judged against the
                    // geometry still in use; the reroute itself runs later in its own coroutine.
                    advanceNavigationStep(it)
                    checkAndRerouteIfDeviated(it)
                    updateRouteProgress(it)
                }
            }
        }
    }
    
    /**
     * Builds the MapView in code, puts it in the container, and centres it once after layout from
     * the latest fix or from the default point.
     */
    private fun setupMap() {
        mapView = MapView(this).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            minZoomLevel = 5.0
            maxZoomLevel = 20.0
        }
        
        // Kept so the centring helpers work without looking the controller up again.
        mapController = mapView?.controller
        
        // Validar ubicación del conductor (GPS real, no mock; precisión y timeout).
        val currentLocation = locationService.currentLocation.value
        // The location is read once here; fixes that arrive later reach the map only through the
        // live collector.
        val isMockNow =
            currentLocation != null &&
                locationValidator.isLikelyMockLocation(
                    currentLocation.latitude,
                    currentLocation.longitude
                )
        
        // Clears the container first so it never holds more than one MapView.
        binding.mapContainer.removeAllViews()
        binding.mapContainer.addView(mapView)
        
        // Posted so centring and zoom run after the view is attached and measured.
        mapView?.post {
            // Mismo criterio estricto que presencia sync (precisión + edad del fix).
            if (!isMockNow &&
                currentLocation != null &&
                locationValidator.validateForDriverPresenceSync(currentLocation)
            ) {
                centerMapOnLocation(currentLocation)
                mapView?.invalidate()
            } else {
                centerMapOnDefault()
                mapView?.invalidate()
                Toast.makeText(
                    this,
                    "Sin señal GPS real del conductor. Mostrando mapa según coordenadas del viaje.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
    
    /**
     * Every fix moves the marker, mock ones included; the first fix after the map exists creates
     * it.
     */
    internal fun updateDriverMarkerOnMap(location: android.location.Location) {
        val currentMapView = mapView ?: return
        val geoPoint = GeoPoint(location.latitude, location.longitude)
        
        // On creation the marker is added to the overlays and given its sized icon once; later
        // fixes only set its position.
        if (driverMarker == null) {
            Logger.d("NavigationActivity: Creando marcador del conductor en ${geoPoint.latitude}, ${geoPoint.longitude}")
            driverMarker = Marker(currentMapView).apply {
                position = geoPoint
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                title = "Tu ubicación"
                // El icono se establecerá después según el zoom
            }
            currentMapView.overlays.add(driverMarker)
            // Establecer icono inicial
            updateDriverMarkerIcon()
        } else {
            driverMarker?.position = geoPoint
        }
        
        // Forces a redraw so the moved marker shows without waiting for a pan or zoom.
        currentMapView.invalidate()
    }
    
    /**
     * Actualizar icono del marcador del conductor según el zoom del mapa
     */
    private fun updateDriverMarkerIcon() {
        // Returns silently before the marker exists.
        val marker = driverMarker ?: return
        // Without a map, 15.0 stands in as the zoom used to size the icon.
        val zoomLevel = mapView?.zoomLevelDouble ?: 15.0
        val sizeDp = com.dralelia.utils.TaxiMarkerHelper.getMarkerSizeDpForZoom(zoomLevel)
        val markerDrawable = com.dralelia.utils.TaxiMarkerHelper.createTaxiMarkerDrawable(this, com.dralelia.utils.TaxiMarkerHelper.COLOR_ON_TRIP, sizeDp)
        
        // When the helper returns no drawable, the marker keeps its current icon.
        if (markerDrawable != null) {
            marker.icon = markerDrawable
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        }
    }
    
    /**
     * Only asks the view model to load; the trip observer takes over once the trip arrives.
     */
    private fun loadTripAndRoute() {
        viewModel.loadTrip(tripId)
    }
    
    /**
     * Picks the headline address from the trip status, falling back to the other address and then
     * to a fixed text.
     */
    private fun updateTripInfo(trip: com.dralelia.models.Trip) {
        when {
            // Example: a pickup-phase status with no origin address but a destination "X" shows
            // "Destino: X".
            statusesTowardPickup.contains(trip.status) -> {
                binding.destinationAddress.text =
                    trip.originAddress?.let { "Recogida: $it" }
                        ?: trip.destinationAddress
                        ?.let { "Destino: $it" }
                        ?: "Dirección de recogida no especificada"
            }
            statusesTowardDestination.contains(trip.status) -> {
                binding.destinationAddress.text =
                    trip.destinationAddress?.let { "Destino: $it" }
                        ?: trip.originAddress
                        ?.let { "Solo recogida: $it" }
                        ?: "Destino no especificado"
            }
            else -> {
                // Statuses outside both sets show the raw address with no prefix.
                binding.destinationAddress.text =
                    trip.destinationAddress
                        ?: trip.originAddress
                        ?: "Sin dirección"
            }
        }
        // The pickup line and passenger name are set the same way in every status.
        binding.pickupAddress.text = trip.originAddress ?: "Origen no especificado"
        binding.passengerName.text = trip.passengerName ?: "Pasajero"
        // Known statuses get a short label; any other status is shown as its raw value.
        binding.tripStatus.text = when {
            statusesTowardPickup.contains(trip.status) -> "EN CAMINO"
            statusesTowardDestination.contains(trip.status) -> "EN VIAJE"
            else -> trip.status
        }
    }

    /**
     * Plans a route in the background and draws it on the main thread; which leg is drawn depends
     * on the trip status.
     */
    private fun calculateAndShowRoute(trip: com.dralelia.models.Trip) {
        // Only one plan runs at a time; cancelling an older plan stops it from drawing over a
        // newer one.
        routePlanJob?.cancel()
        routePlanJob =
            navigationScope.launch {
                try {
                    // Network and enrichment work runs on IO; everything after it returns to the
                    // Main dispatcher for drawing.
                    val enrich = withContext(Dispatchers.IO) { enrichTrip(trip) }
                    val location = locationService.currentLocation.value
                    val isMockLocation =
                        location?.let {
                            locationValidator.isLikelyMockLocation(it.latitude, it.longitude)
                        } ?: false
                    // A fix is used as origin if it passes either the sync check or the routing
                    // check and is not flagged as mock.
                    val locationUsableForSync =
                        location != null &&
                            locationValidator.validateForDriverPresenceSync(location) &&
                            !isMockLocation
                    val locationUsableForRouting =
                        location != null &&
                            locationValidator.validateForRouting(location) &&
                            !isMockLocation
                    // When neither check passes, or there is no fix, the route starts from the
                    // fixed reference point instead of the driver.
                    val usePickupOriginApproximation = !locationUsableForSync && !locationUsableForRouting
                    val originLat =
                        if (usePickupOriginApproximation) {
                            Logger.w(
                                "Navigation: sin posición para origen de ruta " +
                                    "(sync=$locationUsableForSync, routing=$locationUsableForRouting, mock=$isMockLocation). " +
                                    "Referencia en mapa."
                            )
                            null
                        } else {
                            // The !! cannot fail here: this branch needs a usable flag to be true,
                            // and both flags require location != null.
                            location!!.latitude
                        }
                    val originLon =
                        if (usePickupOriginApproximation) {
                            null
                        } else {
                            location!!.longitude
                        }
                    val approx = usePickupOriginApproximation

                    // Pickup-phase statuses route to the enriched origin coordinates, drawn in
                    // blue; destination-phase statuses route to the enriched destination, drawn in
                    // green.
                    val status = trip.status
                    when {
                        statusesTowardPickup.contains(status) -> {
                            val pickupLat = enrich.originLatitude
                            val pickupLon = enrich.originLongitude
                            // Without pickup coordinates nothing is drawn; only the instruction
                            // text changes.
                            if (pickupLat == null || pickupLon == null) {
                                viewModel.updateInstruction(
                                    "Faltan coordenadas de recogida; no se pudo geocodificar la dirección.",
                                    0.0
                                )
                                Logger.w("Navigation: sin origen tras Nominatim addr=${trip.originAddress}")
                                return@launch
                            }
                            // The fixed reference coordinates fill in only when originLat and
                            // originLon are null, that is, in the approximation case.
                            val laFrom = originLat ?: -40.811909
                            val loFrom = originLon ?: -62.996204
                            // The triple unpacks to geometry, steps and whether the backend
                            // supplied the final route.
                            val (geom, steps, fromBackend) =
                                withContext(Dispatchers.IO) {
                                    computeRouteGeometry(
                                        laFrom,
                                        loFrom,
                                        pickupLat,
                                        pickupLon
                                    )
                                }
                            applyRouteResult(
                                geometry = geom,
                                steps = steps,
                                usedBackend = fromBackend,
                                originLat = laFrom,
                                originLng = loFrom,
                                destLat = pickupLat,
                                destLng = pickupLon,
                                lineColor = android.graphics.Color.BLUE,
                                endMarkerTitle = "Recogida (pasajero)",
                                approximateOrigin = approx
                            )
                        }
                        // Same flow as the pickup branch, but ending at the trip destination.
                        statusesTowardDestination.contains(status) -> {
                            val destLat = enrich.destinationLatitude
                            val destLon = enrich.destinationLongitude
                            if (destLat == null || destLon == null) {
                                viewModel.updateInstruction(
                                    "Destino sin coordenadas; indique dirección de destino o compruebe la conexión.",
                                    0.0
                                )
                                return@launch
                            }
                            val laFrom = originLat ?: -40.811909
                            val loFrom = originLon ?: -62.996204
                            val (geom, steps, fromBackend) =
                                withContext(Dispatchers.IO) {
                                    computeRouteGeometry(
                                        laFrom,
                                        loFrom,
                                        destLat,
                                        destLon
                                    )
                                }
                            applyRouteResult(
                                geometry = geom,
                                steps = steps,
                                usedBackend = fromBackend,
                                originLat = laFrom,
                                originLng = loFrom,
                                destLat = destLat,
                                destLng = destLon,
                                lineColor = android.graphics.Color.GREEN,
                                endMarkerTitle = "Destino del viaje",
                                approximateOrigin = approx
                            )
                        }
                        else -> {
                            // Other statuses draw no route and leave any earlier route on the map.
                            Logger.w("NavigationActivity: estado ${trip.status} sin ruta conductor→punto")
                            viewModel.updateInstruction(
                                "Estado del viaje no admite ruta en mapa (${trip.status}).",
                                0.0
                            )
                        }
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that cancelling the job from a replan or from
                    // onDestroy still ends the coroutine instead of being logged as a route error.
                    throw e
                } catch (e: Exception) {
                    // Other failures are only logged, so the map keeps whatever it showed before.
                    Logger.e(e, "Error en planificación de ruta")
                }
            }
    }

    /**
     * Draws the planned route or a straight-line fallback and sets the first instruction. The
     * prefix marks a route that starts from the reference point.
     */
    private fun applyRouteResult(
        geometry: List<List<Double>>?,
        steps: List<RouteStep>?,
        usedBackend: Boolean,
        originLat: Double,
        originLng: Double,
        destLat: Double,
        destLng: Double,
        lineColor: Int,
        endMarkerTitle: String,
        approximateOrigin: Boolean
    ) {
        // Empty when a real GPS origin was used, so instructions read normally.
        val prefix =
            if (approximateOrigin) {
                "Sin posición GPS usable: ruta desde punto de referencia. "
            } else {
                ""
            }
        try {
            // A null or empty geometry skips straight to the straight-line fallback in the else
            // branch.
            if (geometry != null && geometry.isNotEmpty()) {
                // drawRoute returns false when no points survive mapping or there is no map; the
                // straight line is then drawn with its haversine length.
                if (!drawRoute(geometry, lineColor, endMarkerTitle)) {
                    drawFallbackRoute(originLat, originLng, destLat, destLng, lineColor, endMarkerTitle)
                    val distance = OsrmDirectionsHelper.haversineMeters(originLat, originLng, destLat, destLng)
                    viewModel.updateInstruction(
                        prefix + "Geometría inválida; línea recta hacia el punto.",
                        distance
                    )
                } else {
                    // These three fields are set only after a successful draw, so the live loop
                    // never steps along geometry that is not on screen.
                    currentRouteGeometry = geometry
                    currentSteps = steps ?: emptyList()
                    currentStepIndex = 0
                    val firstStep = OsrmDirectionsHelper.primaryNavigationStep(steps)
                    // Con geometría casi recta se avisa que no hay ruta por calles, aunque el paso traiga instrucción.
                    val geometryIsAlmostStraight = OsrmDirectionsHelper.isDegenerateStraightLineGeometry(
                        geometry, originLat, originLng, destLat, destLng
                    )
                    // The distance comes from the first step if it is positive, else from the
                    // polyline length, else from the straight line. Example: a step of 0 m and a
                    // 1,250 m polyline show 1,250 m.
                    val displayDist =
                        firstStep?.distanceMetersForUi()?.takeIf { it > 0 }
                            ?: OsrmDirectionsHelper.polylineLengthMeters(geometry).takeIf { it > 0 }
                            ?: OsrmDirectionsHelper.haversineMeters(originLat, originLng, destLat, destLng)
                    // A nearly straight geometry overrides any step text; otherwise the step text
                    // is used, then a default that depends on where the route came from.
                    val instr =
                        when {
                            geometryIsAlmostStraight -> "Ruta por calles no disponible; siga la línea hacia el destino"
                            else ->
                                firstStep?.instruction?.takeIf { it.isNotBlank() }
                                    ?: if (usedBackend) "Siga la ruta indicada" else "Ruta por calles (OpenStreetMap)"
                        }
                    viewModel.updateInstruction(prefix + instr, displayDist)
                }
            } else {
                // Reached when no geometry came back at all; the distance shown is the
                // straight-line distance.
                drawFallbackRoute(originLat, originLng, destLat, destLng, lineColor, endMarkerTitle)
                val distance = OsrmDirectionsHelper.haversineMeters(originLat, originLng, destLat, destLng)
                viewModel.updateInstruction(
                    prefix + "Sin ruta por calles. Línea recta aproximada hacia el punto.",
                    distance
                )
            }
        } catch (e: Exception) {
            // Any drawing error ends in the same straight line, so the user always sees a line to
            // the point.
            Logger.e(e, "Error dibujando ruta")
            drawFallbackRoute(originLat, originLng, destLat, destLng, lineColor, endMarkerTitle)
            val distance = OsrmDirectionsHelper.haversineMeters(originLat, originLng, destLat, destLng)
            // Unlike the other branches, this message has its own shorter prefix.
            viewModel.updateInstruction(
                (if (approximateOrigin) "Sin posición GPS usable: " else "") +
                    "Error de ruta. Avance en línea recta hacia el destino.",
                distance
            )
        }
    }

    /**
     * Ruta del backend; si falta o es casi recta, se pide una ruta pública (OSRM/Valhalla).
     * Devuelve geometría, steps y si la ruta final proviene del backend.
     */
    internal suspend fun computeRouteGeometry(
        startLat: Double,
        startLng: Double,
        endLat: Double,
        endLng: Double
    ): Triple<List<List<Double>>?, List<RouteStep>?, Boolean> {
        var coords: List<List<Double>>? = null
        var steps: List<RouteStep>? = null
        var fromBackend = false
        // Only a timeout is caught here and becomes null; other errors from the call go up to
        // calculateAndShowRoute's catch.
        val response =
            try {
                withTimeout(Constants.ROUTING_BACKEND_ROUTE_TIMEOUT_MS) {
                    apiService.calculateRoute(
                        originLat = startLat,
                        originLng = startLng,
                        destLat = endLat,
                        destLng = endLng
                    )
                }
            } catch (_: TimeoutCancellationException) {
                Logger.w("Navigation: timeout backend ruta (8000 ms)")
                null
            }
        // A backend route is kept only if the HTTP call succeeded, the body says success and the
        // geometry is non-empty.
        if (response != null && response.isSuccessful && response.body() != null) {
            val routeResponse = response.body()!!
            // In the other case the fields stay null, so the public router is tried below.
            if (routeResponse.success && !routeResponse.geometry.isNullOrEmpty()) {
                coords = routeResponse.geometry
                steps = routeResponse.steps
                fromBackend = true
            } else {
                Logger.w(
                    "Ruta backend sin geometría: success=${routeResponse.success} " +
                        "error=${routeResponse.error} geometrySize=${routeResponse.geometry?.size ?: 0}"
                )
            }
        } else if (response != null) {
            // At most 200 characters of the error body go to the log.
            Logger.w("Ruta backend HTTP ${response.code()} ${response.errorBody()?.string()?.take(200)}")
        }
        // Si el backend devolvió geometría casi recta, intentar una ruta pública por calles.
        if (!coords.isNullOrEmpty() && OsrmDirectionsHelper.isDegenerateStraightLineGeometry(
                coords, startLat, startLng, endLat, endLng
            )
        ) {
            // A nearly straight backend geometry is replaced by the public route if one comes
            // back, which also clears the backend flag.
            Logger.i("Navigation: geometría backend casi recta (${coords.size} pts); OSRM/Valhalla")
            val publicResult =
                OsrmDirectionsHelper.fetchPublicRoute(
                    routingHttpClient,
                    startLat, startLng, endLat, endLng
                )
            // A null public result keeps the backend line, and fromBackend stays true.
            if (publicResult != null) {
                coords = publicResult.coordinates
                steps = publicResult.steps
                fromBackend = false
            }
            // Si el endpoint público también falla, mantener la del backend (línea recta) como fallback
        }
        // Covers a failed, empty or timed-out backend answer; a public route found here keeps
        // fromBackend false.
        if (coords.isNullOrEmpty()) {
            val p = OsrmDirectionsHelper.fetchPublicRoute(routingHttpClient, startLat, startLng, endLat, endLng)
            if (p != null) {
                coords = p.coordinates
                steps = p.steps
            }
        }
        // Both coordinates and steps can still be null if every source failed.
        return Triple(coords, steps, fromBackend)
    }
    
    /**
     * Replaces the current route overlay with the given [lng, lat] geometry and an end marker,
     * then zooms to fit; returns false when nothing could be drawn.
     */
    private fun drawRoute(geometry: List<List<Double>>, lineColor: Int, endMarkerTitle: String): Boolean {
        mapView ?: return false
        
        // Limpiar ruta anterior
        clearRoute()
        
        // After mapping, an empty point list means nothing can be drawn; the caller then falls
        // back to a straight line.
        val rawPoints = RouteGeometryMapper.toGeoPoints(geometry)
        if (rawPoints.isEmpty()) {
            Logger.w("Navigation drawRoute: 0 puntos tras mapear (entrada ${geometry.size} coords)")
            return false
        }
        
        // Crear polyline con la ruta
        routePolyline = Polyline().apply {
            // Solid line: width 14 and alpha 242 of 255, stronger than the fallback line.
            setPoints(rawPoints)
            outlinePaint.color = lineColor
            outlinePaint.strokeWidth = 14f
            outlinePaint.isAntiAlias = true
            outlinePaint.alpha = 242
        }
        mapView?.overlays?.add(routePolyline)
        
        // Marcador fin (recogida / destino)
        val endPoint = rawPoints.lastOrNull()
        if (endPoint != null) {
            destinationMarker = Marker(mapView).apply {
                position = endPoint
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                title = endMarkerTitle
                // This system icon is used for both pickup and destination; only the title tells
                // them apart.
                icon = resources.getDrawable(android.R.drawable.ic_menu_mylocation, theme)
            }
            mapView?.overlays?.add(destinationMarker)
        }

        // Mantener el marcador del conductor encima para que no quede tapado por la ruta.
        driverMarker?.let { marker ->
            mapView?.overlays?.remove(marker)
            mapView?.overlays?.add(marker)
        }
        
        // Padding of 50 px keeps the route ends off the screen edges.
        zoomMapToGeoPoints(mapView!!, rawPoints, 50)
        return true
    }

    /**
     * Tras el layout, ajusta el zoom a los puntos; si [MapView.zoomToBoundingBox] falla, centra en el último punto.
     */
    private fun zoomMapToGeoPoints(mapView: MapView, geoPoints: List<GeoPoint>, paddingPx: Int) {
        // Nothing to fit with no points.
        if (geoPoints.isEmpty()) return
        // The box is computed now, from the points as they are at call time.
        val bounds = BoundingBox.fromGeoPoints(geoPoints)
        // Posted so the zoom uses the view's laid-out size; on failure it centres on the last
        // point at zoom 15.
        mapView.post {
            try {
                mapView.zoomToBoundingBox(bounds, false, paddingPx)
            } catch (e: Exception) {
                Logger.w("zoomToBoundingBox: $e — centrando en destino")
                mapView.controller.setCenter(geoPoints.last())
                mapView.controller.setZoom(15.0)
            }
            mapView.invalidate()
        }
    }
    
    /**
     * Draws a two-point line from origin to destination with the same end marker as drawRoute, but
     * thinner and more transparent.
     */
    private fun drawFallbackRoute(originLat: Double, originLng: Double, destLat: Double, destLng: Double, lineColor: Int, endMarkerTitle: String) {
        mapView ?: return
        
        // Removes any earlier route first so only one route line and one end marker are on the
        // map.
        clearRoute()
        
        val geoPoints =
            listOf(
                GeoPoint(originLat, originLng),
                GeoPoint(destLat, destLng)
            )
        
        // Width 10 and alpha 178 set this line apart from a street route.
        routePolyline =
            Polyline().apply {
                setPoints(geoPoints)
                outlinePaint.color = lineColor
                outlinePaint.strokeWidth = 10f
                outlinePaint.alpha = 178
            }
        mapView?.overlays?.add(routePolyline)
        
        destinationMarker =
            Marker(mapView).apply {
                position = GeoPoint(destLat, destLng)
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                title = endMarkerTitle
                icon = resources.getDrawable(android.R.drawable.ic_menu_mylocation, theme)
            }
        mapView?.overlays?.add(destinationMarker)

        driverMarker?.let { marker ->
            mapView?.overlays?.remove(marker)
            mapView?.overlays?.add(marker)
        }
        
        // Uses wider padding (80 px) than drawRoute.
        zoomMapToGeoPoints(mapView!!, geoPoints, 80)
    }
    
    /**
     * Removes only the route line and end marker; the driver marker stays.
     */
    private fun clearRoute() {
        routePolyline?.let { mapView?.overlays?.remove(it) }
        destinationMarker?.let { mapView?.overlays?.remove(it) }
        routePolyline = null
        destinationMarker = null
    }
    
    /**
     * Receives km/h already converted by the location loop.
     */
    internal fun updateSpeed(speed: Float) {
        viewModel.updateSpeed(speed)
    }
    
    /**
     * Turns a fix into progress percent, remaining km and an ETA for the active leg; it does
     * nothing when the trip or target coordinates are missing.
     */
    internal fun updateRouteProgress(location: android.location.Location) {
        val trip = viewModel.trip.value ?: return

        when {
            statusesTowardPickup.contains(trip.status) -> {
                // Uses the trip's own coordinates from the view model, not the enriched ones used
                // for planning.
                val pickupLat = trip.originLatitude ?: return
                val pickupLon = trip.originLongitude ?: return
                val distanceToPickup =
                    calculateDistance(
                        location.latitude,
                        location.longitude,
                        pickupLat,
                        pickupLon
                    )
                // ETA assumes a steady 9.72 m/s; for example 972 m gives 100 s.
                val assumeSpeedMps = 9.72
                val estimatedTimeSeconds = (distanceToPickup / assumeSpeedMps).toLong()
                val distanceRemainingKm = distanceToPickup / 1000.0
                // The total is the first distance measured to the pickup, so progress starts at 0
                // and grows as the driver approaches.
                val totalDistance =
                    pickupInitialDistanceKm?.takeIf { it >= distanceRemainingKm }
                        ?: distanceRemainingKm.also { pickupInitialDistanceKm = it }
                // Example: a first reading of 2.0 km fixes the total at 2.0; at 0.5 km, (2.0 −
                // 0.5) / 2.0 × 100 = 75. A reading above the stored total replaces it and shows 0.
                // A total of 0 gives NaN, which toInt turns into 0.
                val progress =
                    ((totalDistance - distanceRemainingKm) / totalDistance * 100).toInt().coerceIn(0, 100)
                viewModel.updateRouteProgress(progress, distanceRemainingKm, estimatedTimeSeconds)
            }
            statusesTowardDestination.contains(trip.status) -> {
                val destinationLat = trip.destinationLatitude ?: return
                val destinationLon = trip.destinationLongitude ?: return
                val distanceToDestination =
                    calculateDistance(
                        location.latitude,
                        location.longitude,
                        destinationLat,
                        destinationLon
                    )
                val assumeSpeedMps = 9.72
                val estimatedTimeSeconds = (distanceToDestination / assumeSpeedMps).toLong()
                val distanceRemainingKm = distanceToDestination / 1000.0
                // The trip's distanceKm is the total when set; if the driver is farther than that,
                // the result is negative and coerced to 0.
                val totalDistance = trip.distanceKm ?: distanceRemainingKm
                val progress =
                    ((totalDistance - distanceRemainingKm) / totalDistance * 100).toInt().coerceIn(0, 100)
                viewModel.updateRouteProgress(progress, distanceRemainingKm, estimatedTimeSeconds)
            }
        }
    }
    
    /**
     * Haversine distance in metres between two lat/lng points in degrees.
     */
    private fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Mean Earth radius in metres.
        val r = 6371000.0
        val latDiff = Math.toRadians(lat2 - lat1)
        val lonDiff = Math.toRadians(lon2 - lon1)
        val a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                Math.sin(lonDiff / 2) * Math.sin(lonDiff / 2)
        // c is the central angle in radians, so r * c is the arc length in metres.
        val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        return r * c
    }
    
    /**
     * Zoom 15 is also the zoom zoomMapToGeoPoints uses when fitting fails.
     */
    private fun centerMapOnLocation(location: android.location.Location) {
        val geoPoint = GeoPoint(location.latitude, location.longitude)
        mapController?.setCenter(geoPoint)
        mapController?.setZoom(15.0)
    }
    
    /**
     * Used when the first location check fails or finds a mock fix.
     */
    private fun centerMapOnDefault() {
        val geoPoint = GeoPoint(Constants.DEFAULT_LATITUDE, Constants.DEFAULT_LONGITUDE)
        mapController?.setCenter(geoPoint)
        mapController?.setZoom(Constants.DEFAULT_ZOOM)
    }
    
    /**
     * The MapView is created by hand, so its lifecycle calls must be passed on here and in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }
    
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }
    
    override fun onDestroy() {
        // Cleared before super so the screen may turn off again once the activity goes.
        binding.root.keepScreenOn = false
        super.onDestroy()
        // Cancelled in addition to the scope job below, so any route planning still running stops.
        routePlanJob?.cancel()
        // Cancela el collector de ubicación lanzado en `navigationScope`.
        navigationJob?.cancel()
        // Removes the route overlays from the map.
        clearRoute()
    }

    /**
     * Avanza el paso de maniobra activo según la posición GPS y actualiza la instrucción en pantalla.
     * Compara la distancia del conductor al inicio del paso actual con la longitud de ese paso.
     */
    internal fun advanceNavigationStep(location: android.location.Location) {
        // Nothing to do before a route with steps is drawn or after the last step.
        if (currentSteps.isEmpty() || currentStepIndex >= currentSteps.size) return

        val step = currentSteps[currentStepIndex]
        val stepDistMeters = step.distanceMetersForUi()

        // Coordenada del inicio del paso actual
        val cumulativeBefore = (0 until currentStepIndex).sumOf { currentSteps[it].distanceMetersForUi() }
        // The start of the current step is found by walking the polyline for the summed length of
        // all earlier steps. Example: steps of 200, 150 and 300 m at index 1 give a start 200 m
        // along the line.
        val targetCoord = pointAlongPolyline(currentRouteGeometry, cumulativeBefore)

        if (targetCoord != null) {
            val distToManeuver = OsrmDirectionsHelper.haversineMeters(
                location.latitude, location.longitude,
                targetCoord[1], targetCoord[0]  // polyline es [lng, lat]
            )
            // With the example above, the threshold is 0.6 × 150 = 90 m; a step of 0 m uses 30 m.
            val threshold = if (stepDistMeters > 0) stepDistMeters * 0.6 else 30.0

            // The index moves forward only when the driver is farther than the threshold from the
            // step's start, and never past the last step; it moves one step per fix at most.
            if (distToManeuver > threshold && currentStepIndex + 1 < currentSteps.size) {
                currentStepIndex++
                val nextStep = currentSteps[currentStepIndex]
                val instruction = buildStepInstruction(nextStep)
                viewModel.updateInstruction(instruction, nextStep.distanceMetersForUi())
                Logger.d("NavStep: avanzado al paso $currentStepIndex → $instruction")
                return
            }
        }

        // Actualizar distancia hasta el final del paso actual
        val displayInstruction = buildStepInstruction(step)
        // Without advancing, the distance shown is to the end of the current step, in the example
        // the point 350 m along the line.
        val nextCoord = pointAlongPolyline(currentRouteGeometry, cumulativeBefore + stepDistMeters)
        // If the geometry is empty the step's own length is shown instead.
        val distToNext = if (nextCoord != null) {
            OsrmDirectionsHelper.haversineMeters(
                location.latitude, location.longitude,
                nextCoord[1], nextCoord[0]
            )
        } else stepDistMeters
        viewModel.updateInstruction(displayInstruction, distToNext)
    }

    /**
     * Example: instruction "Gire a la derecha" and street "Calle A" give "Gire a la derecha por
     * Calle A"; a blank instruction becomes the default text.
     */
    private fun buildStepInstruction(step: RouteStep): String {
        val instr = step.instruction?.takeIf { it.isNotBlank() } ?: "Continúe por la ruta"
        val name = step.streetName?.takeIf { it.isNotBlank() }
        return if (name != null) "$instr por $name" else instr
    }

    /** Devuelve el punto en la polilínea a [distMeters] metros desde el inicio, o null. */
    private fun pointAlongPolyline(coords: List<List<Double>>, distMeters: Double): List<Double>? {
        // With fewer than two points the answer is the only point or null, whatever the distance.
        if (coords.size < 2) return coords.firstOrNull()
        var traveled = 0.0
        for (i in 0 until coords.size - 1) {
            val a = coords[i]; val b = coords[i + 1]
            // Malformed points are skipped and their segment adds no length.
            if (a.size < 2 || b.size < 2) continue
            // Points are stored as [lng, lat], so index 1 is passed as latitude.
            val segLen = OsrmDirectionsHelper.haversineMeters(a[1], a[0], b[1], b[0])
            // Finds the first segment that reaches the target distance along the line.
            if (traveled + segLen >= distMeters) {
                // Example: traveled 200 m, a 100 m segment and a target of 240 m give frac 0.4;
                // the point is interpolated linearly in degrees and returned as [lng, lat].
                val frac = if (segLen > 0) (distMeters - traveled) / segLen else 0.0
                return listOf(a[0] + (b[0] - a[0]) * frac, a[1] + (b[1] - a[1]) * frac)
            }
            traveled += segLen
        }
        // A distance beyond the whole line returns the last point.
        return coords.lastOrNull()
    }

    /**
     * Detecta si el conductor se desvió más de [REROUTE_THRESHOLD_METERS] de la ruta planificada
     * y, si es así y pasó el cooldown, recalcula la ruta desde la posición actual.
     */
    internal fun checkAndRerouteIfDeviated(location: android.location.Location) {
        // Needs at least one segment, so this does nothing until a street route has been drawn.
        if (currentRouteGeometry.size < 2) return
        val now = System.currentTimeMillis()
        // At most one reroute per 15,000 ms, counted from the last one started.
        if (now - lastRerouteMs < REROUTE_COOLDOWN_MS) return

        val distToRoute = minDistanceToPolyline(location.latitude, location.longitude, currentRouteGeometry)
        // Example: 75 m from the nearest segment exceeds 60 m and triggers a replan.
        if (distToRoute > REROUTE_THRESHOLD_METERS) {
            // The time is stored before the trip check, so the cooldown starts even when no trip
            // is loaded.
            lastRerouteMs = now
            Logger.i("NavReroute: conductor a ${distToRoute.toInt()} m de la ruta → recalculando")
            // The replan reads the current fix again as origin and cancels any plan still running.
            val trip = viewModel.trip.value ?: return
            // Recalcula con la posición GPS actual como origen
            calculateAndShowRoute(trip)
        }
    }

    /** Distancia mínima en metros desde el punto (lat, lng) al segmento más cercano de la polilínea. */
    private fun minDistanceToPolyline(lat: Double, lng: Double, coords: List<List<Double>>): Double {
        // Stays at Double.MAX_VALUE when no segment is valid, which is above the reroute
        // threshold.
        var minDist = Double.MAX_VALUE
        // Checks each consecutive pair of points; points are [lng, lat], so they are swapped when
        // passed below.
        for (i in 0 until coords.size - 1) {
            val a = coords[i]; val b = coords[i + 1]
            if (a.size < 2 || b.size < 2) continue
            val d = distanceToSegmentMeters(lat, lng, a[1], a[0], b[1], b[0])
            if (d < minDist) minDist = d
        }
        return minDist
    }

    /**
     * Finds the nearest point on segment a–b to p, then measures p to that point with haversine.
     */
    private fun distanceToSegmentMeters(pLat: Double, pLng: Double, aLat: Double, aLng: Double, bLat: Double, bLng: Double): Double {
        val abLat = bLat - aLat; val abLng = bLng - aLng
        // Latitude and longitude degrees are used as flat coordinates when projecting.
        val lenSq = abLat * abLat + abLng * abLng
        // A zero-length segment projects onto its start point a.
        val t = if (lenSq == 0.0) 0.0
        else ((pLat - aLat) * abLat + (pLng - aLng) * abLng) / lenSq
        // Clamping to [0, 1] keeps the nearest point on the segment, so points beyond either end
        // measure to that endpoint.
        val tClamped = t.coerceIn(0.0, 1.0)
        val closestLat = aLat + tClamped * abLat
        val closestLng = aLng + tClamped * abLng
        return OsrmDirectionsHelper.haversineMeters(pLat, pLng, closestLat, closestLng)
    }
}
