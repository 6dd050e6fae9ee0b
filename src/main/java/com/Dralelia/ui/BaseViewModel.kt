package com.dralelia.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dralelia.utils.Logger

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * ViewModel base con métodos helper comunes
 */
abstract class BaseViewModel : ViewModel() {

    /**
     * Uncaught failures in coroutines started through launch() get logged here and then passed to
     * handleError.
     */
    protected val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Logger.e(throwable, "Error en ViewModel ${this::class.simpleName}")
        handleError(throwable)
    }

    /**
     * Maneja errores en el ViewModel
     * Override para comportamiento personalizado
     */
    protected open fun handleError(throwable: Throwable) {
        // Sin acción por defecto
    }

    /**
     * Ejecuta una operación en viewModelScope con manejo de errores
     */
    protected fun launch(block: suspend () -> Unit) {
        // The coroutines are cancelled together with the ViewModel. The handler catches what
        // escapes block(), but it does not catch cancellation.
        viewModelScope.launch(exceptionHandler) {
            block()
        }
    }
}
