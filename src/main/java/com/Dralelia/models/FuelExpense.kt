/*
 * Records one fuel expense. Only the id is required, and the date and notes may be null.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class FuelExpense(
    val id:           Int,
    @SerializedName("expense_date") val expenseDate: String? = null,
    val amount:       Double = 0.0,
    val notes:        String? = null
)
