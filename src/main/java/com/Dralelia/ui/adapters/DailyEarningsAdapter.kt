/*
 * Renders one row per EarningsViewModel.DailyEarnings in a ListAdapter. DayDiffCallback treats
 * entries with equal dates as the same row and uses equals to decide whether that row must be
 * rebound.
 */
package com.dralelia.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dralelia.databinding.ItemDailyEarningsBinding
import com.dralelia.ui.viewmodels.EarningsViewModel
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Una fila por día del desglose de ganancias: fecha, monto y cantidad de viajes.
 */
class DailyEarningsAdapter :
    ListAdapter<EarningsViewModel.DailyEarnings, DailyEarningsAdapter.DayViewHolder>(DayDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val binding = ItemDailyEarningsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DayViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class DayViewHolder(private val binding: ItemDailyEarningsBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(day: EarningsViewModel.DailyEarnings) {
            // Builds a new formatter on each bind and uses the device's default locale for the
            // date.
            binding.date.text = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(day.date)
            // The "$" is literal; 1234.5 prints as "$1234.50", or "$1234,50" in locales that use a
            // decimal comma, with no thousands grouping.
            binding.earnings.text = String.format(Locale.getDefault(), "$%.2f", day.earnings)
            binding.tripsCount.text = "${day.tripsCount} viajes"
        }
    }

    class DayDiffCallback : DiffUtil.ItemCallback<EarningsViewModel.DailyEarnings>() {
        /**
         * A date identifies a row, so two entries with the same date are treated as one item
         * moving or changing.
         */
        override fun areItemsTheSame(
            oldItem: EarningsViewModel.DailyEarnings,
            newItem: EarningsViewModel.DailyEarnings
        ): Boolean = oldItem.date == newItem.date

        /**
         * Relies on DailyEarnings.equals to decide whether the row needs rebinding.
         */
        override fun areContentsTheSame(
            oldItem: EarningsViewModel.DailyEarnings,
            newItem: EarningsViewModel.DailyEarnings
        ): Boolean = oldItem == newItem
    }
}
