/*
 * Robolectric tests drive the settlement ticket dialog, the profile's data download and the
 * settings screen. They then check the bytes sent to the Bluetooth socket, the cached share files
 * and intents, the CSV in downloads, and the switches after reopening. ticketDialog gives a driver
 * one settlement, opens SettlementsActivity, clicks its row and returns the activity with the
 * ticket dialog's root view for the print and share tests. The stub server answers on other
 * threads, so each step that waits on it uses waitUntil, which idles the main looper between
 * checks.
 */
package com.dralelia.ui

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dralelia.AppTestRunner
import com.dralelia.R
import com.dralelia.printing.BluetoothReceiptPrinter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PipedOutputStream
import java.time.LocalDate
import java.util.UUID
import java.util.zip.DeflaterOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** Print and share a settlement ticket; download my data; settings. */
@RunWith(AppTestRunner::class)
class PrintShareSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The settlement gets id 77, which the share test expects in its file names; the user name
     * goes to loggedInDriver, and each test passes its own.
     */
    private fun ticketDialog(user: String): Pair<SettlementsActivity, View> {
        loggedInDriver(user).settlements.add(mapOf("id" to 77, "amount" to 900.0, "trips_count" to 1, "status" to "approved",
            "expenses" to emptyList<Any>(), "settlement_date" to LocalDate.now().toString(), "driver_name" to "Ana Test"))
        val activity = Robolectric.buildActivity(SettlementsActivity::class.java).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.settlements_recycler)
        waitUntil { rows.adapter!!.itemCount == 1 }
        // RecyclerView only creates its row views during layout, so without measure and layout
        // getChildAt(0) would be null.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.getChildAt(0).performClick()
        // The dialog fragment is added by a fragment transaction that runs on the main looper, so
        // its dialog exists only after waitUntil has idled the looper.
        waitUntil { (activity.supportFragmentManager.findFragmentByTag("SettlementTicketDialog") as DialogFragment?)?.dialog != null }
        return activity to (activity.supportFragmentManager.findFragmentByTag("SettlementTicketDialog") as DialogFragment).dialog!!.window!!.decorView
    }

    @Test
    fun printsTheTicketToThePairedPrinterAndRemembersIt() {
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also { shadowOf(it).setName("PT-210") }
        shadowOf(adapter).setBondedDevices(setOf(device))
        shadowOf(adapter).setEnabled(true)
        val sent = ByteArrayOutputStream()
        // The shadow device has one socket, closed after each job: a new one for each print
        fun connectPrinter() = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).setOutputStream(object : PipedOutputStream() {
            // Writes go to sent instead of a pipe, each under the lock on sent that the test also
            // takes when it reads, so a read never sees half of a write.
            override fun write(b: Int) = synchronized(sent) { sent.write(b) }
            override fun write(b: ByteArray, off: Int, len: Int) = synchronized(sent) { sent.write(b, off, len) }
        })
        connectPrinter()
        val (activity, dialog) = ticketDialog("imprime-ticket")
        val print = dialog.findViewById<View>(R.id.btn_print)

        // Without BLUETOOTH_CONNECT granted, the first click only asks for that permission and
        // sends nothing.
        print.performClick()
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertEquals(0, sent.size())

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        print.performClick()
        // With the permission granted, the click shows a chooser dialog and its first item is
        // picked; the only device set up is the bonded one above.
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        chooser.listView.performItemClick(null, 0, 0)
        // The bytes are read as code page IBM850, and only the prefix RENDICI is matched.
        waitUntil { synchronized(sent) { sent.toString("IBM850").contains("RENDICI") } }
        // A new BluetoothReceiptPrinter reads the chosen address back, so the choice outlasts the
        // print job.
        assertEquals("00:11:22:33:44:55", BluetoothReceiptPrinter(app).selectedAddress())

        val first = sent.size()
        waitUntil { print.isEnabled }
        ShadowBluetoothDevice.reset()
        connectPrinter()
        print.performClick()
        // If the first job sent first bytes, a second identical ticket brings sent to 2 * first,
        // and the latest dialog is still the first chooser, so no device was asked for again.
        waitUntil { synchronized(sent) { sent.size() == 2 * first } }
        assertTrue(ShadowDialog.getLatestDialog() === chooser)
    }

    /**
     * NATIVE graphics mode makes Bitmap draw and compress pixels for real, which the PNG check and
     * ShadowPdfDocument's pixel reads need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [ShadowPdfDocument::class])
    fun sharesTheTicketAsPngAndPdf() {
        val (activity, dialog) = ticketDialog("comparte-ticket")
        for ((button, file) in listOf(R.id.btn_share_image to "rendicion-77.png", R.id.btn_share_pdf to "rendicion-77.pdf")) {
            dialog.findViewById<View>(button).performClick()
            // Reading as ISO_8859_1 maps each byte to one char, so the first four chars are the
            // file's first four bytes, its PDF or PNG signature.
            assertEquals(if (file.endsWith("pdf")) "%PDF" else "\u0089PNG", File(activity.cacheDir, "receipts/$file").readText(Charsets.ISO_8859_1).take(4))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, started.action)
            val send = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("content://com.dralelia.fileprovider/receipts/$file",
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
        }
    }

    @Test
    fun downloadsMyDataAsCsv() {
        val driver = loggedInDriver("descarga-datos")
        // The trip is made on the stub server and then changed in place, so it reads as a
        // completed trip of this driver with a known fare.
        val trip = StubServer.start().driver.requestTrip(-40.81, -62.99, "Mitre 100", -40.82, -63.0, "Belgrano 200", "Luis", "2920111111")
        trip.driver_id = driver.id; trip.status = "COMPLETADO"; trip.final_fare = 1234.0
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.btn_download_data).performClick()
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        waitUntil { dir.listFiles()!!.any { it.name.startsWith("driver_data_") } }
        val lines = dir.listFiles()!!.single { it.name.endsWith(".csv") }.readLines()
        assertEquals("id,estado,origen,destino,distancia_km,tarifa,fecha", lines[0])
        // Only the row's start with its quoted addresses and the fare 1234.0 are checked; distance
        // and date are left out.
        assertTrue(lines[1], lines[1].startsWith("${trip.id},COMPLETADO,\"Mitre 100\",\"Belgrano 200\",") && lines[1].contains("1234.0"))
    }

    @Test
    fun savesSettingsAndShowsThemAgain() {
        val first = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        first.findViewById<CompoundButton>(R.id.switch_vibration).performClick()
        first.findViewById<CompoundButton>(R.id.switch_gps_tracking).performClick()
        first.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(first.isFinishing)

        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Notifications and sound were never clicked and read checked, while vibration and GPS
        // tracking, clicked once each, read unchecked, so all four start checked.
        assertTrue(again.findViewById<CompoundButton>(R.id.switch_notifications).isChecked)
        assertFalse(again.findViewById<CompoundButton>(R.id.switch_vibration).isChecked)
        assertTrue(again.findViewById<CompoundButton>(R.id.switch_sound).isChecked)
        assertFalse(again.findViewById<CompoundButton>(R.id.switch_gps_tracking).isChecked)
    }
}

/** Stand-in for PdfDocument's native PDF backend (Skia), which Robolectric lacks: a page is drawn on a bitmap, written as an image page. */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Bitmap>()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888).also { pages += it }
        return PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(Canvas(bitmap), info)
    }

    @Implementation fun finishPage(page: PdfDocument.Page) = Unit

    @Implementation fun close() = Unit

    @Implementation
    fun writeTo(out: OutputStream) {
        // Object 1 is the catalog, 2 the page tree, and page i gets 3+3i for the page, 4+3i for
        // its image and 5+3i for its content; for two pages Kids is [3 0 R 6 0 R] and Count is 2.
        val objects = mutableListOf("<</Type/Catalog/Pages 2 0 R>>".toByteArray(),
            "<</Type/Pages/Kids[${pages.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}]/Count ${pages.size}>>".toByteArray())
        pages.forEachIndexed { i, b ->
            val argb = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
            // Byte it takes pixel it/3 shifted by 16, 8 or 0 bits, so toByte keeps red, green,
            // then blue and drops alpha; pixel 0xFF336699 gives 0x33, 0x66, 0x99.
            val rgb = ByteArray(argb.size * 3) { (argb[it / 3] shr (16 - 8 * (it % 3))).toByte() }
            val image = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(rgb) } }.toByteArray()
            // cm scales the unit square to the page size so Do paints the image over the whole
            // page; q and Q keep that change local.
            val draw = "q ${b.width} 0 0 ${b.height} 0 0 cm /Im Do Q"
            objects += "<</Type/Page/Parent 2 0 R/MediaBox[0 0 ${b.width} ${b.height}]/Resources<</XObject<</Im ${4 + 3 * i} 0 R>>>>/Contents ${5 + 3 * i} 0 R>>".toByteArray()
            objects += "<</Type/XObject/Subtype/Image/Width ${b.width}/Height ${b.height}/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/FlateDecode/Length ${image.size}>>stream\n".toByteArray() +
                image + "\nendstream".toByteArray()
            objects += "<</Length ${draw.length}>>stream\n$draw\nendstream".toByteArray()
        }
        val pdf = ByteArrayOutputStream().apply { write("%PDF-1.4\n".toByteArray()) }
        val offsets = objects.mapIndexed { i, o -> pdf.size().also { pdf.write("${i + 1} 0 obj\n".toByteArray() + o + "\nendobj\n".toByteArray()) } }
        val xref = pdf.size()
        // Each xref entry is 20 bytes: a ten-digit offset, generation 00000 and n; entry 0 is the
        // free head with generation 65535, and Size counts it, so three objects give Size 4.
        pdf.write(("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n" + offsets.joinToString("") { "%010d 00000 n \n".format(it) } +
            "trailer\n<</Size ${objects.size + 1}/Root 1 0 R>>\nstartxref\n$xref\n%%EOF\n").toByteArray())
        pdf.writeTo(out)
    }
}
