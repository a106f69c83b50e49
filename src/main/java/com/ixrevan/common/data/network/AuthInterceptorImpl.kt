/*
 * Adds a Bearer Authorization header to each outgoing OkHttp request when a stored token exists,
 * reading the token again for every request.
 */
package com.ixrevan.common.data.network

import android.content.Context
import com.telnetra.AsyncStorage
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptorImpl(context: Context) : AuthInterceptor {

    private val appContext = context.applicationContext

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = getTokenFromAsync()
        // A missing token is turned into an empty string, so such requests go through unchanged
        // and carry no header.
        val request = if (token != "") {
            chain.request().newBuilder()
                .addHeader(AUTH_HEADER, "$TOKEN_TYPE $token")
                .build()
        } else chain.request()
        return chain.proceed(request)
    }
    private fun getTokenFromAsync(): String {
        val asyncStorage = AsyncStorage(appContext)
        return asyncStorage.token ?: ""
    }

    companion object {
        private const val AUTH_HEADER = "Authorization"
        private const val TOKEN_TYPE = "Bearer"
    }
}
