/*
 * Carries a logout result; success defaults to true and message is optional.
 */
package com.dralelia.models

data class DriverLogoutResponse(
    val success: Boolean = true,
    val message: String? = null
)
