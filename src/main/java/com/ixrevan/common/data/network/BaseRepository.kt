package com.ixrevan.common.data.network

import java.io.IOException
import retrofit2.Response

open class BaseRepository {

    /**
     * Runs the call and gives the body of a successful response; any other answer throws an
     * IOException that carries errorMessage.
     */
    suspend fun <T : Any> safeApiCall(call: suspend () -> Response<T>, errorMessage: String): T {
        val response = call.invoke()
        val body = response.body()
        val result: Result<T> =
            if (response.isSuccessful && body != null) Result.Success(body)
            else Result.Error(IOException(errorMessage))
        return when (result) {
            is Result.Success -> result.data
            is Result.Error -> throw result.exception
        }
    }
}
