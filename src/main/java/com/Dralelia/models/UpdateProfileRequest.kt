/*
 * Profile update payload; name, email and phone each default to null.
 */
package com.dralelia.models

data class UpdateProfileRequest(
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
)
