/*
 * Updates a user by id through UserApi. The deferred call is awaited inside safeApiCall from
 * BaseRepository, which also receives the error message for this operation.
 */
package com.ixrevan.user.data.network

import com.ixrevan.common.data.network.BaseRepository
import com.ixrevan.user.data.api.UserApi
import com.ixrevan.user.data.model.UserRequest
import com.ixrevan.user.data.model.UserResponse

class UserRepository(
    private val userApi: UserApi
) : BaseRepository() {
    suspend fun updateUser(userRequest: UserRequest, id: String): UserResponse {
        return safeApiCall(
            call = {userApi.updateUserAsync(userRequest, id).await()},
            errorMessage = "Error updating user"
        )
    }
}
