/*
 * Holds a login reply; only the access token and token type are required.
 */
package com.dralelia.models

data class LoginResponse(
  val access_token: String,
  val token_type: String,
  val refresh_token: String? = null,
  val user: UserData? = null
)
