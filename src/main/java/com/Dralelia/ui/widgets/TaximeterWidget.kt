/*
 * Custom layout that inflates its own binding and formats the fare, distance and elapsed time into
 * three text views.
 */
package com.dralelia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralelia.databinding.WidgetTaximeterBinding
import java.util.Locale

class TaximeterWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: WidgetTaximeterBinding =
        WidgetTaximeterBinding.inflate(LayoutInflater.from(context), this, true)

    fun setFare(amount: Double) {
        // Shows a literal dollar sign and two decimals in the default locale, so 12.5 shows as
        // $12.50 or $12,50.
        binding.fareAmount.text = String.format(Locale.getDefault(), "$%.2f", amount)
    }

    fun setDistance(meters: Double) {
        val km = meters / 1000.0
        binding.distanceValue.text = String.format(Locale.getDefault(), "%.2f km", km)
    }

    fun setTime(seconds: Long) {
        // Splits the seconds into fields: 3725 gives 1, 2 and 5 and shows 01:02:05, and hours past
        // 99 just make the field wider.
        val hrs = seconds / 3600
        val mins = (seconds % 3600) / 60
        val secs = seconds % 60
        binding.timeValue.text = String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, mins, secs)
    }
}
