/*
 * Request body sent through Gson, with issueType written under the snake_case key issue_type.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class ReportIssueRequest(
    @SerializedName("issue_type")
    val issueType: String,

    val description: String,
    val priority: String = "medium",
)
