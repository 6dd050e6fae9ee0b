/*
 * Turns a Throwable into a Spanish user message and logs it, then either shows it in a long Toast
 * or stays silent. Both entry points get their text from getErrorMessage.
 */
package com.dralelia.utils

import android.content.Context
import android.widget.Toast
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

object ErrorHandler {
    
    /**
     * Maneja errores y muestra mensajes al usuario
     */
    fun handleError(context: Context, throwable: Throwable, showUser: Boolean = true): String {
        // The Toast branch needs a thread with a Looper, usually the main thread, so pass showUser
        // as false anywhere else.
        val message = getErrorMessage(throwable)
        
        Logger.e(throwable, "Error: $message")
        
        if (showUser) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
        
        return message
    }
    
    /**
     * Obtiene mensaje de error legible
     */
    fun getErrorMessage(throwable: Throwable): String {
        // Order matters: UnknownHostException and SocketTimeoutException are IOExceptions, so they
        // must come before that branch or they get the generic network text. HTTP codes other than
        // 401, 403, 404 and 500 show the number, so 502 gives "Error del servidor (502)". Any
        // other throwable falls back to its own message.
        return when (throwable) {
            is UnknownHostException -> "Error de conexión. Verifique su conexión a internet."
            is SocketTimeoutException -> "Tiempo de espera agotado. Intente nuevamente."
            is IOException -> "Error de red. Verifique su conexión."
            is HttpException -> {
                when (throwable.code()) {
                    401 -> "Sesión expirada. Por favor, inicie sesión nuevamente."
                    403 -> "No tiene permisos para realizar esta acción."
                    404 -> "Recurso no encontrado."
                    500 -> "Error del servidor. Intente más tarde."
                    else -> "Error del servidor (${throwable.code()})"
                }
            }
            else -> throwable.message ?: "Error desconocido"
        }
    }
    
    /**
     * Maneja error de forma silenciosa (solo log)
     */
    fun handleErrorSilent(throwable: Throwable): String {
        val message = getErrorMessage(throwable)
        Logger.e(throwable, "Error silencioso: $message")
        return message
    }
}
