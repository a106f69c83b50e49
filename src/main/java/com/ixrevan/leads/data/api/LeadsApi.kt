/*
 * Declares a Retrofit PUT endpoint for a user lead distribution and builds the client for it. The
 * companion invoke lets callers write LeadsApi(interceptor); it returns a Deferred-based API that
 * uses Gson for JSON, and each call must be awaited.
 */
package com.ixrevan.leads.data.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.ixrevan.common.data.network.AuthInterceptor
import com.ixrevan.leads.data.model.LeadRequest
import com.ixrevan.leads.data.model.LeadResponse
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

interface LeadsApi {

    /**
     * The distribute_id path segment comes from distribId; Retrofit rejects the call if that value
     * is null, since path parameters cannot be null.
     */
    @PUT("api/user_lead_distributions/{distribute_id}")
    fun updateLeadStatusAsync(
        @Path("distribute_id") distribId: String?,
        @Body leadRequest: LeadRequest
    ): Deferred<Response<LeadResponse>>

    companion object {
        operator fun invoke(
            interceptor: AuthInterceptor
        ): LeadsApi {

            val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
                // BASIC logs only the request and response lines, not the headers (the token)
                // or the payloads.
                level = HttpLoggingInterceptor.Level.BASIC
            }

            // Application interceptors run in the order added, so the logger sees the request
            // after the auth interceptor has changed it.
            val okHttpClient = OkHttpClient()
                .newBuilder()
                .addInterceptor(interceptor)
                .addInterceptor(httpLoggingInterceptor)
                .build()

            // The base URL comes from the leads.api.url system property, or the default host if it
            // is unset; Retrofit requires it to end with a slash.
            return Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(System.getProperty("leads.api.url", "https://backend.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
                .create(LeadsApi::class.java)
        }
    }
}
