package com.telnetra.user.data

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.telnetra.AsyncStorage
import com.ixrevan.common.data.network.AuthInterceptorImpl
import com.ixrevan.common.data.network.BaseViewModel
import com.telnetra.user.data.api.UserApi
import com.telnetra.user.data.model.UserRequest
import com.telnetra.user.data.model.UserResponse
import com.telnetra.user.data.network.UserRepository
import kotlinx.coroutines.launch

/**
 * Only the application context is stored here.
 */
class UserViewModel(context: Context) : BaseViewModel(){

    private val appContext = context.applicationContext

    private val userRepository = UserRepository(UserApi(AuthInterceptorImpl(context)))
    val userLiveData = MutableLiveData<UserResponse>()

    fun updateUser(userRequest: UserRequest, id: String?) {
     // The path id is the given one, else the one in AsyncStorage, read when the call is made,
     // before the coroutine starts. With neither, no request is sent.
     val userId = id ?: AsyncStorage(appContext).userId ?: return
        scope.launch {
            val response = userRepository.updateUser(userRequest, userId)
            // postValue works from any thread, and observers may see only the latest of several
            // quick posts.
            userLiveData.postValue(response)
        }
    }
}
