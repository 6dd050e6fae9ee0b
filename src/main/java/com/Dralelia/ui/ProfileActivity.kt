/*
 * Shows the driver's profile screen. It binds the layout to ProfileViewModel and wires each button
 * to a dialog, another activity or a view-model call. It then copies the view model's LiveData
 * fields into the views. onCreate runs setupViews before setupObservers, because the issue-report
 * observer submits lists to issueAdapter, which setupViews creates. Logout goes through a
 * confirmation dialog, requests disconnection, then replaces the task with the login screen.
 */
package com.dralelia.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dralelia.R
import com.dralelia.databinding.ActivityProfileBinding
import com.dralelia.ui.adapters.IssueReportAdapter
import com.dralelia.ui.dialogs.ChangePasswordDialog
import com.dralelia.ui.dialogs.ReportIssueDialog
import com.dralelia.ui.viewmodels.ProfileViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ProfileActivity : Hilt_ProfileActivity() {

    /**
     * Scoped to this activity, so the same instance and its LiveData survive configuration changes
     * such as rotation.
     */
    private val viewModel: ProfileViewModel by viewModels()
    private lateinit var binding: ActivityProfileBinding
    private lateinit var issueAdapter: IssueReportAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile)
        // Without a lifecycle owner, LiveData expressions used inside the layout would not update;
        // the layout also gets the view model directly on the next line.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // Order matters: setupObservers uses issueAdapter, a lateinit field assigned in
        // setupViews, so swapping these calls would throw on first access.
        setupViews()
        setupObservers()
        // Passes PROFILE to the shared helper as the tab that belongs to this screen.
        BottomNavHelper.setup(this, binding.bottomNavigation, BottomNavTab.PROFILE)
    }

    private fun setupViews() {
        // Back button
        binding.btnBack.setOnClickListener {
            finish()
        }

        // Edit profile
        binding.btnEditProfile.setOnClickListener {
            startActivity(Intent(this, EditProfileActivity::class.java))
        }

        // Change password
        binding.btnChangePassword.setOnClickListener {
            // The lambda is the dialog's callback; the success text is fixed here rather than
            // supplied by the dialog.
            ChangePasswordDialog.newInstance {
                Toast.makeText(this, "Contraseña actualizada exitosamente", Toast.LENGTH_SHORT).show()
            }.show(supportFragmentManager, "ChangePasswordDialog")
        }

        // Issue reports
        issueAdapter = IssueReportAdapter()
        binding.issueReportsRecycler.apply {
            layoutManager = LinearLayoutManager(this@ProfileActivity)
            adapter = issueAdapter
        }

        // Report issue
        binding.btnReportIssue.setOnClickListener {
            // The dialog hands back the chosen type and description, and reportIssue receives them
            // unchanged.
            ReportIssueDialog.newInstance { type, description ->
                viewModel.reportIssue(type, description)
            }.show(supportFragmentManager, "ReportIssueDialog")
        }

        // Download data
        binding.btnDownloadData.setOnClickListener {
            viewModel.downloadDriverData()
        }

        // Settings
        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // Logout
        binding.btnLogout.setOnClickListener {
            showLogoutConfirmation()
        }
    }

    private fun setupObservers() {
        // Driver information
        viewModel.driverName.observe(this) { name ->
            binding.driverName.text = name
        }

        // Prefixes the handle with @, so a username of driver1 shows as @driver1.
        viewModel.driverUsername.observe(this) { username ->
            binding.driverUsername.text = "@$username"
        }

        viewModel.driverEmail.observe(this) { email ->
            binding.driverEmail.text = email
        }

        viewModel.driverPhone.observe(this) { phone ->
            binding.driverPhone.text = phone
        }

        viewModel.driverRating.observe(this) { rating ->
            binding.driverRating.text = rating
        }

        // Vehicle info
        viewModel.vehiclePlate.observe(this) { plate ->
            binding.vehiclePlate.text = plate
        }

        viewModel.vehicleModel.observe(this) { model ->
            binding.vehicleModel.text = model
        }

        viewModel.vehicleColor.observe(this) { color ->
            binding.vehicleColor.text = color
        }

        // Stats
        viewModel.totalTrips.observe(this) { trips ->
            binding.totalTrips.text = trips.toString()
        }

        // Issue reports
        viewModel.issueReports.observe(this) { issues ->
            issueAdapter.submitList(issues)
        }

        // Operation messages
        viewModel.operationMessage.observe(this) { message ->
            message?.let {
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                // Clearing after showing matters: LiveData hands its last value to a new observer,
                // for example after rotation, so an uncleared message would toast again; the null
                // it resets to is skipped by the let above.
                viewModel.clearOperationMessage()
            }
        }

        // Loading state
        viewModel.isLoading.observe(this) { isLoading ->
            binding.loading.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
    }

    // Logout explícito: se desconecta todo antes de cerrar la sesión.
    private fun showLogoutConfirmation() {
        MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_DraleLia_Dialog)
            .setTitle("Cerrar Sesión")
            .setMessage("¿Cerrar sesión? El móvil quedará fuera de servicio. " +
                "Para operar con otra patente deberá ingresar de nuevo y seleccionarla.")
            .setPositiveButton("Sí, cerrar sesión") { _, _ ->
                val mainViewModel: MainViewModel by viewModels()
                // Disconnection is requested before logout starts, in line with the dialog's
                // warning that the vehicle goes out of service.
                mainViewModel.disconnectAll()
                // navigateToLogin is passed as a callback, so the screen leaves only when the view
                // model invokes it.
                viewModel.logout {
                    navigateToLogin()
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the task before login opens, so Back cannot
        // return to this profile or any screen behind it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
