package com.dralelia.models

/**
 * User record: id and username are required, and the other fields default to null.
 */
data class UserData(
    val id: Int,
    val username: String,
    val full_name: String? = null,
    val email: String? = null,
    val role: String? = null,
)
