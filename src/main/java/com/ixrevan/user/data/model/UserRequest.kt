/*
 * Gson body for the user update PUT. Each field defaults to null, and Gson leaves null fields out
 * unless serializeNulls is set, so only assigned fields are sent. isOnline defaults to true and so
 * is sent.
 */
package com.ixrevan.user.data.model

import com.google.gson.annotations.SerializedName

data class UserRequest (
    @SerializedName("address")  var address : String? = null,
    @SerializedName("company_name") var companyName : String? = null,
    @SerializedName("email") var email : String? = null,
    @SerializedName("fullname") var fullname : String? = null,
    @SerializedName("mobile_number") var mobileNumber : String? = null,
    @SerializedName("office_number") var officeNumber : String? = null,
    @SerializedName("referrer") var referrer : String? = null,
    @SerializedName("is_online") val isOnline : Boolean? = true
)
