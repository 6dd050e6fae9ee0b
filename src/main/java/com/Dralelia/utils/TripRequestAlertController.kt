/*
 * Drives one trip's alert at a time, using a looping alarm sound, repeating vibration, a partial
 * wake lock and transient audio focus, all held in mutable fields of a process-wide object. start
 * records the application context and trip id, then acquires each resource in order. stop, and any
 * start for a different trip, releases them through stopInternal. The private helpers read
 * appContext, so it must be set before they run. The sound, vibration and wake-lock helpers log
 * their own failures, so one missing resource does not prevent the others from starting.
 */
package com.dralelia.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Controla la alerta de nuevo viaje: sonido (alarma) en bucle, vibración
 * continua, wake lock y foco de audio.
 *
 * El ciclo de vida se ancla al viaje concreto (tripId); start()/stop() son
 * sincronizados.
 */
object TripRequestAlertController {

    private var appContext: Context? = null
    private var activeTripId: Int? = null
    private var mediaPlayer: MediaPlayer? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var audioManager: AudioManager? = null
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * The same 3300 ms pulse pattern as the trips channel, which vibrator.vibrate repeats from
     * index 0.
     */
    private val vibrationPattern = longArrayOf(0L, 900L, 300L, 900L, 300L, 900L)

    /**
     * Inicia (o refresca) la alerta del viaje [tripId]. No reinicia el sonido
     * si ya está sonando por ese mismo viaje.
     */
    @Synchronized
    fun start(context: Context, tripId: Int) {
        // The early return applies only when the sound is actually playing. If the sound failed to
        // start, a repeated start for the same trip tears everything down and tries again.
        if (activeTripId == tripId && mediaPlayer?.isPlaying == true) {
            return
        }
        stopInternal()
        appContext = context.applicationContext
        activeTripId = tripId

        acquireWakeLock()
        requestAudioFocus()
        startVibration()
        startSound()

        Logger.i("TripRequestAlert: alerta iniciada para viaje #$tripId")
    }

    /**
     * Detiene la alerta activa, si la hay.
     */
    @Synchronized
    fun stop(context: Context? = null) {
        if (context != null) {
            // A supplied context lets stopVibration reach the vibrator even if start never ran in
            // this process.
            appContext = context.applicationContext
        }
        // Nothing is torn down when there is no trip id and no player.
        if (activeTripId == null && mediaPlayer == null) {
            return
        }
        Logger.i("TripRequestAlert: alerta detenida (viaje #${activeTripId ?: "-"})")
        stopInternal()
    }

    private fun stopInternal() {
        // The trip id is cleared first, so a later start for the same trip is no longer treated as
        // already running.
        activeTripId = null
        stopSound()
        stopVibration()
        releaseWakeLock()
        abandonAudioFocus()
    }

    // ── Sonido ────────────────────────────────────────────────────────────

    private fun startSound() {
        val context = appContext ?: return
        try {
            // Preferimos el tono de alarma; caemos al de llamada y luego al
            // de notificación si el dispositivo no tiene alarma configurada.
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // The manager is stored so that abandonAudioFocus can use it. The alarm stream is
            // raised to its maximum, and flags 0 means no volume UI is shown.
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager = am
            // Subir el volumen del stream de alarma al máximo para que la
            // alerta se oiga.
            val maxAlarm = am.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            if (maxAlarm > 0) {
                am.setStreamVolume(AudioManager.STREAM_ALARM, maxAlarm, 0)
            }

            mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                setDataSource(context, soundUri)
                isLooping = true
                setVolume(1.0f, 1.0f)
                // prepare() is synchronous. Any failure from here through start() is caught below
                // and leaves mediaPlayer unset.
                prepare()
                start()
            }
        } catch (e: Exception) {
            Logger.e(e, "TripRequestAlert: no se pudo iniciar el sonido")
        }
    }

    private fun stopSound() {
        try {
            mediaPlayer?.let {
                // stop() can throw if the player is in an invalid state, so release() is still
                // attempted, and finally clears the field in every case.
                try { it.stop() } catch (_: Exception) {}
                it.release()
            }
        } catch (_: Exception) {
        } finally {
            mediaPlayer = null
        }
    }

    // ── Vibración ─────────────────────────────────────────────────────────

    @Suppress("DEPRECATION")
    private fun startVibration() {
        val vibrator = getVibrator() ?: return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Repeat index 0 loops the whole pattern until cancel() is called.
                vibrator.vibrate(VibrationEffect.createWaveform(vibrationPattern, 0))
            } else {
                vibrator.vibrate(vibrationPattern, 0)
            }
        } catch (e: Exception) {
            Logger.e(e, "TripRequestAlert: no se pudo iniciar la vibracion")
        }
    }

    private fun stopVibration() {
        try {
            // cancel() stops any vibration on the device's default vibrator, not only the one
            // started here.
            getVibrator()?.cancel()
        } catch (_: Exception) {}
    }

    private fun getVibrator(): Vibrator? {
        val context = appContext ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    // ── Wake lock / foco de audio ─────────────────────────────────────────

    private fun acquireWakeLock() {
        val context = appContext ?: return
        try {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val wl = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "DraleLia::TripRequestAlert"
            )
            // The lock releases itself after 20 000 ms even if stop is never called, so it covers
            // only the first 20 s of the alert.
            wl.acquire(20 * 1000L)
            wakeLock = wl
        } catch (e: Exception) {
            Logger.e(e, "TripRequestAlert: no se pudo adquirir wake lock")
        }
    }

    private fun releaseWakeLock() {
        try {
            // The isHeld check skips release once the 20 s timeout has already dropped the lock.
            wakeLock?.let { if (it.isHeld) it.release() }
        } catch (_: Exception) {
        } finally {
            wakeLock = null
        }
    }

    @Suppress("DEPRECATION")
    private fun requestAudioFocus() {
        val context = appContext ?: return
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager = am
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                .build()
            audioFocusRequest = request
            // The result of the focus request is ignored, and the sound starts whether or not
            // focus was granted.
            am.requestAudioFocus(request)
        } else {
            am.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    @Suppress("DEPRECATION")
    private fun abandonAudioFocus() {
        // If requestAudioFocus and startSound never ran, there is no manager and nothing to
        // abandon.
        val am = audioManager ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { am.abandonAudioFocusRequest(it) }
            audioFocusRequest = null
        } else {
            am.abandonAudioFocus(null)
        }
    }
}
