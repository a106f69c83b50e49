/*
 * Sends a lead status update to the leads API through safeApiCall, passing the awaited call and
 * the text "Error updating lead".
 */
package com.telnetra.leads.data

import com.ixrevan.common.data.network.BaseRepository
import com.telnetra.leads.data.api.LeadsApi
import com.telnetra.leads.data.model.LeadRequest
import com.telnetra.leads.data.model.LeadResponse

class LeadRepository(
    private val leadsApi: LeadsApi
) : BaseRepository() {
    suspend fun updateLeadStatus(
        leadRequest: LeadRequest
    ) : LeadResponse {
        return safeApiCall(
            call = { leadsApi.updateLeadStatusAsync(leadRequest.distribute_id, leadRequest).await()},
            errorMessage = "Error updating lead"
        )
    }
}
