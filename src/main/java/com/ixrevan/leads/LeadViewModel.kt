/*
 * Sends lead status updates through a repository built on an authenticated leads API, and
 * publishes each response to observers of the live data.
 */
package com.ixrevan.leads

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ixrevan.common.data.network.AuthInterceptorImpl
import com.ixrevan.common.data.network.BaseViewModel
import com.ixrevan.leads.data.LeadRepository
import com.ixrevan.leads.data.api.LeadsApi
import com.ixrevan.leads.data.model.LeadRequest
import com.ixrevan.leads.data.model.LeadResponse
import kotlinx.coroutines.launch

class LeadViewModel(
    context: Context
) : BaseViewModel() {

    private val leadRepository =
        LeadRepository(LeadsApi.invoke(AuthInterceptorImpl(context)))

    val leadLiveData = MutableLiveData<LeadResponse>()

    fun updateLeadStatus(leadRequest: LeadRequest) {
        // The launch runs in the base scope, so cancelAllRequests also stops updates still
        // pending.
        scope.launch {
            val lead = leadRepository.updateLeadStatus(leadRequest)
            Log.d("updateLeadStatus", "$lead")
            // postValue is needed because this runs on a background dispatcher, where setValue is
            // not allowed.
            leadLiveData.postValue(lead)

        }
    }
}
