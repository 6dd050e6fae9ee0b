/*
 * Builds the plain-text shift settlement receipt for a 32-column thermal printer. Both build
 * overloads work out the money figures and pass them to render. One works from a live preview and
 * a chosen driver percentage. The other works from a stored settlement item. Render lays out the
 * header, the gross split, the expenses and the amount to hand over, then uppercases the whole
 * text. Amounts are rounded to whole units and grouped for the es-AR locale. The object keeps no
 * mutable state beyond the shared number format.
 */
package com.dralelia.printing

import com.dralelia.models.DriverSettlementItem
import com.dralelia.models.ShiftExpenseItem
import com.dralelia.models.ShiftSettlementPreview
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object ThermalSettlementFormatter {
    /**
     * Character width of one printed line; center and row pad against it.
     */
    const val WIDTH = 32

    /**
     * Fraction digits are zero because money rounds to Int before formatting anyway; grouping
     * follows es-AR conventions.
     */
    private val moneyFormat: NumberFormat =
        NumberFormat.getNumberInstance(Locale("es", "AR")).apply {
            maximumFractionDigits = 0
            minimumFractionDigits = 0
        }

    /**
     * Draft receipt that computes the split itself, e.g. a gross of 10000 at 40% gives driver 4000
     * and owner 6000, and expenses of 1500 leave 4500 to the owner. Number, plate and mobile are
     * null, so render prints "BORRADOR" for the number and skips the other two rows.
     */
    fun build(
        preview: ShiftSettlementPreview,
        driverPercent: Double,
        expenses: List<ShiftExpenseItem>,
        driverName: String? = null,
    ): String {
        val driverShare = preview.totalGross * (driverPercent / 100.0)
        val ownerShare = preview.totalGross - driverShare
        val expensesTotal = expenses.sumOf { it.amount }
        val toOwner = ownerShare - expensesTotal
        return render(
            number = null,
            dateLabel = todayLabel(),
            driverName = driverName,
            ownerName = preview.ownerName,
            licensePlate = null,
            mobileNumber = null,
            tripsCount = preview.tripsCount,
            shiftGross = preview.shiftGross,
            pendingCarryover = preview.pendingCarryover,
            totalGross = preview.totalGross,
            driverPercent = driverPercent,
            driverShare = driverShare,
            ownerShare = ownerShare,
            expenses = expenses,
            expensesTotal = expensesTotal,
            toOwner = toOwner,
            previewDraft = true,
        )
    }

    /**
     * Final receipt that uses the stored commission and final amounts instead of recomputing them;
     * gross falls back to item.amount when grossTotal is not positive.
     */
    fun build(
        item: DriverSettlementItem,
        driverName: String? = null,
    ): String {
        val totalGross = if (item.grossTotal > 0) item.grossTotal else item.amount
        val driverPercent = item.commissionPercent
        val driverShare = item.commissionAmount
        // Owner share is derived only when both gross and commission are positive; otherwise 0.0,
        // which render then leaves off the receipt.
        val ownerShare =
            if (totalGross > 0 && driverShare > 0) {
                totalGross - driverShare
            } else {
                0.0
            }
        // A positive stored total wins; the expense list is summed only when that total is zero or
        // negative.
        val expensesTotal =
            when {
                item.expensesTotal > 0 -> item.expensesTotal
                item.expenses.isNotEmpty() -> item.expenses.sumOf { it.amount }
                else -> 0.0
            }
        // When finalAmount is null, the item's amount is printed as the sum to hand over.
        val toOwner = item.finalAmount ?: item.amount
        val dateLabel = formatDate(item.settlementDate ?: item.createdAt)
        return render(
            number = item.id,
            dateLabel = dateLabel,
            driverName = item.driverName ?: driverName,
            ownerName = item.ownerName,
            licensePlate = item.licensePlate,
            mobileNumber = item.mobileNumber,
            tripsCount = item.tripsCount,
            shiftGross = item.shiftGross,
            pendingCarryover = item.pendingCarryover,
            totalGross = totalGross,
            driverPercent = driverPercent,
            driverShare = driverShare,
            ownerShare = ownerShare,
            expenses = item.expenses,
            expensesTotal = expensesTotal,
            toOwner = toOwner,
            previewDraft = false,
        )
    }

    /**
     * Lines are appended in fixed order and joined with newlines. Rows for optional text are
     * skipped when it is null or blank. Money rows that only apply when positive are skipped at
     * zero or below.
     */
    private fun render(
        number: Int?,
        dateLabel: String,
        driverName: String?,
        ownerName: String?,
        licensePlate: String?,
        mobileNumber: String?,
        tripsCount: Int,
        shiftGross: Double,
        pendingCarryover: Double,
        totalGross: Double,
        driverPercent: Double,
        driverShare: Double,
        ownerShare: Double,
        expenses: List<ShiftExpenseItem>,
        expensesTotal: Double,
        toOwner: Double,
        previewDraft: Boolean,
    ): String {
        val lines = mutableListOf<String>()
        lines += DASH
        lines += center(if (previewDraft) "RENDICION (BORRADOR)" else "RENDICION DE TURNO")
        lines += center("TAXI 555123")
        if (!driverName.isNullOrBlank()) {
            lines += center(driverName)
        }
        lines += DASH
        lines += row("FECHA:", dateLabel.ifBlank { "-" })
        lines += row("NRO:", number?.toString() ?: "BORRADOR")
        lines += row("VIAJES:", tripsCount.toString())
        if (!licensePlate.isNullOrBlank()) {
            lines += row("PATENTE:", licensePlate)
        }
        if (!mobileNumber.isNullOrBlank()) {
            lines += row("MOVIL:", mobileNumber)
        }
        if (!ownerName.isNullOrBlank()) {
            lines += row("DUENO:", ownerName.take(25))
        }
        lines += DASH

        // The whole gross block, including its closing dash line, is dropped when neither shift
        // nor total gross is positive.
        if (shiftGross > 0 || totalGross > 0) {
            lines += row("BRUTO TURNO:", "$  ${money(shiftGross)}")
            if (pendingCarryover > 0) {
                lines += row("PENDIENTE ANT.:", "$  ${money(pendingCarryover)}")
            }
            lines += row("BRUTO TOTAL:", "$  ${money(totalGross)}")
            if (driverPercent > 0) {
                lines += row("% TAXISTA:", "${trimNumber(driverPercent)}%")
            }
            if (driverShare > 0) {
                lines += row("PARTE TAXISTA:", "$  ${money(driverShare)}")
            }
            if (ownerShare > 0) {
                lines += row("PARTE DUENO:", "$  ${money(ownerShare)}")
            }
            lines += DASH
        }

        lines += center("GASTOS")
        if (expenses.isEmpty()) {
            lines += row("SIN GASTOS", "$  ${money(0.0)}")
        } else {
            for (expense in expenses) {
                // Labels are cut to 18 characters so the amount still fits on the same row.
                lines += row(expense.label.take(18), "$  ${money(expense.amount)}")
            }
        }
        lines += row("TOTAL GASTOS:", "$  ${money(expensesTotal)}")
        lines += DASH
        lines += center("A  R E N D I R :")
        lines += ""
        lines += row("$", money(toOwner))
        lines += DASH

        // A positive driver share is printed a second time as the driver's balance after the total
        // to hand over.
        if (driverShare > 0) {
            lines += row("SALDO TAXISTA:", "$  ${money(driverShare)}")
            lines += DASH
        }

        lines += center("GRACIAS POR ELEGIRNOS...")
        // Uppercasing covers the data values too, such as names and expense labels, not only the
        // fixed captions.
        return lines.joinToString("\n").uppercase(Locale("es", "AR"))
    }

    /**
     * Rounds to the nearest integer, with halves going up, before grouping, e.g. 1234.5 becomes
     * 1235, then "1.235"; NaN makes roundToInt throw.
     */
    private fun money(value: Double): String = moneyFormat.format(value.roundToInt())

    /**
     * Whole percentages print without decimals (40.0 gives "40"), others with one decimal and a
     * dot (12.5 gives "12.5").
     */
    private fun trimNumber(value: Double): String =
        if (value % 1.0 == 0.0) {
            value.toInt().toString()
        } else {
            String.format(Locale.US, "%.1f", value)
        }

    private fun todayLabel(): String =
        SimpleDateFormat("dd/MM/yyyy", Locale("es", "AR")).format(Date())

    /**
     * Patterns are tried in order, and the first that parses is reprinted as dd/MM/yyyy. A failed
     * parse moves on to the next pattern. If none match, the first ten characters of the raw text
     * are printed unchanged. Null or blank input yields today's date.
     */
    private fun formatDate(raw: String?): String {
        if (raw.isNullOrBlank()) return todayLabel()
        val patterns = listOf(
            "yyyy-MM-dd",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
        )
        for (pattern in patterns) {
            try {
                val parser = SimpleDateFormat(pattern, Locale.US)
                // Only the leading part of the input, as long as the pattern text, is parsed.
                val date = parser.parse(raw.take(pattern.length.coerceAtMost(raw.length)))
                if (date != null) {
                    return SimpleDateFormat("dd/MM/yyyy", Locale("es", "AR")).format(date)
                }
            } catch (_: Exception) {
                continue
            }
        }
        return raw.take(10)
    }

    /**
     * Pads on the left only, e.g. "GASTOS" (6 chars) gets (32-6)/2 = 13 spaces. Text at or over
     * the width is returned as is, not truncated.
     */
    private fun center(value: String): String {
        if (value.length >= WIDTH) return value
        val padding = (WIDTH - value.length) / 2
        return " ".repeat(padding) + value
    }

    /**
     * Right-aligns the value by filling the gap to 32 columns, e.g. "VIAJES:" and "12" get 23
     * spaces. The gap is at least one space, so an overlong row runs past the width rather than
     * joining label and value.
     */
    private fun row(label: String, value: String): String {
        val gap = (WIDTH - label.length - value.length).coerceAtLeast(1)
        return label + " ".repeat(gap) + value
    }

    private const val DASH = "- - - - - - - - - - - - - - -"
}
