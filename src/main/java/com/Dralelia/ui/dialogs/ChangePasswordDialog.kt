/*
 * Shows a dialog where the user enters the current password and a new password twice, then sends
 * them to the server. onCreate sets the style, onCreateDialog sizes the window, onCreateView
 * inflates the themed layout and onViewCreated wires the buttons. Submit runs local checks first,
 * and only when every check passes does changePassword launch a request on dialogScope. The result
 * is shown as a toast. On success the callback given to newInstance runs and the dialog closes.
 */
package com.dralelia.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.dralelia.R
import com.dralelia.api.ApiService
import com.dralelia.models.ChangePasswordRequest
import com.dralelia.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ChangePasswordDialog : Hilt_ChangePasswordDialog() {

    /**
     * Hilt fills this field when the fragment attaches, so it is set before any click handler can
     * call changePassword.
     */
    @Inject
    lateinit var apiService: ApiService

    /**
     * Runs on the main thread, so the toasts and dismiss() in changePassword touch the UI
     * directly. SupervisorJob keeps one failed child from cancelling the scope for later submits.
     */
    private val dialogScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Held only in this field and set by newInstance. It is not put in the fragment arguments.
     */
    private var onPasswordChanged: (() -> Unit)? = null

    companion object {
        fun newInstance(onPasswordChanged: (() -> Unit)? = null): ChangePasswordDialog {
            return ChangePasswordDialog().apply {
                this.onPasswordChanged = onPasswordChanged
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the theme overlay to the Dialog window itself. onCreateView applies the same
        // overlay separately to the inflated views.
        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_DraleLia_Dialog)
    }

    override fun onDestroy() {
        dialogScope.cancel()
        super.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Makes the window fill the screen width while the height follows the content.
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
        // Asegurar que el inflater use el tema correcto
        val contextThemeWrapper = ContextThemeWrapper(requireContext(), R.style.ThemeOverlay_DraleLia_Dialog)
        // Inflating through the wrapped context means the views in the layout resolve attributes
        // from the overlay, not from the host activity theme.
        val themedInflater = inflater.cloneInContext(contextThemeWrapper)
        
        return themedInflater.inflate(R.layout.dialog_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val currentPasswordInput = view.findViewById<TextInputEditText>(R.id.current_password)
        val newPasswordInput = view.findViewById<TextInputEditText>(R.id.new_password)
        val confirmPasswordInput = view.findViewById<TextInputEditText>(R.id.confirm_password)
        val btnCancel = view.findViewById<MaterialButton>(R.id.btn_cancel_password)
        val btnSubmit = view.findViewById<MaterialButton>(R.id.btn_submit_password)

        btnCancel.setOnClickListener {
            dismiss()
        }

        btnSubmit.setOnClickListener {
            // A null Editable becomes an empty string, so the empty checks below also cover a
            // missing text.
            val currentPassword = currentPasswordInput.text?.toString() ?: ""
            val newPassword = newPasswordInput.text?.toString() ?: ""
            val confirmPassword = confirmPasswordInput.text?.toString() ?: ""

            // Validaciones
            if (currentPassword.isEmpty()) {
                // Checks run in order and stop at the first failure, so only one field gets a new
                // error per click. For example, a new password "abc" fails the length check (3 <
                // 6), and the confirm field is never examined.
                currentPasswordInput.error = "Campo requerido"
                return@setOnClickListener
            }

            if (newPassword.isEmpty()) {
                newPasswordInput.error = "Campo requerido"
                return@setOnClickListener
            }

            if (newPassword.length < 6) {
                newPasswordInput.error = "La contraseña debe tener al menos 6 caracteres"
                return@setOnClickListener
            }

            if (confirmPassword.isEmpty()) {
                confirmPasswordInput.error = "Campo requerido"
                return@setOnClickListener
            }

            if (newPassword != confirmPassword) {
                confirmPasswordInput.error = "Las contraseñas no coinciden"
                return@setOnClickListener
            }

            // confirmPassword is sent too, even though it has already been checked to equal
            // newPassword.
            changePassword(currentPassword, newPassword, confirmPassword)
        }
    }

    private fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String) {
        // dialogScope is cancelled in onDestroy, so the coroutine does not run its toasts or
        // dismiss() once the fragment is destroyed.
        dialogScope.launch {
            try {
                val request = ChangePasswordRequest(
                    currentPassword = currentPassword,
                    newPassword = newPassword,
                    confirmPassword = confirmPassword
                )

                val response = apiService.changePassword(request)

                // The body is checked for non-null here so the !! on the next line cannot throw.
                if (response.isSuccessful && response.body() != null) {
                    val apiResponse = response.body()!!
                    
                    if (apiResponse.success) {
                        Toast.makeText(
                            context,
                            apiResponse.message ?: "Contraseña actualizada exitosamente",
                            Toast.LENGTH_SHORT
                        ).show()
                        
                        // The callback runs before dismiss(), while the fragment is still
                        // attached.
                        onPasswordChanged?.invoke()
                        dismiss()
                    } else {
                        // An HTTP success can still carry success = false. The server message is
                        // shown if present, and a generic text otherwise.
                        Toast.makeText(
                            context,
                            apiResponse.message ?: "Error al cambiar contraseña",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // This branch covers non-2xx responses and 2xx responses with an empty body.
                    // The error body is read once for logging, and the user sees only the generic
                    // message.
                    val errorBody = response.errorBody()?.string()
                    Logger.e("Error cambiando contraseña: ${response.code()} - $errorBody")
                    Toast.makeText(
                        context,
                        "Error al cambiar contraseña",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                // Rethrowing cancellation lets the cancel from onDestroy end the coroutine without
                // logging it or showing an error toast.
                if (e is CancellationException) throw e
                Logger.e(e, "Error cambiando contraseña")
                Toast.makeText(
                    context,
                    "Error al cambiar contraseña",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
