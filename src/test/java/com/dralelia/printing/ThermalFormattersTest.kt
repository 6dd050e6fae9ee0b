/*
 * Checks the plain text of ThermalTicketFormatter and ThermalSettlementFormatter. Rows are found
 * by their label prefix. Amounts are whole pesos with dots as thousands separators.
 */
package com.dralelia.printing

import com.dralelia.models.DriverReceiptFare
import com.dralelia.models.DriverSettlementItem
import com.dralelia.models.DriverTripReceipt
import com.dralelia.models.ShiftExpenseItem
import com.dralelia.models.ShiftSettlementPreview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ThermalFormattersTest {

    /**
     * single throws unless exactly one line starts with the label, so each label a test looks up
     * must occur once.
     */
    private fun String.row(label: String) = lines().single { it.startsWith(label) }

    @Test
    fun ticketWithoutReceiptUsesFallbacksAndFitsTheWidth() {
        // With no receipt, the trip id is zero-padded to 8 digits and the fallback fare is used;
        // 1234.5 prints as 1.235.
        val ticket = ThermalTicketFormatter.build(receipt = null, tripId = 42, fallbackFare = 1234.5)
        assertTrue(ticket.contains("TAXI 428000"))
        assertEquals("RECIBO NRO:     RECIBO -00000042", ticket.row("RECIBO NRO:"))
        // "$", 26 spaces and "1.235" make 32 characters: the amount is right-aligned.
        assertEquals("$" + " ".repeat(26) + "1.235", ticket.row("$ "))
        assertFalse(ticket.contains("SUBTOTAL"))
        assertTrue(ticket.lines().all { it.length <= ThermalTicketFormatter.WIDTH })
    }

    @Test
    fun ticketShowsSubtotalAndNegativeDiscountsOnlyWithDiscounts() {
        // The subtotal and discount lines appear only with discounts; the label prints upper-case
        // as "JUBILADO (-10%)".
        val fare = DriverReceiptFare(finalFare = 900.0, preDiscountFare = 1000.0, appliedDiscounts = listOf("Jubilado (10 %)"))
        val ticket = ThermalTicketFormatter.build(DriverTripReceipt(fare = fare), fallbackFare = 5.0)
        assertTrue(ticket.row("SUBTOTAL:").endsWith("$  1.000"))
        assertTrue(ticket.contains("JUBILADO (-10%)"))
        assertTrue(ticket.row("$ ").endsWith("900"))
    }

    @Test
    fun settlementPreviewSplitsGrossAndSubtractsExpensesFromTheOwnerShare() {
        // 40 is the driver's percent: 50 000 × 40 % = 20 000 for the driver and 30 000 for the
        // owner. Expenses of 5 000 come out of the owner share, so the total is 25 000.
        val preview = ShiftSettlementPreview(shiftGross = 50_000.0, totalGross = 50_000.0, tripsCount = 7)
        val text = ThermalSettlementFormatter.build(preview, 40.0, listOf(ShiftExpenseItem("Nafta", 5_000.0)))
        assertTrue(text.contains("RENDICION (BORRADOR)"))
        assertTrue(text.row("PARTE TAXISTA:").endsWith("20.000"))
        assertTrue(text.row("PARTE DUENO:").endsWith("30.000"))
        assertTrue(text.row("TOTAL GASTOS:").endsWith("5.000"))
        assertTrue(text.row("$ ").endsWith("25.000"))
    }

    @Test
    fun storedSettlementPrefersItsOwnTotals() {
        // The stored totals win: gross 0 prints as the amount 8 000, and expenses print as 700
        // though the one item is 300. The date prints as dd/MM/yyyy.
        val item = DriverSettlementItem(
            id = 9, amount = 8_000.0, grossTotal = 0.0, expensesTotal = 700.0,
            expenses = listOf(ShiftExpenseItem("Lavado", 300.0)), settlementDate = "2024-03-05T10:00:00",
        )
        val text = ThermalSettlementFormatter.build(item)
        assertTrue(text.row("FECHA:").endsWith("05/03/2024"))
        assertTrue(text.row("BRUTO TOTAL:").endsWith("8.000"))
        assertTrue(text.row("TOTAL GASTOS:").endsWith("700"))
        assertTrue(text.row("$ ").endsWith("8.000"))
    }
}
