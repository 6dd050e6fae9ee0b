/*
 * Shows taxi stands as numbered, coloured markers on an osmdroid map, fed by the view model's
 * LiveData. onCreate configures osmdroid before any MapView exists, builds the map and a single
 * shared info window, registers observers, and only then requests the stands. Each stands emission
 * reconciles the markers, keyed by stand id: it drops stands that are gone, reuses existing
 * markers, creates missing ones, then zooms to fit them all. The map view's resume and pause
 * follow the activity's lifecycle.
 */
package com.dralelia.ui

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.dralelia.R
import com.dralelia.databinding.ActivityStandsBinding
import com.dralelia.models.StandOccupancy
import com.dralelia.ui.viewmodels.StandsViewModel
import com.dralelia.utils.Constants
import com.dralelia.utils.StandMarkerHelper
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

@AndroidEntryPoint
class StandsActivity : Hilt_StandsActivity() {

    private lateinit var binding: ActivityStandsBinding
    private var mapView: MapView? = null
    private var standInfoWindow: StandInfoWindow? = null
    /**
     * Holds one marker per standId so reloads update existing overlays rather than stacking
     * duplicates; every marker here has also been added to the map's overlays.
     */
    private val standMarkers = mutableMapOf<Int, Marker>()

    private val viewModel: StandsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_stands)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // Order matters: osmdroid configuration must be in place before setupMap constructs the
        // MapView, and the map must exist before observers run, or updateStandMarkers returns
        // without drawing.
        setupOsmDroid()
        setupViews()
        setupMap()
        setupObservers()
        BottomNavHelper.setup(this, binding.bottomNavigation, BottomNavTab.STANDS)

        // Runs on every creation, including after a configuration change.
        viewModel.loadStands()
    }

    private fun setupOsmDroid() {
        // Tiles are cached under the app's cache directory, so the system may clear them.
        val basePath = File(cacheDir, "osmdroid")
        basePath.mkdirs()
        Configuration.getInstance().osmdroidBasePath = basePath
        Configuration.getInstance().osmdroidTileCache = File(basePath, "tiles")
        // Tile requests identify themselves by the app's package name.
        Configuration.getInstance().userAgentValue = packageName
        // Restores osmdroid's saved settings from a private preferences file named osmdroid.
        Configuration.getInstance().load(this, getSharedPreferences("osmdroid", MODE_PRIVATE))
    }

    private fun setupViews() {
        binding.btnBack.setOnClickListener { finish() }
    }

    private fun setupMap() {
        // Crear MapView
        mapView = MapView(this).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            minZoomLevel = 5.0
            maxZoomLevel = 20.0
        }

        // Agregar el mapa al container
        binding.mapContainer.removeAllViews()
        // Clearing first keeps exactly one map in the container.
        binding.mapContainer.addView(mapView)

        // Configurar InfoWindow personalizado
        val inflater = LayoutInflater.from(this)
        // All markers share this one info window. The non-null assertion holds because mapView was
        // assigned just above.
        standInfoWindow = StandInfoWindow(mapView!!, inflater)

        // Centro inicial del mapa
        val initialCenter = GeoPoint(Constants.DEFAULT_LATITUDE, Constants.DEFAULT_LONGITUDE)
        mapView?.controller?.setCenter(initialCenter)
        // Used only until the first non-empty stands list triggers the fit-to-bounds zoom.
        mapView?.controller?.setZoom(Constants.DEFAULT_ZOOM)
    }

    private fun setupObservers() {
        // Observar lista de stands
        viewModel.stands.observe(this) { stands ->
            updateStandMarkers(stands)

            // Mostrar/ocultar estado vacío
            binding.emptyState.visibility = if (stands.isEmpty()) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
        }

        // Observar estado de carga
        viewModel.isLoading.observe(this) { isLoading ->
            binding.loading.visibility = if (isLoading) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
        }

        // Observar última actualización
        viewModel.lastUpdated.observe(this) { lastUpdated ->
            binding.lastUpdated.text = if (!lastUpdated.isNullOrBlank()) {
                // A null or blank timestamp falls back to the generic subtitle.
                getString(R.string.stands_last_updated, lastUpdated)
            } else {
                getString(R.string.stands_subtitle)
            }
        }

        // Observar errores
        viewModel.errorMessage.observe(this) { error ->
            if (!error.isNullOrBlank()) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun updateStandMarkers(stands: List<StandOccupancy>) {
        // Both are created in setupMap. Without them no markers are drawn.
        val map = mapView ?: return
        val infoWindow = standInfoWindow ?: return

        // Remover marcadores que ya no están en la lista
        val currentStandIds = stands.map { it.standId }.toSet()
        // filter copies the keys into a list first, so removing from standMarkers inside forEach
        // does not modify the map being iterated.
        standMarkers.keys.filter { it !in currentStandIds }.forEach { standId ->
            standMarkers.remove(standId)?.let { marker ->
                map.overlays.remove(marker)
            }
        }

        // Agregar/actualizar marcadores
        stands.forEach { stand ->
            val point = GeoPoint(stand.centerLatitude, stand.centerLongitude)

            // Crear bitmap con número y color
            val bitmap = StandMarkerHelper.createMarkerBitmap(
                taxiCount = stand.taxiCount,
                colorHex = stand.colorHex,
                colorName = stand.color
            )
            // A new bitmap is built on every emission, even when count and colour are unchanged.
            val drawable = BitmapDrawable(resources, bitmap)

            // Obtener o crear marcador
            val marker = standMarkers[stand.standId] ?: run {
                Marker(map).apply {
                    // Centres the icon on the stand's coordinates instead of using a pin-tip
                    // anchor.
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    map.overlays.add(this)
                    // A marker is registered only when it is first created, so each stand id maps
                    // to exactly one overlay.
                    standMarkers[stand.standId] = this
                }
            }

            // Actualizar marcador
            marker.position = point
            marker.icon = drawable
            // Replaces the stand data from the previous emission with the current one.
            marker.relatedObject = stand

            // Configurar InfoWindow personalizado
            marker.infoWindow = infoWindow

            // Cerrar otros InfoWindows cuando se abre uno
            marker.setOnMarkerClickListener { m, view ->
                view.overlays.filterIsInstance<Marker>()
                    .filter { it != m }
                    .forEach { it.closeInfoWindow() }

                // Mostrar el InfoWindow de este marcador
                infoWindow.showFor(m)
                // Returning true consumes the click, so osmdroid's default marker click handling
                // does not run.
                true
            }
        }

        // Ajustar vista del mapa para mostrar todos los marcadores
        if (stands.isNotEmpty()) {
            val points = stands.map { GeoPoint(it.centerLatitude, it.centerLongitude) }
            val boundingBox = BoundingBox.fromGeoPoints(points)
            // Deferred with post because zoomToBoundingBox needs the view's measured size. The box
            // is animated with an 80-pixel border. With an empty list this is skipped and the map
            // keeps its current view.
            map.post {
                map.zoomToBoundingBox(boundingBox, true, 80)
            }
        }

        // Redraws so that removed markers and new icons appear at once.
        map.invalidate()
    }

    override fun onResume() {
        super.onResume()
        // osmdroid's MapView needs explicit resume and pause calls from its host.
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }
}
