/*
 * Builds the Retrofit client for one user update call. UserApi(interceptor) runs the companion's
 * invoke, which wires an OkHttp client with auth and logging interceptors, a Gson converter and a
 * coroutine call adapter into a proxy that sends a PUT and returns a Deferred for the caller to
 * await.
 */
package com.telnetra.user.data.api

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.ixrevan.common.data.network.AuthInterceptor
import com.telnetra.user.data.model.UserRequest
import com.telnetra.user.data.model.UserResponse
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
    /**
     * The id fills the relative path, which is resolved against the base URL. Wrapping the body in
     * Response lets an error status complete the Deferred instead of throwing.
     */
    @PUT("api/users/{id}")
    fun updateUserAsync(@Body user: UserRequest, @Path("id") id:String): Deferred<Response<UserResponse>>

    companion object {
        operator fun invoke(
                interceptor: AuthInterceptor
        ): UserApi {

            val logging = HttpLoggingInterceptor()
            // Only the request and response lines are logged: not the token that the auth
            // interceptor adds, nor the bodies.
            logging.level = HttpLoggingInterceptor.Level.BASIC

            // Interceptors run in the order they are added, so the logger sees the request as the
            // auth interceptor passes it on.
            val okHttpClient = OkHttpClient()
                    .newBuilder()
                    .addInterceptor(interceptor)
                    .addInterceptor(logging)
                    .build()

            val gsonBuilder = GsonBuilder()
            gsonBuilder.setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean {
                    return f.name == null
                }

                // Returning false keeps every class in serialization.
                override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                    return false
                }
            })
            return Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("https://api.backend.example/")
                    .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .build()
                    .create(UserApi::class.java)
        }
    }
}
