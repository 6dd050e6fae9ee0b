/*
 * Holds a list of IssueReport entries, empty by default in Kotlin.
 */
package com.dralelia.models

data class IssueReportsResponse(
    val reports: List<IssueReport> = emptyList()
)
