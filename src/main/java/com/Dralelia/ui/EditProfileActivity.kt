/*
 * Binds the profile-editing screen to its view model and shows the view model's state in the UI.
 * onCreate sets up the data-binding layout, a list of service options whose toggles go back to the
 * view model, and three observers: the option list, one-shot toast messages and a loading
 * indicator. Loading starts only after every observer is in place, so the first results are not
 * missed.
 */
package com.dralelia.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralelia.R
import com.dralelia.databinding.ActivityEditProfileBinding
import com.dralelia.ui.adapters.ServiceOptionAdapter
import com.dralelia.ui.viewmodels.EditProfileViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class EditProfileActivity : Hilt_EditProfileActivity() {
    private val viewModel: EditProfileViewModel by viewModels()
    private lateinit var binding: ActivityEditProfileBinding
    private lateinit var serviceOptionAdapter: ServiceOptionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_profile)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        // Each toggle of an option in the list is sent to the view model along with its new
        // selected state.
        serviceOptionAdapter = ServiceOptionAdapter { option, selected ->
            viewModel.onServiceOptionToggle(option, selected)
        }

        binding.serviceOptionsRecycler.layoutManager = LinearLayoutManager(this)
        binding.serviceOptionsRecycler.adapter = serviceOptionAdapter
        binding.btnBack.setOnClickListener { finish() }

        viewModel.serviceOptions.observe(this) { options ->
            serviceOptionAdapter.submitList(options)
        }
        viewModel.operationMessage.observe(this) { message ->
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                // Clearing the message after showing it keeps the same toast from appearing again
                // when the observer is called anew, for example after a rotation.
                viewModel.clearOperationMessage()
            }
        }
        viewModel.isLoading.observe(this) { loading ->
            binding.loading.visibility = if (loading) View.VISIBLE else View.GONE
        }

        viewModel.load()
    }
}
