/*
 * Drives LeadPopupActivity, opened by NotificationHandler from a lead push with a stored login,
 * through its three endings: accept, decline followed by a yes/no question, and the countdown
 * running out. Each ending is checked in three places: the alarm MediaPlayer, the
 * NotificationService intent with its leadStatus extra, and the status the backend keeps for
 * distribution 5 from leadPush. Time moves through idleFor on the main looper, so the countdown
 * advances without real waiting. Replies to HTTP calls are awaited with waitFor.
 */
package com.ixrevan

import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class LeadPopupActivityTest : AppTest() {

    private fun LeadPopupActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun LeadPopupActivity.click(id: Int) = findViewById<Button>(id).performClick()

    /** The notification handed to NotificationService after the lead was answered. */
    private fun handedOn() = shadowOf(app).nextStartedService.also {
        // nextStartedService removes the intent from Robolectric's queue, so a second call in the
        // same test would look at a later intent or at null.
        assertEquals(NotificationService::class.java.name, it.component!!.className)
        assertEquals("os-1", it.getStringExtra("notificationID"))
    }

    @Test
    fun acceptReportsReceivedAndOpensTheAppWithTheLead() {
        val popup = openPopup().get()
        // The popup must show over the lock screen that openPopup locked, and it must turn the
        // screen on.
        assertTrue(shadowOf(popup).showWhenLocked && shadowOf(popup).turnScreenOn)
        val alarm = popup.mediaPlayer!!
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(alarm).state)

        popup.click(R.id.btnAccept)

        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(alarm).state)
        assertTrue(popup.isFinishing)
        val service = handedOn()
        assertEquals("RECEIVED", service.getStringExtra("leadStatus"))
        // The status update reaches the backend off the test thread, so the test polls until
        // distribution 5 is stored.
        waitFor { backend.leads["5"] != null }
        assertEquals("RECEIVED", backend.leads["5"]!!.get("status").asString)
        var opened: android.content.Intent? = null
        // nextStartedActivity removes what it returns, so the loop keeps the first non-null intent
        // it sees instead of calling it again.
        waitFor { shadowOf(app).nextStartedActivity?.also { opened = it } != null }
        assertEquals(MainActivity::class.java.name, opened!!.component!!.className)
        assertEquals(listOf("true", "5"), listOf(opened!!.getStringExtra("is_lead"),
            opened!!.getStringExtra("notif_data")))
        // Moving 61 seconds passes the end of the 60-second countdown, which shows that accepting
        // cancelled it: a late expiry would hand on one more service intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertNull(shadowOf(app).nextStartedService)
    }

    /** Declines the lead and waits for the decline question on the two buttons. */
    private fun declinedPopup() = openPopup().get().also { popup ->
        popup.click(R.id.btnDecline)
        // The test waits for the decline button to carry the "no" label. At that point it already
        // expects REJECTED to be stored, so the relabel comes after the status reply.
        waitFor { popup.text(R.id.btnDecline) == popup.getString(R.string.register_rb_no) }
    }

    /** Answers the decline question: the popup closes and the user update reaches the backend. */
    private fun LeadPopupActivity.answer(button: Int): Boolean {
        click(button)
        assertTrue(isFinishing)
        // Both answers send a user update for the stored user 42. The result is the is_online
        // value the backend kept.
        waitFor { backend.users["42"] != null }
        return backend.users["42"]!!.get("is_online").asBoolean
    }

    @Test
    fun declineReportsRejectedThenYesTakesTheUserOffline() {
        val popup = declinedPopup()

        assertEquals("REJECTED", backend.leads["5"]!!.get("status").asString)
        assertEquals(popup.getString(R.string.decline_lead_message), popup.text(R.id.popup_title))
        assertEquals(popup.getString(R.string.register_rb_yes), popup.text(R.id.btnAccept))
        val service = handedOn()
        assertEquals("REJECTED", service.getStringExtra("leadStatus"))
        assertTrue(service.getBooleanExtra("isDeclined", false))

        // Answering yes on the relabelled accept button must send is_online false.
        assertFalse(popup.answer(R.id.btnAccept))
    }

    @Test
    fun declineThenNoKeepsTheUserOnline() {
        assertTrue(declinedPopup().answer(R.id.btnDecline))
    }

    @Test
    fun countdownRunsOutAndReportsTheLeadIgnored() {
        val popup = openPopup().get()
        val alarm = popup.mediaPlayer!!
        // The alarm loops on the alarm stream, so it keeps sounding at alarm volume until the
        // player is stopped.
        assertTrue(alarm.isLooping)
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(alarm).theAudioStreamType)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        val progress = popup.findViewById<ProgressBar>(R.id.countDownProgressBar)
        assertEquals(600, progress.max)
        // After 20 of 60 seconds, a bar with max 600 (ten steps a second) that counts down should
        // stand near 400, and the label near 40. The ranges allow for one tick of timing slack.
        assertTrue(progress.progress in 395..405)
        assertTrue(popup.text(R.id.countDown) in setOf("39", "40"))

        // Another 41 seconds brings the total to 61, past the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41))

        assertNull(popup.mediaPlayer)
        assertEquals(popup.getString(R.string.ignore_lead_message), popup.text(R.id.popup_title))
        // Once the lead is ignored, only one button remains, relabelled OK, and pressing it just
        // closes the popup.
        assertEquals(View.GONE, popup.findViewById<View>(R.id.btnDecline).visibility)
        assertEquals(popup.getString(R.string.ok), popup.text(R.id.btnAccept))
        assertEquals("IGNORED", handedOn().getStringExtra("leadStatus"))
        waitFor { backend.leads["5"] != null }
        assertEquals("IGNORED", backend.leads["5"]!!.get("status").asString)
        popup.click(R.id.btnAccept)
        assertTrue(popup.isFinishing)
    }

    @Test
    fun leavingThePopupStopsTheAlarmAndTheCountdown() {
        val controller = openPopup()
        // Tearing the activity down must release the player and cancel the countdown; otherwise an
        // IGNORED hand-off would appear 61 seconds later.
        controller.pause().stop().destroy()
        assertNull(controller.get().mediaPlayer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun popupShowsInTheStoredLanguage() {
        val popup = openPopup(locale = "\"fr\"").get()
        assertEquals("fr", popup.resources.configuration.locales[0].language)
        // Resets the JVM default locale, which the language switch may have changed, so later
        // tests in the same JVM don't start in French.
        Locale.setDefault(Locale.US)
    }

    @Test
    fun emptyStoredLanguageKeepsTheSystemLocale() {
        val system = app.resources.configuration.locales[0]
        val popup = openPopup(locale = "").get()
        // Compares the whole Locale captured before the popup opened, not just its language.
        assertEquals(system, popup.resources.configuration.locales[0])
    }
}
