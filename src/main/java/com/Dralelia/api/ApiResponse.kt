/*
 * Generic success flag and optional message returned by several ApiService calls.
 */
package com.dralelia.api

data class ApiResponse(
    val success: Boolean = true,
    val message: String? = null
)
