/*
 * Declares the Retrofit contract the app uses to reach its backend, grouped by area:
 * authentication, trips, earnings, shifts, manual trips and location. Each suspend method maps to
 * one endpoint path relative to the base URL set on the Retrofit builder. Every call returns a
 * Retrofit Response, so a non-2xx status reaches the caller as a Response with no parsed body
 * rather than an exception. Callers must check isSuccessful before reading body(), while network
 * I/O failures still throw. Null @Query arguments are left out of the URL, and @Path values are
 * written into the path.
 */
package com.dralelia.api

import com.dralelia.models.ArrivedAtPickupResponse
import com.dralelia.models.ChangePasswordRequest
import com.dralelia.models.CompleteTripRequest
import com.dralelia.models.CreateSettlementRequest
import com.dralelia.models.CreateSettlementResponse
import com.dralelia.models.CurrentFareResponse
import com.dralelia.models.DriverLoginRequest
import com.dralelia.models.DriverLoginResponse
import com.dralelia.models.DriverLogoutResponse
import com.dralelia.models.DriverProfile
import com.dralelia.models.DriverServiceOptionsResponse
import com.dralelia.models.DriverSessionResponse
import com.dralelia.models.DriverSettlementsResponse
import com.dralelia.models.DriverShiftResponse
import com.dralelia.models.DriverStatsResponse
import com.dralelia.models.EarningsResponse
import com.dralelia.models.EndManualTripResponse
import com.dralelia.models.EndShiftRequest
import com.dralelia.models.FareConfig
import com.dralelia.models.FcmTokenRequest
import com.dralelia.models.FuelExpenseCreateRequest
import com.dralelia.models.IssueReportsResponse
import com.dralelia.models.LocationBatchPayload
import com.dralelia.models.LocationBatchResponse
import com.dralelia.models.LoginResponse
import com.dralelia.models.ReportIssueRequest
import com.dralelia.models.ReportIssueResponse
import com.dralelia.models.RouteResponse
import com.dralelia.models.SelectVehicleRequest
import com.dralelia.models.SelectVehicleResponse
import com.dralelia.models.ShiftSettlementPreviewResponse
import com.dralelia.models.StandOccupancyListResponse
import com.dralelia.models.Trip
import com.dralelia.models.TripCompletionResponse
import com.dralelia.models.UpdateProfileRequest

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Retrofit builds the implementation at runtime, and every method is suspend, so calls must run
 * inside a coroutine.
 */
interface ApiService {
    
    // ==================== AUTENTICACIÓN ====================
    
