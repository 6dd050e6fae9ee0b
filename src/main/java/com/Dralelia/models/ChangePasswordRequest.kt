/*
 * Request body for a password change. SerializedName maps each property to its snake_case JSON
 * key.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
    @SerializedName("current_password")
    val currentPassword: String,
    @SerializedName("new_password")
    val newPassword: String,
    @SerializedName("confirm_password")
    val confirmPassword: String,
)
