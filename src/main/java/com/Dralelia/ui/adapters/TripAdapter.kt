/*
 * Lists trips as rows showing origin, destination, fare, a readable status and the creation date.
 * The tapped Trip is passed to onTripClick, which by default does nothing. TripDiffCallback lets
 * ListAdapter match rows by id and rebind only changed trips. Each bind rewrites every field,
 * including the fallback texts, so a recycled holder never keeps the previous trip's values.
 */
package com.dralelia.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dralelia.databinding.ItemTripBinding
import com.dralelia.models.Trip
import java.text.SimpleDateFormat
import java.util.Locale

class TripAdapter(
    private val onTripClick: (Trip) -> Unit = {}
) : ListAdapter<Trip, TripAdapter.TripViewHolder>(TripDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
        val binding = ItemTripBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return TripViewHolder(binding, onTripClick)
    }

    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class TripViewHolder(
        private val binding: ItemTripBinding,
        private val onTripClick: (Trip) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(trip: Trip) {
            binding.tripOrigin.text = "Origen: ${trip.originAddress ?: "---"}"
            binding.tripDestination.text = "Destino: ${trip.destinationAddress ?: "---"}"
            // The final fare wins over the estimated fare, which wins over 0. toInt truncates, so
            // 12.9 shows as $12. The first $ is literal text placed before the template.
            binding.tripFare.text = "$${(trip.finalFare ?: trip.estimatedFare ?: 0.0).toInt()}"
            binding.tripStatus.text = getStatusText(trip.status)

            // A new formatter is built on every bind using the device locale. A null createdAt
            // shows "---".
            trip.createdAt?.let { date ->
                val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                binding.tripDate.text = sdf.format(date)
            } ?: run {
                binding.tripDate.text = "---"
            }

            // The listener is set again on every bind so it captures this row's trip, not one from
            // an earlier bind of the recycled holder.
            binding.root.setOnClickListener {
                onTripClick(trip)
            }
        }

        /**
         * Checks are case-insensitive substring matches in a fixed order, and the first match
         * wins. For example, "viaje_cancelado" matches CANCELADO and shows "Cancelado". A status
         * that matches nothing is shown unchanged.
         */
        private fun getStatusText(status: String): String {
            return when {
                status.contains("COMPLETADO", true) -> "Completado"
                status.contains("CANCELADO", true) -> "Cancelado"
                status.contains("EN_VIAJE", true) -> "En viaje"
                status.contains("ACEPTADO", true) -> "Aceptado"
                status.contains("SOLICITADO", true) -> "Solicitado"
                else -> status
            }
        }
    }

    // Rows match by id. equals then decides whether a matched row is rebound.
    class TripDiffCallback : DiffUtil.ItemCallback<Trip>() {
        override fun areItemsTheSame(oldItem: Trip, newItem: Trip): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Trip, newItem: Trip): Boolean {
            return oldItem == newItem
        }
    }
}
