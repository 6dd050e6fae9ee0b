/*
 * Shows the receipt of a finished trip and lets the user print it to a Bluetooth thermal printer,
 * share the ticket sheet as PNG or PDF, or close. The trip data travels as JSON in the fragment
 * arguments and is parsed lazily; the ticket text, share file name and print payload all read from
 * that one object. Printing runs requestPrint, then the permission launcher on Android 12+, then
 * chooseOrPrint, then the printer picker or printReceipt. Closing by OK or by cancel posts
 * RESULT_CLOSED to the parent fragment manager at most once.
 */
package com.dralelia.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.dralelia.R
import com.dralelia.databinding.DialogTripCompletionBinding
import com.dralelia.models.TripCompletionResponse
import com.dralelia.printing.BluetoothReceiptPrinter
import com.dralelia.printing.ReceiptShareHelper
import com.dralelia.printing.ThermalTicketFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Cierre XL del viaje: importe principal + acciones claras (imprimir / compartir imagen / PDF).
 */
class TripCompletionDialog : DialogFragment() {

    private lateinit var binding: DialogTripCompletionBinding
    /**
     * Parsed on first access, which is in onCreateDialog; requireArguments throws if the fragment
     * was built without arguments rather than through newInstance.
     */
    private val completionData: TripCompletionResponse by lazy {
        Gson().fromJson(requireArguments().getString(ARG_COMPLETION), TripCompletionResponse::class.java)
    }

    private var autoCloseHandler: Handler? = null
    private var autoCloseRunnable: Runnable? = null
    /**
     * Guards dispatchCloseResult so that a button close followed by a cancel posts the result only
     * once.
     */
    private var closeResultSent: Boolean = false

