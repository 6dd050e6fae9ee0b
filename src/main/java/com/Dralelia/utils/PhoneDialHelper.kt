/*
 * Opens the dialer or an SMS composer for a passenger's phone number, or shows a short toast when
 * the number is null or blank.
 */
package com.dralelia.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

object PhoneDialHelper {

    fun dialPassenger(context: Context, phone: String?) {
        val normalizedPhone = phone?.trim().orEmpty()
        if (normalizedPhone.isBlank()) {
            Toast.makeText(context, "Teléfono del pasajero no disponible", Toast.LENGTH_SHORT).show()
            return
        }

        // Only spaces are stripped after trimming, so " 555 123 " becomes tel:555123, while dashes
        // or parentheses stay in the URI.
        val uri = Uri.parse("tel:${normalizedPhone.replace(" ", "")}")
        val intent = Intent(Intent.ACTION_DIAL, uri)
        context.startActivity(intent)
    }

    fun smsPassenger(context: Context, phone: String?) {
        val normalizedPhone = phone?.trim().orEmpty()
        if (normalizedPhone.isBlank()) {
            Toast.makeText(context, "Teléfono del pasajero no disponible", Toast.LENGTH_SHORT).show()
            return
        }

        val uri = Uri.parse("smsto:${normalizedPhone.replace(" ", "")}")
        // ACTION_SENDTO with an smsto: URI targets messaging apps, not the dialer.
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        context.startActivity(intent)
    }
}
