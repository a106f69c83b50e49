/*
 * OkHttp interceptor type with no added members, for authentication handling.
 */
package com.ixrevan.common.data.network

import okhttp3.Interceptor

interface AuthInterceptor : Interceptor
