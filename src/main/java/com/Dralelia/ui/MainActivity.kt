/*
 * Driver dashboard activity that binds a data-binding layout to MainViewModel. It pushes each
 * LiveData value into view text and visibility, and turns clicks, broadcasts and incoming intents
 * into ViewModel calls or small action objects. onCreate keeps a fixed order: an auth check first,
 * then binding, views, observers and receivers, and only then the loads. A trip request is shown
 * as a card with a countdown plus a dialog, tracked by shownTripRequestId; hideTripRequest clears
 * all of it, and a countdown that runs out calls the reject action. Closing a shift goes from a
 * preview to a settlement dialog whose totals recalcFinal recomputes, then to a final ticket whose
 * fragment result triggers logout.
 */
package com.dralelia.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.InputType
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.dralelia.R
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.databinding.ActivityMainDashboardBinding
import com.dralelia.databinding.DialogShiftSettlementBinding
import com.dralelia.domain.TripAction
import com.dralelia.models.ShiftExpenseItem
import com.dralelia.models.ShiftSettlementPreview
import com.dralelia.models.Trip
import com.dralelia.printing.ThermalSettlementFormatter
import com.dralelia.services.NavigationService
import com.dralelia.services.TaximeterService
import com.dralelia.ui.adapters.TripAdapter
import com.dralelia.ui.dialogs.ThermalTextDialog
import com.dralelia.ui.dialogs.TripCompletionDialog
import com.dralelia.ui.dialogs.TripRequestDialog
import com.dralelia.utils.AuthManager
import com.dralelia.utils.Constants
import com.dralelia.utils.Logger
import com.dralelia.utils.PhoneDialHelper
import com.dralelia.utils.TripPersistenceHelper
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Ties the final ticket dialog's resultKey to the listener set up in setupViews; a result under
 * this key calls performLogout, so both places must use this same value.
 */
private const val SETTLEMENT_LOGOUT_RESULT = "settlement_logout_closed"

/**
 * The request dialog is shown under this tag, and hideTripRequest looks it up by the same tag to
 * dismiss it.
 */
private const val TRIP_REQUEST_TAG = "TripRequestDialog"

