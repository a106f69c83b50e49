/*
 * Sends pushes through NotificationHandler and checks which of three routes each one takes. A lead
 * push with a stored login and nothing pending opens LeadPopupActivity with a
 * LeadNotificationModel instead of a notification. A lead push without a login is reported to the
 * admin server's distribution route. Anything else, or a lead push while a notification is
 * pending, is shown as a notification and handed to NotificationService.
 */
package com.ixrevan

import com.ixrevan.leads.data.model.LeadNotificationModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotificationHandlerTest : AppTest() {

    @Test
    fun leadPushWithLoginOpensThePopupInPlaceOfTheNotification() {
        storeLogin()
        push(leadPush)

        val popup = shadowOf(app).nextStartedActivity
        assertEquals(LeadPopupActivity::class.java.name, popup.component!!.className)
        // Token and user come from storage, the distribution id from the push's distribute_id, and
        // the rest from the push's own fields; lead_id 9 is not among them.
        val lead = popup.getSerializableExtra("LEAD_NOTIFICATION") as LeadNotificationModel
        assertEquals(listOf("tok-1", "42", "5", "New lead", "Call now", "os-1"),
            listOf(lead.token, lead.userId, lead.distribId, lead.title, lead.body, lead.notifId))
        assertEquals(0, shownNotifications())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun leadPushWithoutLoginReportsTheDistributionToTheAdminServer() {
        push(leadPush)

        waitFor { shownNotifications() == 0 }
        // Only the distribute_id is reported, through the one route that needs no Bearer header.
        assertEquals(setOf("5"), backend.reportedDistributions)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun otherPushGoesToNotificationService() {
        storeLogin()
        push("""{"promo":1}""")

        val service = shadowOf(app).nextStartedService
        assertEquals(NotificationService::class.java.name, service.component!!.className)
        assertEquals(listOf("New lead", "Call now", "os-1", """{"promo":1}"""), listOf("title", "body",
            "notificationID", "additionalData").map { service.getStringExtra(it) })
        // The payload extra holds the push as JSON text, with additionalData inside it.
        assertEquals(true, service.getStringExtra("payload")!!.contains("\"promo\""))
        assertEquals(1, shownNotifications())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun leadPushWhileANotificationIsPendingGoesToNotificationService() {
        storeLogin(pending = true)
        push(leadPush)

        assertEquals(NotificationService::class.java.name,
            shadowOf(app).nextStartedService.component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(1, shownNotifications())
    }
}
