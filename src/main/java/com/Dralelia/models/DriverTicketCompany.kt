/*
 * Plain holder of five optional company fields, each defaulting to null.
 */
package com.dralelia.models

data class DriverTicketCompany(
    val name: String? = null,
    val localidad: String? = null,
    val phone: String? = null,
    val whatsapp: String? = null,
    val cuit: String? = null
)
