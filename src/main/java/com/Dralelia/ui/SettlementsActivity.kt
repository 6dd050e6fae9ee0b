/*
 * Shows the driver's settlement history as a filterable list and opens a printable ticket when a
 * row is tapped. onCreate wires the back button, the RecyclerView adapter and the chip group, then
 * calls loadSettlements. loadSettlements fetches in lifecycleScope, sorts the result into allItems
 * and passes it to applyFilter. applyFilter rebuilds visibleItems for currentFilter, notifies the
 * adapter and calls updateEmptyState. The adapter holds the visibleItems object itself, so that
 * list must be changed in place and never reassigned.
 */
package com.dralelia.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.dralelia.R
import com.dralelia.data.repositories.DriverRepository
import com.dralelia.data.repositories.DriverResult
import com.dralelia.databinding.ActivitySettlementsBinding
import com.dralelia.databinding.ItemSettlementRowBinding
import com.dralelia.models.DriverSettlementItem
import com.dralelia.printing.ThermalSettlementFormatter
import com.dralelia.ui.dialogs.ThermalTextDialog
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SettlementsActivity : Hilt_SettlementsActivity() {
    private lateinit var binding: ActivitySettlementsBinding

    @Inject
    lateinit var driverRepository: DriverRepository

    /**
     * Holds the full sorted fetch. Every filter change recomputes visibleItems from it without
     * calling the repository again.
     */
    private val allItems = mutableListOf<DriverSettlementItem>()
    /**
     * The filtered subset of allItems. It is the same list instance the adapter reads from.
     */
    private val visibleItems = mutableListOf<DriverSettlementItem>()
    private var currentFilter = SettlementFilter.ALL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settlements)
        binding.btnBack.setOnClickListener { finish() }

        binding.settlementsRecycler.layoutManager = LinearLayoutManager(this)
        // The adapter gets visibleItems itself, so applyFilter's changes appear once it calls
        // notifyDataSetChanged.
        binding.settlementsRecycler.adapter = SettlementAdapter(visibleItems) { item ->
            showSettlementTicket(item)
        }
        binding.filterChipGroup.setOnCheckedStateChangeListener { group, checkedIds ->
            val checkedId = checkedIds.firstOrNull() ?: R.id.chip_all
            val checkedChip = group.findViewById<Chip>(checkedId)
            // A missing chip or any id other than completed or cancelled falls back to ALL.
            currentFilter = when (checkedChip?.id) {
                R.id.chip_completed -> SettlementFilter.COMPLETED
                R.id.chip_cancelled -> SettlementFilter.CANCELLED
                else -> SettlementFilter.ALL
            }
            applyFilter()
        }

        loadSettlements()
    }

    private fun loadSettlements() {
        binding.loading.visibility = View.VISIBLE
        lifecycleScope.launch {
            // A result that is neither Success nor Error hits the empty else branch. The lists
            // stay as they were, but the spinner is still hidden.
            when (val result = driverRepository.getSettlements(100)) {
                is DriverResult.Success -> {
                    allItems.clear()
                    // Newest first, by settlement date falling back to creation date
                    allItems.addAll(result.data.settlements.sortedByDescending { it.settlementDate ?: it.createdAt ?: "" })
                    applyFilter()
                }
                is DriverResult.Error -> {
                    // On error, allItems keeps whatever it held before. Only the empty-state view
                    // is refreshed, from the current visibleItems.
                    Toast.makeText(this@SettlementsActivity, result.message, Toast.LENGTH_LONG).show()
                    updateEmptyState()
                }
                else -> {}
            }
            // Runs after either branch, so the spinner is hidden on both success and error.
            binding.loading.visibility = View.GONE
        }
    }

    private fun applyFilter() {
        visibleItems.clear()
        visibleItems.addAll(
            allItems.filter { item ->
                when (currentFilter) {
                    SettlementFilter.ALL -> true
                    // COMPLETED matches "submitted" and "approved", and CANCELLED matches only
                    // "rejected". An item with a null or other status appears only under ALL.
                    SettlementFilter.COMPLETED -> item.status in COMPLETED_STATUSES
                    SettlementFilter.CANCELLED -> item.status == "rejected"
                }
            },
        )
        // The whole list is rebound, because a filter change can add or remove rows at any
        // position.
        binding.settlementsRecycler.adapter?.notifyDataSetChanged()
        updateEmptyState()
    }

    private fun updateEmptyState() {
        val isEmpty = visibleItems.isEmpty()
        binding.emptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.settlementsRecycler.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    private fun showSettlementTicket(item: DriverSettlementItem) {
        // The ticket body comes from ThermalSettlementFormatter, and the file name is built from
        // the settlement id.
        ThermalTextDialog.newInstance(
            title = "Rendición de turno",
            body = ThermalSettlementFormatter.build(item),
            fileName = "rendicion-${item.id}",
        ).show(supportFragmentManager, "SettlementTicketDialog")
    }

    private enum class SettlementFilter {
        ALL,
        COMPLETED,
        CANCELLED,
    }

    private class SettlementAdapter(
        private val rows: List<DriverSettlementItem>,
        private val onClick: (DriverSettlementItem) -> Unit,
    ) : RecyclerView.Adapter<SettlementAdapter.VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val binding = ItemSettlementRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            return VH(binding)
        }

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = rows[position]
            val context = holder.binding.root.context
            // The listener is set again on every bind, so a recycled holder opens the item it
            // currently shows, not an earlier one.
            holder.binding.root.setOnClickListener { onClick(item) }
            holder.binding.settlementDate.text = formatDate(item.settlementDate ?: item.createdAt)
            // finalAmount wins when present. "%.0f" rounds half up to whole units with no grouping
            // separator, so 1234.5 becomes "$1235".
            val amount = item.finalAmount ?: item.amount
            holder.binding.settlementAmount.text = String.format(Locale.getDefault(), "$%.0f", amount)
            holder.binding.settlementMeta.text = String.format(
                Locale.getDefault(),
                "%d viaje(s) · rendido al dueño",
                item.tripsCount,
            )
            holder.binding.settlementStatus.text = statusLabel(item.status)
            // Only "rejected" and "approved" get distinct colours. Every other status, including
            // null, uses the secondary text colour.
            holder.binding.settlementStatus.setTextColor(
                ContextCompat.getColor(
                    context,
                    when (item.status) {
                        "rejected" -> R.color.danger_color
                        "approved" -> R.color.success_color
                        else -> R.color.text_secondary
                    },
                ),
            )
        }

        private fun formatDate(raw: String?): String {
            if (raw.isNullOrBlank()) return "-"
            // Patterns are tried in order and the first successful parse wins. parse(String)
            // ignores trailing text, so "yyyy-MM-dd" also matches full timestamps, and only the
            // date part reaches the output.
            val inputFormats = listOf(
                "yyyy-MM-dd",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
            )
            inputFormats.forEach { pattern ->
                try {
                    val parsed = SimpleDateFormat(pattern, Locale.getDefault()).parse(raw)
                    if (parsed != null) {
                        return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(parsed)
                    }
                } catch (ignored: Exception) {
                }
            }
            // If no pattern parses, the first ten characters of the raw string are shown
            // unchanged.
            return raw.take(10)
        }

        /**
         * A null or unrecognised status is labelled "Completada", even though the COMPLETED filter
         * excludes it.
         */
        private fun statusLabel(status: String?): String = when (status) {
            "rejected" -> "Cancelada · Rechazada"
            "submitted" -> "Completada · Enviada"
            "approved" -> "Completada · Aprobada"
            else -> "Completada"
        }

        class VH(val binding: ItemSettlementRowBinding) : RecyclerView.ViewHolder(binding.root)
    }

    companion object {
        /**
         * Statuses the COMPLETED filter accepts. "rejected" is handled separately by CANCELLED.
         */
        private val COMPLETED_STATUSES = setOf("submitted", "approved")
    }
}
