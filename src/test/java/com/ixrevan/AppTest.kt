package com.ixrevan

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import backend.BackendServer
import com.facebook.react.modules.storage.ReactDatabaseSupplier
import com.onesignal.NotificationExtenderService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The host's part for the tests: the backend stand-in behind the app's address settings, what the
 * JS app stored, pushes through the push SDK stand-in, and waits on the main looper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication()
    lateinit var backend: BackendServer

    @Before
    fun startHost() {
        // One database helper a process: each test runs in a new application.
        ReactDatabaseSupplier::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .set(null, null)
        backend = BackendServer(0)
        for (setting in listOf("leads.api.url", "users.api.url", "admin.server.url")) {
            System.setProperty(setting, backend.url())
        }
        for (sound in listOf(R.raw.content_gta, R.raw.locate_short)) {
            ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(app, Uri.parse("android.resource://com.ixrevan/$sound")),
                ShadowMediaPlayer.MediaInfo(100_000, 0))
        }
    }

    @After
    fun stopHost() = backend.stop()

    /** Writes rows into catalystLocalStorage as the JS app does. */
    fun store(vararg values: String) {
        val db = ReactDatabaseSupplier.getInstance(app).writableDatabase
        values.forEachIndexed { row, value ->
            db.execSQL("INSERT INTO catalystLocalStorage (key, value) VALUES (?, ?)",
                arrayOf("row$row", value))
        }
    }

    /** The JS app's stored state, each field JSON text. */
    fun storeLogin(locale: String = "\"en\"", pending: Boolean = false) = store(JSONObject(mapOf(
        "token" to "\"tok-1\"", "user_id" to "42", "locale" to locale,
        "hasPendingNotification" to "$pending")).toString())

    /** Hands one push to NotificationHandler, as the push SDK does. */
    fun push(additionalData: String) = Robolectric.buildService(NotificationHandler::class.java,
        Intent().putExtra(NotificationExtenderService.EXTRA_PUSH,
            """{"title":"New lead","body":"Call now","notificationID":"os-1","additionalData":$additionalData}"""))
        .create().startCommand(0, 1)

    val leadPush = """{"lead_id":9,"distribute_id":5}"""

    fun shownNotifications() =
        shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications.size

    /** The popup that NotificationHandler opened for a lead push, with a login stored. */
    fun openPopup(locale: String = "\"en\""): ActivityController<LeadPopupActivity> {
        storeLogin(locale)
        // The popup comes up over the lock screen.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        push(leadPush)
        return Robolectric.buildActivity(LeadPopupActivity::class.java,
            shadowOf(app).nextStartedActivity).setup()
    }

    fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }
}
