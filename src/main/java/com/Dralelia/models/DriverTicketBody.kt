/*
 * Holds one driver trip ticket as Gson reads or writes it, mapping snake_case JSON keys onto
 * camelCase properties through @SerializedName. Every property is nullable and defaults to null.
 * Because all parameters have defaults, Kotlin also generates a no-argument constructor. Any key
 * missing from the JSON is left null, so readers must handle null on every field.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Distance, speed and money values are Double and the ficha counts are Int, while minutos_espera
 * and all date and time fields stay String. Unannotated properties such as cuit, movil, patente
 * and inicio use their own names as JSON keys.
 */
data class DriverTicketBody(
    @SerializedName("recibo_nro") val reciboNro: String? = null,
    @SerializedName("empresa_nombre") val empresaNombre: String? = null,
    @SerializedName("empresa_localidad") val empresaLocalidad: String? = null,
    @SerializedName("telefono_empresa") val telefonoEmpresa: String? = null,
    @SerializedName("whatsapp_empresa") val whatsappEmpresa: String? = null,
    val cuit: String? = null,
    val movil: String? = null,
    val patente: String? = null,
    @SerializedName("licencia_municipal") val licenciaMunicipal: String? = null,
    @SerializedName("tarifa_codigo") val tarifaCodigo: String? = null,
    @SerializedName("tarifa_tipo") val tarifaTipo: String? = null,
    val inicio: String? = null,
    @SerializedName("inicio_hora") val inicioHora: String? = null,
    @SerializedName("fin_fecha") val finFecha: String? = null,
    @SerializedName("fin_hora") val finHora: String? = null,
    @SerializedName("distancia_km") val distanciaKm: Double? = null,
    @SerializedName("velocidad_max") val velocidadMax: Double? = null,
    @SerializedName("minutos_espera") val minutosEspera: String? = null,
    @SerializedName("bajada_bandera") val bajadaBandera: Double? = null,
    @SerializedName("valor_ficha") val valorFicha: Double? = null,
    @SerializedName("metros_por_ficha") val metrosPorFicha: Int? = null,
    @SerializedName("total_fichas") val totalFichas: Int? = null,
    @SerializedName("total_a_pagar") val totalAPagar: Double? = null,
    @SerializedName("pre_discount_fare") val preDiscountFare: Double? = null,
    @SerializedName("applied_discounts") val appliedDiscounts: List<String>? = null
)
