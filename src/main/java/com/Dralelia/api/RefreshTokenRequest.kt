/*
 * Single-field body whose property name is itself the JSON key refresh_token.
 */
package com.dralelia.api

data class RefreshTokenRequest(val refresh_token: String)