    /**
     * Registered as a property initializer so registration happens before the fragment starts. The
     * callback continues printing only if the permission was granted and a print was waiting, and
     * always resets the flag.
     */
    private val bluetoothPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted && pendingPrint) {
            chooseOrPrint()
        }
        pendingPrint = false
    }

    /**
     * Set only by requestPrint just before the permission request, so a grant that did not come
     * from the print button does not start printing.
     */
    private var pendingPrint = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogContext = ContextThemeWrapper(
            requireContext(),
            R.style.ThemeOverlay_DraleLia_Dialog,
        )
        // Inflated with the themed context so the widgets take the dialog theme. There is no
        // parent and attach is false because the dialog builder hosts the root view.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(dialogContext),
            R.layout.dialog_trip_completion,
            null,
            false,
        )

        // Passes the final fare as the fallback amount alongside the receipt and trip id.
        binding.ticketBody.text = ThermalTicketFormatter.build(
            receipt = completionData.receipt,
            tripId = completionData.tripId,
            fallbackFare = completionData.finalFare,
        )

        binding.btnPrint.setOnClickListener { requestPrint() }
        // Long-press: cambiar impresora recordada.
        binding.btnPrint.setOnLongClickListener {
            choosePrinter()
            // Returning true consumes the long press so the normal click does not also start a
            // print.
            true
        }

        binding.btnShareImage.setOnClickListener {
            // Any posted auto-close callback is removed before sharing so the dialog stays open
            // while the share sheet is shown.
            autoCloseRunnable?.let { autoCloseHandler?.removeCallbacks(it) }
            shareClean(pdf = false)
        }
        binding.btnSharePdf.setOnClickListener {
            autoCloseRunnable?.let { autoCloseHandler?.removeCallbacks(it) }
            shareClean(pdf = true)
        }

        binding.btnOk.setOnClickListener {
            // dismiss does not call onCancel, so the close result has to be sent here before
            // dismissing.
            dispatchCloseResult()
            dismiss()
        }

        return MaterialAlertDialogBuilder(dialogContext, R.style.ThemeOverlay_DraleLia_Dialog)
            .setView(binding.root)
            .setCancelable(true)
            .create()
    }

    private fun receiptFileName(): String {
        val n = completionData.receipt?.receiptNumber
            ?: ("ticket-" + (completionData.tripId ?: "viaje"))
        // Any character outside letters, digits, dot, underscore and hyphen becomes a hyphen. For
        // example, "A 12/3" becomes "A-12-3". With no receipt number and trip id 42 the name is
        // "ticket-42", and with neither it is "ticket-viaje".
        return n.replace(Regex("[^A-Za-z0-9._-]"), "-")
    }

    private fun shareClean(pdf: Boolean) {
        // Only the ticket sheet view is rendered, not the buttons around it.
        val view = binding.ticketSheet
        if (pdf) {
            ReceiptShareHelper.sharePdf(requireContext(), view, receiptFileName())
        } else {
            ReceiptShareHelper.sharePng(requireContext(), view, receiptFileName())
        }
    }

    // ── Impresión térmica BT ───────────────────────────────────────────────────

    private fun requestPrint() {
        // Entrar a imprimir cancela el auto-cierre.
        autoCloseRunnable?.let { autoCloseHandler?.removeCallbacks(it) }
        val printer = BluetoothReceiptPrinter(requireContext())
        if (!printer.hasConnectPermission()) {
            // The runtime request is made only on Android 12 and later. On older versions the flow
            // continues to chooseOrPrint without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingPrint = true
                bluetoothPermissionLauncher.launch(android.Manifest.permission.BLUETOOTH_CONNECT)
                // The permission callback resumes the flow, so it must not continue here.
                return
            }
        }
        chooseOrPrint()
    }

    private fun chooseOrPrint() {
        val printer = BluetoothReceiptPrinter(requireContext())
        // A remembered printer address prints at once; without one the picker opens first.
        if (printer.selectedAddress() != null) {
            printReceipt(printer)
        } else {
            choosePrinter()
        }
    }

    /** Selector de impresora: la recordada queda marcada para el próximo viaje. */
    private fun choosePrinter() {
        val printer = BluetoothReceiptPrinter(requireContext())
        val paired = printer.pairedPrinters()
        // With no paired devices nothing can be chosen, so the user is pointed to system Bluetooth
        // settings.
        if (paired.isEmpty()) {
            Toast.makeText(
                requireContext(),
                "Vinculá primero la impresora desde los ajustes Bluetooth del teléfono",
                Toast.LENGTH_LONG,
            ).show()
            return
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Seleccionar impresora")
            .setItems(paired.map { "${it.name}\n${it.address}" }.toTypedArray()) { _, which ->
                printer.remember(paired[which])
                printReceipt(printer)
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun printReceipt(printer: BluetoothReceiptPrinter) {
        // Disabled while the job runs to prevent duplicate prints, and re-enabled only if the
        // fragment is still attached.
        binding.btnPrint.isEnabled = false
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                printer.print(
                    receipt = completionData.receipt,
                    tripId = completionData.tripId,
                    amountEuros = completionData.finalFare,
                )
            }
            // The dialog may be dismissed during the IO work. binding and requireContext must not
            // be touched once it is detached.
            if (!isAdded) return@launch
            binding.btnPrint.isEnabled = true
            val message = result.fold(
                onSuccess = { "Ticket enviado a la impresora" },
                onFailure = {
                    "No se pudo imprimir. Puede ser una impresora con protocolo " +
                        "propietario: ${it.message}"
                },
            )
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        }
    }

    // ── Ciclo de vida ──────────────────────────────────────────────────────────

    override fun onStart() {
        super.onStart()
        // The dialog window exists only after the dialog is shown, so the size is set here. For
        // example, a 1080-pixel-wide screen gives a width of 1015.
        val d = dialog ?: return
        d.window?.let { w ->
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val m = resources.displayMetrics
            // Casi pantalla completa.
            w.setLayout(
                (m.widthPixels * 0.94f).toInt(),
                (m.heightPixels * 0.90f).toInt(),
            )
        }
    }

    override fun onStop() {
        // Undoes the keep-screen-on flag that onStart added while the dialog was visible.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onStop()
    }

    override fun onCancel(dialog: DialogInterface) {
        // A back press or outside tap sends the same close result as the OK button.
        dispatchCloseResult()
        super.onCancel(dialog)
    }

    private fun dispatchCloseResult() {
        if (closeResultSent) return
        closeResultSent = true
        autoCloseRunnable?.let { autoCloseHandler?.removeCallbacks(it) }
        parentFragmentManager.setFragmentResult(RESULT_CLOSED, Bundle.EMPTY)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is removed before the references are dropped so nothing runs after
        // destruction.
        autoCloseRunnable?.let { autoCloseHandler?.removeCallbacks(it) }
        autoCloseHandler = null
        autoCloseRunnable = null
    }

    companion object {
        private const val ARG_COMPLETION = "completion"

        /** Al cerrar el ticket (botón o cancelar). */
        const val RESULT_CLOSED = "trip_completion_closed"

        /**
         * The data is serialized into arguments so the dialog can be rebuilt after recreation with
         * the same data.
         */
        fun newInstance(completionData: TripCompletionResponse): TripCompletionDialog {
            return TripCompletionDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_COMPLETION, Gson().toJson(completionData))
                }
            }
        }
    }
}
