/*
 * Renders a laid-out View as a PNG image or a one-page PDF and writes it under cacheDir/receipts.
 * It then opens the system share sheet with a content URI for that file. Both public methods draw
 * the view on white, write and close the file, then call share().
 */
package com.dralelia.printing

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import android.view.View
import androidx.core.content.FileProvider
import com.dralelia.utils.Logger
import java.io.File

/**
 * Comparte un ticket en pantalla como imagen PNG o PDF (archivo en caché expuesto por FileProvider).
 */
object ReceiptShareHelper {

    fun sharePng(context: Context, view: View, name: String) {
        val file = receiptFile(context, "$name.png")
        // The bitmap uses the view's current size, so the view must already be measured and laid
        // out. A width or height of 0 makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            // White is painted first so transparent parts of the view come out white in the image.
            drawColor(Color.WHITE)
            view.draw(this)
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        share(context, file, "image/png")
    }

    fun sharePdf(context: Context, view: View, name: String) {
        val file = receiptFile(context, "$name.pdf")
        val document = PdfDocument()
        // The page is sized in PDF points equal to the view's pixel width and height.
        val page = document.startPage(PdfDocument.PageInfo.Builder(view.width, view.height, 1).create())
        page.canvas.drawColor(Color.WHITE)
        view.draw(page.canvas)
        document.finishPage(page)
        file.outputStream().use { document.writeTo(it) }
        document.close()
        share(context, file, "application/pdf")
    }

    private fun receiptFile(context: Context, fileName: String): File =
        File(context.cacheDir, "receipts").apply { mkdirs() }.resolve(fileName)

    private fun share(context: Context, file: File, mimeType: String) {
        // The authority is the package name plus ".fileprovider". It must match a registered
        // FileProvider whose paths cover the receipts folder, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser intent has no FLAG_ACTIVITY_NEW_TASK, so context must be able to start
        // activities without it, as an Activity can.
        context.startActivity(Intent.createChooser(send, "Compartir ticket"))
        Logger.i("Ticket compartido: ${file.name}")
    }
}
