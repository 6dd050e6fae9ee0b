/*
 * Latitude and longitude are required doubles, while the address is optional and defaults to null.
 */
package com.dralelia.api

data class StartLocation(
    val latitude: Double,
    val longitude: Double,
    val address: String? = null
)
