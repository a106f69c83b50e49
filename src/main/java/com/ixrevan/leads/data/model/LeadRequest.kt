/*
 * Defines the JSON body sent when changing a lead's status.
 */
package com.ixrevan.leads.data.model

import com.google.gson.annotations.SerializedName

data class LeadRequest(
    @SerializedName("distribute_id") val distribute_id: String?,
    @SerializedName("status") val status: String
)
