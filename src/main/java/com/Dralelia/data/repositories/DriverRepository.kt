/*
 * Wraps each driver-related call on the injected ApiService in a suspend method that turns the
 * Retrofit Response into a DriverResult. Every method except downloadDriverData checks the HTTP
 * outcome, returns Success with the body, and otherwise returns Error with the status code and the
 * text parseError pulls from the error body. The only state is the two injected collaborators, so
 * the methods can be called in any order. The shift methods (get, start, settlement preview, end)
 * sit beside settlements, earnings, stats, trips, fuel expenses and issue reports, but the class
 * imposes no sequence on them.
 */
package com.dralelia.data.repositories

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dralelia.api.ApiService
import com.dralelia.api.CancelTripResponse
import com.dralelia.models.ArrivedAtPickupResponse
import com.dralelia.models.CreateSettlementRequest
import com.dralelia.models.CreateSettlementResponse
import com.dralelia.models.DriverSettlementsResponse
import com.dralelia.models.DriverShiftResponse
import com.dralelia.models.DriverStatsResponse
import com.dralelia.models.EarningsResponse
import com.dralelia.models.EndShiftRequest
import com.dralelia.models.FuelExpenseCreateRequest
import com.dralelia.models.IssueReport
import com.dralelia.models.ReportIssueRequest
import com.dralelia.models.ReportIssueResponse
import com.dralelia.models.ShiftExpenseItem
import com.dralelia.models.ShiftSettlementPreviewResponse
import com.dralelia.models.Trip
import com.dralelia.utils.Logger
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Repositorio para operaciones del conductor.
 * Encapsula shift, settlements, earnings, stats, active trips, gastos e incidencias.
 */
