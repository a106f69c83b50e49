/*
 * Covers the HTTP layer against the local backend. AuthInterceptorImpl adds a Bearer header from
 * the stored token. LeadViewModel and UserViewModel send PUTs whose replies land in their
 * LiveData. LeadRepository turns a refused call into an IOException through
 * BaseRepository.safeApiCall, and cancelAllRequests cancels coroutines in the view model's scope.
 * httpLog captures what OkHttp writes to java.util.logging, so tests can check that tokens and
 * bodies stay out of the log.
 */
package com.ixrevan

import com.ixrevan.common.data.network.AuthInterceptorImpl
import com.ixrevan.leads.LeadViewModel
import com.ixrevan.leads.data.LeadRepository
import com.ixrevan.leads.data.api.LeadsApi
import com.ixrevan.leads.data.model.LeadRequest
import com.ixrevan.user.data.UserViewModel
import com.ixrevan.user.data.model.UserRequest
import java.io.IOException
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class NetworkTest : AppTest() {

    /** The Authorization header that AuthInterceptorImpl puts on a request. */
    private fun authorizationSent(): String? {
        var sent: String? = null
        // Application interceptors run in the order they are added, so the second one sees the
        // request as AuthInterceptorImpl left it and records its header before passing it on.
        OkHttpClient.Builder().addInterceptor(AuthInterceptorImpl(app))
            .addInterceptor { chain -> chain.proceed(chain.request().also { sent = it.header("Authorization") }) }
            .build().newCall(Request.Builder().url(backend.url() + "lead_distributions/5")
                .put("".toRequestBody()).build()).execute().close()
        return sent
    }

    /** What OkHttp logs while [run] runs. */
    private fun httpLog(run: () -> Unit): String {
        // The calls run off the test thread, and StringBuffer is synchronized, so appends from
        // those threads are safe.
        val log = StringBuffer()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { log.appendLine(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // The handler goes on the logger named after OkHttpClient and is removed in finally, so a
        // failing run doesn't leave it attached for later tests.
        val logger = Logger.getLogger(OkHttpClient::class.java.name)
        logger.addHandler(handler)
        try { run() } finally { logger.removeHandler(handler) }
        return log.toString()
    }

    @Test
    fun storedTokenAuthorisesApiCalls() {
        storeLogin()
        assertEquals("Bearer tok-1", authorizationSent())
    }

    @Test
    fun withoutATokenRequestsGoUnchanged() {
        // With no login stored, the header must be left off entirely.
        assertNull(authorizationSent())
    }

    @Test
    fun leadStatusUpdateReachesLeadLiveData() {
        storeLogin()
        val viewModel = LeadViewModel(app)

        val log = httpLog {
            viewModel.updateLeadStatus(LeadRequest("5", "RECEIVED"))
            // The update runs asynchronously; waitFor idles the main looper between checks until
            // the LiveData holds the reply.
            waitFor { viewModel.leadLiveData.value != null }
        }
        // The request used the string "5", but the backend answers with a numeric id, which the
        // model exposes as 5.
        assertEquals(5 to "RECEIVED", viewModel.leadLiveData.value!!.let { it.id to it.status })
        assertEquals("RECEIVED", backend.leads["5"]!!.get("status").asString)
        // The call is logged, but neither the token nor the payloads are.
        assertTrue(log, "--> PUT" in log && "tok-1" !in log && "RECEIVED" !in log)
    }

    @Test
    fun refusedCallThrowsWithTheCallsErrorMessage() {
        // With no login stored, the backend answers 401, and safeApiCall throws an IOException
        // carrying the message this call passed in.
        val repository = LeadRepository(LeadsApi(AuthInterceptorImpl(app)))
        val error = assertThrows(IOException::class.java) {
            runBlocking { repository.updateLeadStatus(LeadRequest("5", "RECEIVED")) }
        }
        assertEquals("Error updating lead", error.message)
    }

    @Test
    fun cancelAllRequestsCancelsWhatTheScopeRuns() {
        val viewModel = LeadViewModel(app)
        // A coroutine that sleeps for a minute, so it is certainly still running when the cancel
        // comes.
        val running = viewModel.scope.launch { delay(60_000) }
        viewModel.cancelAllRequests()
        assertTrue(running.isCancelled)
    }

    @Test
    fun userUpdateGoesToTheStoredUserAndReachesUserLiveData() {
        storeLogin()
        val viewModel = UserViewModel(app)

        val log = httpLog {
            viewModel.updateUser(UserRequest(isOnline = false), null)
            waitFor { viewModel.userLiveData.value != null }
        }
        assertEquals(42 to false, viewModel.userLiveData.value!!.let { it.id to it.isOnline })
        // The backend merges every field it is sent, so this set shows that the request body held
        // is_online alone and that the user id came from the stored login.
        assertEquals(setOf("id", "is_online"), backend.users["42"]!!.keySet())
        assertTrue(log, "--> PUT" in log && "tok-1" !in log && "is_online" !in log)
    }
}
