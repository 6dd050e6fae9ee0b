/*
 * Gson-read reply to an issue report, with report_id mapped to reportId; absent fields keep their
 * defaults.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class ReportIssueResponse(
    val success:   Boolean = true,
    @SerializedName("report_id")
    val reportId:  Int?    = null,
    val message:   String? = null,
)
