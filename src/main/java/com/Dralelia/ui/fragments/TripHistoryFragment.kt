/*
 * Shows the trip history as a vertical list. It inflates a data-bound layout and hands it the view
 * model. It then sets a RecyclerView adapter that receives each trips list the view model emits,
 * and finally asks the view model to load.
 */
package com.dralelia.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralelia.R
import com.dralelia.databinding.FragmentTripHistoryBinding
import com.dralelia.ui.adapters.TripHistoryAdapter
import com.dralelia.ui.viewmodels.TripHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class TripHistoryFragment : Hilt_TripHistoryFragment() {
    private lateinit var binding: FragmentTripHistoryBinding
    private val viewModel: TripHistoryViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_trip_history, container, false)
        // Tying the binding to the view's lifecycle lets LiveData expressions in the layout update
        // with the view and stop when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        val adapter = TripHistoryAdapter()
        binding.rvHistory.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHistory.adapter = adapter
        viewModel.trips.observe(viewLifecycleOwner) { trips -> adapter.submitList(trips) }
        viewModel.loadTrips()

        return binding.root
    }
}
