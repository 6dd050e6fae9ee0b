/*
 * Runs the login screen: it binds the layout to LoginViewModel, reacts to the view model's
 * loginState, and opens MainActivity once login succeeds. onCreate has to inflate the binding
 * before it wires the checkbox and the observer, because every observer branch and showAlert write
 * through binding. When the state is VehicleSelectionRequired, showVehicleSelectionDialog builds a
 * dialog that cannot be cancelled, and its buttons pass the chosen vehicle id or a cancellation
 * back to the view model. When a token is stored, validateStoredSession runs as the last step of
 * onCreate, and its outcome comes back through the same observer as a manual login.
 */
package com.dralelia.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dralelia.R
import com.dralelia.databinding.ActivityLoginBinding
import com.dralelia.models.AssignedVehicle
import com.dralelia.utils.Logger
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {
    
    /**
     * Runs when the activity object is constructed, before onCreate, so this log line shows up
     * even if onCreate never starts.
     */
    init {
        Logger.d("LoginActivity - Instancia creada (init block)")
    }
    
    private lateinit var binding: ActivityLoginBinding
    /**
     * Holds the selection dialog that is open now, so a new dialog can dismiss it first and the
     * item buttons can close it when clicked.
     */
    private var vehicleDialog: AlertDialog? = null
    
    /**
     * The viewModels() delegate scopes the view model to this activity, so it survives
     * configuration changes, and creates it lazily on first access.
     */
    private val viewModel: LoginViewModel by viewModels()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i("LoginActivity.onCreate - INICIO")
        Logger.d("LoginActivity.onCreate - savedInstanceState: ${if (savedInstanceState != null) "NO NULL" else "NULL"}")
        
        // The outer try only logs and then rethrows, so a failure here still ends the activity but
        // leaves a log entry first.
        try {
            Logger.d("LoginActivity.onCreate - Llamando super.onCreate...")
            super.onCreate(savedInstanceState)
            Logger.d("LoginActivity.onCreate - Después de super.onCreate")
            
            Logger.d("LoginActivity.onCreate - Accediendo a viewModel...")
            // Reading viewModel::class is the first access to the lazy delegate, so any error
            // while building the view model is logged here before it is rethrown.
            val viewModelClassName = try {
                viewModel::class.simpleName
            } catch (e: Exception) {
                Logger.e(e, "LoginActivity.onCreate - ERROR obteniendo ViewModel")
                throw e
            }
            Logger.d("LoginActivity.onCreate - ViewModel obtenido: $viewModelClassName")
            
            // Verificar si ya está logueado
            Logger.d("LoginActivity.onCreate - Verificando si ya está logueado...")
            try {
                // This check only logs. The session itself is validated at the end of onCreate,
                // after the binding and the observer are in place.
                if (viewModel.hasStoredToken()) {
                    Logger.i("LoginActivity: Token almacenado, validando sesión...")
                } else {
                    Logger.d("LoginActivity: Usuario no logueado, mostrando pantalla de login")
                }
            } catch (e: Exception) {
                Logger.e(e, "LoginActivity.onCreate - ERROR verificando login")
                throw e
            }
            
            Logger.d("LoginActivity.onCreate - Llamando setContentView...")
            try {
                android.util.Log.e("LoginActivity", "🔴 ANTES de setContentView")
                // Inflates activity_login, sets it as the content view and returns the generated
                // binding, so later code reaches views through binding and not through
                // findViewById.
                binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
                android.util.Log.e("LoginActivity", "🔴 DESPUÉS de setContentView - binding creado")
                Logger.d("LoginActivity.onCreate - setContentView completado")
                
                // Verificar que binding se inicializó
                if (!::binding.isInitialized) {
                    Logger.e("LoginActivity.onCreate - ERROR: binding no inicializado después de setContentView")
                    android.util.Log.e("LoginActivity", "🔴 ERROR: binding no inicializado")
                    throw IllegalStateException("Binding no inicializado")
                }
                android.util.Log.e("LoginActivity", "🔴 Binding verificado correctamente")
                
                // Verificar que las vistas existen en el binding
                try {
                    // These lookups only feed the logs. Root width and height are normally 0 here,
                    // because the view has not been measured yet.
                    val loginCard = binding.root.findViewById<android.view.View?>(R.id.login_card)
                    val loginButton = binding.root.findViewById<android.view.View?>(R.id.login_button)
                    android.util.Log.e("LoginActivity", "🔴 loginCard encontrado: ${loginCard != null}, visibility: ${loginCard?.visibility}")
                    android.util.Log.e("LoginActivity", "🔴 loginButton encontrado: ${loginButton != null}, visibility: ${loginButton?.visibility}")
                    android.util.Log.e("LoginActivity", "🔴 root view width: ${binding.root.width}, height: ${binding.root.height}")
                } catch (e: Exception) {
                    android.util.Log.e("LoginActivity", "🔴 ERROR verificando vistas", e)
                }
            } catch (e: Exception) {
                android.util.Log.e("LoginActivity", "🔴 ERROR CRÍTICO en setContentView", e)
                Logger.e(e, "LoginActivity.onCreate - ERROR CRÍTICO en setContentView")
                // Intentar mostrar un layout básico si el principal falla
                try {
                    android.util.Log.e("LoginActivity", "🔴 Intentando layout de fallback...")
                    // Fallback used when inflation throws: a built-in one-line layout with white
                    // text on a black window. In this case binding is never assigned.
                    setContentView(android.R.layout.simple_list_item_1)
                    val textView = findViewById<TextView>(android.R.id.text1)
                    textView?.text = "Error cargando la aplicación. Por favor, reinicia."
                    textView?.setTextColor(android.graphics.Color.WHITE)
                    window.setBackgroundDrawableResource(android.R.color.black)
                } catch (e2: Exception) {
                    android.util.Log.e("LoginActivity", "🔴 ERROR incluso con layout de fallback", e2)
                    Logger.e(e2, "LoginActivity.onCreate - ERROR en layout de fallback")
                }
            }
            
            Logger.d("LoginActivity.onCreate - Configurando binding...")
            try {
                android.util.Log.e("LoginActivity", "🔴 ANTES de configurar binding.lifecycleOwner")
                // With a lifecycle owner set, LiveData used in layout expressions updates the
                // views while the activity is active. Setting viewModel lets those expressions
                // read from it.
                binding.lifecycleOwner = this
                android.util.Log.e("LoginActivity", "🔴 DESPUÉS de lifecycleOwner, antes de viewModel")
                binding.viewModel = viewModel
                android.util.Log.e("LoginActivity", "🔴 DESPUÉS de configurar viewModel")
                Logger.d("LoginActivity.onCreate - Binding configurado")
                android.util.Log.e("LoginActivity", "🔴 Binding configurado exitosamente")
            } catch (e: Exception) {
                android.util.Log.e("LoginActivity", "🔴 ERROR configurando binding", e)
                Logger.e(e, "LoginActivity.onCreate - ERROR configurando binding")
                // Continuar sin binding si falla
            }
            
            Logger.d("LoginActivity.onCreate - Llamando setupObservers...")
            try {
                // Copies the checkbox state into viewModel.remember on each change. The link runs
                // one way only, from the checkbox to the view model.
                binding.rememberCheckbox.setOnCheckedChangeListener { _, isChecked ->
                    viewModel.remember.value = isChecked
                }
                setupObservers()
                Logger.d("LoginActivity.onCreate - setupObservers completado")
            } catch (e: Exception) {
                Logger.e(e, "LoginActivity.onCreate - ERROR en setupObservers")
                throw e
            }
            
            Logger.i("LoginActivity.onCreate - COMPLETADO EXITOSAMENTE")
            
            // Mostrar versión
            if (::binding.isInitialized) {
                // Guarded so the label is only written when inflation produced a binding.
                binding.appVersionLabel.text = "Taxi Taxista 0.9.35-beta (37)"
            }
            
            // Validar sesión si hay token
            if (viewModel.hasStoredToken()) {
                // The result is not returned here. It arrives later as a loginState value and is
                // handled by the observer.
                viewModel.validateStoredSession()
            }
        } catch (e: Exception) {
            Logger.e(e, "LoginActivity.onCreate - ERROR CRÍTICO")
            throw e
        }
    }
    
    /**
     * Registers a single lifecycle-aware observer on loginState, so callbacks run only while the
     * activity is started and stop when it is destroyed. Each branch sets the progress view and
     * the login button to match the state: Loading disables the button, and every other state
     * enables it again. Any exception inside a callback is logged and dropped, so a bad state
     * leaves the screen as it is and does not crash the activity.
     */
    private fun setupObservers() {
        Logger.d("LoginActivity.setupObservers - INICIO")
        
        try {
            Logger.d("LoginActivity.setupObservers - Registrando observer de loginState...")
            viewModel.loginState.observe(this) { state ->
                Logger.d("LoginActivity.setupObservers - Estado recibido: ${state::class.simpleName}")
                try {
                    when (state) {
                        is LoginState.Loading -> {
                            Logger.d("LoginActivity.setupObservers - Estado: Loading")
                            binding.loading.visibility = View.VISIBLE
                            binding.loginButton.isEnabled = false
                            binding.alertMessage.visibility = View.GONE
                        }
                        is LoginState.Success -> {
                            Logger.i("LoginActivity.setupObservers - Estado: Success")
                            binding.loading.visibility = View.GONE
                            binding.loginButton.isEnabled = true
                            binding.alertMessage.visibility = View.GONE
                            
                            // The success message is shown first, and navigation is posted on the
                            // login button for 1000 ms later, so the message stays visible for
                            // about a second before the screen closes.
                            showAlert("¡Inicio de sesión exitoso!", true)
                            
                            // Mostrar mensaje brevemente y luego navegar
                            binding.loginButton.postDelayed({
                                Logger.d("LoginActivity.setupObservers - Ejecutando navegación después de delay")
                                navigateToMain()
                            }, 1000)
                        }
                        is LoginState.VehicleSelectionRequired -> {
                            Logger.i("LoginActivity.setupObservers - Estado: VehicleSelectionRequired")
                            binding.loading.visibility = View.GONE
                            binding.loginButton.isEnabled = true
                            showVehicleSelectionDialog(state.vehicles)
                        }
                        is LoginState.Error -> {
                            Logger.w("LoginActivity.setupObservers - Estado: Error - ${state.message}")
                            binding.loading.visibility = View.GONE
                            binding.loginButton.isEnabled = true
                            showAlert(state.message, false)
                            // If the view model still holds vehicles waiting for a choice, the
                            // dialog is reopened after the error. Posting to the button delays
                            // this until the current callback has returned.
                            if (viewModel.hasPendingVehicleSelection()) {
                                binding.loginButton.post {
                                    showVehicleSelectionDialog(viewModel.getPendingVehicles())
                                }
                            }
                        }
                        is LoginState.Idle -> {
                            Logger.d("LoginActivity.setupObservers - Estado: Idle")
                            binding.loading.visibility = View.GONE
                            binding.loginButton.isEnabled = true
                            binding.alertMessage.visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(e, "LoginActivity.setupObservers - ERROR en callback del observer")
                }
            }
            Logger.d("LoginActivity.setupObservers - Observer registrado correctamente")
        } catch (e: Exception) {
            Logger.e(e, "LoginActivity.setupObservers - ERROR")
            throw e
        }
        
        Logger.d("LoginActivity.setupObservers - FIN")
    }

    /**
     * An empty list does not open a dialog: it shows an error alert and cancels the pending
     * selection. Otherwise any earlier dialog is dismissed first, so no more than one selection
     * dialog is shown at a time.
     */
    private fun showVehicleSelectionDialog(vehicles: List<AssignedVehicle>) {
        if (vehicles.isEmpty()) {
            showAlert("No tiene móviles asignados. Contacte a la base.", false)
            viewModel.cancelVehicleSelection()
            return
        }

        vehicleDialog?.dismiss()

        // Wrapping the context applies the dialog theme overlay to both the inflated views and the
        // dialog builder.
        val ctx = android.view.ContextThemeWrapper(this, R.style.ThemeOverlay_DraleLia_Dialog)

        val customView = LayoutInflater.from(ctx).inflate(R.layout.dialog_vehicle_selection, null)
        val listContainer = customView.findViewById<LinearLayout>(R.id.vehicle_list_container)
        val cancelBtn = customView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_cancel_vehicle_selection)

        for (vehicle in vehicles) {
            // The list container is passed as the parent so the LinearLayout layout params are
            // used. With attachToRoot false, the item is added later by addView.
            val item = LayoutInflater.from(ctx).inflate(R.layout.item_vehicle_selection, listContainer, false)

            item.findViewById<TextView>(R.id.vehicle_plate).text = vehicle.licensePlate

            // Joins the non-null parts with a space. Brand "A" with model "B" gives "A B". Brand
            // "A" with a null model gives "A". Two nulls, or two empty strings that trim to blank,
            // fall back to "Móvil asignado".
            val desc = listOfNotNull(vehicle.brand, vehicle.model)
                .joinToString(" ")
                .trim()
                .ifBlank { "Móvil asignado" }
            item.findViewById<TextView>(R.id.vehicle_desc).text = desc

            // The badge is shown only on the vehicle marked as primary.
            item.findViewById<TextView>(R.id.vehicle_badge).visibility =
                if (vehicle.isPrimary) View.VISIBLE else View.GONE

            val selectBtn = item.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_select_vehicle)
            // Each button captures its own vehicle, dismisses the dialog and passes only that
            // vehicle's id to selectVehicle.
            selectBtn.setOnClickListener {
                vehicleDialog?.dismiss()
                viewModel.selectVehicle(vehicle.id)
            }

            listContainer.addView(item)
        }

        // setCancelable(false) stops the back button and outside taps from closing the dialog, so
        // only a select button or the cancel button can close it.
        vehicleDialog = MaterialAlertDialogBuilder(ctx)
            .setView(customView)
            .setCancelable(false)
            .create()

        // Cancel closes the dialog and tells the view model to drop the pending selection.
        cancelBtn.setOnClickListener {
            vehicleDialog?.dismiss()
            viewModel.cancelVehicleSelection()
        }

        vehicleDialog?.show()
    }
    
    /**
     * Shows the message on a green background for success or a red one for failure, and posts a
     * task that hides it 5000 ms later.
     */
    private fun showAlert(message: String, isSuccess: Boolean) {
        binding.alertMessage.text = message
        binding.alertMessage.visibility = View.VISIBLE
        binding.alertMessage.setBackgroundResource(
            if (isSuccess) android.R.color.holo_green_dark else android.R.color.holo_red_dark
        )
        
        // Ocultar después de 5 segundos
        binding.alertMessage.postDelayed({
            binding.alertMessage.visibility = View.GONE
        }, 5000)
    }
    
    /**
     * Starts MainActivity and then finishes this activity. If startActivity throws, the outer
     * catch shows a Toast and finish is never scheduled, so the login screen stays open.
     */
    private fun navigateToMain() {
        Logger.i("LoginActivity.navigateToMain - INICIO")
        val threadName = Thread.currentThread().name
        Logger.d("LoginActivity.navigateToMain - Thread: $threadName")
        
        try {
            Logger.d("LoginActivity.navigateToMain - Verificando contexto...")
            Logger.d("LoginActivity.navigateToMain - Context: ${this::class.simpleName}, isFinishing: $isFinishing")
            
            Logger.d("LoginActivity.navigateToMain - Creando Intent para MainActivity...")
            val intent = Intent(this, MainActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK clears the existing task, so MainActivity
                // becomes its root and Back does not return to login.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            Logger.d("LoginActivity.navigateToMain - Intent creado con flags: ${intent.flags}")
            Logger.d("LoginActivity.navigateToMain - Intent component: ${intent.component}")
            
            Logger.i("LoginActivity.navigateToMain - Llamando startActivity...")
            try {
                startActivity(intent)
                Logger.i("LoginActivity.navigateToMain - startActivity() completado exitosamente")
            } catch (e: Exception) {
                Logger.e(e, "LoginActivity.navigateToMain - ERROR en startActivity()")
                throw e
            }
            
            Logger.d("LoginActivity.navigateToMain - Esperando 100ms antes de finish()...")
            try {
                // finish is posted on the main looper 100 ms after startActivity, and not called
                // right away.
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                    Logger.d("LoginActivity.navigateToMain - Finalizando LoginActivity...")
                    try {
                        finish()
                        Logger.i("LoginActivity.navigateToMain - LoginActivity finalizada exitosamente")
                    } catch (e: Exception) {
                        Logger.e(e, "LoginActivity.navigateToMain - ERROR en finish()")
                    }
                }, 100)
            } catch (e: Exception) {
                Logger.e(e, "LoginActivity.navigateToMain - ERROR programando finish()")
                // Intentar finalizar de todas formas
                try {
                    // Reached only if posting the delayed task throws. The activity is then
                    // finished at once.
                    finish()
                } catch (e2: Exception) {
                    Logger.e(e2, "LoginActivity.navigateToMain - ERROR en finish() inmediato")
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "LoginActivity.navigateToMain - ERROR CRÍTICO navegando a MainActivity")
            Logger.e(e, "LoginActivity.navigateToMain - Stack trace: ${e.stackTraceToString()}")
            // Intentar mostrar un mensaje al usuario
            try {
                // Uses the exception message in the text, so a null message shows up as "null".
                android.widget.Toast.makeText(this, "Error al iniciar la aplicación: ${e.message}", android.widget.Toast.LENGTH_LONG).show()
            } catch (toastError: Exception) {
                Logger.e(toastError, "LoginActivity.navigateToMain - ERROR mostrando Toast")
            }
        }
        
        Logger.i("LoginActivity.navigateToMain - FIN")
    }
}
