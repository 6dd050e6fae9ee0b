/*
 * Runs SyncWorker directly against an in-memory Room database and a MockWebServer that records
 * each request and answers 200 with "{}", except that paths ending in /complete get closeCode.
 * queueTripClose stores trip 7 as CIERRE_PENDIENTE and queues its POST; the tests check request
 * order and batch sizes, what stays queued, and the trip's status. runWorker builds
 * WorkerParameters by hand and calls doWork itself, so nothing is scheduled through WorkManager.
 */
package com.dralelia.workers

import androidx.room.Room
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.dralelia.api.ApiService
import com.dralelia.data.database.AppDatabase
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.data.repositories.OfflineQueueRepository
import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SyncWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val queue = OfflineQueueRepository(db.offlineQueueDao())
    /**
     * Read on every request, so setting it between worker runs changes only how the trip close is
     * answered.
     */
    private var closeCode = 200
    private val requests = mutableListOf<RecordedRequest>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val code = if (request.path!!.endsWith("/complete")) closeCode else 200
                return MockResponse().setResponseCode(code).setBody("{}")
            }
        }
        start()
    }
    private val api = Retrofit.Builder().baseUrl(server.url("/"))
        .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)

    @After
    fun tearDown() {
        server.shutdown()
        db.close()
    }

    private fun runWorker(): ListenableWorker.Result = runBlocking {
        // One single-thread executor backs both executors; the progress and foreground updaters
        // return futures that are never completed.
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
        SyncWorker(context, params, queue, api, db.tripDao()).doWork()
    }

    private fun queueTripClose() = runBlocking {
        db.tripDao().insertTrip(TripEntity(id = 7, status = "CIERRE_PENDIENTE"))
        queue.addRequest("trips/7/complete", "POST", "{}", idempotencyKey = "complete:7:s1", priority = 100)
    }

    @Test
    fun sendsLocationsInBatchesOf50BeforeTheTripClose() {
        queueTripClose()
        runBlocking {
            // 120 fixes with timestamps from 00:00:00 up; i / 60 and i % 60 give minute and
            // second, so i = 119 gives 00:01:59.
            repeat(120) { i ->
                val body = """{"latitude":-40.8,"longitude":-62.9,"timestamp":"2024-01-01T00:%02d:%02dZ"}"""
                queue.addRequest("driver/location", "PUT", body.format(i / 60, i % 60), priority = 0)
            }
        }

        assertEquals(ListenableWorker.Result.success(), runWorker())

        // Every request but the last is a location batch: 120 fixes go out as 50, 50 and 20, and
        // the close, though queued first at priority 100, is sent last.
        val sizes = requests.dropLast(1).map {
            JsonParser.parseString(it.body.readUtf8()).asJsonObject.getAsJsonArray("locations").size()
        }
        assertEquals(listOf(50, 50, 20), sizes)
        assertEquals("/trips/7/complete", requests.last().path)
        // After the close succeeds the queue is empty and trip 7 is marked COMPLETADO locally.
        assertEquals(0, runBlocking { queue.getPendingCount() })
        assertEquals("COMPLETADO", runBlocking { db.tripDao().getTripById(7)!!.status })
    }

    @Test
    fun failedTripCloseStaysQueuedWithItsErrorAndOnlyRetriesRetryableCodes() {
        queueTripClose()

        closeCode = 503
        // 503 makes the worker ask for a retry and 422 for a failure, yet neither run drops the
        // queued close.
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        closeCode = 422
        assertEquals(ListenableWorker.Result.failure(), runWorker())

        val kept = runBlocking { queue.getAllItems() }.single()
        // retryCount counts both failed runs and lastError holds the code of the later one, while
        // the trip keeps its pending status.
        assertEquals(2, kept.retryCount)
        assertEquals("HTTP 422", kept.lastError)
        assertEquals("CIERRE_PENDIENTE", runBlocking { db.tripDao().getTripById(7)!!.status })
    }
}
