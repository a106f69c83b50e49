/*
 * Declares the Retrofit endpoint that updates a lead distribution with a PUT, and builds the
 * client that serves it. The companion's invoke lets callers write LeadsApi(interceptor). It puts
 * the given auth interceptor and a basic logger into one OkHttp client, then builds Retrofit with
 * Gson conversion and a coroutine call adapter, so the method returns a Deferred.
 */
package com.telnetra.leads.data.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.ixrevan.common.data.network.AuthInterceptor
import com.telnetra.leads.data.model.LeadRequest
import com.telnetra.leads.data.model.LeadResponse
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
    @PUT("api/user_lead_distributions/{distribute_id}")
    fun updateLeadStatusAsync(@Path("distribute_id") distribId: String?, @Body leadRequest: LeadRequest
    ) : Deferred<Response<LeadResponse>>
    companion object {
        operator fun invoke (
            interceptor: AuthInterceptor): LeadsApi {
            val loggingInterceptor = HttpLoggingInterceptor()
            // Only the request and response lines are logged: not the headers the auth
            // interceptor sets, nor the payloads.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

            // Application interceptors run in the order they are added, so the logger sees each
            // request after the auth interceptor has handled it.
            val okHttpClient = OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .addInterceptor(loggingInterceptor)
                .build()

            return Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl("https://api.crm.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
                .create(LeadsApi::class.java)
        }
    }
}
