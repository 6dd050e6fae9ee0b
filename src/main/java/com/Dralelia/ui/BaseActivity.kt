/*
 * Logs each lifecycle callback of subclass activities around the framework's implementation,
 * tagging every entry with the runtime class name. Failures in onCreate, onStart and onResume are
 * logged and rethrown, so the activity still fails as the framework expects. Failures in onPause,
 * onStop and onDestroy are logged and swallowed, so teardown goes on.
 */
package com.dralelia.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dralelia.utils.Logger

/**
 * Actividad base con métodos de ciclo de vida estandarizados
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Runs at construction, before onCreate, so the log shows the instance existed even if
     * creation later fails.
     */
    init {
        Logger.d("${this::class.simpleName} - Instancia de BaseActivity creada")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i("${this::class.simpleName}.onCreate - INICIO (antes de super.onCreate)")
        // Logs only whether saved state exists, which tells a fresh start from a restore, without
        // printing the bundle's contents.
        Logger.d("${this::class.simpleName}.onCreate - savedInstanceState: ${if (savedInstanceState != null) "NO NULL" else "NULL"}")
        
        try {
            super.onCreate(savedInstanceState)
            Logger.i("${this::class.simpleName}.onCreate - Después de super.onCreate - COMPLETADO")
        } catch (e: Exception) {
            Logger.e(e, "${this::class.simpleName}.onCreate - ERROR CRÍTICO en super.onCreate")
            // Rethrowing keeps the failure visible to the framework instead of leaving a
            // half-created activity running.
            throw e
        }
        
        Logger.d("${this::class.simpleName}.onCreate - FIN")
    }

    override fun onStart() {
        Logger.d("${this::class.simpleName}.onStart - INICIO")
        try {
            super.onStart()
            Logger.d("${this::class.simpleName}.onStart - COMPLETADO")
        } catch (e: Exception) {
            Logger.e(e, "${this::class.simpleName}.onStart - ERROR")
            throw e
        }
    }

    override fun onResume() {
        Logger.d("${this::class.simpleName}.onResume - INICIO")
        try {
            super.onResume()
            Logger.d("${this::class.simpleName}.onResume - COMPLETADO")
        } catch (e: Exception) {
            Logger.e(e, "${this::class.simpleName}.onResume - ERROR")
            throw e
        }
    }

    override fun onPause() {
        Logger.d("${this::class.simpleName}.onPause - INICIO")
        try {
            super.onPause()
            Logger.d("${this::class.simpleName}.onPause - COMPLETADO")
        } catch (e: Exception) {
            // Not rethrown: the exception ends here, and the caller proceeds as if onPause had
            // succeeded.
            Logger.e(e, "${this::class.simpleName}.onPause - ERROR")
        }
    }

    override fun onStop() {
        Logger.d("${this::class.simpleName}.onStop - INICIO")
        try {
            super.onStop()
            Logger.d("${this::class.simpleName}.onStop - COMPLETADO")
        } catch (e: Exception) {
            Logger.e(e, "${this::class.simpleName}.onStop - ERROR")
        }
    }

    override fun onDestroy() {
        Logger.d("${this::class.simpleName}.onDestroy - INICIO")
        try {
            super.onDestroy()
            Logger.d("${this::class.simpleName}.onDestroy - COMPLETADO")
        } catch (e: Exception) {
            Logger.e(e, "${this::class.simpleName}.onDestroy - ERROR")
        }
    }
}
