/*
 * Sends a lead status change through LeadsApi, wrapped in the inherited safeApiCall.
 */
package com.ixrevan.leads.data

import com.ixrevan.common.data.network.BaseRepository
import com.ixrevan.leads.data.api.LeadsApi
import com.ixrevan.leads.data.model.LeadRequest
import com.ixrevan.leads.data.model.LeadResponse

class LeadRepository(
    private val leadsApi: LeadsApi
) : BaseRepository() {

    suspend fun updateLeadStatus(leadRequest: LeadRequest): LeadResponse {
        // The request's own distribute_id fills the URL path, so the same id travels in both the
        // path and the body.
        return safeApiCall(
            { leadsApi.updateLeadStatusAsync(leadRequest.distribute_id, leadRequest).await() },
            "Error updating lead"
        )
    }
}
