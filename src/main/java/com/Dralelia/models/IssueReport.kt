package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Incidencia reportada por el conductor, tal como la lista el historial.
 */
data class IssueReport(
    val id: Int? = null,
    @SerializedName("issue_type")
    val issueType: String = "",
    val description: String = "",
    val status: String = "",
    @SerializedName("created_at")
    val createdAt: String? = null,
)
