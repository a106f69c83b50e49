/*
 * Sends a user update through the injected API and returns the response obtained from the base
 * class's safeApiCall, passing it a fixed error message.
 */
package com.telnetra.user.data.network

import com.ixrevan.common.data.network.BaseRepository
import com.telnetra.user.data.api.UserApi
import com.telnetra.user.data.model.UserRequest
import com.telnetra.user.data.model.UserResponse

class UserRepository(
    private val userApi: UserApi
): BaseRepository() {

    suspend fun updateUser(userRequest: UserRequest, id: String): UserResponse {
        // The await sits inside the lambda, so waiting for the request happens within the call
        // handed to safeApiCall.
        return safeApiCall(
            call = { userApi.updateUserAsync(userRequest, id).await() },
            errorMessage = "Error updating user"
        )
    }
}