    @FormUrlEncoded
    @POST("auth/token")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("grant_type") grantType: String = "password"
    ): Response<LoginResponse>

    /**
     * Unlike login, sends the credentials as a serialized request body rather than form fields,
     * and returns a driver-specific login type.
     */
    @POST("auth/driver/login")
    suspend fun driverLogin(@Body request: DriverLoginRequest): Response<DriverLoginResponse>
    
    /**
     * Returns the same LoginResponse type as login, so callers can handle a refresh the same way
     * as a password login.
     */
    @POST("auth/refresh")
    suspend fun refreshToken(
        @Body request: RefreshTokenRequest
    ): Response<LoginResponse>
    
    // ==================== CONDUCTOR ====================
    
    @GET("driver/profile")
    suspend fun getDriverProfile(): Response<DriverProfile>

    /**
     * A profile write replies only with the generic ApiResponse, so the updated DriverProfile
     * needs a separate getDriverProfile call.
     */
    @PUT("driver/profile")
    suspend fun updateDriverProfile(@Body request: UpdateProfileRequest): Response<ApiResponse>

    /**
     * A status change is a PUT with a body and gets the generic success/message reply, not a
     * profile.
     */
    @PUT("driver/status")
    suspend fun updateDriverStatus(@Body request: UpdateStatusRequest): Response<ApiResponse>

    /**
     * Uses POST and a dedicated reply type, unlike the PUT profile and status writes.
     */
    @POST("driver/select-vehicle")
    suspend fun selectVehicle(@Body request: SelectVehicleRequest): Response<SelectVehicleResponse>
    
    /**
     * Sends one position per call, while sendLocationBatch at the end of this interface posts many
     * points at once.
     */
    @PUT("driver/location")
    suspend fun updateDriverLocation(@Body request: UpdateLocationRequest): Response<ApiResponse>
    
    // ==================== VIAJES ====================
    
    @GET("trips/driver/active")
    suspend fun getDriverActiveTrips(): Response<List<Trip>>
    
    /**
     * tripId is written into the path, so getTripById(42) requests trips/42.
     */
    @GET("trips/{tripId}")
    suspend fun getTripById(
        @Path("tripId") tripId: Int
    ): Response<Trip>
    
    /**
     * Null query values are dropped, so calling with all defaults requests
     * driver/trips?limit=10&offset=0 with no status parameter.
     */
    @GET("driver/trips")
    suspend fun getDriverTrips(
        @Query("limit") limit: Int = 10,
        @Query("offset") offset: Int = 0,
        @Query("status") status: String? = null
    ): Response<TripsResponse>
    
    /**
     * Accepting returns the full Trip, whereas rejectTrip and respondToTrip return only
     * ApiResponse.
     */
    @POST("trips/{tripId}/accept")
    suspend fun acceptTrip(
        @Path("tripId") tripId: Int
    ): Response<Trip>
    
    /**
     * When reason is null the query parameter is omitted, so rejectTrip(7) posts to trips/7/reject
     * with no query string.
     */
    @POST("trips/{tripId}/reject")
    suspend fun rejectTrip(
        @Path("tripId") tripId: Int,
        @Query("reason") reason: String? = null
    ): Response<ApiResponse>
    
    /**
     * Uses the driver/trip prefix and a request body, unlike acceptTrip and rejectTrip, which use
     * trips/ and carry everything in the path or query.
     */
    @POST("driver/trip/{tripId}/respond")
    suspend fun respondToTrip(
        @Path("tripId") tripId: Int,
        @Body request: RespondTripRequest
    ): Response<ApiResponse>

    /**
     * Marca al conductor como "llegó al punto de recogida".
     */
    @POST("driver/trip/{tripId}/arrived-at-pickup")
    suspend fun markArrivedAtPickup(
        @Path("tripId") tripId: Int,
    ): Response<com.dralelia.models.ArrivedAtPickupResponse>

    /**
     * Arranca el viaje.
     */
    @POST("driver/trip/{tripId}/start")
    suspend fun startTrip(
        @Path("tripId") tripId: Int,
    ): Response<ApiResponse>
    
    /**
     * The body is optional; calling with only the trip id uses the overload below, which sends no
     * body.
     */
    @POST("trips/{tripId}/complete")
    suspend fun completeTrip(
        @Path("tripId") tripId: Int,
        @Body request: CompleteTripRequest? = null
    ): Response<TripCompletionResponse>

    /**
     * Both completeTrip variants share the path trips/{tripId}/complete and the
     * TripCompletionResponse result, so the reply shape is the same with or without a body.
     */
    @POST("trips/{tripId}/complete")
    suspend fun completeTrip(
        @Path("tripId") tripId: Int
    ): Response<TripCompletionResponse>
    
    /**
     * Cancelling returns its own CancelTripResponse rather than ApiResponse, and a null reason
     * leaves the query parameter out, as in rejectTrip.
     */
    @POST("trips/{tripId}/cancel")
    suspend fun cancelTrip(
        @Path("tripId") tripId: Int,
        @Query("reason") reason: String? = null
    ): Response<CancelTripResponse>
    
    // ==================== ESTADÍSTICAS Y GANANCIAS ====================
    
    @GET("driver/stats")
    suspend fun getDriverStats(): Response<DriverStatsResponse>
    
    /**
     * Both dates are optional. Passing neither requests driver/earnings with no query, and passing
     * only startDate sends just start_date.
     */
    @GET("driver/earnings")
    suspend fun getDriverEarnings(
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null
    ): Response<EarningsResponse>
    
    /**
     * Returns EarningsResponse, the type getDriverEarnings yields, so the caller can refresh
     * earnings from this reply without a second GET.
     */
    @POST("driver/fuel-expenses")
    suspend fun createFuelExpense(
        @Body request: FuelExpenseCreateRequest
    ): Response<EarningsResponse>
    
    /**
     * expenseId goes into the path, and as with creation the reply is an EarningsResponse.
     */
    @DELETE("driver/fuel-expenses/{expenseId}")
    suspend fun deleteFuelExpense(
        @Path("expenseId") expenseId: Int
    ): Response<EarningsResponse>
    
    /**
     * The default limit sends driver/settlements?limit=30.
     */
    @GET("driver/settlements")
    suspend fun getDriverSettlements(
        @Query("limit") limit: Int = 30
    ): Response<DriverSettlementsResponse>

    /**
     * Same path as getDriverSettlements; only the POST method and the body tell the two apart.
     */
    @POST("driver/settlements")
    suspend fun createDriverSettlement(
        @Body request: CreateSettlementRequest
    ): Response<CreateSettlementResponse>
    
    // ==================== TARIFAS ====================
    
    @GET("fares/current")
    suspend fun getFareConfig(): Response<FareConfig>
    
    // ==================== RUTAS ====================
    
    @GET("routes/calculate")
    suspend fun calculateRoute(
        @Query("origin_lat") originLat: Double,
        @Query("origin_lng") originLng: Double,
        @Query("dest_lat") destLat: Double,
        @Query("dest_lng") destLng: Double
    ): Response<RouteResponse>
    
    // ==================== JORNADA (SHIFTS) ====================
    
    @GET("driver/shift")
    suspend fun getDriverShift(): Response<DriverShiftResponse>
    
    /**
     * Takes no body, and start, end and getDriverShift all answer with DriverShiftResponse.
     */
    @POST("driver/shift/start")
    suspend fun startDriverShift(): Response<DriverShiftResponse>
    
    /**
     * Calling without a request uses the overload below, which sends no body.
     */
    @POST("driver/shift/end")
    suspend fun endDriverShift(
        @Body request: EndShiftRequest? = null
    ): Response<DriverShiftResponse>

    /**
     * Shares driver/shift/end with the body-taking variant, and both reply with
     * DriverShiftResponse.
     */
    @POST("driver/shift/end")
    suspend fun endDriverShift(): Response<DriverShiftResponse>
    
    /**
     * A body-less POST whose reply has its own logout type rather than the generic ApiResponse.
     */
    @POST("driver/logout")
    suspend fun driverLogout(): Response<com.dralelia.models.DriverLogoutResponse>
    
    /**
     * A read-only session lookup whose result type is separate from DriverShiftResponse.
     */
    @GET("driver/session")
    suspend fun getDriverSession(): Response<com.dralelia.models.DriverSessionResponse>
    
    // ==================== CAMBIAR CONTRASEÑA ====================
    
    @POST("driver/change-password")
    suspend fun changePassword(
        @Body request: ChangePasswordRequest
    ): Response<ApiResponse>
    
    // ==================== PESO DE PARADAS ====================
    
    @GET("stands/occupancy")
    suspend fun getStandsOccupancy(
        @Query("only_active") onlyActive: Boolean = true,
        @Query("only_connected") onlyConnected: Boolean = true
    ): Response<StandOccupancyListResponse>

    /**
     * An emergency report gets the generic ApiResponse, whereas reportIssue below has its own
     * reply type and a history endpoint.
     */
    @POST("driver/emergency")
    suspend fun reportEmergency(
        @Body request: EmergencyRequest
    ): Response<ApiResponse>

    /**
     * Returns a dedicated ReportIssueResponse, distinct from the list type that getIssueReports
     * returns.
     */
    @POST("driver/report-issue")
    suspend fun reportIssue(
        @Body request: ReportIssueRequest
    ): Response<ReportIssueResponse>

    /**
     * Historial de reportes de incidencia del conductor.
     */
    @GET("driver/issue-reports")
    suspend fun getIssueReports(): Response<IssueReportsResponse>

    // ==================== SERVICIOS DEL CONDUCTOR ====================

    @GET("drivers/{driverId}/service-options")
    suspend fun getDriverServiceOptions(
        @Path("driverId") driverId: Int,
    ): Response<DriverServiceOptionsResponse>

    /**
     * The path uses drivers/me instead of a driver id, unlike getDriverServiceOptions. enabled is
     * non-null, so it is always sent as enabled=true or enabled=false.
     */
    @PUT("drivers/me/service-options/{code}/toggle")
    suspend fun toggleDriverServiceOption(
        @Path("code") code: String,
        @Query("enabled") enabled: Boolean,
    ): Response<DriverServiceOptionsResponse>

    /**
     * Returns the same DriverServiceOptionsResponse as the read and toggle calls, so the option
     * list can be refreshed from any of the three.
     */
    @POST("drivers/me/service-options/{code}/request")
    suspend fun requestDriverServiceOption(
        @Path("code") code: String,
    ): Response<DriverServiceOptionsResponse>

    // ==================== FCM TOKEN ====================

    @POST("users/me/fcm-token")
    suspend fun registerFcmToken(
        @Body request: com.dralelia.models.FcmTokenRequest
    ): Response<Unit>

    // ==================== VIAJE MANUAL ====================

    @POST("driver/manual-trip/start")
    suspend fun startManualTrip(
        @Body request: StartManualTripRequest
    ): Response<ApiResponse>

    /**
     * Callers read hasActiveTrip and must null-check manualTrip, which the model declares
     * optional.
     */
    @GET("driver/manual-trip/active")
    suspend fun getActiveManualTrip(): Response<ActiveManualTripResponse>

    /**
     * Shares CurrentFareResponse with getCurrentPassengerTripFare, so one fare display can serve
     * both manual and passenger trips.
     */
    @GET("driver/manual-trip/current-fare")
    suspend fun getCurrentManualTripFare(): Response<CurrentFareResponse>

    /**
     * Tarifa en vivo del viaje del pasajero que el conductor está
     * recorriendo.
     */
    @GET("driver/trip/current-fare")
    suspend fun getCurrentPassengerTripFare(): Response<CurrentFareResponse>

    /**
     * Discounts are sent with PUT and answered with their own response type rather than
     * ApiResponse.
     */
    @PUT("driver/manual-trip/discounts")
    suspend fun setManualTripDiscounts(
        @Body request: ManualTripDiscountsRequest
    ): Response<ManualTripDiscountsResponse>

    /**
     * Ending a manual trip takes a body and returns EndManualTripResponse, unlike the generic
     * reply that startManualTrip gets.
     */
    @POST("driver/manual-trip/end")
    suspend fun endManualTrip(
        @Body request: EndManualTripRequest
    ): Response<EndManualTripResponse>

    // ==================== PREVIEW DE LIQUIDACIÓN (EOD) ====================

    @GET("driver/shift/settlement-preview")
    suspend fun getShiftSettlementPreview(): Response<ShiftSettlementPreviewResponse>

    // ==================== MIGRACIÓN / PORTABILIDAD ====================

    /**
     * Descarga todos los datos del conductor logado. La respuesta se
     * recibe en streaming como [ResponseBody].
     */
    @Streaming
    @GET("driver/download-data")
    suspend fun downloadDriverData(): Response<ResponseBody>

    // ==================== LOCALIZACIÓN (GPS HISTORY) ====================

    @POST("driver/location/batch")
    suspend fun sendLocationBatch(
        @Body request: LocationBatchPayload
    ): Response<LocationBatchResponse>
}
