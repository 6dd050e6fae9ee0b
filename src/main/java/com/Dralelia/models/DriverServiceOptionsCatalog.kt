/*
 * Turns whatever service options the API returns into a complete list of exactly five entries in a
 * set display order. The order list drives the output, API items replace entries with the same
 * code, and built-in inactive defaults fill any gap.
 */
package com.dralelia.models

object DriverServiceOptionsCatalog {

    /**
     * Sets both which codes appear in normalize's result and their order; each code here needs an
     * entry in DEFAULTS.
     */
    private val ORDER = listOf(
        "trunk",
        "pet_friendly",
        "disability_transport",
        "quiet_driver",
        "female_driver"
    )

    /**
     * Fallback entries, all inactive, used for any code the API omits.
     */
    private val DEFAULTS = mapOf(
        "trunk" to DriverServiceOptionItem(
            code = "trunk",
            label = "Vehículo con baúl",
            description = "Taxi con espacio de equipaje en baúl",
            appliesTo = "vehicle",
            requiresValidation = false,
            status = "inactive"
        ),
        "pet_friendly" to DriverServiceOptionItem(
            code = "pet_friendly",
            label = "Transporte mascotas",
            description = "Acepta mascotas a bordo",
            appliesTo = "vehicle",
            requiresValidation = false,
            status = "inactive"
        ),
        "disability_transport" to DriverServiceOptionItem(
            code = "disability_transport",
            label = "Transporte personas con discapacidad",
            description = "Vehículo adaptado y conductor capacitado",
            appliesTo = "both",
            requiresValidation = true,
            status = "inactive"
        ),
        "quiet_driver" to DriverServiceOptionItem(
            code = "quiet_driver",
            label = "Conductor callado",
            description = "Preferencia de viaje en silencio",
            appliesTo = "driver",
            requiresValidation = false,
            status = "inactive"
        ),
        "female_driver" to DriverServiceOptionItem(
            code = "female_driver",
            label = "Conductora femenina",
            description = "Servicio brindado por conductora",
            appliesTo = "driver",
            requiresValidation = true,
            status = "inactive"
        )
    )

    fun normalize(apiOptions: List<DriverServiceOptionItem>): List<DriverServiceOptionItem> {
        // If the API repeats a code, the last occurrence wins; codes not listed in ORDER are
        // dropped.
        val byCode = apiOptions.associateBy { it.code }
        // Example: an input holding only an active pet_friendly yields the trunk default, that API
        // item, then three inactive defaults.
        return ORDER.map { code ->
            byCode[code] ?: DEFAULTS.getValue(code)
        }
    }
}
