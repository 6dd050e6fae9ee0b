/*
 * Models one driver service option read from or written to JSON via Gson, with snake_case keys
 * mapped onto camelCase properties.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Only code, label, appliesTo and status have no defaults, so Kotlin callers must always supply
 * them.
 */
data class DriverServiceOptionItem(
    val code: String,
    val label: String,
    val description: String? = null,
    val icon: String? = null,
    @SerializedName("applies_to") val appliesTo: String,
    @SerializedName("requires_validation") val requiresValidation: Boolean = false,
    val status: String,
    @SerializedName("owner_approved_by") val ownerApprovedBy: Int? = null,
    @SerializedName("base_approved_by") val baseApprovedBy: Int? = null,
    @SerializedName("rejection_reason") val rejectionReason: String? = null
)
