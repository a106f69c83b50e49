/*
 * Body of the lead status update, which Gson writes as distribute_id and status.
 */
package com.telnetra.leads.data.model

import com.google.gson.annotations.SerializedName

data class LeadRequest (
    @SerializedName("distribute_id")
    val distribute_id: String?,
    @SerializedName("status")
    val status: String,
)
