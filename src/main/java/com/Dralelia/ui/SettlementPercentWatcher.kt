/*
 * Recomputes the settlement preview each time the percent field's text changes by passing the
 * preview and all held views to recalcFinal. The before and after callbacks do nothing.
 */
package com.dralelia.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.dralelia.models.ShiftSettlementPreview

/** TextWatcher que recalcula el preview de liquidación al cambiar el porcentaje. */
internal class SettlementPercentWatcher(
    private val percentInput: TextInputEditText,
    private val preview: ShiftSettlementPreview,
    private val ownerShareValue: TextView,
    private val expensesSummary: TextView,
    private val finalValue: TextView,
    private val driverNetValue: TextView,
    private val expensesContainer: LinearLayout
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The changed text s is not passed on. recalcFinal receives the input view itself,
        // together with the target text views and the expenses container.
        recalcFinal(percentInput, preview, ownerShareValue, expensesSummary, finalValue, driverNetValue, expensesContainer)
    }
    override fun afterTextChanged(s: Editable?) {}
}
