/*
 * Carries a lead notification's data, adding a token and user id to the OneSignalNotificationModel
 * fields it overrides.
 */
package com.ixrevan.leads.data.model

import com.ixrevan.common.data.model.OneSignalNotificationModel

/**
 * isDeclined is nullable but defaults to false.
 */
data class LeadNotificationModel(
    val token: String?,
    val userId: String?,
    override var id: Int,
    override var notifData: String?,
    override var distribId: String?,
    override var body: String?,
    override var title: String?,
    override var notifId: String?,
    override var rawPayload: String,
    override var isDeclined: Boolean? = false
) : OneSignalNotificationModel
