/*
 * Builds the plain-text ticket for a 32-column thermal printer from a driver trip receipt. For
 * each field, build takes the ticket block's value first, then company, vehicle, fare or metrics
 * data, then a fixed default. It then assembles header, trip rows, optional discount lines and the
 * total into lines joined by newlines and upper-cased in the Argentine Spanish locale. Private
 * helpers align text against WIDTH and format money, waiting time and ISO timestamps. The only
 * state is the shared regex and number formatter.
 */
package com.dralelia.printing

import com.dralelia.models.DriverTripReceipt
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Formato de ticket de texto para impresoras térmicas, de [WIDTH] columnas.
 */
object ThermalTicketFormatter {

    /**
     * Every alignment helper measures against this width, so changing it reflows the whole ticket.
     */
    const val WIDTH = 32

    /**
     * A null receipt still produces a full ticket made of defaults. tripId is used only when no
     * receipt number exists, and fallbackFare only when neither total is present.
     */
    fun build(
        receipt: DriverTripReceipt?,
        tripId: Int? = null,
        fallbackFare: Double? = null,
    ): String {
        val t = receipt?.ticket
        val company = receipt?.company
        val fare = receipt?.fare
        val metrics = receipt?.metrics
        val vehicle = receipt?.vehicle

        // first skips both null and blank strings, so a blank ticket value falls through to the
        // company or vehicle value.
        val localidad = first(t?.empresaLocalidad, company?.localidad)
        val empresa = first(t?.empresaNombre, company?.name, "TAXI 428000")
        val telefono = first(t?.telefonoEmpresa, company?.phone)
        val whatsapp = first(t?.whatsappEmpresa, company?.whatsapp)
        val movil = first(t?.movil, vehicle?.mobileNumber, "-")
        val cuit = first(t?.cuit, company?.cuit, "-")
        val patente = first(t?.patente, vehicle?.licensePlate, "-")
        val licencia = first(t?.licenciaMunicipal, vehicle?.licenciaMunicipal, "-")
        // For example, tripId 42 with no other number gives "recibo -00000042", printed
        // upper-cased.
        val reciboNro = first(t?.reciboNro, receipt?.receiptNumber, tripId?.let { "recibo -%08d".format(it) }, "-")
        val tarifa = first(t?.tarifaTipo, fare?.tarifaTipo, t?.tarifaCodigo, fare?.tarifaCodigo, "-")
        // Numeric fields chain with ?:, so only null falls through; an explicit 0.0 on the ticket
        // is kept.
        val bajada = t?.bajadaBandera ?: fare?.flagDrop ?: 0.0
        val ficha = t?.valorFicha ?: fare?.farePerUnit ?: 0.0
        val metrosFicha = t?.metrosPorFicha ?: fare?.metersPerUnit
        val inicioViaje = first(t?.inicioHora, t?.inicio, compactIsoDateTime(receipt?.startedAt), "-")
        // Date and time are joined with two spaces. If both are blank, the completion timestamp is
        // compacted, and "-" is used as the last resort.
        val finViaje = listOfNotNull(
            t?.finFecha?.takeIf { it.isNotBlank() },
            t?.finHora?.takeIf { it.isNotBlank() },
        ).joinToString("  ").ifBlank {
            compactIsoDateTime(receipt?.completedAt)
        }.ifBlank { "-" }
        val distanciaKm = t?.distanciaKm ?: metrics?.distanceKm ?: 0.0
        val velocidadMax = t?.velocidadMax ?: metrics?.maxSpeedKmh
        val minutosEspera = first(
            t?.minutosEspera,
            formatWait(metrics?.idleSeconds),
            "00:00",
        )
        // totalUnits is preferred over clockUnits.
        val fichasViaje = t?.totalFichas ?: fare?.totalUnits ?: fare?.clockUnits ?: 0
        val total = t?.totalAPagar
            ?: fare?.finalFare
            ?: fallbackFare
            ?: 0.0
        val preDiscountFare = t?.preDiscountFare ?: fare?.preDiscountFare
        val appliedDiscounts = t?.appliedDiscounts ?: fare?.appliedDiscounts ?: emptyList()

        val lines = buildList {
            add(DASH)

            if (localidad.isNotBlank()) add(center(localidad))
            add(center(empresa))
            add(contactLine(telefono, whatsapp))
            add(center("MOVIL:  $movil"))
            add(center("CUIT: $cuit"))

            add(DASH)

            add(row("PATENTE:", patente))
            add(row("LICENCIA:", licencia))

            add(DASH)

            add(center("********ORIGINAL********"))
            add(row("RECIBO Nro:", reciboNro))
            add(row("TARIFA:", tarifa))
            add(row("BAJADA:", "$  ${money(bajada)}"))
            add(row("FICHA:", "$  ${money(ficha)}"))
            add(row("METROS X FICHA:", metrosFicha?.toString() ?: "-"))
            add(row("INICIO DEL VIAJE:", inicioViaje))
            add(row("FIN:", finViaje))
            add(row("KM.RECORRIDOS:", "%.2f".format(Locale.US, distanciaKm)))
            add(row("VELOCIDAD MAX.", velocidadMax?.let { "${trimNumber(it)}km/h" } ?: "-"))
            add(row("MINUTOS DE ESPERA:", minutosEspera))
            add(row("FICHAS DEL VIAJE:", fichasViaje.toString()))

            // SUBTOTAL needs at least one discount and a pre-discount fare, but discount labels
            // print even when the subtotal is skipped.
            if (appliedDiscounts.isNotEmpty() && preDiscountFare != null) {
                add(row("SUBTOTAL:", "$  ${money(preDiscountFare)}"))
            }
            appliedDiscounts.forEach { label ->
                add(center(formatDiscountLabel(label)))
            }

            add(DASH)

            add(center("A  P A G A R :"))
            add("")
            add(row("$", money(total)))

            add(DASH)

            add(center("GRACIAS POR ELEGIRNOS..."))
        }

        // Upper-casing covers values as well as labels, including discount text and receipt
        // numbers.
        return lines
            .joinToString(separator = "\n")
            .uppercase(Locale("es", "AR"))
    }

