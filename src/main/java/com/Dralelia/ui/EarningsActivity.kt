/*
 * Shows an earnings screen where three filter buttons ask EarningsViewModel to load figures for
 * today, the week or the month. LiveData observers then push the results into a data-bound layout.
 * The observers for per-period totals and trip counts save each value into local variables that
 * their lambdas capture, and every such update redraws the three summary cards for the current
 * filter through updateAllCards. Card amounts are abbreviated by formatCurrency, while the
 * breakdown lines show plain two-decimal values.
 */
package com.dralelia.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralelia.R
import com.dralelia.databinding.ActivityEarningsBinding
import com.dralelia.ui.adapters.DailyEarningsAdapter
import com.dralelia.ui.viewmodels.EarningsViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

/**
 * All figures come from the view model obtained through the viewModels delegate, so the activity
 * keeps only the binding and the list adapter.
 */
@AndroidEntryPoint
class EarningsActivity : Hilt_EarningsActivity() {

    /**
     * Assigned in onCreate, so reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityEarningsBinding
    private val viewModel: EarningsViewModel by viewModels()
    private lateinit var dailyAdapter: DailyEarningsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_earnings)
        // Without a lifecycle owner, LiveData expressions inside the layout would not refresh.
        binding.lifecycleOwner = this

        // Open Settlements history
        findViewById<View>(R.id.btn_open_settlements)?.setOnClickListener {
            // The lookup above uses a safe call, so if the layout has no such view, no listener is
            // attached.
            startActivity(Intent(this, SettlementsActivity::class.java))
        }

        // Vincular ViewModel con el layout
        binding.viewModel = viewModel

        // setupViews must run first because the dailyBreakdown observer uses dailyAdapter, a
        // lateinit field created there.
        setupViews()
        setupObservers()

        // Setup Bottom Navigation
        BottomNavHelper.setup(this, binding.bottomNavigation, BottomNavTab.EARNINGS)
    }

    private fun setupViews() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        // Date filter listeners
        binding.btnToday.setOnClickListener {
            // Each filter button reloads data and then moves the selected highlight to itself.
            viewModel.loadEarnings(EarningsViewModel.DateFilter.TODAY)
            updateFilterButtons(R.id.btn_today)
        }

        binding.btnWeek.setOnClickListener {
            viewModel.loadEarnings(EarningsViewModel.DateFilter.WEEK)
            updateFilterButtons(R.id.btn_week)
        }

        binding.btnMonth.setOnClickListener {
            viewModel.loadEarnings(EarningsViewModel.DateFilter.MONTH)
            updateFilterButtons(R.id.btn_month)
        }

        // Setup RecyclerView
        dailyAdapter = DailyEarningsAdapter()
        binding.dailyEarningsRecycler.apply {
            layoutManager = LinearLayoutManager(this@EarningsActivity)
            adapter = dailyAdapter
        }
    }

    /**
     * Marks exactly the button matching selectedId as selected, and an id that matches none of
     * them clears all three.
     */
    private fun updateFilterButtons(selectedId: Int) {
        binding.btnToday.isSelected = selectedId == R.id.btn_today
        binding.btnWeek.isSelected = selectedId == R.id.btn_week
        binding.btnMonth.isSelected = selectedId == R.id.btn_month
    }

