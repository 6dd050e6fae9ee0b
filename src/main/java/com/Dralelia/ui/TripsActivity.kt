/*
 * Drives the trip history screen from TripHistoryViewModel. Chips set a status filter, the trips
 * LiveData feeds the list and its empty state, and isLoading toggles the spinner. Tapping a row
 * opens TripDetailActivity with the trip's id under "TRIP_ID".
 */
package com.dralelia.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralelia.R
import com.dralelia.databinding.ActivityTripsBinding
import com.dralelia.ui.adapters.TripAdapter
import com.dralelia.ui.viewmodels.TripHistoryViewModel
import com.dralelia.utils.Constants
import dagger.hilt.android.AndroidEntryPoint

/**
 * Historial de viajes con filtros todos/completados/cancelados; un viaje abre su detalle.
 */
@AndroidEntryPoint
class TripsActivity : Hilt_TripsActivity() {

    private lateinit var binding: ActivityTripsBinding
    /**
     * Created lazily on first access; the factory comes from the Hilt base class's
     * getDefaultViewModelProviderFactory.
     */
    private val viewModel: TripHistoryViewModel by viewModels()
    private lateinit var tripAdapter: TripAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_trips)
        // Without a lifecycle owner, LiveData expressions in the layout would not update.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        binding.btnBack.setOnClickListener { finish() }

        tripAdapter = TripAdapter { trip ->
            startActivity(Intent(this, TripDetailActivity::class.java).putExtra("TRIP_ID", trip.id))
        }
        binding.tripsRecycler.apply {
            layoutManager = LinearLayoutManager(this@TripsActivity)
            adapter = tripAdapter
        }

        // Uses only the first checked chip; any other chip, or none checked, passes null.
        binding.filterChipGroup.setOnCheckedStateChangeListener { _, checkedIds ->
            viewModel.setFilter(
                when (checkedIds.firstOrNull()) {
                    R.id.chip_completed -> Constants.TRIP_STATUS_COMPLETADO
                    R.id.chip_cancelled -> Constants.TRIP_STATUS_CANCELADO
                    else -> null
                }
            )
        }

        // An empty list shows the empty-state view; for example, 0 trips makes it VISIBLE.
        viewModel.trips.observe(this) { trips ->
            tripAdapter.submitList(trips)
            binding.emptyState.visibility = if (trips.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.isLoading.observe(this) { isLoading ->
            binding.loading.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        BottomNavHelper.setup(this, binding.bottomNavigation, BottomNavTab.TRIPS)
        // Called last, after the observers and the filter listener are in place.
        viewModel.loadTrips()
    }
}
