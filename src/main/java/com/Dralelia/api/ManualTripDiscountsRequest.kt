/*
 * Request body holding a list of code strings under the key codes.
 */
package com.dralelia.api

data class ManualTripDiscountsRequest(
    val codes: List<String>
)
