package com.dralelia.utils

import android.util.Log

/**
 * Log de la app: escribe en logcat con la etiqueta DraleLia.
 * Se puede usar antes de init(); hasta entonces registra también los mensajes de depuración.
 */
object Logger {
    private const val TAG = "DraleLia"

    /**
     * Volatile so a value set by init() on one thread is seen by logging on others.
     */
    @Volatile
    private var debugEnabled = true

    fun init(debug: Boolean) {
        debugEnabled = debug
    }

    fun d(message: String) {
        if (debugEnabled) log(Log.DEBUG, message, null)
    }

    /**
     * Only d() is gated by debugEnabled; info, warning and error always reach logcat.
     */
    fun i(message: String) = log(Log.INFO, message, null)

    fun w(message: String) = log(Log.WARN, message, null)

    fun e(message: String) = log(Log.ERROR, message, null)

    fun e(throwable: Throwable, message: String) = log(Log.ERROR, message, throwable)

    private fun log(priority: Int, message: String, throwable: Throwable?) {
        // The stack trace follows a newline in the same message, so an error and its trace go out
        // as one entry.
        val text = if (throwable == null) message else "$message\n${Log.getStackTraceString(throwable)}"
        Log.println(priority, TAG, text)
    }
}
