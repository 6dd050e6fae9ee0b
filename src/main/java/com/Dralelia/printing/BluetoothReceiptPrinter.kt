/*
 * Prints plain-text receipts on a paired Bluetooth printer. The user picks a device from
 * pairedPrinters(), and remember() stores its address in private preferences. printText() later
 * reads that address, opens a socket, sends the setup commands and the text encoded as IBM850, and
 * closes the socket. print() only formats a receipt through ThermalTicketFormatter before calling
 * printText().
 */
package com.dralelia.printing

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.dralelia.models.DriverTripReceipt
import com.dralelia.utils.Logger
import java.nio.charset.Charset
import java.util.UUID

/**
 * Impresora térmica Bluetooth (ESC/POS) por socket RFCOMM/SPP. Recuerda la última impresora elegida.
 */
class BluetoothReceiptPrinter(private val context: Context) {

    /**
     * Display entry for a bonded device. address is the value remember() stores and printText()
     * connects to.
     */
    data class PairedPrinter(val name: String, val address: String)

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * This is a getter, so the adapter is looked up on every use. It is null when the device has
     * no BluetoothManager or no adapter.
     */
    private val adapter get() = context.getSystemService(BluetoothManager::class.java)?.adapter

    /** Antes de Android 12 no hay permiso BLUETOOTH_CONNECT en tiempo de ejecución. */
    fun hasConnectPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED

    fun selectedAddress(): String? = prefs.getString(KEY_ADDRESS, null)

    @SuppressLint("MissingPermission")
    fun pairedPrinters(): List<PairedPrinter> {
        // Without the connect permission the bonded list is never read, and callers get an empty
        // list. Every bonded device is listed, not only printers, sorted by name; unnamed devices
        // use their address as the name.
        if (!hasConnectPermission()) return emptyList()
        return adapter?.bondedDevices.orEmpty()
            .map { PairedPrinter(it.name ?: it.address, it.address) }
            .sortedBy { it.name }
    }

    fun remember(printer: PairedPrinter) {
        // apply() writes to disk in the background, but selectedAddress() sees the new value at
        // once.
        prefs.edit().putString(KEY_ADDRESS, printer.address).apply()
    }

    /** Bloqueante: llamar fuera del hilo principal. */
    @SuppressLint("MissingPermission")
    fun printText(text: String): Result<Unit> = runCatching {
        // Each failed precondition throws inside runCatching. Callers therefore get a failed
        // Result carrying this message, and the error is logged, instead of an exception reaching
        // them.
        val address = selectedAddress() ?: error("No hay impresora seleccionada")
        val bluetooth = adapter ?: error("Bluetooth no disponible")
        check(bluetooth.isEnabled) { "Bluetooth desactivado" }
        // use closes the socket even when connect() or a write throws.
        bluetooth.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID).use { socket ->
            socket.connect()
            val out = socket.outputStream
            // INIT goes first and CODE_PAGE_850 second, so the printer reads the following bytes
            // in the same code page the text is encoded in.
            out.write(INIT)
            out.write(CODE_PAGE_850)
            // Characters that IBM850 cannot represent are replaced rather than raising an error.
            out.write(text.toByteArray(Charset.forName("IBM850")))
            out.write("\n\n\n".toByteArray())
            out.flush()
        }
    }.onFailure { Logger.e(it, "Error imprimiendo ticket por Bluetooth") }

    /**
     * receipt, tripId and amountEuros may be null and reach ThermalTicketFormatter.build
     * unchanged. Any failure surfaces through printText's Result.
     */
    fun print(receipt: DriverTripReceipt?, tripId: Int?, amountEuros: Double?): Result<Unit> =
        printText(ThermalTicketFormatter.build(receipt, tripId, amountEuros))

    private companion object {
        const val PREFS_NAME = "bluetooth_printer"
        const val KEY_ADDRESS = "printer_address"
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        val INIT = byteArrayOf(0x1B, 0x40)
        val CODE_PAGE_850 = byteArrayOf(0x1B, 0x74, 0x02)
    }
}