    private const val DASH = "- - - - - - - - - - - - - - -"

    /**
     * Matches a trailing parenthesised percentage with an optional minus and spaces, e.g.
     * "Jubilado ( 10 % )" becomes "Jubilado (-10%)"; a comma decimal is kept.
     */
    private val discountPercent =
        Regex("""\(\s*-?(\d+(?:[.,]\d+)?)\s*%\s*\)\s*$""")

    private fun formatDiscountLabel(value: String): String =
        discountPercent.replace(value) { matchResult ->
            val number = matchResult.groupValues[1]
            "(-$number%)"
        }

    /**
     * 80.0 prints "80", and 92.46 prints "92.5".
     */
    private fun trimNumber(value: Double): String {
        return if (value % 1.0 == 0.0) value.toInt().toString()
        else String.format(Locale.US, "%.1f", value)
    }

    /**
     * 125.6 seconds rounds to 126 and gives "02:06". Negative input clamps to "00:00", and minutes
     * are not capped (3700 s gives "61:40"). Null returns empty so first falls back.
     */
    private fun formatWait(idleSeconds: Double?): String {
        if (idleSeconds == null) return ""
        val total = idleSeconds.roundToInt().coerceAtLeast(0)
        val minutes = total / 60
        val sec = total % 60
        return String.format("%02d:%02d", minutes, sec)
    }

    private fun first(vararg values: String?): String =
        values.firstOrNull { !it.isNullOrBlank() }.orEmpty()

    /**
     * Turns a yyyy-MM-ddTHH:mm prefix into dd/MM/yyyy HH:mm by position only. Text without a 'T'
     * or too short is returned unchanged.
     */
    private fun compactIsoDateTime(value: String?): String {
        if (value.isNullOrBlank()) return ""
        val date = value.take(10)
        val time = value.substringAfter('T', "").take(5)
        if (date.length == 10 && time.length == 5) {
            return "${date.substring(8, 10)}/${date.substring(5, 7)}/${date.take(4)} $time"
        }
        return value
    }

    /**
     * Pads only on the left and rounds down. "A  P A G A R :" (14 chars) gets 9 spaces, and text
     * already at WIDTH is left as is.
     */
    private fun center(value: String): String {
        if (value.length >= WIDTH) return value
        val leftPad = (WIDTH - value.length) / 2
        return " ".repeat(leftPad) + value
    }

    /**
     * Right-aligns the value. "TARIFA:" with "1" gets 24 spaces. At least one space is kept, so an
     * overlong pair runs past WIDTH instead of being cut.
     */
    private fun row(label: String, value: String): String {
        val spaces = (WIDTH - label.length - value.length).coerceAtLeast(1)
        return label + " ".repeat(spaces) + value
    }

    /**
     * Each half is cut to 16 characters, and the left half is padded to 16.
     */
    private fun twoColumns(left: String, right: String): String {
        val side = WIDTH / 2
        val l = left.take(side)
        val r = right.take(side)
        return l + " ".repeat((side - l.length).coerceAtLeast(0)) + r
    }

    private fun contactLine(phone: String, whatsapp: String): String {
        val left = "TEL: ${phone.ifBlank { "-" }}"
        val right = "WSP: ${whatsapp.ifBlank { "-" }}"
        // When both parts fit with a space between them, they are spread to the edges. Otherwise
        // they fall back to truncated halves.
        if (left.length + 1 + right.length <= WIDTH) {
            val spaces = (WIDTH - left.length - right.length).coerceAtLeast(1)
            return left + " ".repeat(spaces) + right
        }
        return twoColumns(left, right)
    }

    /**
     * Uses es-AR grouping with no decimals. money rounds to an Int first, so 1234.5 becomes 1235
     * and prints "1.235".
     */
    private val moneyFormat: NumberFormat =
        NumberFormat.getNumberInstance(Locale("es", "AR")).apply {
            maximumFractionDigits = 0
            minimumFractionDigits = 0
        }

    private fun money(value: Double): String =
        moneyFormat.format(value.roundToInt())
}