    private fun setupObservers() {

        // These breakdown lines use the device locale, so the decimal separator follows device
        // settings.
        viewModel.grossToday.observe(this) { amount ->
            binding.breakdownGross.text = String.format(Locale.getDefault(), "Bruto: $%.2f", amount)
        }

        viewModel.commissionToday.observe(this) { amount ->
            binding.breakdownCommission.text = String.format(Locale.getDefault(), "Tu parte: $%.2f", amount)
        }

        viewModel.netToday.observe(this) { amount ->
            binding.breakdownNet.text = String.format(Locale.getDefault(), "Neto: $%.2f", amount)
        }

        viewModel.operationMessage.observe(this) { msg ->
            if (msg != null) {
                // Null values are ignored, so clearing the message after showing it displays
                // nothing more.
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                viewModel.clearOperationMessage()
            }
        }

        // Variables para guardar los valores actuales
        var todayEarnings = 0.0
        // Shared by the observers below: each callback updates one slot and then redraws from all
        // of them, because any single value can arrive without the others.
        var todayTrips = 0
        var weekEarnings = 0.0
        var weekTrips = 0
        var monthEarnings = 0.0
        var monthTrips = 0
        var currentFilter = EarningsViewModel.DateFilter.TODAY

        // Observar cambios del filtro actual
        viewModel.currentFilter.observe(this) { filter ->
            currentFilter = filter
            updateAllCards(currentFilter, todayEarnings, todayTrips, weekEarnings, weekTrips, monthEarnings, monthTrips)
        }

        // Observar ganancias de hoy
        viewModel.todayEarnings.observe(this) { earnings ->
            todayEarnings = earnings
            updateAllCards(currentFilter, todayEarnings, todayTrips, weekEarnings, weekTrips, monthEarnings, monthTrips)
        }

        // Observar ganancias de semana
        viewModel.weekEarnings.observe(this) { earnings ->
            weekEarnings = earnings
            updateAllCards(currentFilter, todayEarnings, todayTrips, weekEarnings, weekTrips, monthEarnings, monthTrips)
        }

        // Observar ganancias de mes
        viewModel.monthEarnings.observe(this) { earnings ->
            monthEarnings = earnings
            updateAllCards(currentFilter, todayEarnings, todayTrips, weekEarnings, weekTrips, monthEarnings, monthTrips)
        }

        // Observar viajes de semana
        viewModel.weekTrips.observe(this) { trips ->
            weekTrips = trips
            updateAllCards(currentFilter, todayEarnings, todayTrips, weekEarnings, weekTrips, monthEarnings, monthTrips)
        }

        // Observar viajes de mes
        viewModel.monthTrips.observe(this) { trips ->
            monthTrips = trips
            updateAllCards(currentFilter, todayEarnings, todayTrips, weekEarnings, weekTrips, monthEarnings, monthTrips)
        }

        // Observar total de viajes del filtro actual
        viewModel.totalTrips.observe(this) { trips ->
            when (currentFilter) {
                // No observer supplies today's trip count on its own, so the count is filed under
                // whichever filter is current when it arrives; a count that arrives before the
                // filter changes lands in the previous filter's slot.
                EarningsViewModel.DateFilter.TODAY -> todayTrips = trips
                EarningsViewModel.DateFilter.WEEK -> weekTrips = trips
                EarningsViewModel.DateFilter.MONTH -> monthTrips = trips
                else -> {}
            }
            // This text shows the raw count no matter which filter is active.
            binding.totalTrips.text = trips.toString()
            updateAllCards(currentFilter, todayEarnings, todayTrips, weekEarnings, weekTrips, monthEarnings, monthTrips)
        }

        // Observar promedio por viaje
        viewModel.avgPerTrip.observe(this) { avg ->
            binding.avgPerTrip.text = "$${String.format("%.2f", avg)}"
        }

        // Observar desglose diario
        viewModel.dailyBreakdown.observe(this) { breakdown ->
            dailyAdapter.submitList(breakdown)
        }

        // Observar estado de carga
        viewModel.isLoading.observe(this) { isLoading ->
            binding.loading.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        // Inicializar botones de filtro
        updateFilterButtons(R.id.btn_today)
    }

    /**
     * Reuses three fixed card views for the chosen period: the todayEarnings view shows the total,
     * the weekEarnings view the trip count, and the monthEarnings view the average per trip. Any
     * other filter value leaves the cards unchanged.
     */
    private fun updateAllCards(
        filter: EarningsViewModel.DateFilter,
        todayEarnings: Double,
        todayTrips: Int,
        weekEarnings: Double,
        weekTrips: Int,
        monthEarnings: Double,
        monthTrips: Int
    ) {
        when (filter) {
            EarningsViewModel.DateFilter.TODAY -> {
                // Card 1: Hoy
                binding.todayEarnings.text = formatCurrency(todayEarnings)
                binding.todayEarningsLabel.text = "Hoy"
                // Card 2: Viajes de hoy
                binding.weekEarnings.text = todayTrips.toString()
                // Card 3: Promedio de hoy
                val avgToday = if (todayTrips > 0) todayEarnings / todayTrips else 0.0
                // With zero trips the average becomes 0.0 instead of a division by zero; for
                // example, 300.0 over 4 trips gives 75.0, shown as $75.00.
                binding.monthEarnings.text = formatCurrency(avgToday)
            }
            EarningsViewModel.DateFilter.WEEK -> {
                // Card 1: Semana
                binding.todayEarnings.text = formatCurrency(weekEarnings)
                binding.todayEarningsLabel.text = "Semana"
                // Card 2: Viajes de semana
                binding.weekEarnings.text = weekTrips.toString()
                // Card 3: Promedio de semana
                val avgWeek = if (weekTrips > 0) weekEarnings / weekTrips else 0.0
                binding.monthEarnings.text = formatCurrency(avgWeek)
            }
            EarningsViewModel.DateFilter.MONTH -> {
                // Card 1: Mes
                binding.todayEarnings.text = formatCurrency(monthEarnings)
                binding.todayEarningsLabel.text = "Mes"
                // Card 2: Viajes de mes
                binding.weekEarnings.text = monthTrips.toString()
                // Card 3: Promedio de mes
                val avgMonth = if (monthTrips > 0) monthEarnings / monthTrips else 0.0
                binding.monthEarnings.text = formatCurrency(avgMonth)
            }
            else -> {}
        }
    }

    /**
     * Abbreviates large amounts for the cards. String.format here uses the default locale, so the
     * decimal separator can vary.
     */
    private fun formatCurrency(amount: Double): String {
        return when {
            // 2,500,000 gives $2.50M.
            amount >= 1_000_000 -> "$${String.format("%.2f", amount / 1_000_000)}M"
            // 12,345 gives $12.3K, and 999.99 falls through to the next branch.
            amount >= 1_000 -> "$${String.format("%.1f", amount / 1_000)}K"
            // Zero and negative amounts both skip this branch and show $0.
            amount > 0 -> "$${String.format("%.2f", amount)}"
            else -> "$0"
        }
    }
}
