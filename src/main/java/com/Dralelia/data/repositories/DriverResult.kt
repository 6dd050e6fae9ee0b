package com.dralelia.data.repositories

/**
 * Resultado de operación del conductor
 */
sealed class DriverResult<out T> {
    data class Success<T>(val data: T) : DriverResult<T>()
    /**
     * code is optional and null when the error has no numeric code.
     */
    data class Error(val message: String, val code: Int? = null) : DriverResult<Nothing>()
}
