package com.dralelia.models

/**
 * Одна строка расхода.
 */
data class ShiftExpenseItem(
    val label: String,
    val amount: Double
)
