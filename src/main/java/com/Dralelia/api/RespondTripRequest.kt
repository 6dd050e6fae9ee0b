/*
 * Request body holding a single response string, with no constraint on its value.
 */
package com.dralelia.api

data class RespondTripRequest(
    val response: String
)
