/*
 * Inflates the shift settlement dialog's binding without an activity, adds expense rows by hand
 * and checks the texts SettlementPercentWatcher writes when the percent input changes. The watcher
 * is attached only to that input, so each setText on it is what brings the shown values up to
 * date.
 */
package com.dralelia.ui

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import com.dralelia.AppTestRunner
import com.dralelia.R
import com.dralelia.databinding.DialogShiftSettlementBinding
import com.dralelia.models.ShiftSettlementPreview
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The shift settlement as its dialog recalculates it while the driver's percent is typed (SettlementPercentWatcher). */
@RunWith(AppTestRunner::class)
class SettlementArithmeticTest {
    @Test
    fun theDriversPercentSplitsTheGrossWithTheCarryoverAndTheOwnerPaysTheExpenses() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_DraleLia)
        val d = DialogShiftSettlementBinding.inflate(LayoutInflater.from(context))
        val preview = ShiftSettlementPreview(shiftGross = 800.0, pendingCarryover = 200.0, totalGross = 1000.0)
        fun expense(label: String, amount: String) = d.settlementExpensesContainer.addView(LinearLayout(context).apply {
            addView(EditText(context).apply { setText(label) })
            addView(EditText(context).apply { setText(amount) })
        })
        // Only rows with an amount above zero count: the unlabeled 20 does, while Lavado's 0 and
        // Nafta's empty amount do not, giving 2 expenses of 50.25 + 20 = 70.25.
        expense("Peaje", "50,25")
        expense("", "20")
        expense("Lavado", "0") // no amount, no expense
        expense("Nafta", "")
        d.settlementPercentInput.addTextChangedListener(SettlementPercentWatcher(
            d.settlementPercentInput, preview, d.settlementOwnerShareValue, d.settlementExpensesSummary,
            d.settlementFinalValue, d.settlementDriverNetValue, d.settlementExpensesContainer))

        // 12.5 % of the 1000 total gross gives the driver 125 and the owner 875; the owner's 875 −
        // 70.25 = 804.75 shows as $805.
        d.settlementPercentInput.setText("12,5")
        assertEquals("$125", d.settlementDriverNetValue.text.toString())
        assertEquals("Parte del dueño: $875", d.settlementOwnerShareValue.text.toString())
        assertEquals("2 gastos: $70", d.settlementExpensesSummary.text.toString())
        assertEquals("$805", d.settlementFinalValue.text.toString()) // 875 − 70.25

        // With 0 % the owner keeps 1000, and 1000 − 70.25 = 929.75 shows as $930.
        d.settlementPercentInput.setText("") // half typed: 0 %
        assertEquals("$0", d.settlementDriverNetValue.text.toString())
        assertEquals("$930", d.settlementFinalValue.text.toString())
    }
}
