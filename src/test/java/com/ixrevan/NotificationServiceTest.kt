/*
 * Checks that NotificationService turns the extras NotificationHandler hands it into a headless JS
 * task, and that it starts none when the intent has no extras. It uses a real hand-off intent from
 * a non-lead push, runs onStartCommand and reads the recorded configs from startedTasks.
 */
package com.ixrevan

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificationServiceTest : AppTest() {

    private fun start(intent: Intent) = Robolectric.buildService(NotificationService::class.java,
        intent).create().startCommand(0, 1).get()

    @Test
    fun notificationBecomesTheDataOfTheHeadlessTask() {
        storeLogin()
        push("""{"promo":1}""")
        val handedOn = shadowOf(app).nextStartedService

        val task = start(handedOn).startedTasks.single()

        assertEquals("notificationHandler", task.taskKey)
        assertEquals(5000L, task.timeout)
        assertTrue(task.allowedInForeground)
        // Every extra becomes a key of the task data.
        assertEquals(handedOn.extras!!.keySet(), task.data.keys)
        assertEquals("Call now", task.data["body"])
    }

    @Test
    fun noExtrasRunNoTask() {
        assertTrue(start(Intent()).startedTasks.isEmpty())
    }
}
