/*
 * Shows one trip's details, loaded by id, and lets the driver navigate to it or call the
 * passenger. onCreate binds the layout to the view model and reads the id from the launching
 * intent. It then wires the button listeners and observers, and only after that asks the view
 * model to load the trip. Each emission of the trip LiveData repaints the fields through
 * updateTripDetails. The navigation and call buttons read the latest trip value when clicked
 * instead of keeping their own copy, so they act on whatever the view model last published.
 */
package com.dralelia.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.dralelia.R
import com.dralelia.databinding.ActivityTripDetailBinding
import com.dralelia.models.Trip
import com.dralelia.ui.viewmodels.TripDetailViewModel
import com.dralelia.utils.PhoneDialHelper
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint
class TripDetailActivity : Hilt_TripDetailActivity() {

    private lateinit var binding: ActivityTripDetailBinding
    /**
     * viewModels() scopes the view model to this activity, so it outlives configuration changes,
     * though onCreate still calls loadTrip again on every recreation.
     */
    private val viewModel: TripDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_trip_detail)
        // Without a lifecycle owner, LiveData expressions bound in the layout through viewModel
        // would not refresh.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // -1 is the default when no TRIP_ID extra exists; the activity closes before any listener
        // or observer is registered, so nothing is loaded.
        val tripId = intent.getIntExtra("TRIP_ID", -1)
        if (tripId == -1) {
            finish()
            return
        }

        setupViews()
        setupObservers()
        viewModel.loadTrip(tripId)
    }

    private fun setupViews() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.btnNavigation.setOnClickListener {
            val trip = viewModel.trip.value
            if (trip != null) {
                // The target depends on status: before pickup the driver heads to the origin, and
                // during the trip to the destination; any other status only gets a toast.
                when (trip.status) {
                    "ACEPTADO", "EN_CAMINO_PASAJERO" -> {
                        // Navegar hacia origen (recoger al pasajero)
                        val lat = trip.originLatitude ?: 0.0
                        val lng = trip.originLongitude ?: 0.0
                        // A coordinate of 0.0, whether it came from null or was stored as zero,
                        // counts as unavailable, and either one being zero blocks navigation.
                        if (lat != 0.0 && lng != 0.0) {
                            openNavigation(lat, lng)
                        } else {
                            Toast.makeText(this, "Coordenadas de origen no disponibles", Toast.LENGTH_SHORT).show()
                        }
                    }
                    "EN_CURSO" -> {
                        // Navegar hacia destino
                        val lat = trip.destinationLatitude ?: 0.0
                        val lng = trip.destinationLongitude ?: 0.0
                        // Missing destination coordinates are read as a street pickup with no
                        // fixed destination, so no navigation is launched.
                        if (lat == 0.0 || lng == 0.0) {
                            Toast.makeText(this, "Viaje en la calle (sin destino fijo). No hay navegación hacia destino.", Toast.LENGTH_LONG).show()
                        } else {
                            openNavigation(lat, lng)
                        }
                    }
                    else -> {
                        Toast.makeText(this, "Estado del viaje no permite navegación", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(this, "No hay viaje disponible para navegar", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnCallPassenger.setOnClickListener {
            val trip = viewModel.trip.value
            val passengerPhone = trip?.passengerPhone
            if (trip != null && passengerPhone != null) {
                PhoneDialHelper.dialPassenger(this, passengerPhone)
            } else {
                Toast.makeText(this, "Teléfono no disponible", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupObservers() {
        // Null emissions are skipped, so the screen keeps showing the previously rendered values.
        viewModel.trip.observe(this) { trip ->
            trip?.let {
                updateTripDetails(it)
            }
        }

        viewModel.isLoading.observe(this) { isLoading ->
        }

        viewModel.error.observe(this) { error ->
            error?.let {
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun updateTripDetails(trip: com.dralelia.models.Trip) {
        // Actualizar información básica
        binding.tripStatus.text = trip.status
        binding.tripId.text = "#${trip.id}"
        binding.tripDate.text = viewModel.formatDate(trip.createdAt)

        // Información del pasajero
        binding.tripPassengerId.text = trip.passengerId.toString()

        // Información de ubicaciones
        binding.tripOrigin.text = trip.originAddress ?: "---"
        binding.tripDestination.text = trip.destinationAddress ?: "---"

        // Información de tarifa
        binding.tripEstimatedFare.text = viewModel.formatCurrency(trip.estimatedFare)
        // Optional values here only ever switch their views to VISIBLE; any hidden state comes
        // from the layout's initial visibility.
        trip.finalFare?.let {
            binding.tripFinalFare.text = viewModel.formatCurrency(it)
            binding.tripFinalFare.visibility = View.VISIBLE
        }

        // Distancia recorrida
        trip.distanceKm?.let {
            // The device locale picks the decimal separator, so 3.456 becomes "3.46 km" or "3,46
            // km".
            binding.tripDistance.text = String.format(Locale.getDefault(), "%.2f km", it)
        }

        // Fechas
        binding.tripCreatedAt.text = viewModel.formatDate(trip.createdAt)
        trip.acceptedAt?.let {
            binding.tripAcceptedAt.text = viewModel.formatDate(it)
            binding.tripAcceptedAt.visibility = View.VISIBLE
        }
        trip.startedAt?.let {
            binding.tripStartedAt.text = viewModel.formatDate(it)
            binding.tripStartedAt.visibility = View.VISIBLE
        }
        trip.completedAt?.let {
            binding.tripCompletedAt.text = viewModel.formatDate(it)
            binding.tripCompletedAt.visibility = View.VISIBLE
        }

        // Información de calificación
        if (trip.passengerRating != null) {
            binding.passengerRatingCard.visibility = View.VISIBLE
            binding.passengerRatingStars.text = formatRatingStars(trip.passengerRating!!)
        } else {
            binding.passengerRatingCard.visibility = View.GONE
        }

        // Configurar visibilidad de botones según el estado
        if (trip.isActive) {
            binding.btnNavigation.visibility = View.VISIBLE
            binding.btnCallPassenger.visibility = View.VISIBLE
        }

        // The rate button is hidden for every trip, whatever its status.
        binding.btnRateTrip.visibility = View.GONE
    }

    /**
     * Tries Google Maps turn-by-turn navigation first, then Waze, then web directions in whatever
     * app handles the URL. resolveActivity checks that an app can handle each of the first two
     * intents before starting it. The last intent is started without that check, so having no
     * handler throws and ends up in the catch below as a toast.
     */
    private fun openNavigation(destinationLat: Double, destinationLng: Double) {
        try {
            val uri = "google.navigation:q=$destinationLat,$destinationLng"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            // Pinning the package keeps the google.navigation URI from being offered to other
            // apps.
            intent.setPackage("com.google.android.apps.maps")

            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                val wazeUri = "waze://?ll=$destinationLat,$destinationLng&navigate=yes"
                val wazeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(wazeUri))

                if (wazeIntent.resolveActivity(packageManager) != null) {
                    startActivity(wazeIntent)
                } else {
                    // Fallback a Google Maps en el navegador
                    val mapsUri =
                        "https://www.google.com/maps/dir/?api=1&destination=$destinationLat,$destinationLng"
                    val mapsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mapsUri))
                    startActivity(mapsIntent)
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, "No se pudo abrir la navegación", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Renders five positions: the whole part as full stars, a fraction of 0.5 or more as one more
     * star glyph, and the rest as empty stars. For example, 3.6 gives 3 full, a half, and 1 empty,
     * "⭐⭐⭐⭐☆"; 4.2 gives 4 full, no half, and 1 empty, the same string.
     */
    private fun formatRatingStars(rating: Double): String {
        val fullStars = rating.toInt()
        val hasHalfStar = (rating - fullStars) >= 0.5
        val emptyStars = 5 - fullStars - (if (hasHalfStar) 1 else 0)

        return "⭐".repeat(fullStars) +
                (if (hasHalfStar) "⭐" else "") +
                "☆".repeat(emptyStars)
    }
}
