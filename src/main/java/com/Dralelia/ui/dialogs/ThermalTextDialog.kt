/*
 * Shows a receipt-style ticket, with its title and body read from the arguments, and lets the user
 * print it over Bluetooth, share it as a PNG or PDF, or close it. Printing runs requestPrint, then
 * the permission request on Android 12+ if needed, then chooseOrPrint, then the printer picker
 * when none is remembered, then printReceipt, which calls printText on the IO dispatcher. Closing
 * through OK or cancel reports one empty fragment result to the parent fragment manager under an
 * optional key, and closeResultSent makes sure it fires at most once.
 */
package com.dralelia.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dralelia.R
import com.dralelia.databinding.DialogTripCompletionBinding
import com.dralelia.printing.BluetoothReceiptPrinter
import com.dralelia.printing.ReceiptShareHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThermalTextDialog : DialogFragment() {
    /**
     * Assigned in onCreateDialog, so every click handler and printReceipt assume the dialog has
     * already been created.
     */
    private lateinit var binding: DialogTripCompletionBinding
    /**
     * Read from the arguments on every access, and a missing value becomes an empty string;
     * requireArguments fails unless newInstance set them.
     */
    private val title get() = requireArguments().getString(ARG_TITLE).orEmpty()
    private val body get() = requireArguments().getString(ARG_BODY).orEmpty()
    private val fileName get() = requireArguments().getString(ARG_FILE_NAME).orEmpty()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themedContext = ContextThemeWrapper(requireContext(), R.style.ThemeOverlay_DraleLia_Dialog)
        binding = DataBindingUtil.inflate(LayoutInflater.from(themedContext), R.layout.dialog_trip_completion, null, false)
        binding.title.text = title
        binding.ticketBody.text = body
        binding.btnPrint.setOnClickListener { requestPrint() }
        // A long press always opens the picker, even when a printer is already remembered, so the
        // user can switch printers.
        binding.btnPrint.setOnLongClickListener { choosePrinter(); true }
        binding.btnShareImage.setOnClickListener { shareClean(false) }
        binding.btnSharePdf.setOnClickListener { shareClean(true) }
        // dismiss() does not go through onCancel, so the result is dispatched explicitly here
        // first.
        binding.btnOk.setOnClickListener { dispatchCloseResult(); dismiss() }
        return MaterialAlertDialogBuilder(themedContext, R.style.ThemeOverlay_DraleLia_Dialog).setView(binding.root).setCancelable(true).create()
    }

    private fun shareClean(asPdf: Boolean) {
        val ticket = binding.ticketSheet
        // Keep only file-system-safe characters in the shared file name
        val safeName = fileName.replace(Regex("[^A-Za-z0-9._-]"), "-")
        // For example, "ticket #7 final" becomes "ticket--7-final" before it is passed to the
        // share helper.
        if (asPdf) ReceiptShareHelper.sharePdf(requireContext(), ticket, safeName) else ReceiptShareHelper.sharePng(requireContext(), ticket, safeName)
    }

    /**
     * Registered as a field, at construction time, as the Activity Result API requires. The
     * callback prints only when requestPrint set pendingPrint, and it clears the flag whether or
     * not permission was granted.
     */
    private val bluetoothPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted && pendingPrint) chooseOrPrint()
        pendingPrint = false
    }
    private var pendingPrint = false

    private fun requestPrint() {
        val printer = BluetoothReceiptPrinter(requireContext())
        // Permission is requested only on API 31+; on older versions chooseOrPrint runs even when
        // hasConnectPermission is false.
        if (!printer.hasConnectPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingPrint = true
            bluetoothPermissionLauncher.launch(android.Manifest.permission.BLUETOOTH_CONNECT)
        } else chooseOrPrint()
    }

    private fun chooseOrPrint() {
        val printer = BluetoothReceiptPrinter(requireContext())
        // A non-null selectedAddress means a printer was remembered earlier, so it prints without
        // asking.
        if (printer.selectedAddress() != null) printReceipt(printer) else choosePrinter()
    }

    private fun choosePrinter() {
        val printer = BluetoothReceiptPrinter(requireContext())
        // When the list is empty, the user only gets a toast asking them to pair a printer first.
        val printers = printer.pairedPrinters()
        if (printers.isEmpty()) {
            Toast.makeText(requireContext(), "Vinculá primero la impresora desde los ajustes Bluetooth del teléfono", Toast.LENGTH_LONG).show()
            return
        }
        // Each item shows the name above the address, and the index `which` maps straight back
        // into printers.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Seleccionar impresora")
            .setItems(printers.map { "${it.name}\n${it.address}" }.toTypedArray()) { _, which ->
                printer.remember(printers[which])
                // The printer is remembered before printing, so later taps go straight to
                // printReceipt.
                printReceipt(printer)
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun printReceipt(printer: BluetoothReceiptPrinter) {
        // Disabled to block overlapping print jobs, and re-enabled only if the fragment is still
        // added when the job finishes.
        binding.btnPrint.isEnabled = false
        lifecycleScope.launch {
            // printText returns a Result, which fold below turns into a success or failure toast.
            val result = withContext(Dispatchers.IO) { printer.printText(body) }
            // Once detached, requireContext and the binding are no longer usable, so the UI update
            // is skipped.
            if (!isAdded) return@launch
            binding.btnPrint.isEnabled = true
            Toast.makeText(requireContext(), result.fold({ "Ticket enviado a la impresora" }, { "No se pudo imprimir. Puede ser una impresora con protocolo propietario: ${it.message}" }), Toast.LENGTH_LONG).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Keep the screen on while the ticket is shown
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val screen = resources.displayMetrics
        // Sized to 94% of the screen width and 90% of its height, so a 1080x2400 screen gives
        // 1015x2160.
        dialog?.window?.setLayout((screen.widthPixels * 0.94f).toInt(), (screen.heightPixels * 0.90f).toInt())
    }

    override fun onStop() {
        // Undoes the flag added in onStart.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onStop()
    }

    /**
     * Shared by the OK button and onCancel, so that only one result is sent.
     */
    private var closeResultSent = false

    /**
     * Runs on back press or an outside touch, since setCancelable(true) allows both.
     */
    override fun onCancel(dialog: DialogInterface) {
        dispatchCloseResult()
        super.onCancel(dialog)
    }

    private fun dispatchCloseResult() {
        if (closeResultSent) return
        closeResultSent = true
        // The flag is set even when no key was given, so a missing or blank key sends nothing.
        val key = arguments?.getString(ARG_RESULT_KEY)?.takeIf { it.isNotBlank() } ?: return
        // The bundle carries no data, so the listener learns only that the dialog closed.
        parentFragmentManager.setFragmentResult(key, Bundle.EMPTY)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_BODY = "body"
        private const val ARG_FILE_NAME = "file_name"
        private const val ARG_RESULT_KEY = "result_key"
        /**
         * A null resultKey is stored as null, which dispatchCloseResult treats as "no result".
         */
        fun newInstance(title: String, body: String, fileName: String, resultKey: String? = null) = ThermalTextDialog().apply { arguments = Bundle().apply { putString(ARG_TITLE, title); putString(ARG_BODY, body); putString(ARG_FILE_NAME, fileName); putString(ARG_RESULT_KEY, resultKey) } }
    }
}