@Singleton
class DriverRepository @Inject constructor(
    private val apiService: ApiService,
    private val gson: Gson
) {

    /**
     * Builds a readable message from a failed response. Its order of preference is a blank-body
     * fallback, then raw non-JSON text, then the JSON "detail" field, then "message", then the
     * first 200 characters of the raw JSON. Any exception in reading or parsing is logged and
     * collapses to "Error <code>".
     */
    private fun <T> parseError(response: Response<T>): String {
        return try {
            // A null error body ends the method here with, for example, "Error 500". The body can
            // be read only once, so raw is reused for every later check.
            val raw = response.errorBody()?.string() ?: return "Error ${response.code()}"
            if (raw.isBlank()) return "Error ${response.code()}"
            // Si no parece JSON, no intentamos parsear
            val trimmed = raw.trim()
            // Plain-text bodies such as an HTML error page are returned as is, trimmed and cut to
            // 200 characters, with no attempt at JSON parsing.
            if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) {
                return trimmed.take(200)
            }
            // Anything that does not decode into a JSON object throws and is handled by the catch
            // below.
            val jsonObj = gson.fromJson(raw, JsonObject::class.java)
            when {
                // For {"detail":"Shift not open"} the result is "Shift not open".
                jsonObj.has("detail") && jsonObj.get("detail").isJsonPrimitive -> jsonObj.get("detail").asString
                // For {"detail":["a","b"]} the result is "a; b". If an element is not a primitive,
                // asString throws, and the catch returns "Error <code>".
                jsonObj.has("detail") && jsonObj.get("detail").isJsonArray ->
                    jsonObj.getAsJsonArray("detail").joinToString("; ") { it.asString }
                jsonObj.has("message") -> jsonObj.get("message").asString
                else -> raw.take(200)
            }
        } catch (e: Exception) {
            // This fallback keeps parseError from ever throwing, so callers always receive a
            // String.
            Logger.e(e, "Error parsing API error body")
            "Error ${response.code()}"
        }
    }

    /**
     * Success requires both a 2xx status and a non-null body. A 2xx response with an empty body is
     * therefore reported as an Error carrying the success code. The methods below follow the same
     * pattern unless noted otherwise.
     */
    suspend fun getDriverShift(): DriverResult<DriverShiftResponse> {
        val response = apiService.getDriverShift()
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    suspend fun startDriverShift(): DriverResult<DriverShiftResponse> {
        val response = apiService.startDriverShift()
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }
    /** Resumen para el cierre de turno. */
    suspend fun getShiftSettlementPreview(): DriverResult<ShiftSettlementPreviewResponse> {
        val response = apiService.getShiftSettlementPreview()
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    /**
     * @param settle Si true, se pide la liquidación en el mismo cierre.
     * @param commissionPercent Comisión % para la liquidación (opcional).
     * @param expenses Gastos del turno (opcional).
     */
    suspend fun endDriverShift(
        settle: Boolean = false,
        commissionPercent: Double? = null,
        expenses: List<ShiftExpenseItem>? = null
    ): DriverResult<DriverShiftResponse> {
        // A minimal request with settle=false is sent only when nothing beyond closing the shift
        // was asked for. For example, settle=false with commissionPercent=10.0 takes the else
        // branch, so the commission is still sent. An empty expenses list passed with settle=true
        // is forwarded as an empty list rather than null.
        val body = if (!settle && commissionPercent == null && (expenses == null || expenses.isEmpty())) {
            EndShiftRequest(settle = false)
        } else {
            EndShiftRequest(settle = settle, commissionPercent = commissionPercent, expenses = expenses)
        }
        val response = apiService.endDriverShift(body)
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    /**
     * The limit (default 30) is passed straight to the API, and no bounds are checked here.
     */
    suspend fun getSettlements(limit: Int = 30): DriverResult<DriverSettlementsResponse> {
        val response = apiService.getDriverSettlements(limit)
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    /**
     * notes may be null and is placed into the request unchanged.
     */
    suspend fun createSettlement(amount: Double, notes: String?): DriverResult<CreateSettlementResponse> {
        val response = apiService.createDriverSettlement(CreateSettlementRequest(amount = amount, notes = notes))
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    suspend fun getDriverStats(): DriverResult<DriverStatsResponse> {
        val response = apiService.getDriverStats()
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    /**
     * Both dates are optional strings and go to the API unvalidated. Their format is whatever the
     * service accepts.
     */
    suspend fun getDriverEarnings(startDate: String? = null, endDate: String? = null): DriverResult<EarningsResponse> {
        val response = apiService.getDriverEarnings(startDate, endDate)
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    /** Marca que el chofer está en el punto de recogida del viaje. */
    suspend fun markArrivedAtPickup(tripId: Int): DriverResult<ArrivedAtPickupResponse> {
        val response = apiService.markArrivedAtPickup(tripId)
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    /** Lista de viajes activos del conductor; cuerpo vacío se trata como lista vacía. */
    suspend fun getDriverActiveTrips(): DriverResult<List<Trip>> {
        val response = apiService.getDriverActiveTrips()
        // Unlike most methods here, a 2xx response with no body counts as success.
        return if (!response.isSuccessful) {
            DriverResult.Error(parseError(response), response.code())
        } else {
            // A missing body becomes an empty list, so callers never get null trips.
            DriverResult.Success(response.body() ?: emptyList())
        }
    }

    /** Cancelar viaje asignado. */
    suspend fun cancelTrip(tripId: Int, reason: String? = null): DriverResult<CancelTripResponse> {
        val response = apiService.cancelTrip(tripId, reason)
        // Any 2xx counts as success. A null body is replaced with a default CancelTripResponse(),
        // so a body-less cancellation still reports Success.
        return if (response.isSuccessful) {
            DriverResult.Success(response.body() ?: CancelTripResponse())
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    /** Crear gasto de combustible. Devuelve Earnings actualizados para refrescar la lista de gastos. */
    suspend fun addFuelExpense(amount: Double, expenseDate: String?, notes: String?): DriverResult<EarningsResponse> {
        // The expense is wrapped in a FuelExpenseCreateRequest. A null expenseDate or notes is
        // sent as null, and the reply is the refreshed EarningsResponse, not the created expense.
        val response = apiService.createFuelExpense(FuelExpenseCreateRequest(amount = amount, expenseDate = expenseDate, notes = notes))
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    /** Eliminar gasto de combustible. Devuelve Earnings actualizados para refrescar la lista. */
    suspend fun deleteFuelExpense(expenseId: Int): DriverResult<EarningsResponse> {
        // On success the reply is the refreshed EarningsResponse after the deletion.
        val response = apiService.deleteFuelExpense(expenseId)
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    // ==================== Reportar incidencia y historial ====================

    /** El conductor reporta una incidencia. */
    suspend fun reportIssue(issueType: String, description: String): DriverResult<ReportIssueResponse> {
        // issueType and description are forwarded as given, with no local validation.
        val response = apiService.reportIssue(ReportIssueRequest(issueType = issueType, description = description))
        return if (response.isSuccessful && response.body() != null) {
            DriverResult.Success(response.body()!!)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    /** Historial de incidencias reportadas por el conductor. */
    suspend fun getIssueReports(): DriverResult<List<IssueReport>> {
        val response = apiService.getIssueReports()
        return if (response.isSuccessful && response.body() != null) {
            // Only the reports list is returned, and the rest of the wrapper body is dropped.
            DriverResult.Success(response.body()!!.reports)
        } else {
            DriverResult.Error(parseError(response), response.code())
        }
    }

    /** Descarga los datos del conductor. Devuelve el Response sin procesar. */
    suspend fun downloadDriverData(): Response<ResponseBody> {
        // No error mapping happens here. The caller must check isSuccessful, read the error body
        // itself, and close the ResponseBody once it has finished streaming.
        return apiService.downloadDriverData()
    }
}
