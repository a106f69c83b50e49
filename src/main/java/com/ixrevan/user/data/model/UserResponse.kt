/*
 * Holds one user record decoded from JSON by Gson: each @SerializedName annotation binds a
 * snake_case key to a camelCase property, and the nested tier_info object decodes into TierInfo.
 */
package com.ixrevan.user.data.model

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any? take whatever JSON value arrives, which Gson turns into a String, Double,
 * Boolean, List, map or null; a number such as 5 comes back as 5.0, so callers must check and cast
 * the type before use.
 */
data class UserResponse(
    @SerializedName("address")
    val address: String,
    @SerializedName("angi_id")
    val angiId: Int,
    @SerializedName("company_name")
    val companyName: Any?,
    @SerializedName("email")
    val email: String,
    @SerializedName("fullname")
    val fullname: String,
    @SerializedName("has_referee")
    val hasReferee: Boolean,
    @SerializedName("id")
    val id: Int,
    @SerializedName("is_online")
    val isOnline: Boolean,
    @SerializedName("is_phone_valid")
    val isPhoneValid: Boolean,
    @SerializedName("managed_by")
    val managedBy: Any?,
    @SerializedName("manager")
    val manager: Any?,
    @SerializedName("mobile_number")
    val mobileNumber: String,
    @SerializedName("office_number")
    val officeNumber: Any?,
    @SerializedName("player_id")
    val playerId: String,
    @SerializedName("profile_picture")
    val profilePicture: Any?,
    @SerializedName("profile_picture_file")
    val profilePictureFile: Any?,
    @SerializedName("project_count")
    val projectCount: Int,
    @SerializedName("referees")
    val referees: List<Int>,
    @SerializedName("referred_by")
    val referredBy: Int,
    @SerializedName("registered_at")
    val registeredAt: String,
    @SerializedName("tier_info")
    val tierInfo: TierInfo,
    @SerializedName("top_performer")
    val topPerformer: Boolean,
    @SerializedName("type")
    val type: Any?,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("username")
    val username: String
)
