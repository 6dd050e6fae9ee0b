/*
 * Holds one driver trip receipt as Gson reads it from JSON, with snake_case keys mapped by
 * SerializedName; every field has a default, so an absent key leaves null, or false for the
 * meter-audit flag.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class DriverTripReceipt(
    @SerializedName("receipt_number") val receiptNumber: String? = null,
    val watermark: String? = null,
    @SerializedName("has_meter_audit") val hasMeterAudit: Boolean = false,
    val ticket: DriverTicketBody? = null,
    val company: DriverTicketCompany? = null,
    val fare: DriverReceiptFare? = null,
    val metrics: DriverReceiptMetrics? = null,
    val driver: DriverReceiptDriver? = null,
    val vehicle: DriverReceiptVehicle? = null,
    @SerializedName("started_at") val startedAt: String? = null,
    @SerializedName("completed_at") val completedAt: String? = null
)
