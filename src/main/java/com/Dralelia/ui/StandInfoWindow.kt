package com.dralelia.ui

import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dralelia.R
import com.dralelia.models.StandOccupancy
import com.dralelia.models.StandOccupancyVehicle
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow

/**
 * Globo informativo personalizado para las paradas (stands).
 * Extiende [MarkerInfoWindow] para aprovechar el motor de posicionamiento de OSMDroid,
 * pero infla un layout propio (`stand_info_window.xml`).
 *
 * La tarjeta muestra una cabecera con el nombre, el radio y el número de taxis, un botón de
 * cerrar y una lista de taxis con scroll.
 *
 * **Corrección de bordes (edge-aware placement):** [computeEdgeAwareOffsetX] usa el ancho
 * medido de la tarjeta (o 260dp si aún no se ha medido) y desplaza el globo horizontalmente
 * solo si se saldría de los bordes del mapa, dejando un margen de 16dp.
 *
 * El desplazamiento se recalcula en cada [draw] y tras medir la tarjeta en [refreshMeasuredSize].
 */
class StandInfoWindow(
    mapView: MapView,
    private val inflater: LayoutInflater
) : MarkerInfoWindow(R.layout.stand_info_window, mapView) {

    /**
     * Desplazamiento horizontal del globo (píxeles).
     * Compensa cuánto se sale la tarjeta por izquierda/derecha del mapa.
     * Es 0 cuando la tarjeta cabe en el ancho visible del mapa.
     */
    private var offsetX: Int = 0

    /**
     * Desplazamiento vertical del globo (píxeles): `icon.intrinsicHeight * -0.5f`,
     * es decir, media altura del icono del marcador.
     */
    private var offsetY: Int = 0

    init {
        // Se quita el listener táctil por defecto de osmdroid, que cerraría el globo
        // al tocar cualquier parte de la tarjeta.
        mView.setOnTouchListener(null)
    }

    /**
     * Abre el globo anclado al marcador con la posición corregida.
     */
    fun showFor(marker: Marker) {
        val iconHeight = marker.icon.intrinsicHeight
        // Negative so that the bottom-centre anchor sits half an icon above the marker position.
        offsetY = (-iconHeight * 0.5f).toInt()
        offsetX = computeEdgeAwareOffsetX(marker)
        open(marker, marker.position, offsetX, offsetY)
    }

    /**
     * Llenado del globo con los datos del stand (`StandOccupancy` guardado como
     * `relatedObject` del marcador).
     */
    override fun onOpen(item: Any?) {
        val marker = item as? Marker ?: return
        // Stores the marker so that draw and refreshMeasuredSize can keep anchoring to it after
        // opening.
        mMarkerRef = marker

        // If the marker carries no StandOccupancy, the window opens with whatever content the
        // layout already holds.
        val stand = marker.relatedObject as? StandOccupancy ?: return
        val view = mView ?: return

        view.findViewById<TextView>(R.id.stand_info_title).text = stand.name
        view.findViewById<TextView>(R.id.stand_info_buffer).text =
            view.context.getString(R.string.stand_buffer_label, stand.bufferMeters)
        view.findViewById<TextView>(R.id.stand_info_count).text = stand.taxiCount.toString()

        val emptyView = view.findViewById<TextView>(R.id.stand_info_empty)
        val scrollView = view.findViewById<ScrollView>(R.id.stand_info_scroll)
        val taxisContainer = view.findViewById<LinearLayout>(R.id.stand_info_taxis)
        // Rows from a previous stand are removed first, because the same window is reused across
        // markers.
        taxisContainer.removeAllViews()

        if (stand.taxis.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            scrollView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            scrollView.visibility = View.VISIBLE
            stand.taxis.forEach { taxi ->
                taxisContainer.addView(createTaxiRow(taxi))
            }
        }

        // Botón X: cierra la ventana.
        view.findViewById<ImageButton>(R.id.stand_info_close).setOnClickListener { close() }

        // Una vez llenado el globo, se ejecuta la re-medición del tamaño real mediante post
        // para calcular con precisión el desbordamiento por izquierda/derecha.
        refreshMeasuredSize()
    }

    override fun onClose() {
        super.onClose()
        // Reset so that a later open starts from a centred card rather than an offset left over
        // from another marker.
        offsetX = 0
        offsetY = 0
    }

    /**
     * Sobrecarga el posicionado del `MapView.LayoutParams` para mantener el globo de la parada
     * anclado al marcador y recalcular su desplazamiento horizontal en cada dibujado.
     */
    override fun draw() {
        if (!isOpen) return
        val marker = mMarkerRef ?: return
        val view = mView ?: return
        val map = mMapView ?: return

        // Recomputed on every draw because panning or zooming changes the marker's screen x, and
        // with it any edge overflow.
        offsetX = computeEdgeAwareOffsetX(marker)

        // Reposicionamos la vista con WRAP_CONTENT, anclada por la base centrada al marcador.
        map.updateViewLayout(
            view,
            MapView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                marker.position,
                MapView.LayoutParams.BOTTOM_CENTER,
                offsetX,
                offsetY
            )
        )
    }

    /**
     * Calcula el desplazamiento horizontal ajustado para evitar que el globo dibujado
     * rebase los bordes visibles del mapa.
     *
     * **Prioridad centrado:** el globo se centra sobre el marcador siempre que quepa sin
     * desbordamiento lateral. Solo si sobresale a un lado se desplaza lo justo para que
     * quede dentro de la zona segura (margen de 16dp).
     */
    private fun computeEdgeAwareOffsetX(marker: Marker): Int {
        val map = mMapView ?: return 0
        val mapWidth = map.width
        // A map that has not been laid out yet reports width 0. Returning 0 keeps the card centred
        // until a later draw can compute real edges.
        if (mapWidth <= 0) return 0

        val density = map.resources.displayMetrics.density
        val sideMargin = (16 * density).toInt()

        // Before the first measure pass measuredWidth is 0, so the 260dp fallback keeps the
        // estimate consistent with the fixed width used in refreshMeasuredSize.
        val bubbleWidth = mView?.measuredWidth?.takeIf { it > 0 }
            ?: (260 * density).toInt()

        val point = android.graphics.Point()
        map.projection.toPixels(marker.position, point)

        var offset = 0

        // Centrado puro: se calculan los desbordamientos asimétricos respecto al margen del mapa.
        // Si sale por la izquierda, forzamos la tarjeta a empezar en el margen mínimo.
        // Si sale por la derecha, forzamos que la tarjeta termine en el margen máximo.
        if (point.x - bubbleWidth / 2 + offset < sideMargin) {
            // Shifts the card so its left edge lands exactly on the margin. With density 2, the
            // margin is 32px and the width is 520px. A marker at x=100 gives a left edge of -160,
            // so the offset becomes 192.
            offset = sideMargin - (point.x - bubbleWidth / 2)
        }

        // When the map is narrower than the card plus both margins, this right-edge correction
        // runs after the left one and wins, so the right margin is kept and the card can start
        // left of the left margin.
        if (point.x - bubbleWidth / 2 + offset + bubbleWidth > mapWidth - sideMargin) {
            offset -= (point.x - bubbleWidth / 2 + offset + bubbleWidth) - (mapWidth - sideMargin)
        }

        return offset
    }

    /**
     * Vuelve a medir la tarjeta de la parada con un ancho fijo de 260dp y recalcula
     * su desplazamiento horizontal.
     */
    private fun refreshMeasuredSize() {
        val view = mView ?: return
        val marker = mMarkerRef ?: return

        // Posted so that measuring happens after the rows added in onOpen are attached. The offset
        // is then recomputed from the real width instead of the 260dp estimate.
        view.post {
            val density = view.resources.displayMetrics.density
            val targetWidthPx = (260 * density).toInt()

            // Medimos con un ancho fijo exacto y altura libre
            val widthSpec = View.MeasureSpec.makeMeasureSpec(targetWidthPx, View.MeasureSpec.EXACTLY)
            // UNSPECIFIED lets the height grow with the number of taxi rows, while the width stays
            // fixed.
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(widthSpec, heightSpec)

            // Fijamos los LayoutParams al tamaño medido
            val lp = view.layoutParams
            // The params can still be null if the view has not yet been added to the map, so the
            // fixed size is only stored when they exist.
            if (lp != null) {
                lp.width = view.measuredWidth
                lp.height = view.measuredHeight
                view.layoutParams = lp
            }

            // Recalculamos el centrado sobre el nuevo ancho medido
            offsetX = computeEdgeAwareOffsetX(marker)
            // Triggers a new layout pass so the corrected offsetX takes effect without waiting for
            // the next map redraw.
            mMapView?.requestLayout()
        }
    }

    private fun createTaxiRow(taxi: StandOccupancyVehicle): View {
        // Inflated with no parent, so the row's root layout params from XML are not applied until
        // addView attaches it.
        val row = inflater.inflate(R.layout.item_stand_info_taxi, null, false)
        row.findViewById<TextView>(R.id.taxi_driver_name).text =
            taxi.driverName ?: row.context.getString(R.string.stand_no_driver)
        row.findViewById<TextView>(R.id.taxi_plate).text = taxi.licensePlate
        val statusView = row.findViewById<TextView>(R.id.taxi_status)
        statusView.text = taxi.status
        statusView.setBackgroundResource(
            if (taxi.status.equals("OCUPADO", ignoreCase = true)) R.color.status_ocupado else R.color.status_libre
        )
        row.findViewById<TextView>(R.id.taxi_distance).text =
            row.context.getString(R.string.stand_distance_label, taxi.distanceToStandM.toInt())
        return row
    }
}
