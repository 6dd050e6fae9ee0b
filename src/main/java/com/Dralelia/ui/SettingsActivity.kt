/*
 * Shows a settings screen whose four switches and save button are tied to a SettingsViewModel
 * through data binding. Switch changes go to the view model, and its LiveData values come back to
 * the switches through observers. Save calls saveSettings, shows a toast and closes the screen.
 */
package com.dralelia.ui

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.dralelia.R
import com.dralelia.databinding.ActivitySettingsBinding
import com.dralelia.ui.viewmodels.SettingsViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SettingsActivity : Hilt_SettingsActivity() {

    private lateinit var binding: ActivitySettingsBinding
    private val viewModel: SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit binding must be assigned here, before setupViews and setupObservers read
        // it, or they throw.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        setupViews()
        setupObservers()
        binding.appVersionLabel.text = "Taxi Taxista 0.9.35-beta (37)"
        // Loading runs after the listeners and observers exist, so loaded values reach the
        // switches. When a value differs, setting isChecked also fires that switch's listener,
        // which passes the same value back to the view model.
        viewModel.loadSettings()
    }

    private fun setupViews() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.switchNotifications.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setNotificationsEnabled(isChecked)
        }

        binding.switchVibration.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setVibrationEnabled(isChecked)
        }

        binding.switchSound.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setSoundEnabled(isChecked)
        }

        binding.switchGpsTracking.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setGpsTrackingEnabled(isChecked)
        }

        binding.btnSave.setOnClickListener {
            viewModel.saveSettings()
            Toast.makeText(this, "Configuración guardada", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun setupObservers() {
        // Each observer is tied to this activity's lifecycle, so updates stop once it is
        // destroyed.
        viewModel.notificationsEnabled.observe(this) { enabled ->
            binding.switchNotifications.isChecked = enabled
        }

        viewModel.vibrationEnabled.observe(this) { enabled ->
            binding.switchVibration.isChecked = enabled
        }

        viewModel.soundEnabled.observe(this) { enabled ->
            binding.switchSound.isChecked = enabled
        }

        viewModel.gpsTrackingEnabled.observe(this) { enabled ->
            binding.switchGpsTracking.isChecked = enabled
        }
    }
}
