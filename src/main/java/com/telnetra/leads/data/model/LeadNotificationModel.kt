/*
 * Holds a lead push notification: its own token and user id, plus the fields that
 * OneSignalNotificationModel requires, with isDeclined false unless given.
 */
package com.telnetra.leads.data.model

import com.ixrevan.common.data.model.OneSignalNotificationModel

data class LeadNotificationModel (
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
