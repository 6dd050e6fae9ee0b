/*
 * Keeps four on/off preferences as LiveData and copies them to and from PreferencesManager.
 * loadSettings reads the stored values into the LiveData, and each setter changes only the
 * in-memory value. saveSettings writes all four back. Edits are lost unless saveSettings is
 * called, and calling loadSettings again overwrites them.
 */
package com.dralelia.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dralelia.utils.PreferencesManager

import javax.inject.Inject

import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    /**
     * Each flag starts as true, so calling saveSettings before loadSettings stores true for any
     * flag that was not set.
     */
    private val _notificationsEnabled = MutableLiveData<Boolean>(true)
    val notificationsEnabled: LiveData<Boolean> = _notificationsEnabled

    private val _vibrationEnabled = MutableLiveData<Boolean>(true)
    val vibrationEnabled: LiveData<Boolean> = _vibrationEnabled

    private val _soundEnabled = MutableLiveData<Boolean>(true)
    val soundEnabled: LiveData<Boolean> = _soundEnabled

    private val _gpsTrackingEnabled = MutableLiveData<Boolean>(true)
    val gpsTrackingEnabled: LiveData<Boolean> = _gpsTrackingEnabled

    /**
     * Uses setValue, so it must be called on the main thread, and it replaces any unsaved edits
     * made through the setters.
     */
    fun loadSettings() {
        _notificationsEnabled.value = preferencesManager.isNotificationsEnabled
        _vibrationEnabled.value = preferencesManager.isVibrationEnabled
        _soundEnabled.value = preferencesManager.isSoundEnabled
        _gpsTrackingEnabled.value = preferencesManager.isGpsTrackingEnabled
    }

    /**
     * Changes only the observed value. The stored preference changes when saveSettings runs.
     */
    fun setNotificationsEnabled(enabled: Boolean) {
        _notificationsEnabled.value = enabled
    }

    fun setVibrationEnabled(enabled: Boolean) {
        _vibrationEnabled.value = enabled
    }

    fun setSoundEnabled(enabled: Boolean) {
        _soundEnabled.value = enabled
    }

    fun setGpsTrackingEnabled(enabled: Boolean) {
        _gpsTrackingEnabled.value = enabled
    }

    /**
     * Writes all four flags together, so one save also stores any settings the user did not touch.
     */
    fun saveSettings() {
        viewModelScope.launch {
            // A null value, which these LiveData never hold since each has an initial value, would
            // be saved as true.
            preferencesManager.isNotificationsEnabled = _notificationsEnabled.value ?: true
            preferencesManager.isVibrationEnabled = _vibrationEnabled.value ?: true
            preferencesManager.isSoundEnabled = _soundEnabled.value ?: true
            preferencesManager.isGpsTrackingEnabled = _gpsTrackingEnabled.value ?: true
        }
    }
}
