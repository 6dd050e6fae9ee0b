package com.dralelia

import android.app.Application
import android.util.Log

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.WorkerFactory

import com.dralelia.utils.FcmBootstrapper
import com.dralelia.utils.Logger

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

/**
 * Hilt injects the annotated fields during super.onCreate(), so neither lateinit field is usable
 * before that call.
 */
@HiltAndroidApp
class DraleLiaApplication : Hilt_DraleLiaApplication(), Configuration.Provider {

    /**
     * WorkManager reads workManagerConfiguration on demand, so this factory must be injected
     * before the first worker is scheduled.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    /**
     * Inyectado como `lateinit var`; en onCreate() se invoca
     * `fcmBootstrapper.syncToken()` para sincronizar el token FCM al arrancar.
     */
    @Inject
    lateinit var fcmBootstrapper: com.dralelia.utils.FcmBootstrapper

    /**
     * Built fresh on every read; it throws if workerFactory has not been injected yet.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    /**
     * Initialize the application.
     * This method is called when the application starts.
     * It sets up the logger, checks dependencies, and ensures proper initialization.
     */
    override fun onCreate() {
        // Instala handler global para capturar TODOS los errores no capturados
        val originalHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler is kept and called last, so the platform's default crash handling
        // still runs after logging.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("DraleLia", "🔴 EXCEPCIÓN NO CAPTURADA - Thread: ${thread.name}", throwable)
            // The full stack trace is logged a second time as text so it survives log viewers that
            // drop the attached throwable.
            Log.e("DraleLia", "🔴 Stack trace: ${throwable.stackTraceToString()}")
            // También escribir al Logger para que aparezca en el dump
            try {
                // Logger may not be initialised when the crash happens, so any exception from it
                // is swallowed to keep the chain going.
                Logger.e(throwable, "EXCEPCIÓN NO CAPTURADA - Thread: ${thread.name}")
            } catch (e: Exception) {
                // Ignorar si Logger no está inicializado
            }
            // The previous handler may be null, in which case only the logging above runs.
            originalHandler?.uncaughtException(thread, throwable)
        }
        
        // This runs before Logger.init(true), so it depends on Logger tolerating calls before
        // initialisation.
        Logger.i("DraleLiaApplication.onCreate - INICIO (antes de super.onCreate)")
        // A failure in super.onCreate() is logged and rethrown, so startup never continues without
        // injection.
        try {
            // Llamar a super.onCreate() antes de inicializar Logger
            super.onCreate()
            Logger.i("DraleLiaApplication.onCreate - Después de super.onCreate")
        } catch (e: Exception) {
            Logger.e(e, "DraleLiaApplication.onCreate - ERROR en super.onCreate")
            throw e
        }
        
        // A failure here is logged and swallowed; startup goes on with whatever state Logger ended
        // up in.
        try {
            Logger.d("DraleLiaApplication.onCreate - Inicializando Logger...")
            Logger.init(true)
            Logger.d("DraleLiaApplication.onCreate - Logger inicializado")
        } catch (e: Exception) {
            Logger.e(e, "DraleLiaApplication.onCreate - ERROR inicializando Logger")
        }
        
        // Reading workManagerConfiguration here builds a Configuration only for logging; a missing
        // factory is caught below.
        try {
            Logger.d("DraleLiaApplication.onCreate - Verificando workerFactory...")
            Logger.d("DraleLiaApplication.onCreate - workerFactory inicializado: ${::workerFactory.isInitialized}")
            Logger.d("DraleLiaApplication.onCreate - workManagerConfiguration: $workManagerConfiguration")
        } catch (e: Exception) {
            Logger.e(e, "DraleLiaApplication.onCreate - ERROR verificando dependencias")
        }
        
        // This is logged before the FCM sync below, which is outside any try, so a throw from
        // syncToken() still crashes startup.
        Logger.i("DraleLiaApplication.onCreate - COMPLETADO EXITOSAMENTE")

        // Sincronización del token FCM al arrancar
        fcmBootstrapper.syncToken()
    }
}
