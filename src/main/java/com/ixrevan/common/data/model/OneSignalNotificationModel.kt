/*
 * Serializable contract for a received notification, holding its raw payload beside parsed fields.
 */
package com.ixrevan.common.data.model

import java.io.Serializable

interface OneSignalNotificationModel : Serializable {
    var rawPayload: String
    var body: String?
    var notifData: String?
    var title: String?
    var id: Int
    var distribId: String?
    var notifId: String?
    var isDeclined: Boolean?
}