/**
 * Panel principal del conductor: turno, estado LIBRE/OCUPADO, solicitudes, viaje activo con
 * taxímetro, viaje manual y liquidación. Todo lo que muestra sale de los LiveData de MainViewModel.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Field-injected by Hilt; onCreate reads it to restore a persisted in-progress trip.
     */
    @Inject
    lateinit var tripPersistenceHelper: TripPersistenceHelper

    /**
     * Read right after super.onCreate, where Hilt has already injected it; it decides whether the
     * dashboard is built at all.
     */
    @Inject
    lateinit var authManager: AuthManager

    /**
     * Lazily created in this activity's ViewModelStore, which ViewModelStoreProducer reads on each
     * call. The first real access is binding.viewModel in onCreate, or a receiver callback.
     */
    val viewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        ViewModelStoreProducer(this),
        ViewModelFactoryProducer(this),
        ViewModelExtrasProducer(null, this)
    )

    /**
     * Stays uninitialized when onCreate exits for a user with no session, which is why onResume
     * and onDestroy check ::binding.isInitialized first.
     */
    private lateinit var binding: ActivityMainDashboardBinding
    /**
     * Must be created in setupViews before setupObservers runs, because the recentTrips observer
     * calls submitList on it.
     */
    private lateinit var recentTripsAdapter: TripAdapter
    /**
     * Null whenever no request is shown; hideTripRequest and onDestroy cancel it so a stale
     * countdown cannot fire the reject action.
     */
    private var tripRequestTimer: CountDownTimer? = null
    /**
     * Id of the request currently on screen. It stops the same request from being shown twice, and
     * it lets an ACCEPT/REJECT intent hide the card only when the intent is for that trip.
     */
    private var shownTripRequestId: Int? = null
    /**
     * checkAndRequestPermissions runs again after every permission result and on every banner tap;
     * this flag limits initializeServices to one call per activity instance.
     */
    private var servicesStarted = false

    // Actualizaciones del taxímetro (TaximeterService, cada segundo)
    private val taximeterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Passes the intent through unparsed; handleTaximeterUpdate reads whatever it needs
            // from it.
            viewModel.handleTaximeterUpdate(intent)
        }
    }

    // Viaje aceptado desde TripService (WebSocket)
    private val tripAcceptedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Logs -1 when the broadcast carries no TRIP_ID.
            Logger.i("MainActivity: viaje aceptado #${intent.getIntExtra("TRIP_ID", -1)}")
            // Removes any shown request card, dialog and countdown before reloading, so the
            // accepted request cannot still time out into a rejection.
            hideTripRequest()
            viewModel.loadActiveTrip()
        }
    }

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires. The
     * callback re-checks with request = false, so it updates the banner and may start services
     * without prompting again; denied permissions do not cause a prompt loop.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { checkAndRequestPermissions(request = false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sin sesión no hay panel: volver al login.
        if (!authManager.isAuthenticated()) {
            // onCreate returns here before binding, receivers or loads are set up; every later
            // lifecycle method must tolerate that.
            LogoutAction(this).invoke()
            return
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main_dashboard)
        binding.viewModel = viewModel
        // Without a lifecycle owner, LiveData expressions in the layout would not update.
        binding.lifecycleOwner = this

        // Order matters: setupViews creates recentTripsAdapter, and the observers registered next
        // use it.
        setupViews()
        setupObservers()
        // HOME marks this screen's tab; the lambda scrolls the dashboard back to its top.
        BottomNavHelper.setup(this, binding.bottomNavigation, BottomNavTab.HOME) {
            binding.dashboardScroll.smoothScrollTo(0, 0)
        }
        // NOT_EXPORTED limits it to broadcasts from this app. It is registered only after binding
        // exists, which matches the unregister guard in onDestroy.
        ContextCompat.registerReceiver(
            this, taximeterReceiver, IntentFilter(TaximeterService.ACTION_UPDATE),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // The same action string is checked in handleIntent, so an acceptance that arrives as a
        // broadcast or as an activity intent is handled the same way.
        ContextCompat.registerReceiver(
            this, tripAcceptedReceiver, IntentFilter("com.dralelia.ACTION_TRIP_ACCEPTED"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Collection starts each time the activity reaches STARTED and is cancelled when it stops,
        // so incoming requests are collected only while the screen is visible.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { IncomingTripCollection(this@MainActivity).run() }
        }

        // Besides loading the driver, this launches the permission check, which may start
        // services.
        loadDriverInfo()
        viewModel.loadShift()
        viewModel.loadStats()
        viewModel.loadRecentTrips()
        viewModel.loadActiveTrip()
        viewModel.startOnlineTimeTracking()
        // Un viaje en curso guardado vuelve a su taxímetro aunque el proceso se haya reiniciado.
        tripPersistenceHelper.loadActiveTrip()
            ?.takeIf { it.status in listOf(Constants.TRIP_STATUS_EN_CURSO, Constants.TRIP_STATUS_EN_VIAJE) }
            ?.let { viewModel.restoreTaximeterIfNeeded(it.id) }
        // Al recrearse (p. ej. al rotar) el intent ya fue atendido.
        if (savedInstanceState == null) handleIntent(intent)
    }

    /**
     * setIntent makes later getIntent calls return this newest intent; each new intent is handled
     * once here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Skipped when onCreate exited early for a user with no session.
        if (!::binding.isInitialized) return
        // Runs on every resume, including the return from the location settings screen opened by
        // the GPS banner button.
        viewModel.refreshGpsState()
        viewModel.updatePendingSyncCount()
    }

    override fun onDestroy() {
        // Runs even when onCreate exited early; the timer is then null.
        tripRequestTimer?.cancel()
        // Receivers are registered only on the same path that initializes binding, and
        // unregistering one that was never registered throws IllegalArgumentException.
        if (::binding.isInitialized) {
            unregisterReceiver(taximeterReceiver)
            unregisterReceiver(tripAcceptedReceiver)
        }
        super.onDestroy()
    }

    /** Intents de notificaciones y servicios: TRIP_ID con ACTION, o ACTION_TRIP_ACCEPTED. */
    private fun handleIntent(intent: Intent?) {
        // A null intent is ignored.
        intent ?: return
        // -1 when TRIP_ID is absent; the acceptance branch below does not need the id.
        val tripId = intent.getIntExtra("TRIP_ID", -1)
        if (intent.action == "com.dralelia.ACTION_TRIP_ACCEPTED") {
            hideTripRequest()
            viewModel.loadActiveTrip()
            return
        }
        // Missing ids (-1), zero and negative ids stop here. Unknown ACTION values fall through
        // the when without effect.
        if (tripId <= 0) return
        when (intent.getStringExtra("ACTION")) {
            "SHOW_TRIP_REQUEST" -> lifecycleScope.launch {
                // Runs in lifecycleScope because getTripById is awaited there; when it returns
                // null, nothing is shown.
                viewModel.getTripById(tripId)?.let { showTripRequest(it) }
            }
            "ACCEPT_TRIP" -> {
                viewModel.acceptTrip(tripId)
                // Another request that happens to be on screen stays visible; only the matching
                // one is hidden.
                if (shownTripRequestId == tripId) hideTripRequest()
            }
            "REJECT_TRIP" -> {
                viewModel.rejectTrip(tripId)
                if (shownTripRequestId == tripId) hideTripRequest()
            }
        }
    }

    private fun loadDriverInfo() {
        // The driver load starts first. The permission-check coroutine runs in lifecycleScope and
        // is cancelled when the activity is destroyed.
        viewModel.loadDriverInfo()
        lifecycleScope.launch { LoadDriverInfoCheckPermissions(this@MainActivity).run() }
    }

    /**
     * Pide los permisos de ubicación (y de notificaciones desde Android 13) que falten; con la
     * ubicación concedida arranca los servicios una sola vez.
     */
    fun checkAndRequestPermissions(request: Boolean = true) {
        // Either of these two counts as location access (see hasLocation).
        val location = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // never request it.
        val wanted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            location + Manifest.permission.POST_NOTIFICATIONS
        } else {
            location
        }
        val missing = wanted.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        // True when fine or coarse location is granted. For example, coarse alone hides the banner
        // and starts services. The notification permission never affects this.
        val hasLocation = location.any { it !in missing }
        binding.permissionWarningBanner.isVisible = !hasLocation
        // Services also refresh the GPS state at once, so the GPS banner reflects the real state
        // without waiting for onResume.
        if (hasLocation && !servicesStarted) {
            servicesStarted = true
            viewModel.initializeServices()
            viewModel.refreshGpsState()
        }
        // Asks only for the missing permissions. The launcher callback passes request = false, so
        // a denial does not reopen the prompt.
        if (request && missing.isNotEmpty()) permissionLauncher.launch(missing.toTypedArray())
    }

    private fun setupViews() {
        // Each tapped trip opens its detail screen, with the id passed as TRIP_ID.
        recentTripsAdapter = TripAdapter { trip ->
            startActivity(Intent(this, TripDetailActivity::class.java).putExtra("TRIP_ID", trip.id))
        }
        binding.recentTripsRecycler.layoutManager = LinearLayoutManager(this)
        binding.recentTripsRecycler.adapter = recentTripsAdapter

        binding.statusToggleCard.setOnClickListener {
            // LIBRE → OCUPADO abre un viaje manual; OCUPADO → LIBRE cierra el viaje en curso.
            when (viewModel.driverStatus.value) {
                // Any other value, null included, falls to the else branch and sets LIBRE.
                DriverStatus.LIBRE -> viewModel.setStatus(DriverStatus.OCUPADO)
                DriverStatus.OCUPADO -> viewModel.setStatus(DriverStatus.LIBRE)
                else -> viewModel.setStatus(DriverStatus.LIBRE)
            }
        }
        binding.btnManualTrip.setOnClickListener { StartManualTripAction(this).invoke() }
        // With an active shift, the button does not toggle directly: it asks for a settlement
        // preview, and the shiftSettlementPreview observer then opens the dialog. A null or false
        // state opens a shift.
        binding.btnShiftToggle.setOnClickListener {
            if (viewModel.shiftActive.value == true) {
                viewModel.loadShiftSettlementPreview()
            } else {
                viewModel.toggleShift()
            }
        }
        // The same logout entry point is also used by the settlement result listener and the
        // logoutAfterShiftEnd observer.
        binding.logoutButton.setOnClickListener { viewModel.performLogout(LogoutAction(this)) }
        binding.permissionWarningBtn.setOnClickListener { checkAndRequestPermissions() }
        binding.gpsWarningBtnSettings.setOnClickListener {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        // Tapping the offline/pending chip forces a sync.
        binding.offlineStatusChip.setOnClickListener { viewModel.forceSync() }
        // All three emergency buttons share one handler; the toast appears right after the call,
        // whatever its outcome.
        listOf(binding.btnEmergencyTrip, binding.btnEmergencyInline, binding.emergencyFab).forEach {
            it.setOnClickListener {
                viewModel.reportEmergency()
                Toast.makeText(this, "Emergencia enviada", Toast.LENGTH_LONG).show()
            }
        }

        // El ticket de la liquidación se cierra y recién entonces se cierra la sesión.
        supportFragmentManager.setFragmentResultListener(SETTLEMENT_LOGOUT_RESULT, this) { _, _ ->
            viewModel.performLogout(LogoutAction(this))
        }
    }

    private fun setupObservers() {
        // An empty name leaves the avatar letter empty, since take(1) of "" is "".
        viewModel.driverName.observe(this) { name ->
            binding.driverName.text = name
            binding.driverAvatar.text = name.take(1).uppercase()
        }
        viewModel.vehicleInfo.observe(this) { binding.vehicleInfo.text = it }
        // The badge is hidden at zero; its text is still set.
        viewModel.notificationCount.observe(this) { count ->
            binding.notificationBadge.isVisible = count > 0
            binding.notificationBadge.text = count.toString()
        }
        // Underscores become spaces in the label. Every status other than LIBRE gets the ocupado
        // indicator.
        viewModel.driverStatus.observe(this) { status ->
            binding.statusLabel.text = status.name.replace('_', ' ')
            binding.statusIndicator.setBackgroundResource(
                if (status == DriverStatus.LIBRE) R.drawable.status_indicator_libre else R.drawable.status_indicator_ocupado
            )
        }
        // Manual trips can be started only while a shift is active.
        viewModel.shiftActive.observe(this) { active ->
            binding.btnShiftToggle.text = if (active) "Cerrar turno" else "Abrir turno"
            binding.btnManualTrip.isEnabled = active
        }
        // The toggle stays disabled until the shift state is known, so an early tap cannot take
        // the wrong branch of its click handler.
        viewModel.shiftStateLoaded.observe(this) { binding.btnShiftToggle.isEnabled = it }

        // Estadísticas del día
        viewModel.todayEarnings.observe(this) { binding.todayEarnings.text = "$$it" }
        viewModel.todayTrips.observe(this) { binding.todayTrips.text = it.toString() }
        viewModel.onlineTime.observe(this) { binding.onlineTime.text = it }
        viewModel.rating.observe(this) { binding.rating.text = it }
        // One decimal in the device locale; for example, 2.0 becomes "2.0 h", or "2,0 h" under a
        // comma locale.
        viewModel.timeLibreHours.observe(this) { binding.timeLibreHours.text = hours(it) }
        viewModel.timeOcupadoHours.observe(this) { binding.timeOcupadoHours.text = hours(it) }
        viewModel.recentTrips.observe(this) { recentTripsAdapter.submitList(it) }

        // GPS, conexión y sincronización pendiente
        viewModel.gpsEnabled.observe(this) { enabled ->
            binding.gpsWarningBanner.isVisible = !enabled
            binding.locationStatusChip.text = if (enabled) "GPS activo" else "Sin GPS"
            // Copies the chip's text so both GPS labels always match.
            binding.activeTripGpsStatus.text = binding.locationStatusChip.text
        }
        // Both sources re-render through updateOfflineChip, which reads both current values.
        viewModel.isOnline.observe(this) { updateOfflineChip() }
        viewModel.pendingSyncCount.observe(this) { updateOfflineChip() }

        // Viaje activo
        viewModel.currentTrip.observe(this) { showCurrentTrip(it) }
        // Every trip button is driven only by the actions the ViewModel offers for the current
        // state.
        viewModel.tripFlowUiState.observe(this) { state ->
            val actions = state.visibleActions
            // Offering COMPLETAR counts as a trip in progress; the taximeter section and progress
            // bar are shown only then.
            val inCourse = TripAction.COMPLETAR in actions
            val toPickup = TripAction.HE_LLEGADO in actions
            binding.btnArrivedAtPickup.isVisible = toPickup
            binding.btnPassengerOnboard.isVisible = TripAction.PASAJERO_A_BORDO in actions
            binding.btnCancelNoShow.isVisible = TripAction.CANCELAR_NO_SHOW in actions
            binding.btnCancelTrip.isVisible = TripAction.CANCELAR in actions
            binding.btnCompleteTrip.isVisible = inCourse
            binding.btnNavigation.isVisible = TripAction.NAVEGAR in actions
            binding.btnCallPassenger.isVisible = TripAction.LLAMAR in actions
            binding.noShowBanner.isVisible = state.noShowBannerMessage != null
            binding.noShowBanner.text = state.noShowBannerMessage
            listOf(
                binding.tripTaximeterSection, binding.tripTaximeterTopSeparator,
                binding.tripTaximeterBottomSeparator, binding.tripProgressContainer
            ).forEach { it.isVisible = inCourse }
            // La cuenta regresiva hasta el pasajero solo corre camino al punto de recogida.
            if (toPickup && !binding.etaCountdownContainer.isVisible) viewModel.startEtaCalculation()
            // The container's visibility serves as the "running" flag: calculation starts only on
            // the hidden→shown change and stops only on shown→hidden, so repeated states do not
            // restart it. The assignment below must come after both checks.
            if (!toPickup && binding.etaCountdownContainer.isVisible) viewModel.stopEtaCalculation()
            binding.etaCountdownContainer.isVisible = toPickup
        }
        // Disabled while a completion is in flight, so the driver cannot submit the same trip
        // twice.
        viewModel.isCompletingTrip.observe(this) { binding.btnCompleteTrip.isEnabled = !it }
        viewModel.etaCountdown.observe(this) { binding.etaCountdownTimer.text = it }
        viewModel.tripProgress.observe(this) {
            binding.tripProgressBar.progress = it
            // The progress value is an integer from the ViewModel, shown as a percentage.
            binding.tripProgressPercentage.text = "$it%"
        }

        // Taxímetro
        viewModel.taximeterFare.observe(this) { binding.taximeterFare.text = money2(it) }
        // money2 keeps two decimals, unlike money, which rounds to whole units.
        viewModel.flagDrop.observe(this) { binding.flagDrop.text = "Bajada: ${money2(it)}" }
        viewModel.tripDuration.observe(this) { binding.tripDuration.text = it }
        viewModel.distanceKm.observe(this) { binding.distanceKm.text = it }
        viewModel.idleSeconds.observe(this) { binding.idleSeconds.text = "Espera: $it s" }
        viewModel.distanceUnits.observe(this) { binding.distanceUnits.text = "Fichas distancia: $it" }
        viewModel.idleUnits.observe(this) { binding.idleUnits.text = "Fichas espera: $it" }
        viewModel.totalUnits.observe(this) { binding.totalUnits.text = "Fichas: $it" }
        viewModel.farePerUnit.observe(this) { binding.farePerUnit.text = "${money2(it)}/ficha" }
        // The surcharge row is hidden when the list is empty; otherwise entries are joined with "
        // · ".
        viewModel.appliedSurcharges.observe(this) { list ->
            binding.surchargesContainer.isVisible = list.isNotEmpty()
            binding.taximeterSurcharges.text = list.joinToString(" · ")
        }

        // Viaje manual: descuentos
        viewModel.hasManualTrip.observe(this) { renderManualDiscounts() }
        // Any of the three inputs rebuilds the whole discount list.
        viewModel.availableDiscounts.observe(this) { renderManualDiscounts() }
        viewModel.appliedDiscountCodes.observe(this) { renderManualDiscounts() }

        // Recibo al completar un viaje (normal o manual)
        viewModel.tripCompletionData.observe(this) { data ->
            if (data != null) {
                // Each non-null value is shown once and then cleared through the ViewModel; null
                // values are skipped by the check above.
                TripCompletionDialog.newInstance(data).show(supportFragmentManager, "TripCompletionDialog")
                viewModel.clearTripCompletionData()
            }
        }

        // Mensajes de una sola vez
        viewModel.tripFlowMessage.observe(this) { msg ->
            if (msg != null) {
                // Same show-then-clear pattern for one-shot messages; the next two observers
                // repeat it.
                toast(msg)
                viewModel.clearTripFlowMessage()
            }
        }
        viewModel.cancelTripMessage.observe(this) { msg ->
            if (msg != null) {
                toast(msg)
                viewModel.clearCancelTripMessage()
            }
        }
        viewModel.shiftEndMessage.observe(this) { msg ->
            if (msg != null) {
                toast(msg)
                viewModel.clearShiftEndMessage()
            }
        }

        // Cierre de turno: liquidación, ticket y logout
        viewModel.shiftSettlementPreview.observe(this) { preview ->
            if (preview != null) {
                // Cleared before the dialog is built. The dialog keeps its own reference through
                // the parameter, so clearing does not affect it.
                viewModel.clearShiftSettlementPreview()
                showShiftSettlementDialog(preview)
            }
        }
        viewModel.completedSettlement.observe(this) { settlement ->
            if (settlement != null) {
                viewModel.clearCompletedSettlement()
                // The final ticket carries resultKey, so its result reaches the listener in
                // setupViews and logs the driver out.
                ThermalTextDialog.newInstance(
                    title = "Rendición de turno",
                    body = ThermalSettlementFormatter.build(settlement, viewModel.driverName.value),
                    fileName = "rendicion-${settlement.id}",
                    resultKey = SETTLEMENT_LOGOUT_RESULT
                ).show(supportFragmentManager, "SettlementTicketDialog")
            }
        }
        viewModel.logoutAfterShiftEnd.observe(this) { logout ->
            if (logout) {
                // This path logs out directly, without a ticket dialog.
                viewModel.clearLogoutAfterShiftEnd()
                viewModel.performLogout(LogoutAction(this))
            }
        }
    }

    private fun showCurrentTrip(trip: Trip?) {
        // With no trip, the trip cards hide and the LIBRE/OCUPADO buttons come back.
        listOf(binding.currentTripCard, binding.activeTripHeader, binding.activeTripActionsCard)
            .forEach { it.isVisible = trip != null }
        binding.statusButtonsContainer.isVisible = trip == null
        // The screen-on flag is set only for statuses in TRIP_STATUSES_KEEP_SCREEN_AWAKE and is
        // cleared otherwise, including when there is no trip.
        if (trip != null && trip.status in Constants.TRIP_STATUSES_KEEP_SCREEN_AWAKE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Returns only after the flag handling, so a null trip still clears FLAG_KEEP_SCREEN_ON.
        if (trip == null) return

        binding.tripCardTitle.text = "Viaje #${trip.id}"
        binding.activeTripStatusLabel.text = trip.status.replace('_', ' ')
        binding.currentPassenger.text = trip.passengerName ?: "Pasajero"
        // Falls back to the origin when there is no destination, then to "---".
        binding.currentDestination.text = trip.destinationAddress ?: trip.originAddress ?: "---"
        // Listeners are rebound on every trip update, so each one captures the latest trip object.
        binding.btnArrivedAtPickup.setOnClickListener { viewModel.markArrivedAtPickup(trip.id) }
        binding.btnPassengerOnboard.setOnClickListener { StartTripAction(this, trip).invoke() }
        binding.btnCompleteTrip.setOnClickListener { CompleteTripAction(this, trip).invoke() }
        binding.btnCancelTrip.setOnClickListener { CancelTripAction(this, trip).invoke() }
        binding.btnCancelNoShow.setOnClickListener { viewModel.cancelTripNoShow(trip.id) }
        // passengerPhone may be null; it is passed as is.
        binding.btnCallPassenger.setOnClickListener { PhoneDialHelper.dialPassenger(this, trip.passengerPhone) }
        binding.btnNavigation.setOnClickListener {
            // New DoubleRef holders are created on each tap, so no values carry over between taps.
            lifecycleScope.launch { OpenNavigationCoroutine(this@MainActivity, trip, Ref.DoubleRef(), Ref.DoubleRef()).run() }
        }
        binding.tripPassengerRow.setOnClickListener {
            lifecycleScope.launch { ShowCurrentTripNavigation(this@MainActivity, trip, Ref.DoubleRef(), Ref.DoubleRef()).run() }
        }
    }

    /** Navegación externa (Google Maps, o indicaciones web) hacia el punto dado. */
    fun openNavigation(lat: Double, lng: Double) {
        // Uses applicationContext and a new NavigationService on each call.
        NavigationService(applicationContext).navigateTo(lat, lng)
    }

    /** Muestra la solicitud: tarjeta con cuenta regresiva y modal con aceptar/rechazar/anexos. */
    fun showTripRequest(trip: TripEntity) {
        // A repeated request for the trip already on screen returns here, so its countdown is not
        // restarted; if the card was hidden, it is shown again.
        if (shownTripRequestId == trip.id && binding.tripRequestCard.isVisible) return
        // Only one request can be on screen: the previous timer, card and dialog are cleared
        // first.
        hideTripRequest()
        shownTripRequestId = trip.id
        // The same two action objects serve the card buttons, the dialog and the timeout, so all
        // three reject paths behave the same.
        val onAccept = AcceptTripAction(trip, this)
        val onReject = RejectTripAction(trip, this)
        binding.tripRequestCard.isVisible = true
        binding.btnAcceptTrip.setOnClickListener { onAccept() }
        binding.btnRejectTrip.setOnClickListener { onReject() }
        // Sin respuesta dentro del plazo, la solicitud se rechaza.
        tripRequestTimer = object : CountDownTimer(Constants.TRIP_ACCEPT_TIMEOUT_MS, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 14001 ms gives (14001+999)/1000 = 15, shown as
                // "15s", and 14000 ms gives 14.
                binding.tripTimeoutCounter.text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                // Reached only if hideTripRequest has not cancelled this timer first.
                invokeTimeoutCallback(onReject)
            }
        }.start()
        // A null field gives an empty list. Blank pieces are dropped, so "A, , B" splits into "A",
        // "", "B" and keeps ["A", "B"].
        val labels = trip.serviceOptionLabels?.split(", ")?.filter { it.isNotBlank() }.orEmpty()
        // The TripEntity is copied field by field into the Trip model the dialog expects;
        // disabilityNotes is passed both inside the trip and as its own argument.
        TripRequestDialog(
            trip = Trip(
                id = trip.id,
                passengerName = trip.clientName,
                passengerPhone = trip.clientPhone,
                status = trip.status,
                originLatitude = trip.originLatitude,
                originLongitude = trip.originLongitude,
                originAddress = trip.originAddress,
                destinationAddress = trip.destinationAddress,
                estimatedFare = trip.estimatedFare,
                disabilityNotes = trip.disabilityNotes
            ),
            serviceOptionLabels = labels,
            disabilityNotes = trip.disabilityNotes,
            onAccept = onAccept,
            onReject = onReject,
            onRejectMismatch = RejectForAttachmentsAction(trip, this)
        ).show(supportFragmentManager, TRIP_REQUEST_TAG)
    }

    fun hideTripRequest() {
        // Each step tolerates nothing being shown: the timer may be null, and the dialog lookup
        // may find nothing.
        tripRequestTimer?.cancel()
        tripRequestTimer = null
        shownTripRequestId = null
        binding.tripRequestCard.isVisible = false
        (supportFragmentManager.findFragmentByTag(TRIP_REQUEST_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    /**
     * The list is rebuilt from scratch on every call; removeAllViews discards the old checkboxes
     * along with their listeners.
     */
    private fun renderManualDiscounts() {
        val discounts = viewModel.availableDiscounts.value.orEmpty()
        val applied = viewModel.appliedDiscountCodes.value.orEmpty()
        // Shown only during a manual trip that has discounts; the list below is rebuilt even while
        // hidden.
        binding.manualTripDiscountsContainer.isVisible = viewModel.hasManualTrip.value == true && discounts.isNotEmpty()
        binding.manualTripDiscountsList.removeAllViews()
        discounts.forEach { discount ->
            val pct = if (discount.percent % 1.0 == 0.0) discount.percent.toInt() else discount.percent
            binding.manualTripDiscountsList.addView(CheckBox(this).apply {
                // Whole percents drop the decimal: 10.0 shows as "10%" and 12.5 as "12.5%".
                text = "${discount.label} (${pct}%)"
                // isChecked is set before the listener is attached, so building the list never
                // calls setManualTripDiscount.
                isChecked = applied.any(DiscountCodeMatcher(discount.code))
                // Discounts the driver may not select still appear, but disabled.
                isEnabled = discount.driverSelectable
                setOnCheckedChangeListener { _, checked -> viewModel.setManualTripDiscount(discount.code, checked) }
            })
        }
    }

    private fun updateOfflineChip() {
        // Only an explicit false counts as offline; a null value counts as online, and a null
        // count as 0.
        val offline = viewModel.isOnline.value == false
        val pending = viewModel.pendingSyncCount.value ?: 0
        // For example, offline with 3 pending shows "Sin conexión · 3 pendientes"; online with 0
        // pending hides the chip, though its text is still set.
        binding.offlineStatusChip.isVisible = offline || pending > 0
        binding.offlineStatusChip.text = when {
            offline && pending > 0 -> "Sin conexión · $pending pendientes"
            offline -> "Sin conexión"
            else -> "$pending pendientes de sincronizar"
        }
    }

    /** Diálogo de cierre de turno: porcentaje del taxista, gastos, ticket borrador y envío. */
    private fun showShiftSettlementDialog(preview: ShiftSettlementPreview) {
        val d = DialogShiftSettlementBinding.inflate(layoutInflater)
        // One closure over the dialog's views, shared by the expense rows and the first
        // calculation.
        val recalc = {
            recalcFinal(
                d.settlementPercentInput, preview, d.settlementOwnerShareValue, d.settlementExpensesSummary,
                d.settlementFinalValue, d.settlementDriverNetValue, d.settlementExpensesContainer
            )
        }
        d.settlementGrossLabel.text = "Bruto del turno (${preview.tripsCount} viajes)"
        d.settlementGrossValue.text = money(preview.shiftGross)
        d.settlementPendingLabel.text = "Pendiente del turno anterior"
        d.settlementPendingValue.text = money(preview.pendingCarryover)
        // The carryover row appears only when something is pending from the previous shift.
        d.settlementPendingLabel.isVisible = preview.pendingCarryover > 0
        d.settlementPendingValue.isVisible = preview.pendingCarryover > 0
        d.settlementFinalLabel.text = "A rendir al dueño"
        d.settlementDriverNetLabel.text = "Saldo taxista"
        val discounts = preview.appliedDiscountsSummary.orEmpty()
        d.settlementDiscountsSummary.isVisible = discounts.isNotEmpty()
        // Each applied-discount entry is labelled by SettlementLabelFormatter and joined with " ·
        // ".
        d.settlementDiscountsSummary.text = discounts.joinToString(" · ", transform = SettlementLabelFormatter)
        // The default percent shows without a decimal when it is whole: 30.0 shows as "30" and
        // 27.5 as "27.5".
        d.settlementPercentInput.setText(preview.defaultCommissionPercent.let {
            if (it % 1.0 == 0.0) it.toInt().toString() else it.toString()
        })
        // The watcher receives the same seven arguments that recalc passes to recalcFinal.
        d.settlementPercentInput.addTextChangedListener(
            SettlementPercentWatcher(
                d.settlementPercentInput, preview, d.settlementOwnerShareValue, d.settlementExpensesSummary,
                d.settlementFinalValue, d.settlementDriverNetValue, d.settlementExpensesContainer
            )
        )
        d.btnAddExpense.setOnClickListener { addExpenseRow(d.settlementExpensesContainer, recalc) }
        // Fills the totals once, using the default percent and no expenses, before the dialog
        // appears.
        recalc()

        // Builder buttons close the dialog by themselves: "Cerrar sin rendir" ends the shift
        // without settlement, and "Cancelar" only closes. Confirmation goes through
        // btnConfirmSettlement, which dismisses the dialog itself.
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle("Cerrar turno")
            .setView(d.root)
            .setNegativeButton("Cerrar sin rendir") { _, _ -> viewModel.endShiftDeferred() }
            .setNeutralButton("Cancelar", null)
            .show()
        // The draft reads the current inputs and submits nothing. It has no resultKey, so closing
        // it does not log out.
        d.btnPrintSettlement.setOnClickListener {
            ThermalTextDialog.newInstance(
                title = "Rendición de turno",
                body = ThermalSettlementFormatter.build(
                    preview, settlementPercent(d.settlementPercentInput),
                    settlementExpenses(d.settlementExpensesContainer), viewModel.driverName.value
                ),
                fileName = "rendicion-borrador"
            ).show(supportFragmentManager, "SettlementDraftDialog")
        }
        d.btnConfirmSettlement.setOnClickListener {
            // Percent and expenses are read at the moment of the tap, not from the last
            // recalculation.
            viewModel.endShiftWithSettlement(
                settlementPercent(d.settlementPercentInput),
                settlementExpenses(d.settlementExpensesContainer)
            )
            dialog.dismiss()
        }
    }

    /** Fila de gasto: concepto e importe; cada cambio de importe recalcula el total. */
    private fun addExpenseRow(container: LinearLayout, recalc: () -> Unit) {
        // Child 0 is the concept and child 1 is the amount; settlementExpenses reads them by these
        // positions.
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        // Width 0, WRAP_CONTENT height (-2) and weight 1 give two equal columns.
        row.addView(EditText(this).apply { hint = "Concepto" }, LinearLayout.LayoutParams(0, -2, 1f))
        row.addView(EditText(this).apply {
            hint = "Importe"
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // Only the amount field triggers a recalculation; concept edits do not change any
            // total.
            doAfterTextChanged { recalc() }
        }, LinearLayout.LayoutParams(0, -2, 1f))
        container.addView(row)
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_LONG).show()

    private fun hours(value: Double) = String.format(Locale.getDefault(), "%.1f h", value)

    private fun money2(value: Double) = String.format(Locale.getDefault(), "$%.2f", value)
}

/**
 * No decimals, rounded half up in the device locale; for example, 1234.6 becomes "$1235".
 */
private fun money(value: Double) = String.format(Locale.getDefault(), "$%.0f", value)

/** Porcentaje del taxista escrito; vacío o a medio escribir cuenta como 0. */
private fun settlementPercent(percentInput: TextInputEditText): Double =
    percentInput.text?.toString()?.replace(',', '.')?.toDoubleOrNull() ?: 0.0

/** Gastos de las filas con importe positivo; sin concepto quedan como "Gasto". */
private fun settlementExpenses(container: LinearLayout): List<ShiftExpenseItem> =
    (0 until container.childCount).mapNotNull { i ->
        val row = container.getChildAt(i) as? LinearLayout ?: return@mapNotNull null
        // Rows that are not LinearLayouts were skipped above; in a row, a blank concept becomes
        // "Gasto".
        val label = (row.getChildAt(0) as TextView).text.toString().trim().ifBlank { "Gasto" }
        // A comma is accepted as the decimal separator: "1500,5" becomes 1500.5.
        val amount = (row.getChildAt(1) as TextView).text.toString().replace(',', '.').toDoubleOrNull()
        // Unparsable, zero or negative amounts drop the row.
        amount?.takeIf { it > 0 }?.let { ShiftExpenseItem(label, it) }
    }

/**
 * Recalcula la liquidación: parte del taxista = bruto total × porcentaje; parte del dueño = el
 * resto; a rendir = parte del dueño − gastos (como ThermalSettlementFormatter).
 */
internal fun recalcFinal(
    percentInput: TextInputEditText,
    preview: ShiftSettlementPreview,
    ownerShareValue: TextView,
    expensesSummary: TextView,
    finalValue: TextView,
    driverNetValue: TextView,
    expensesContainer: LinearLayout
) {
    // Example: totalGross 100000 at 30% gives driverShare 30000 and ownerShare 70000; with 5000 in
    // expenses the final amount is 65000, and the driver net is 30000.
    val driverShare = preview.totalGross * (settlementPercent(percentInput) / 100.0)
    val ownerShare = preview.totalGross - driverShare
    val expenses = settlementExpenses(expensesContainer)
    val expensesTotal = expenses.sumOf { it.amount }
    ownerShareValue.text = "Parte del dueño: ${money(ownerShare)}"
    // The count covers only the expenses kept by settlementExpenses.
    expensesSummary.text = "${expenses.size} gastos: ${money(expensesTotal)}"
    finalValue.text = money(ownerShare - expensesTotal)
    driverNetValue.text = money(driverShare)
}
