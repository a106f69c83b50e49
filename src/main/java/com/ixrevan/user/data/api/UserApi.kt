/*
 * Describes a user-update HTTP endpoint and builds its Retrofit client. The companion's invoke
 * lets UserApi(interceptor) read like a constructor: it wires the given auth interceptor and a
 * basic logger into OkHttp, adds a Gson converter and a coroutine call adapter, then creates the
 * proxy. Each call returns a Deferred that callers await inside a coroutine to get the Response.
 */
package com.ixrevan.user.data.api

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.ixrevan.common.data.network.AuthInterceptor
import com.ixrevan.user.data.model.UserRequest
import com.ixrevan.user.data.model.UserResponse

import kotlinx.coroutines.Deferred

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

interface UserApi {

    @PUT("api/users/{id}")
    fun updateUserAsync(@Body user: UserRequest, @Path("id") id:String): Deferred<Response<UserResponse>>

    companion object {
        operator fun invoke(interceptor: AuthInterceptor): UserApi {

            val loggingInterceptor = HttpLoggingInterceptor()
            // BASIC logs only the request and response lines: no headers, so not the token that
            // the auth interceptor adds, and no bodies.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

            // Application interceptors run in the order they are added, so the auth interceptor
            // changes the request before the logger sees it.
            val client = OkHttpClient()
                .newBuilder()
                .addInterceptor(interceptor)
                .addInterceptor(loggingInterceptor)
                .build()

            val gsonBuilder = GsonBuilder()
            gsonBuilder.setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean {
                    return f.name == null
                }

                override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                    return false
                }
            })

            // Retrofit rejects a base URL whose path does not end in a slash, so any users.api.url
            // value needs the trailing slash.
            return Retrofit.Builder().client(client).baseUrl(System.getProperty("users.api.url", "https://admin.example/"))
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .addCallAdapterFactory(CoroutineCallAdapterFactory()).build().create(UserApi::class.java)
        }
    }

}
