/*
 * Shows statistics from a Hilt-injected StatsViewModel through a data-bound layout, and starts a
 * load each time the view is created.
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
import com.dralelia.databinding.FragmentStatsBinding
import com.dralelia.ui.viewmodels.StatsViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class StatsFragment : Hilt_StatsFragment() {
    private val viewModel: StatsViewModel by viewModels()
    private lateinit var binding: FragmentStatsBinding
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_stats,
            container,
            false
        )
        // Binding to viewLifecycleOwner ties lifecycle-aware observables in the layout to the
        // view, not the fragment, so updates stop when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        
        // This runs on every onCreateView, so a view recreated from the back stack reloads as
        // well.
        viewModel.loadStats()
        
        return binding.root
    }
}
