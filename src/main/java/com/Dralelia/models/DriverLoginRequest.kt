package com.dralelia.models

// Login
data class DriverLoginRequest(
    val username: String,
    val password: String,
    val remember: Boolean = false
)
