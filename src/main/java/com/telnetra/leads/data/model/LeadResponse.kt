/*
 * Reply to the lead status update, which Gson reads under the snake_case names given in the
 * SerializedName annotations. Every field is declared non-null.
 */
package com.telnetra.leads.data.model

import com.google.gson.annotations.SerializedName

data class LeadResponse(
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("lead")
    val lead: String,
    @SerializedName("notification_id")
    val notification_id: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("updated_at")
    val updated_at: String
)
