/*
 * Body for recording a fuel expense. The date and notes default to null when not given.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class FuelExpenseCreateRequest(
    val amount: Double,
    @SerializedName("expense_date") val expenseDate: String? = null,
    val notes: String? = null
)
