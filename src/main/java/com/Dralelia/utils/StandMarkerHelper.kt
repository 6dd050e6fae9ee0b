/*
 * Draws a 96-pixel circular map marker that shows a taxi count as bold centered text on a colored
 * disc with a white ring.
 */
package com.dralelia.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

object StandMarkerHelper {

    fun createMarkerBitmap(taxiCount: Int, colorHex: String, colorName: String): Bitmap {
        val size = 96
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val center = size / 2f
        // With a center of 48 the radius is 42, and the 6 px stroke spans 39 to 45, which stays
        // inside the bitmap.
        val radius = center - 6f

        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = parseColorSafe(colorHex, Color.GRAY)
        }
        canvas.drawCircle(center, center, radius, fillPaint)

        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 6f
            color = Color.WHITE
        }
        canvas.drawCircle(center, center, radius, borderPaint)

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            // Text is black only when colorName equals "yellow" in any case, and white otherwise,
            // whatever colorHex holds.
            color = if (colorName.equals("yellow", ignoreCase = true)) Color.BLACK else Color.WHITE
            textSize = 34f
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
        }
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the digits sit vertically centered.
        val textY = center - ((textPaint.descent() + textPaint.ascent()) / 2f)
        canvas.drawText(taxiCount.toString(), center, textY, textPaint)

        return bitmap
    }

    /**
     * Any parse failure returns the fallback, which is gray when called from createMarkerBitmap.
     */
    private fun parseColorSafe(hex: String, fallback: Int): Int {
        return try {
            Color.parseColor(hex)
        } catch (_: Exception) {
            fallback
        }
    }
}
