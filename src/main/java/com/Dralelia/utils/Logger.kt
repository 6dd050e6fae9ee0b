package com.dralelia.utils

import android.util.Log

/**
 * Log de la app: escribe en logcat con la etiqueta DraleLia y guarda las últimas líneas (el dump).
 * Se puede usar antes de init(); hasta entonces registra también los mensajes de depuración.
 */
object Logger {
    private const val TAG = "DraleLia"
    private const val MAX_DUMP_LINES = 500

    @Volatile
    private var debugEnabled = true
    private val lines = ArrayDeque<String>()

    fun init(debug: Boolean) {
        debugEnabled = debug
    }

    fun d(message: String) {
        if (debugEnabled) log(Log.DEBUG, "D", message, null)
    }

    fun i(message: String) = log(Log.INFO, "I", message, null)

    fun w(message: String) = log(Log.WARN, "W", message, null)

    fun e(message: String) = log(Log.ERROR, "E", message, null)

    fun e(throwable: Throwable, message: String) = log(Log.ERROR, "E", message, throwable)

    /** Últimas líneas registradas, de la más antigua a la más reciente. */
    fun dump(): String = synchronized(lines) { lines.joinToString("\n") }

    private fun log(priority: Int, level: String, message: String, throwable: Throwable?) {
        val text = if (throwable == null) message else "$message\n${Log.getStackTraceString(throwable)}"
        Log.println(priority, TAG, text)
        synchronized(lines) {
            if (lines.size >= MAX_DUMP_LINES) lines.removeFirst()
            lines.addLast("${System.currentTimeMillis()} $level $text")
        }
    }
}
