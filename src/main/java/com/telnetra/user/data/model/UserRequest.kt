/*
 * Body of the user update PUT, with each property mapped to a snake_case JSON key.
 */
package com.telnetra.user.data.model

import com.google.gson.annotations.SerializedName

/**
 * The Gson built in UserApi omits nulls, so only fields that are set get sent; isOnline is sent as
 * true unless it is changed.
 */
data class UserRequest(
        @SerializedName("address")
        var address: String? = null,
        @SerializedName("company_name")
        var companyName: String? = null,
        @SerializedName("email")
        var email: String? = null,
        @SerializedName("fullname")
        var fullname: String? = null,
        @SerializedName("mobile_number")
        var mobileNumber: String? = null,
        @SerializedName("office_number")
        var officeNumber: String? = null,
        @SerializedName("referrer")
        var referrer: String? = null,
        @SerializedName("is_online")
        val isOnline: Boolean? = true
)
