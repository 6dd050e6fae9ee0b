/*
 * Shows a running trip by inflating a data-bound layout, handing it the view model, and pushing
 * the view model's fare, distance and duration into the taximeter widget whenever each changes.
 */
package com.dralelia.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dralelia.R
import com.dralelia.databinding.FragmentTripActiveBinding
import com.dralelia.ui.viewmodels.TripActiveViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class TripActiveFragment : Hilt_TripActiveFragment() {
    private lateinit var binding: FragmentTripActiveBinding
    private val viewModel: TripActiveViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must be set before setupObservers runs, because the observer lambdas read
        // the lateinit binding.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_trip_active, container, false)
        // With a lifecycle owner set, layout expressions that read LiveData from viewModel update
        // by themselves.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        setupObservers()

        return binding.root
    }

    private fun setupObservers() {
        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, and
        // onCreateView adds them again.
        viewModel.fare.observe(viewLifecycleOwner) { fare ->
            binding.taximeterWidget.setFare(fare)
        }

        viewModel.distance.observe(viewLifecycleOwner) { distance ->
            binding.taximeterWidget.setDistance(distance)
        }

        viewModel.duration.observe(viewLifecycleOwner) { duration ->
            binding.taximeterWidget.setTime(duration)
        }
    }
}
