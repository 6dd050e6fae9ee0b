package com.dralelia.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.dralelia.R
import kotlin.math.roundToInt

object TaxiMarkerHelper {
    // Colores de los marcadores
    const val COLOR_AVAILABLE = 0xFF4CAF50.toInt() // Verde full
    const val COLOR_ON_TRIP = 0xFFFF9800.toInt()    // Naranja full

    /**
     * Genera un marcador circular para el mapa con un icono de taxi.
     * Devuelve null si el icono no está disponible o si ocurre un error.
     */
    fun createTaxiMarkerDrawable(context: Context, iconColor: Int, sizeDp: Int): BitmapDrawable? {
        return try {
            val density = context.resources.displayMetrics.density
            // Example: 26 dp at density 2.75 gives 71.5, which rounds to 72 px.
            val sizePx = (sizeDp * density).roundToInt()

            val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            val centerX = sizePx.toFloat() / 2
            val centerY = sizePx.toFloat() / 2
            // Leaves 1 px so the anti-aliased edge is not cut off at the bitmap border.
            val radius = centerX - 1f // Margen de 1px

            val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = iconColor
                style = Paint.Style.FILL
            }

            canvas.drawCircle(centerX, centerY, radius, circlePaint)

            // Borde blanco de al menos 1px
            val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.WHITE
                style = Paint.Style.STROKE
                // Width scales with density but never drops below 1 px, so the border stays
                // visible on low-density screens.
                strokeWidth = (1.5f * density).coerceAtLeast(1f)
            }
            // The radius is reduced by half the stroke so the whole border falls inside the filled
            // circle.
            canvas.drawCircle(centerX, centerY, radius - strokePaint.strokeWidth / 2f, strokePaint)

            // Draw taxi_front icon in the center
            val taxiIconDrawable = ContextCompat.getDrawable(context, com.dralelia.R.drawable.ic_taxi_front)
            if (taxiIconDrawable != null) {
                // mutate() keeps bounds changes from reaching other users of the same cached
                // drawable.
                val mutableDrawable = taxiIconDrawable.mutate()
                if (mutableDrawable != null) {
                    // Margin boundaries within the circle
                    val iconMargin = (sizePx * 0.20f).roundToInt()
                    mutableDrawable.setBounds(
                        iconMargin,
                        iconMargin,
                        sizePx - iconMargin,
                        sizePx - iconMargin
                    )
                    mutableDrawable.draw(canvas)
                    // A drawable is returned only once the icon is drawn; a plain circle without
                    // the icon is never returned.
                    return BitmapDrawable(context.resources, bitmap)
                }
            }

            // Reached only when the icon resource cannot be loaded; callers must handle null.
            null
        } catch (e: Exception) {
            // Errors such as a zero size from createBitmap are logged and turned into null instead
            // of crashing map drawing.
            com.dralelia.utils.Logger.e(e, "TaxiMarkerHelper: Error creando drawable del marcador")
            null
        }
    }

    /**
     * Calcula el tamaño ideal (en DP) de los marcadores según el nivel de zoom actual.
     */
    fun getMarkerSizeDpForZoom(zoomLevel: Double): Int {
        // Thresholds are checked from highest down, so each zoom level lands in the first band it
        // reaches; 15.9 gives 22.
        return when {
            zoomLevel >= 18.0 -> 30 // Muy cerca: icono grande
            zoomLevel >= 16.0 -> 26 // Cerca
            zoomLevel >= 14.0 -> 22 // Medio
            zoomLevel >= 12.0 -> 18 // Base normal
            zoomLevel >= 10.0 -> 14 // Lejos
            else -> 12 // Muy lejos
        }
    }
}
