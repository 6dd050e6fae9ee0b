/*
 * Lists IssueReport items in a ListAdapter. Rows are matched by id, and a matched row is rebound
 * only when equals reports a change.
 */
package com.dralelia.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dralelia.databinding.ItemIssueReportBinding
import com.dralelia.models.IssueReport

/**
 * Reportes de problemas enviados por el conductor: tipo, estado, descripción y fecha.
 */
class IssueReportAdapter :
    ListAdapter<IssueReport, IssueReportAdapter.IssueViewHolder>(IssueDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueViewHolder {
        val binding = ItemIssueReportBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IssueViewHolder(binding)
    }

    override fun onBindViewHolder(holder: IssueViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class IssueViewHolder(private val binding: ItemIssueReportBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The type, status and description strings are shown as-is. The date line keeps at most
         * the first 10 characters, so a shorter string appears whole and a null createdAt shows
         * "---".
         */
        fun bind(issue: IssueReport) {
            binding.issueType.text = issue.issueType
            binding.issueStatus.text = issue.status
            binding.issueDescription.text = issue.description
            // Solo la fecha de un ISO "yyyy-MM-ddTHH:mm:ss".
            binding.issueDate.text = issue.createdAt?.take(10) ?: "---"
        }
    }

    class IssueDiffCallback : DiffUtil.ItemCallback<IssueReport>() {
        /**
         * The id is the row identity, so an edited report with the same id updates in place.
         */
        override fun areItemsTheSame(oldItem: IssueReport, newItem: IssueReport): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: IssueReport, newItem: IssueReport): Boolean =
            oldItem == newItem
    }
}
