/*
 * Renders trip history rows through data binding. Each Trip is converted into a TripEntity that
 * the item layout binds, and the layout's own expressions produce the visible text. ListAdapter
 * uses TripDiffCallback to match rows by id and rebind them when they change. These rows set no
 * click handling.
 */
package com.dralelia.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.databinding.ItemTripHistoryBinding
import com.dralelia.models.Trip
import java.util.Date

class TripHistoryAdapter : ListAdapter<Trip, TripHistoryAdapter.TripViewHolder>(TripDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
        val binding = ItemTripHistoryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return TripViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class TripViewHolder(
        private val binding: ItemTripHistoryBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Null coordinates become 0.0 and a missing passengerId becomes 0, so a trip without
         * positions maps to (0.0, 0.0). cachedAt takes createdAt, or the time this bind runs when
         * createdAt is null.
         */
        fun bind(trip: Trip) {
            // The layout binds a TripEntity, so the trip is mapped into one here.
            binding.trip = TripEntity(
                id = trip.id,
                passengerId = trip.passengerId ?: 0,
                driverId = trip.driverId,
                vehicleId = trip.vehicleId,
                status = trip.status,
                originLatitude = trip.originLatitude ?: 0.0,
                originLongitude = trip.originLongitude ?: 0.0,
                originAddress = trip.originAddress,
                destinationLatitude = trip.destinationLatitude ?: 0.0,
                destinationLongitude = trip.destinationLongitude ?: 0.0,
                destinationAddress = trip.destinationAddress,
                distanceKm = trip.distanceKm,
                estimatedFare = trip.estimatedFare,
                finalFare = trip.finalFare,
                createdAt = trip.createdAt,
                acceptedAt = trip.acceptedAt,
                startedAt = trip.startedAt,
                completedAt = trip.completedAt,
                cachedAt = trip.createdAt ?: Date()
            )
            // Applies the binding immediately rather than waiting for the next frame, so the row
            // holds its new values before RecyclerView measures and draws it.
            binding.executePendingBindings()
        }
    }

    /**
     * Items count as the same row by id. Equality then decides whether a matched row rebinds, so a
     * trip whose status changes redraws only its own row.
     */
    class TripDiffCallback : DiffUtil.ItemCallback<Trip>() {
        override fun areItemsTheSame(oldItem: Trip, newItem: Trip): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Trip, newItem: Trip): Boolean {
            return oldItem == newItem
        }
    }
}
