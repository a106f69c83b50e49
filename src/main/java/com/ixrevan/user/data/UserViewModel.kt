package com.ixrevan.user.data

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.telnetra.AsyncStorage
import com.ixrevan.common.data.network.AuthInterceptorImpl
import com.ixrevan.common.data.network.BaseViewModel
import com.ixrevan.user.data.api.UserApi
import com.ixrevan.user.data.model.UserRequest
import com.ixrevan.user.data.model.UserResponse
import com.ixrevan.user.data.network.UserRepository

import kotlinx.coroutines.launch

class UserViewModel(context: Context): BaseViewModel() {

    /**
     * The application context is kept so this view model does not hold an Activity alive.
     */
    private val appContext = context.applicationContext
    private val userRepository = UserRepository(UserApi(AuthInterceptorImpl(context)))

    val userLiveData = MutableLiveData<UserResponse>()

    fun updateUser(userRequest: UserRequest, id: String?) {

        // The given id, else the stored user id read before the coroutine starts, is the request
        // path id. With neither, no request is sent.
        val userId = id ?: AsyncStorage(appContext).userId ?: return
        scope.launch {
            val response = userRepository.updateUser(userRequest, userId)
            // postValue lets the result be published from a background coroutine.
            userLiveData.postValue(response)
        }
    }

}
