/*
 * Wraps a single optional name, which defaults to null when absent.
 */
package com.dralelia.models

data class DriverReceiptDriver(
    val name: String? = null
)
