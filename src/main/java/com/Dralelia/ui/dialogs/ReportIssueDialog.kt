/*
 * Builds a themed alert dialog where the user picks an issue category from a fixed four-item
 * spinner and types a description. Pressing "Enviar" passes the category and the trimmed
 * description to a callback that newInstance supplies.
 */
package com.dralelia.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.dralelia.R

class ReportIssueDialog : DialogFragment() {
    /**
     * Stays null unless newInstance sets it, and while null a submit does nothing.
     */
    private var onSubmitted: ((String, String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themedContext = ContextThemeWrapper(requireContext(), R.style.ThemeOverlay_DraleLia_Dialog)
        val view = LayoutInflater.from(themedContext).inflate(R.layout.dialog_report_issue, null)
        val spinner = view.findViewById<Spinner>(R.id.issue_type_spinner)
        val input = view.findViewById<TextInputEditText>(R.id.issue_description_input)
        val items = listOf("Técnico", "App", "Pago", "Otro")
        spinner.adapter = ArrayAdapter(themedContext, android.R.layout.simple_spinner_dropdown_item, items)
        // The positive handler reads the spinner at click time and falls back to "Otro" when
        // nothing is selected.
        return MaterialAlertDialogBuilder(themedContext, R.style.ThemeOverlay_DraleLia_Dialog)
            .setTitle("Reportar problema")
            .setView(view)
            .setPositiveButton("Enviar") { _, _ ->
                val type = spinner.selectedItem?.toString() ?: "Otro"
                val description = input.text?.toString()?.trim().orEmpty()
                // A blank description such as "   " trims to empty and skips the callback, yet the
                // button still closes the dialog.
                if (description.isNotBlank()) onSubmitted?.invoke(type, description)
            }
            .setNegativeButton("Cancelar", null)
            .create()
    }

    companion object {
        /**
         * Use this factory instead of the constructor, because only here is the callback attached.
         */
        fun newInstance(onSubmitted: (String, String) -> Unit): ReportIssueDialog =
            ReportIssueDialog().apply { this.onSubmitted = onSubmitted }
    }
}
