/*
 * Shows an incoming trip request as a non-cancelable, themed Material dialog where each button
 * runs one caller-supplied callback and then dismisses. onCreate asks to close at once when no
 * trip was given. onCreateDialog inflates the data-binding layout, shows or hides the options
 * line, the disability notes and the mismatch button, then wires the click listeners.
 */
package com.dralelia.ui.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dralelia.R
import com.dralelia.databinding.DialogTripRequestBinding
import com.dralelia.models.Trip

/**
 * Callbacks are held as constructor arguments, so a dialog the framework recreates without them
 * cannot restore these handlers: that copy closes, and MainActivity shows the pending request again.
 */
class TripRequestDialog(
    private val trip: Trip? = null,
    private val serviceOptionLabels: List<String> = emptyList(),
    private val disabilityNotes: String? = null,
    private val onAccept: () -> Unit = {},
    private val onReject: () -> Unit = {},
    private val onRejectMismatch: (() -> Unit)? = null
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no trip, a dialog built from the default arguments asks to close right away instead
        // of showing an empty request.
        if (trip == null) dismiss()
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = ContextThemeWrapper(requireContext(), R.style.ThemeOverlay_DraleLia_Dialog)
        val binding = DataBindingUtil.inflate<DialogTripRequestBinding>(
            LayoutInflater.from(context),
            R.layout.dialog_trip_request,
            null,
            false
        )
        
        binding.tripInfo.text = getString(R.string.trip_available_message)
        if (serviceOptionLabels.isNotEmpty()) {
            binding.tripOptions.visibility = View.VISIBLE
            // Labels are joined with a middle dot, so ["Wheelchair", "Pet"] becomes "Wheelchair ·
            // Pet".
            binding.tripOptions.text = serviceOptionLabels.joinToString(" · ")
        } else {
            binding.tripOptions.visibility = View.GONE
        }
        // isNullOrBlank treats null, "" and whitespace-only notes alike, and hides the notes line
        // in all three cases.
        if (!disabilityNotes.isNullOrBlank()) {
            binding.tripDisabilityNotes.visibility = View.VISIBLE
            binding.tripDisabilityNotes.text = getString(R.string.disability_notes_prefix, disabilityNotes)
        } else {
            binding.tripDisabilityNotes.visibility = View.GONE
        }
        // The mismatch button needs both some option labels and a handler. Because
        // onRejectMismatch is a private val, the null check smart-casts it, so the invoke below is
        // non-null.
        if (serviceOptionLabels.isNotEmpty() && onRejectMismatch != null) {
            binding.btnRejectMismatch.visibility = View.VISIBLE
            binding.btnRejectMismatch.setOnClickListener {
                onRejectMismatch.invoke()
                dismiss()
            }
        } else {
            binding.btnRejectMismatch.visibility = View.GONE
        }
        
        binding.btnAccept.setOnClickListener {
            // Every button keeps the same order: the callback runs first, then the dialog
            // dismisses.
            onAccept()
            dismiss()
        }
        
        binding.btnReject.setOnClickListener {
            onReject()
            dismiss()
        }
        
        // Because setCancelable(false) is set, back presses and outside taps do not close the
        // dialog. The transparent window background lets the inflated layout's own background show
        // instead of the default dialog frame.
        return MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_DraleLia_Dialog)
            .setView(binding.root)
            .setCancelable(false)
            .create().apply {
                window?.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
            }
    }
}
