/*
 * Shows each driver service option as a row with an icon, label, optional status line and
 * checkbox, and passes driver toggles to the onToggle callback given to the constructor.
 * ListAdapter diffs each submitted list with Diff, which keys rows by code. Each ViewHolder reads
 * the item's status string for three separate decisions: CHECKED_STATUSES sets the check mark,
 * isInteractive sets whether the checkbox can change, and statusLabel sets the visible note.
 */
package com.dralelia.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dralelia.R
import com.dralelia.databinding.ItemServiceOptionBinding
import com.dralelia.models.DriverServiceOptionItem

class ServiceOptionAdapter(
    private val onToggle: (option: DriverServiceOptionItem, checked: Boolean) -> Unit
) : ListAdapter<DriverServiceOptionItem, ServiceOptionAdapter.ViewHolder>(Diff) {

    /**
     * Rows match by code, so an option whose label or status changes is updated in place rather
     * than removed and inserted again. Contents compare with equals, so a change to any compared
     * field rebinds the row.
     */
    private object Diff : DiffUtil.ItemCallback<DriverServiceOptionItem>() {
        override fun areItemsTheSame(oldItem: DriverServiceOptionItem, newItem: DriverServiceOptionItem) =
            oldItem.code == newItem.code

        override fun areContentsTheSame(oldItem: DriverServiceOptionItem, newItem: DriverServiceOptionItem) =
            oldItem == newItem
    }

    companion object {
        /**
         * Statuses shown as checked. Under isInteractive the two pending statuses are not
         * editable, so those rows are checked but disabled.
         */
        private val CHECKED_STATUSES = setOf("active", "pending_owner", "pending_base")
        /**
         * Public set of codes. Its five entries are exactly the codes that iconForCode gives their
         * own icon.
         */
        val PROFILE_CODES = setOf("quiet_driver", "trunk", "pet_friendly", "disability_transport", "female_driver")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemServiceOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding, onToggle)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(
        private val binding: ItemServiceOptionBinding,
        private val onToggle: (DriverServiceOptionItem, Boolean) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: DriverServiceOptionItem) {
            binding.optionLabel.text = item.label
            binding.optionIcon.text = iconForCode(item.code)

            // A null label hides the status line with GONE so it takes no space. The else branch
            // has to reset visibility because a recycled holder may still be showing the previous
            // row's status.
            val status = statusLabel(item)
            if (status != null) {
                binding.optionStatus.visibility = android.view.View.VISIBLE
                binding.optionStatus.text = status
                // Only rejected items use the danger color. The pending notes use the secondary
                // text color.
                binding.optionStatus.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        if (item.status == "rejected") R.color.danger_color else R.color.text_secondary
                    )
                )
            } else {
                binding.optionStatus.visibility = android.view.View.GONE
            }

            // Detach the listener before restoring the state so rebinding doesn't report a toggle.
            binding.optionCheckbox.setOnCheckedChangeListener(null)
            // Traced: pending_base gives checked and disabled, inactive gives unchecked and
            // enabled, rejected gives unchecked and enabled, and any unlisted status gives
            // unchecked and disabled.
            binding.optionCheckbox.isChecked = item.status in CHECKED_STATUSES
            binding.optionCheckbox.isEnabled = isInteractive(item)
            binding.optionCheckbox.setOnCheckedChangeListener { _, isChecked ->
                if (!isInteractive(item)) return@setOnCheckedChangeListener
                onToggle(item, isChecked)
            }
        }

        private fun isInteractive(item: DriverServiceOptionItem): Boolean =
            when (item.status) {
                "active" -> true
                "inactive" -> true
                "rejected" -> true
                else -> false // any other status is not editable by the driver
            }

        /**
         * The rejection reason is trimmed and used only if it is non-empty. A reason of "  docs  "
         * gives "Rechazado por la base: docs", while a null or blank reason gives the plain text.
         */
        private fun statusLabel(item: DriverServiceOptionItem): String? =
            when (item.status) {
                "pending_owner", "pending_base" -> "En espera de aprobación de la base (no activo)"
                "rejected" -> item.rejectionReason?.trim()?.takeIf { it.isNotEmpty() }?.let { "Rechazado por la base: $it" }
                    ?: "Rechazado por la base"
                else -> null
            }

        /**
         * Any code outside the five listed ones falls back to a bullet.
         */
        private fun iconForCode(code: String): String = when (code) {
            "trunk" -> "🧳"
            "pet_friendly" -> "🐾"
            "disability_transport" -> "♿"
            "female_driver" -> "👩"
            "quiet_driver" -> "🔇"
            else -> "•"
        }
    }
}
