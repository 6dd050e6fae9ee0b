/*
 * A dialog where a driver edits their name, email and phone and switches service options, sending
 * each change to ApiService. newInstance puts the driver id and current values into the fragment
 * arguments, and the getters read them back. onViewCreated fills the fields, attaches the option
 * adapter and starts loading the options. Each option change goes through onServiceOptionToggle.
 * Every successful reply's option list is normalized and replaces the adapter contents, and a
 * failed change reloads the list from the server. Submit validates the fields, then calls
 * updateProfile, which runs the callback and dismisses on success.
 */
package com.dralelia.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.util.Patterns
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.dralelia.R
import com.dralelia.api.ApiService
import com.dralelia.models.DriverServiceOptionItem
import com.dralelia.models.DriverServiceOptionsCatalog
import com.dralelia.models.UpdateProfileRequest
import com.dralelia.ui.adapters.ServiceOptionAdapter
import com.dralelia.utils.Logger

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Hilt generates the Hilt_EditProfileDialog base class, and extending it lets apiService be
 * injected when the fragment attaches, so it is set before onViewCreated uses it.
 */
@AndroidEntryPoint
class EditProfileDialog : Hilt_EditProfileDialog() {

    @Inject
    lateinit var apiService: ApiService

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. Dispatchers.Main lets the
     * coroutines update the adapter and show toasts directly after each suspending call.
     */
    private val dialogScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Read from the arguments, so a recreated dialog keeps them. Stays 0 unless newInstance sets
     * it, and loadServiceOptions skips the request for 0.
     */
    private val driverId: Int get() = arguments?.getInt(ARG_DRIVER_ID) ?: 0
    /**
     * A missing argument becomes empty text, so the input fields never receive null.
     */
    private val currentName: String get() = arguments?.getString(ARG_NAME).orEmpty()
    private val currentEmail: String get() = arguments?.getString(ARG_EMAIL).orEmpty()
    private val currentPhone: String get() = arguments?.getString(ARG_PHONE).orEmpty()
    /**
     * Only newInstance sets this, so the dialog skips the callback when it is null.
     */
    private var onProfileUpdated: (() -> Unit)? = null
    /**
     * Assigned in onViewCreated before loadServiceOptions starts, so every coroutine that submits
     * a list finds it set.
     */
    private lateinit var serviceOptionAdapter: ServiceOptionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be in place before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_DraleLia_Dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Full screen width, with height following the content. The window exists only after
        // super.onCreateDialog returns, which is why this comes after that call.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val contextThemeWrapper = ContextThemeWrapper(
            requireContext(),
            R.style.ThemeOverlay_DraleLia_Dialog
        )

        // The cloned inflater carries the overlay theme, so the inflated views resolve their
        // attributes from it whatever the host context's theme is.
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        return localInflater.inflate(R.layout.dialog_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val nameInput = view.findViewById<TextInputEditText>(R.id.edit_name)
        val emailInput = view.findViewById<TextInputEditText>(R.id.edit_email)
        val phoneInput = view.findViewById<TextInputEditText>(R.id.edit_phone)
        val cancelBtn = view.findViewById<MaterialButton>(R.id.btn_cancel_edit)
        val submitBtn = view.findViewById<MaterialButton>(R.id.btn_submit_edit)
        val serviceOptionsRecycler = view.findViewById<RecyclerView>(R.id.edit_service_options_recycler)

        nameInput.setText(currentName)
        emailInput.setText(currentEmail)
        phoneInput.setText(currentPhone)
        // Each checkbox change in a row is reported with its option and new state.
        serviceOptionAdapter = ServiceOptionAdapter { option, checked ->
            onServiceOptionToggle(option, checked)
        }
        serviceOptionsRecycler.layoutManager = LinearLayoutManager(requireContext())
        serviceOptionsRecycler.adapter = serviceOptionAdapter

        // Runs only after the adapter is attached, so a reply has a list to fill.
        loadServiceOptions()

        cancelBtn.setOnClickListener {
            dismiss()
        }

        submitBtn.setOnClickListener {
            // Values are trimmed first, so text of only spaces counts as empty. Phone has no
            // checks and may be sent empty.
            val name = nameInput.text?.toString()?.trim().orEmpty()
            val email = emailInput.text?.toString()?.trim().orEmpty()
            val phone = phoneInput.text?.toString()?.trim().orEmpty()

            // Checks run in order and stop at the first failure. With an empty name and a
            // malformed email, only the name field shows an error.
            if (name.isEmpty()) {
                nameInput.error = "El nombre es requerido"
                return@setOnClickListener
            }
            if (email.isEmpty()) {
                emailInput.error = "El email es requerido"
                return@setOnClickListener
            }
            // The whole trimmed string must fit the platform email pattern, not just a part of it.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailInput.error = "Email inválido"
                return@setOnClickListener
            }

            updateProfile(name, email, phone)
        }
    }

    private fun loadServiceOptions() {
        // With no driver id from newInstance (0), no request is made and the list stays empty.
        if (driverId <= 0) return
        dialogScope.launch {
            try {
                val response = apiService.getDriverServiceOptions(driverId)
                // A failed status or an empty body leaves the current list as it is. Exceptions
                // are only logged, with no toast.
                if (response.isSuccessful && response.body() != null) {
                    serviceOptionAdapter.submitList(
                        DriverServiceOptionsCatalog.normalize(response.body()!!.options)
                    )
                }
            } catch (e: Exception) {
                Logger.e(e, "Error cargando servicios del conductor")
            }
        }
    }

    private fun onServiceOptionToggle(option: DriverServiceOptionItem, checked: Boolean) {
        when {
            // Checking female_driver sends an approval request. Unchecking it matches neither
            // branch, because it is not in SELF_TOGGLE_CODES, so no call is made. Codes outside
            // both cases are ignored too.
            option.code == "female_driver" && checked -> requestFemaleDriverOption()
            option.code in SELF_TOGGLE_CODES -> toggleServiceOption(option.code, checked)
        }
    }

    private fun toggleServiceOption(code: String, enabled: Boolean) {
        dialogScope.launch {
            try {
                // The reply carries the full updated option list, which replaces what the adapter
                // shows.
                val response = apiService.toggleDriverServiceOption(code, enabled)
                if (response.isSuccessful && response.body() != null) {
                    serviceOptionAdapter.submitList(
                        DriverServiceOptionsCatalog.normalize(response.body()!!.options)
                    )
                } else {
                    // The row already shows the new state, so reloading puts it back in line with
                    // the server.
                    showToast("No se pudo actualizar el servicio")
                    loadServiceOptions()
                }
            } catch (e: Exception) {
                Logger.e(e, "Error al cambiar servicio $code")
                showToast("Error al actualizar el servicio")
                loadServiceOptions()
            }
        }
    }

    private fun requestFemaleDriverOption() {
        dialogScope.launch {
            try {
                // The reply list can show the option as pending. The toast tells the driver that
                // approval comes later.
                val response = apiService.requestDriverServiceOption("female_driver")
                if (response.isSuccessful && response.body() != null) {
                    serviceOptionAdapter.submitList(
                        DriverServiceOptionsCatalog.normalize(response.body()!!.options)
                    )
                    showToast("Solicitud enviada. Esperá la aprobación del titular y la base.")
                } else {
                    showToast("No se pudo enviar la solicitud")
                    loadServiceOptions()
                }
            } catch (e: Exception) {
                Logger.e(e, "Error solicitando conductora femenina")
                showToast("Error al enviar la solicitud")
                loadServiceOptions()
            }
        }
    }

    private fun updateProfile(name: String, email: String, phone: String) {
        dialogScope.launch {
            try {
                val response = apiService.updateDriverProfile(
                    UpdateProfileRequest(
                        name = name,
                        email = email,
                        phone = phone
                    )
                )

                // Both must hold: a successful HTTP status and success == true in the body. A 200
                // reply with success false shows the generic error.
                if (response.isSuccessful && response.body()?.success == true) {
                    // The server's message takes priority, with the fixed text used when it is
                    // null.
                    showToast(response.body()?.message ?: "Perfil actualizado exitosamente")
                    // The callback runs before dismiss, while the dialog is still attached. A
                    // dialog destroyed meanwhile (the screen was recreated) has nothing to dismiss.
                    onProfileUpdated?.invoke()
                    if (isAdded) dismiss()
                } else {
                    showToast("Error al actualizar perfil")
                }
            } catch (e: Exception) {
                Logger.e(e, "Error actualizando perfil")
                showToast("Error al actualizar perfil")
            }
        }
    }

    private fun showToast(message: String) {
        // requireContext needs the fragment to be attached when the reply arrives.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        // Options the driver can switch on and off directly, without an approval request
        private val SELF_TOGGLE_CODES = setOf("quiet_driver", "trunk", "pet_friendly", "disability_transport")
        /**
         * These keys are shared by newInstance, which writes the bundle, and the property getters,
         * which read it.
         */
        private const val ARG_DRIVER_ID = "driver_id"
        private const val ARG_NAME = "name"
        private const val ARG_EMAIL = "email"
        private const val ARG_PHONE = "phone"

        /**
         * The values go into fragment arguments; the callback is held only in memory, so a
         * recreated dialog has none.
         */
        fun newInstance(
            driverId: Int,
            name: String,
            email: String,
            phone: String,
            onProfileUpdated: (() -> Unit)? = null
        ): EditProfileDialog {
            // The arguments are set before the fragment is shown, so the getters find them from
            // the first onViewCreated onward.
            return EditProfileDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_DRIVER_ID, driverId)
                    putString(ARG_NAME, name)
                    putString(ARG_EMAIL, email)
                    putString(ARG_PHONE, phone)
                }
                this.onProfileUpdated = onProfileUpdated
            }
        }
    }
}
