/*
 * Gson model of a tier entry: id, quota and tier name, where total takes any JSON value or null.
 */
package com.ixrevan.user.data.model

import com.google.gson.annotations.SerializedName

data class TierInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("quota")
    val quota: Int,
    @SerializedName("tier")
    val tier: String,
    @SerializedName("total")
    val total: Any?
)
